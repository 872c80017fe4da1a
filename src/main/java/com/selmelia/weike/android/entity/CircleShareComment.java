/*
 * Holds one comment on a circle share as a Serializable bean, so it can travel inside a
 * CircleShare's commentList when that share is serialized. It records who wrote the comment and,
 * through the to* fields, whom it answers, along with several display names and the comment text.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class CircleShareComment implements Serializable {

    /**
     * A fixed ID keeps serialized comments readable after compatible field additions.
     */
    private static final long serialVersionUID = 1L;

    private String userId;

    /**
     * toUserId and toUserName stay null when never set; the class does not fill them from any
     * other field.
     */
    private String toUserId;

    /**
     * replyShowName, showName and realName are three separate name fields, and none is derived
     * from another.
     */
    private String replyShowName;

    private String realName;

    private String commentId;

    private String showName;

    private String word;

    private String topId;

    private String avatarUrl;

    private String toUserName;

    /**
     * Raw long with no unit attached here.
     */
    private long creationTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getReplyShowName() {
        return replyShowName;
    }

    public void setReplyShowName(String replyShowName) {
        this.replyShowName = replyShowName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }
}
