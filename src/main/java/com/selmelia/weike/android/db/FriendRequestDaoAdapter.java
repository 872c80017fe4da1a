/*
 * Stores friend requests per receiving user, keyed by the requester. When saving a request, it
 * reports whether the save should raise the unread count.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.FriendRequest;

import java.util.List;

/**
 * 好友申请(friend_request)：owner_user_id为被申请人，item_id为申请人userId
 */
public class FriendRequestDaoAdapter extends EntityStoreDao {

    @Override
    protected String table() {
        return "friend_request";
    }

    /**
     * 保存申请；新增的或原已读的申请返回true(未读数增加)
     */
    public boolean addOrModifyFriendRequset(FriendRequest friendRequest) {
        if (friendRequest == null) {
            return false;
        }
        JSONObject json = json(friendRequest);
        String userId = str(json, "userId");
        String fromUserId = str(json, "fromUserId");
        // Reads the raw data of any earlier request from the same sender before save overwrites
        // it.
        List<String> exists = findColumn("data", "owner_user_id=? AND item_id=?", args(userId, fromUserId), null);
        // True when there is no earlier request or the earlier one had isRead equal to 1. An
        // earlier unread request gives false, so it is not counted twice.
        boolean unRead = exists.isEmpty() || intVal(JSON.parseObject(exists.get(0)), "isRead") == 1;
        // The request's state field goes into the status column.
        save(friendRequest, userId, fromUserId, null, 0, intVal(json, "state"), System.currentTimeMillis());
        return unRead;
    }

    /**
     * 用户收到的好友申请，新的在前
     */
    public List<FriendRequest> getFriendRequestList(String userId) {
        // Newest first by sort_time, which was set to the moment of saving.
        return findList(FriendRequest.class, "owner_user_id=?", args(userId), "sort_time DESC");
    }
}
