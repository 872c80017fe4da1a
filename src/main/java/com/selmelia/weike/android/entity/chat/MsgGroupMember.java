/*
 * Maps one member of a chat group to a row of msg_group_member, identified by group id and user
 * id, with an optional remark name and a chat-forbidden flag. The overloaded constructors fill
 * progressively more fields. toContentValues writes all four columns, and getAllColumns lists them
 * in the same order.
 */
package com.selmelia.weike.android.entity.chat;

import android.content.ContentValues;

public class MsgGroupMember {

    public static final String TABLE_NAME = "msg_group_member";
    public static final String GROUP_ID = "group_id";
    public static final String USER_ID = "user_id";
    public static final String REMARK_NAME = "remark_name";
    public static final String CHAT_FORBIDDEN = "chat_forbidden";

    private String groupId;
    private String userId;
    private String remarkName;
    /**
     * Defaults to 0; only the four-argument constructor or the setter changes it.
     */
    private int chatForbidden = 0;

    public MsgGroupMember() {
    }

    /**
     * Leaves remarkName null, which toContentValues still puts as a null value.
     */
    public MsgGroupMember(String groupId, String userId) {
        super();
        this.groupId = groupId;
        this.userId = userId;
    }

    public MsgGroupMember(String groupId, String userId, String remarkName) {
        super();
        this.groupId = groupId;
        this.userId = userId;
        this.remarkName = remarkName;
    }


    public MsgGroupMember(String groupId, String userId, String remarkName, int chatForbidden) {
        super();
        this.groupId = groupId;
        this.userId = userId;
        this.remarkName = remarkName;
        this.chatForbidden = chatForbidden;
    }

    /**
     * Every field is put even when null, so remark_name is written as null rather than left out.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(GROUP_ID, groupId);
        cv.put(USER_ID, userId);
        cv.put(REMARK_NAME, remarkName);
        cv.put(CHAT_FORBIDDEN, chatForbidden);
        return cv;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getChatForbidden() {
        return chatForbidden;
    }

    public void setChatForbidden(int chatForbidden) {
        this.chatForbidden = chatForbidden;
    }

    /**
     * Returns a fresh array on each call, matching the order of toContentValues.
     */
    public static String[] getAllColumns() {
        return new String[] {GROUP_ID, USER_ID, REMARK_NAME, CHAT_FORBIDDEN};
    }
}
