/*
 * Records one comment as a Serializable object: author id, real name and head icon, an optional
 * reply target, text in words, an audio reference in sounds with an int timeLength, and a topId.
 * Every setter stores its argument as given, so null or empty values pass through untouched.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class GroupComment implements Serializable {

    /**
     * Fixed at 1L so comments serialized before a field was added still load, with the new field
     * at its default; removing or retyping a field is not covered by this.
     */
    private static final long serialVersionUID = 1L;

    private String userId;

    private String id;

    /**
     * The reply fields are independent of userId; nothing here checks that replyUserId, replyName
     * and replyRemarkName agree or are set together.
     */
    private String replyUserId;

    private String realName;

    private String replyName;

    private String topId;

    private String headIconUrl;

    private String words;

    private String sounds;

    /**
     * A long with no unit fixed by this class; it stays 0 until set.
     */
    private long creationTime;

    /**
     * An int here, while GroupMessage and GroupShare hold timeLength as a long, so copying from
     * them needs a narrowing cast that loses values beyond the int range.
     */
    private int timeLength;

    /**
     * The two remark names are separate from realName and replyName; neither pair is filled from
     * the other.
     */
    private String replyRemarkName;

    private String commentRemarkName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public String getReplyRemarkName() {
        return replyRemarkName;
    }

    public void setReplyRemarkName(String replyRemarkName) {
        this.replyRemarkName = replyRemarkName;
    }

    public String getCommentRemarkName() {
        return commentRemarkName;
    }

    public void setCommentRemarkName(String commentRemarkName) {
        this.commentRemarkName = commentRemarkName;
    }
}
