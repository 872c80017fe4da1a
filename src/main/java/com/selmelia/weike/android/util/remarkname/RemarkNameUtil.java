/*
 * Resolves the name shown for a user. A remark name the current user saved for the target wins
 * over the original name, the current user is shown with their own name, and group display uses
 * the member nickname. Remark lookups go through a lazily created reader over the name_remark
 * table, whose data column holds JSON. Any lookup failure is logged and the passed-in name is
 * returned.
 */
package com.selmelia.weike.android.util.remarkname;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EntityStoreDao;
import com.selmelia.weike.android.util.LogUtils;

/**
 * 显示名：有备注名时显示备注名，否则显示原名
 */
public class RemarkNameUtil {

    private static final String TAG = RemarkNameUtil.class.getSimpleName();

    /**
     * 读取 name_remark 表（由 NameRemarkDao 写入，data 为备注实体的JSON）
     */
    private static final class RemarkReader extends EntityStoreDao {

        @Override
        protected String table() {
            return "name_remark";
        }

        /**
         * Takes the data column of rows matching owner and target, newest sort_time first, and
         * returns the first non-empty remarkName. Rows that fail to parse are logged and skipped,
         * and null means no usable remark was found.
         */
        String getRemarkName(String ownerUserId, String targetUserId) {
            List<String> rows = findColumn("data", "owner_user_id=? AND item_id=?", args(ownerUserId, targetUserId),
                    "sort_time DESC");
            for (String data : rows) {
                try {
                    JSONObject json = JSON.parseObject(data);
                    String name = json == null ? null : json.getString("remarkName");
                    if (name != null && name.length() > 0) {
                        return name;
                    }
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, e);
                }
            }
            return null;
        }
    }

    /**
     * Single shared instance; obtain it only through reader(), which is synchronized so concurrent
     * first calls create only one.
     */
    private static RemarkReader reader;

    private static synchronized RemarkReader reader() {
        if (reader == null) {
            // 确保表已建好
            DBManager.getNameRemarkDao();
            reader = new RemarkReader();
        }
        return reader;
    }

    /**
     * @param userId 当前登录用户
     * @param targetUserId 被显示的用户
     * @param name 原名
     */
    public static String getShowName(String userId, String targetUserId, String name) {
        // Without both ids there is nothing to look up, so the original name is returned without
        // touching the database.
        if (userId == null || targetUserId == null) {
            return name;
        }
        try {
            // Errors from creating the reader or querying are caught below, so callers always get
            // a name back.
            String remark = reader().getRemarkName(userId, targetUserId);
            return remark != null ? remark : name;
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
            return name;
        }
    }

    /**
     * 被显示的是自己时显示自己的名字(为空时显示"你")
     */
    public static String getShowName(String userId, String targetUserId, String currentUserName, String name) {
        // The self check runs before the remark lookup, so a remark a user set on themselves is
        // never shown.
        if (userId != null && userId.equals(targetUserId)) {
            return currentUserName == null || currentUserName.length() == 0 ? "你" : currentUserName;
        }
        return getShowName(userId, targetUserId, name);
    }

    /**
     * 群聊中的显示名：群昵称优先，其次原名
     */
    public static String getShowNameByGroupId(String userId, String groupId, String name) {
        try {
            // Loads the nicknames of every member of the group and picks the one for userId. A
            // null map makes get throw, and the catch turns that into returning name.
            Map<String, String> nameMap = DBManager.getMsgGroupMemberDaoAdapter().getAllMemberRemarkName(groupId);
            String groupName = nameMap.get(userId);
            if (groupName != null && groupName.length() > 0) {
                return groupName;
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
        return name;
    }
}
