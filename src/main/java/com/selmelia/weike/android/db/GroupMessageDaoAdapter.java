/*
 * Stores class circle messages per receiving user and group, and reads them back ten at a time,
 * newest first, hiding rows whose status equals the DELETED value. New messages are stored with
 * the RECEIVED status. The update methods change the status column for one user or a whole group
 * without touching the stored data.
 */
package com.selmelia.weike.android.db;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.GroupMessage;
import com.selmelia.weike.android.enums.MessageStatusEnum;

import java.util.List;

/**
 * 班级圈消息(group_message)：owner_user_id为接收人，ref_id为班级ID，status为MessageStatusEnum的值
 */
public class GroupMessageDaoAdapter extends EntityStoreDao {

    /**
     * Rows per page, shared by both list queries.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    protected String table() {
        return "group_message";
    }

    public void addBatchMessage(List<GroupMessage> messages) {
        if (messages == null) {
            return;
        }
        for (GroupMessage message : messages) {
            JSONObject json = json(message);
            // The sort value is the message's creationTime, so paging order follows creation
            // rather than arrival.
            save(message, str(json, "owerUserId"), str(json, "id"), str(json, "groupId"), 0,
                    MessageStatusEnum.RECEIVED.getValue(), longVal(json, "creationTime"));
        }
    }

    /**
     * 第pageNum页(从0开始)未删除的消息
     */
    public List<GroupMessage> getMessageListByOwerUserId(String groupId, String userId, int pageNum) {
        // Negative page numbers are clamped to 0. Page 2 gives LIMIT 10 OFFSET 20, which returns
        // rows 21 to 30.
        return findList(GroupMessage.class, "ref_id=? AND owner_user_id=? AND status<>?",
                args(groupId, userId, MessageStatusEnum.DELETED.getValue()),
                "sort_time DESC LIMIT " + PAGE_SIZE + " OFFSET " + (Math.max(pageNum, 0) * PAGE_SIZE));
    }

    public List<GroupMessage> getMessageListByGroupId(String groupId, int pageNum) {
        // Same paging as above, but across all receivers of the group.
        return findList(GroupMessage.class, "ref_id=? AND status<>?",
                args(groupId, MessageStatusEnum.DELETED.getValue()),
                "sort_time DESC LIMIT " + PAGE_SIZE + " OFFSET " + (Math.max(pageNum, 0) * PAGE_SIZE));
    }

    public void removeMessageByOwnerUserId(String groupId, String userId) {
        // Deletes rows outright, unlike setting the DELETED status, which only hides them from the
        // list queries.
        remove("ref_id=? AND owner_user_id=?", args(groupId, userId));
    }

    public void updateStatusByOwerUserId(int status, String groupId, String userId) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Only the status column changes; the message data keeps its old content.
        updateColumns(cv, "ref_id=? AND owner_user_id=?", args(groupId, userId));
    }

    public void updateStatus(int status, String groupId) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        updateColumns(cv, "ref_id=?", args(groupId));
    }
}
