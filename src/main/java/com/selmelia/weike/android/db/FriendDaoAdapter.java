/*
 * Stores friend links in the friend table, with the user as owner and each friend's userId as
 * item, plus a friendHash field that sums up the whole list. addFriend saves one link and then
 * recomputes the hash across all of that user's rows. updateFriendListByUserId instead deletes the
 * user's rows and rewrites them with a hash supplied by the caller. updateFriendHashByUserId
 * builds the hash from getFriendUserIdListByUserId, so it must run after the rows it should cover
 * are stored.
 */
package com.selmelia.weike.android.db;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.Friend;
import com.selmelia.weike.android.util.LogUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友关系(friend)：owner_user_id为用户，item_id为好友userId。
 * friendHash为好友ID排序后拼接的MD5，用于和服务器比对好友列表是否有变化。
 */
public class FriendDaoAdapter extends EntityStoreDao {

    /**
     * Hash written when the user has no friends or when MD5 computation fails.
     */
    private static final String NO_HASH = "00000000000000000000000000000000";

    @Override
    protected String table() {
        return "friend";
    }

    public List<String> getFriendUserIdListByUserId(String userId) {
        // Returns only the item_id values, ordered by item_id.
        return findColumn("item_id", "owner_user_id=?", args(userId), "item_id");
    }

    public List<Friend> getFriendListByUserId(String userId) {
        return findList(Friend.class, "owner_user_id=?", args(userId), "item_id");
    }

    public boolean isFriendByUserIdAndFriendUserId(String userId, String friendUserId) {
        return count("owner_user_id=? AND item_id=?", args(userId, friendUserId)) > 0;
    }

    public void addFriend(Friend friend) {
        if (friend == null) {
            return;
        }
        JSONObject json = json(friend);
        String userId = str(json, "userId");
        String friendUserId = str(json, "friendUserId");
        // Falls back to the friendId field when friendUserId comes back empty.
        if (friendUserId.length() == 0) {
            friendUserId = str(json, "friendId");
        }
        save(friend, userId, friendUserId, null, 0, 0, System.currentTimeMillis());
        // Runs after save so that the new friend is included in the recomputed hash.
        updateFriendHashByUserId(userId);
    }

    /**
     * 以friendUserIds替换用户的好友列表
     */
    public void updateFriendListByUserId(String userId, List<String> friendUserIds, String friendHash) {
        // Existing rows are deleted first, so a null list leaves the user with no friends. The
        // given hash is copied unchanged into every new row.
        remove("owner_user_id=?", args(userId));
        if (friendUserIds == null) {
            return;
        }
        for (String friendUserId : friendUserIds) {
            JSONObject friend = new JSONObject();
            friend.put("userId", userId);
            friend.put("friendUserId", friendUserId);
            friend.put("friendHash", friendHash);
            append(friend, userId, friendUserId, null, 0, 0, System.currentTimeMillis());
        }
    }

    /**
     * 按当前好友列表重新计算friendHash
     */
    public void updateFriendHashByUserId(String userId) {
        // Copied before sorting. Sorting makes the hash independent of storage order; for example,
        // [c, a, b] is hashed as the text a,b,c.
        List<String> ids = new ArrayList<String>(getFriendUserIdListByUserId(userId));
        String hash = NO_HASH;
        if (!ids.isEmpty()) {
            Collections.sort(ids);
            StringBuilder sb = new StringBuilder();
            for (String id : ids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
            hash = md5(sb.toString());
        }
        // Writes the same hash into every row of the user; with no rows there is nothing to
        // update.
        modifyField("owner_user_id=?", args(userId), "friendHash", hash);
    }

    private static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Lowercase hex with two digits per byte, giving 32 characters for the 16-byte
                // digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.error("FriendDaoAdapter", "计算好友hash出错", e);
            return NO_HASH;
        }
    }
}
