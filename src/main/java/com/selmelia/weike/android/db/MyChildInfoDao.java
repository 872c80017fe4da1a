/*
 * Stores each child's profile under its parent, matched by parent and child ID through KEY. The
 * update methods change single fields inside the stored data.
 */
package com.selmelia.weike.android.db;

import com.selmelia.weike.android.entity.MyChildInfo;

import java.util.List;

/**
 * 孩子资料(my_child_info)：owner_user_id为家长，item_id为孩子ID
 */
public class MyChildInfoDao extends EntityStoreDao {

    private static final String KEY = "owner_user_id=? AND item_id=?";

    @Override
    protected String table() {
        return "my_child_info";
    }

    public void addOneChildInfo(MyChildInfo childInfo, String userId, String childId) {
        save(childInfo, userId, childId, null, 0, 0, System.currentTimeMillis());
    }

    public List<MyChildInfo> getOneChildInfo(String userId, String childId) {
        // Returns every matching row as a list; the list is empty when nothing is cached.
        return findList(MyChildInfo.class, KEY, args(userId, childId), null);
    }

    public void changeOneChildHead(String childHead, String userId, String childId) {
        modifyField(KEY, args(userId, childId), "childHead", childHead);
    }

    public void updateChildRelation(String relationship, String userId, String childId) {
        modifyField(KEY, args(userId, childId), "relationship", relationship);
    }
}
