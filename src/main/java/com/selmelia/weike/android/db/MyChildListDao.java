/*
 * Keeps each parent's list of children as small JSON records with childId, childName and
 * childHead, read back as MyChildList objects in the order they were saved.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.MyChildList;

import java.util.List;

/**
 * 我的孩子列表(my_child_list)：owner_user_id为家长，item_id为孩子ID
 */
public class MyChildListDao extends EntityStoreDao {

    @Override
    protected String table() {
        return "my_child_list";
    }

    public void addOneChildList(String childId, String childName, String childHead, String userId) {
        JSONObject json = new JSONObject();
        json.put("childId", childId);
        json.put("childName", childName);
        json.put("childHead", childHead);
        // The record is built by hand from the arguments, so only these three fields are stored.
        save(json, userId, childId, null, 0, 0, System.currentTimeMillis());
    }

    public List<MyChildList> getAllChildList(String userId) {
        // Ascending sort_time, so the child saved earliest comes first.
        return findList(MyChildList.class, "owner_user_id=?", args(userId), "sort_time");
    }

    public void removeOneChildList(String userId, String childId) {
        remove("owner_user_id=? AND item_id=?", args(userId, childId));
    }

    public void updateOneChildHeadIcon(String childId, String childHead) {
        // Matches item_id alone, so the head icon changes for this child under every parent that
        // lists it.
        modifyField("item_id=?", args(childId), "childHead", childHead);
    }
}
