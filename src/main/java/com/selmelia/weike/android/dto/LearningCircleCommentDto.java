/*
 * Carries one learning-circle comment as serializable fields: who wrote it and under which names,
 * who and what it replies to, an avatar URL, the text words, a sounds value with its timeLength,
 * and creationTime. Every member is a bare getter or setter, so the class keeps no rules of its
 * own. Strings are null and numbers are zero until they are set.
 */
package com.selmelia.weike.android.dto;

import java.io.Serializable;

public class LearningCircleCommentDto implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization read earlier written instances as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String userId;

    private String replyShowName;

    private String showName;

    private String replyUserId;

    private String realName;

    private String commentId;

    private String replyName;

    private String topId;

    private String headIconUrl;

    private String words;

    /**
     * Kept as a plain String, with no parsing here.
     */
    private String sounds;

    /**
     * A primitive int, so a missing value reads as 0, not null.
     */
    private int timeLength;

    /**
     * A primitive long, so an unset time is 0 and cannot be told apart from an explicit zero.
     */
    private long creationTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReplyShowName() {
        return replyShowName;
    }

    public void setReplyShowName(String replyShowName) {
        this.replyShowName = replyShowName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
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

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }
}
