/*
 * Serializable record with string id, owner id, name, summary and head icon, two long time values
 * and three int status fields, each with a plain get/set pair and no logic.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class MyCircle implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from comparing a hash computed from the
     * field list.
     */
    private static final long serialVersionUID = 1L;

    /**
     * allowSendTopic, unReadStatus and isSpace are ints rather than booleans; no values are
     * defined here, any int is stored, and each is 0 until set.
     */
    private int allowSendTopic;

    private String id;

    private String summary;

    private int unReadStatus;

    /**
     * The accessor names keep the underscore, so bean introspection sees the property as owner_id,
     * the same name as the field.
     */
    private String owner_id;

    /**
     * shareTime and updatestamp are longs with no unit fixed in this class; both read 0 until set.
     */
    private long shareTime;

    private String name;

    private String headIcon;

    private int isSpace;

    private long updatestamp;

    public int getAllowSendTopic() {
        return allowSendTopic;
    }

    public void setAllowSendTopic(int allowSendTopic) {
        this.allowSendTopic = allowSendTopic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getUnReadStatus() {
        return unReadStatus;
    }

    public void setUnReadStatus(int unReadStatus) {
        this.unReadStatus = unReadStatus;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getIsSpace() {
        return isSpace;
    }

    public void setIsSpace(int isSpace) {
        this.isSpace = isSpace;
    }

    public long getUpdatestamp() {
        return updatestamp;
    }

    public void setUpdatestamp(long updatestamp) {
        this.updatestamp = updatestamp;
    }
}
