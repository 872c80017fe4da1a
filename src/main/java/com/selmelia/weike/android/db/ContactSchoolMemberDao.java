/*
 * Stores school contacts in contact_school_member, with ref_id formed as school ID, colon,
 * department ID, and lists them per school or per department, oldest save first.
 */
package com.selmelia.weike.android.db;

import com.selmelia.weike.android.entity.ContactSchoolMember;

import java.util.List;

/**
 * 学校通讯录(contact_school_member)：owner_user_id为用户，ref_id为"学校ID:部门ID"，type为0人员、1部门
 */
public class ContactSchoolMemberDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "contact_school_member";
    }

    public void addSchoolMember(String userId, String schoolId, String deptId, String type,
                                ContactSchoolMember member, String itemId) {
        // A null deptId is stored as "", giving e.g. "S1:". Type text that isn't an integer, null
        // included, becomes 0. Because save's replace key includes type, one itemId can be kept
        // both as type 0 and as type 1.
        save(member, userId, itemId, schoolId + ":" + nvl(deptId), toInt(type), 0, System.currentTimeMillis());
    }

    private static int toInt(String type) {
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List<ContactSchoolMember> getAllSchoolMemberList(String userId, String schoolId, String type) {
        // The ! is doubled first so that later escapes aren't escaped again; then "a_b" becomes
        // "a!_b:%", which matches "a_b:7" but not "axb:7".
        String escaped = nvl(schoolId).replace("!", "!!").replace("%", "!%").replace("_", "!_");
        return findList(ContactSchoolMember.class, "owner_user_id=? AND ref_id LIKE ? ESCAPE '!' AND type=?",
                args(userId, escaped + ":%", toInt(type)), "sort_time");
    }

    public List<ContactSchoolMember> getOneSchoolTypeList(String userId, String schoolId, String deptId,
                                                          String type) {
        return findList(ContactSchoolMember.class, "owner_user_id=? AND ref_id=? AND type=?",
                args(userId, nvl(schoolId) + ":" + nvl(deptId), toInt(type)), "sort_time");
    }
}
