/*
 * Keeps each user's list of classes as small JSON records keyed by owner and class ID. Names are
 * changed in place through modifyField, while icon updates match on the class ID alone.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.MyClazzList;

import java.util.List;

/**
 * 我的班级列表(my_clazz_list)：owner_user_id为用户，item_id为班级ID
 */
public class MyClazzListDao extends EntityStoreDao {

    private static final String KEY = "owner_user_id=? AND item_id=?";

    @Override
    protected String table() {
        return "my_clazz_list";
    }

    public void addOneClassList(String classId, String classHead, String className, String userId) {
        // Only classId, classHead and className go into the stored JSON. The sort time is the save
        // moment, so getAllClassList returns the oldest save first.
        JSONObject json = new JSONObject();
        json.put("classId", classId);
        json.put("classHead", classHead);
        json.put("className", className);
        save(json, userId, classId, null, 0, 0, System.currentTimeMillis());
    }

    public List<MyClazzList> getAllClassList(String userId) {
        return findList(MyClazzList.class, "owner_user_id=?", args(userId), "sort_time");
    }

    public void rameOneClassName(String className, String userId, String classId) {
        modifyField(KEY, args(userId, classId), "className", className);
    }

    public void removeOneClassList(String userId, String classId) {
        remove(KEY, args(userId, classId));
    }

    public void updateOneClassIcon(String classId, String classHead) {
        // Matches on item_id only, so the icon changes on the row of every user who has this
        // class.
        modifyField("item_id=?", args(classId), "classHead", classHead);
    }
}
