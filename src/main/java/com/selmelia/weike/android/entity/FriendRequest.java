/*
 * Holds one friend request in a mutable record: sender id and name, the recipient userId, the
 * request id, a verification message, a creation time and two int flags. Fields start as null or
 * 0, and every setter stores its argument unchanged.
 */
package com.selmelia.weike.android.entity;

import java.util.Date;

public class FriendRequest {

    private String fromUserId;

    /**
     * state is a plain int with no named values or range check, so code that branches on it must
     * agree on the numbers itself.
     */
    private int state;

    private String verifyMessage;

    private String fromName;

    private String id;

    private String userId;

    /**
     * A java.util.Date here, while GroupComment and GroupShare keep creationTime as a long, so
     * moving values between them needs a conversion.
     */
    private Date creationTime;

    /**
     * An int rather than a boolean; it defaults to 0 and accepts any value.
     */
    private int isRead;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
