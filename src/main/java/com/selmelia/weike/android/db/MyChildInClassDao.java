/*
 * Records which classes each child of a parent belongs to, one row per parent, child and class,
 * listed in the order they were added.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.MyChildInClass;

import java.util.List;

/**
 * 孩子所在班级(my_child_in_class)：owner_user_id为家长，ref_id为孩子ID，item_id为班级ID
 */
public class MyChildInClassDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "my_child_in_class";
    }

    public void addChildClass(String userId, String childId, MyChildInClass childInClass) {
        JSONObject json = json(childInClass);
        // Any existing row for the same parent, child and class is removed first, so re-adding
        // keeps one row and moves it to the end of the list.
        remove("owner_user_id=? AND ref_id=? AND item_id=?", args(userId, childId, str(json, "classId")));
        append(childInClass, userId, str(json, "classId"), childId, 0, 0, System.currentTimeMillis());
    }

    public List<MyChildInClass> getAllChildClass(String userId, String childId) {
        // Ascending sort_time, so the class added earliest comes first.
        return findList(MyChildInClass.class, "owner_user_id=? AND ref_id=?", args(userId, childId), "sort_time");
    }

    public void removeOneChildClass(String userId, String childId, String classId) {
        remove("owner_user_id=? AND ref_id=? AND item_id=?", args(userId, childId, classId));
    }
}
