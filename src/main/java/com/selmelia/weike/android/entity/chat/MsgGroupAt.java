/*
 * Records a group message that mentions the current user, as a row of the msg_group_at_me table.
 * toContentValues and getAllColumns share the column constants. Equality and hashing depend only
 * on msgId, so two instances with the same message id count as one in a set or as a map key.
 */
package com.selmelia.weike.android.entity.chat;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 群里@我的消息实体类
 *
 */
public class MsgGroupAt implements Serializable {

    public static final String TABLE_NAME = "msg_group_at_me";

    public static final String MSG_ID = "msg_id";
    public static final String USER_ID = "user_id";
    public static final String GROUP_ID = "group_id";
    public static final String CONTENT = "content";
    public static final String RECEIVE_TIME = "receive_time";
    public static final String IS_READ = "is_read";
    public static final String IS_CLICK = "is_click";

    private String msgId;
    private String userId;
    private String groupId;
    /**
     * Starts as an empty string, so a no-argument instance writes a non-null content unless
     * setContent or the full constructor supplies null.
     */
    private String content = "";
    /**
     * Kept as a long and stored as a number, unlike the formatted date text that MsgDetail writes
     * to its receive_time column.
     */
    private long receiveTime;
    private int isRead;
    private int isClick;

    public MsgGroupAt() {
    }

    public MsgGroupAt(String msgId, String userId, String groupId, String content, long receiveTime, int isRead, int isClick) {
        super();
        this.msgId = msgId;
        this.userId = userId;
        this.groupId = groupId;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isRead = isRead;
        this.isClick = isClick;
    }

    /**
     * Puts all seven fields as they are. No time fallback is applied, so an unset receiveTime is
     * written as 0.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(MSG_ID, msgId);
        cv.put(USER_ID, userId);
        cv.put(GROUP_ID, groupId);

        cv.put(CONTENT, content);
        cv.put(RECEIVE_TIME, receiveTime);
        cv.put(IS_READ, isRead);
        cv.put(IS_CLICK, isClick);

        return cv;
    }

    /**
     * A null msgId hashes to 31; otherwise the result is 31 plus the id's hash, so "a" gives 31 +
     * 97 = 128.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((msgId == null) ? 0 : msgId.hashCode());
        return result;
    }

    /**
     * Compares only msgId and requires exactly the same class, so content, read state and click
     * state are ignored. Two null ids count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MsgGroupAt other = (MsgGroupAt) obj;
        if (msgId == null) {
            if (other.msgId != null) {
                return false;
            }
        } else if (!msgId.equals(other.msgId)) {
            return false;
        }
        return true;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    /**
     * Returns a new array on each call, in the same order that toContentValues puts the columns.
     */
    public static String[] getAllColumns() {
        return new String[] {
                MSG_ID, USER_ID, GROUP_ID, CONTENT, RECEIVE_TIME,
                IS_READ, IS_CLICK };
    }
}
