/*
 * Updates a user's friend-request rows, matched by owner and the requesting user's ID.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;

/**
 * 新的朋友列表，即好友申请(friend_request)的状态与已读标记
 */
public class NewFriendDao extends EntityStoreDao {

    private static final String KEY = "owner_user_id=? AND item_id=?";

    @Override
    protected String table() {
        return "friend_request";
    }

    public void updateState(String userId, String fromUserId, int state) {
        // The new state is written twice: into the stored record's state field and into the row's
        // status column.
        modifyField(KEY, args(userId, fromUserId), "state", state);
        ContentValues cv = new ContentValues();
        cv.put("status", state);
        updateColumns(cv, KEY, args(userId, fromUserId));
    }

    public void updateOneReaded(String userId, String fromUserId) {
        modifyField(KEY, args(userId, fromUserId), "isRead", 1);
    }
}
