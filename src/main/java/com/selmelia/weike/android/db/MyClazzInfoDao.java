/*
 * Stores one user's class profile rows. addOneClassInfo reads the owner and class IDs out of the
 * entity's JSON form, and the lookup and removal methods find rows by that same owner/class pair
 * in KEY.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.MyClazzInfo;

import java.util.List;

/**
 * 班级资料(my_clazz_info)：owner_user_id为用户，item_id为班级ID
 */
public class MyClazzInfoDao extends EntityStoreDao {

    private static final String KEY = "owner_user_id=? AND item_id=?";

    @Override
    protected String table() {
        return "my_clazz_info";
    }

    public void addOneClassInfo(MyClazzInfo clazzInfo) {
        if (clazzInfo == null) {
            return;
        }
        // An entity may carry the class ID as classId or id, and the user as userId or
        // ownerUserId; the first non-empty one wins, and the row's sort time is the moment of
        // saving.
        JSONObject json = json(clazzInfo);
        String classId = str(json, "classId");
        if (classId.length() == 0) {
            classId = str(json, "id");
        }
        String userId = str(json, "userId");
        if (userId.length() == 0) {
            userId = str(json, "ownerUserId");
        }
        save(clazzInfo, userId, classId, null, 0, 0, System.currentTimeMillis());
    }

    public List<MyClazzInfo> getOneClassInfo(String userId, String classId) {
        return findList(MyClazzInfo.class, KEY, args(userId, classId), null);
    }

    public void removeOneClassInfo(String userId, String classId) {
        remove(KEY, args(userId, classId));
    }
}
