/*
 * Searches the logged-in user's address book for a typed word and appends the matches to lists
 * supplied by the caller. Matching is a case-insensitive substring test on the trimmed word. An
 * empty or null word, a null user or a missing source list adds nothing. The lists are only
 * appended to, never cleared, so callers clear them before a new search.
 */
package com.selmelia.weike.android.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.os.Bundle;

import com.selmelia.weike.android.activity.AddressBookClassActivity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.ActivityClazzMenuDto;
import com.selmelia.weike.android.entity.ActivityMenuDto;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.ContactSchoolMember;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.SchoolContactElement;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;

/**
 * 通讯录搜索：匹配的学校、班级行放入 searchList，匹配的人员放入 personList
 */
public class AddressBookUtils {

    /**
     * 在本地保存的学校通讯录中按名字搜索
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void doSchoolSearch(List searchList, List personList, String word, boolean fromAddressBook,
            NoticeDB noticeDB, LoginedUser loginedUser) {
        // Example: " Li " becomes "li" and matches "Lily" or "OLIVER".
        String key = word == null ? "" : word.trim().toLowerCase();
        if (key.length() == 0 || loginedUser == null || loginedUser.getSchoolContactList() == null) {
            return;
        }
        // User ids already added as results, so a person who appears in several schools is listed
        // only once.
        Set<String> added = new HashSet<String>();
        for (SchoolContactElement school : loginedUser.getSchoolContactList()) {
            // Matching schools go into searchList as they are, before their members are searched.
            if (school.getViewName() != null && school.getViewName().toLowerCase().contains(key)) {
                searchList.add(school);
            }
            // Members are read from the local database for this user and school.
            List<ContactSchoolMember> members = DBManager.getContactSchoolMemberDaoAdapter()
                    .getAllSchoolMemberList(loginedUser.getUserId(), school.getSchoolId(), "0");
            for (ContactSchoolMember member : members) {
                EtohUser user = member.toEtohUser();
                // Members without a user id are skipped. Ids are recorded only when they match, so
                // a member who does not match is checked again if listed under another school.
                if (user.getUserId() == null || added.contains(user.getUserId())) {
                    continue;
                }
                // Matches against the name returned by RemarkNameUtil.getShowName for this user
                // pair, and stores that name on the result so the list shows the same text that
                // matched.
                String name = RemarkNameUtil.getShowName(loginedUser.getUserId(), user.getUserId(), user.getName());
                if (name != null && name.toLowerCase().contains(key)) {
                    user.setName(name);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userinfo", user);
                    // Each person result carries UserInfoActivity and the user under the
                    // "userinfo" key as its target and extras.
                    personList.add(new ActivityMenuDto(user, UserInfoActivity.class, bundle));
                    added.add(user.getUserId());
                }
            }
        }
    }

    /**
     * 在自己的班级中按班级名搜索
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void doClassSearch(List searchList, List personList, String word, boolean fromAddressBook,
            NoticeDB noticeDB, LoginedUser loginedUser) {
        String key = word == null ? "" : word.trim().toLowerCase();
        if (key.length() == 0 || loginedUser == null || loginedUser.getClassList() == null) {
            return;
        }
        // Only classes in the user's own class list are searched; each match carries
        // AddressBookClassActivity and the class under "txl.clazz".
        for (Clazz clazz : loginedUser.getClassList()) {
            if (clazz.getName() != null && clazz.getName().toLowerCase().contains(key)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("txl.clazz", clazz);
                searchList.add(new ActivityClazzMenuDto(clazz, AddressBookClassActivity.class, bundle));
            }
        }
    }
}
