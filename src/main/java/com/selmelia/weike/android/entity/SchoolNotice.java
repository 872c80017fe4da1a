/*
 * Serializable data record for one notice: text, media URLs, sender and owner ids, timing values
 * and several int-coded flags. Every field is read and written through a plain getter and setter
 * with no validation, so all rules about the values live in the callers.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class SchoolNotice implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized notices fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String content;

    /**
     * Stored as a primitive long but exposed as a boxed Long by its getter; the unit is not fixed
     * by this class.
     */
    private long creationTime;

    private long sendTime;

    private String schoolName;

    /**
     * Int-coded fields such as type, sendType, showSendSms, isUrgent and isShowSender default to 0
     * and accept any int; their meanings are set by the code that reads them.
     */
    private int type;

    private String picUrl;

    private String soundUrl;

    private String userId;

    private int showSendSms;

    private int sendType;

    private String sender;

    private String schoolId;

    private String ownerUserId;

    private int isUrgent;

    private int isShowSender;

    /**
     * Receivers are kept as one string rather than a list, so any splitting into separate entries
     * happens in the caller.
     */
    private String receiverObjets;

    private String ownerTypes;

    /**
     * Unlike the other int-coded fields this one is a boxed Integer, so it can be null; assigning
     * the getter result to an int unboxes it and throws NullPointerException when null.
     */
    private Integer noticeObjectType;

    /**
     * Plain int defaulting to 0; no unit or range is enforced here.
     */
    private int timeLength;

    private String picTip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Autoboxes the primitive field, so this never returns null; an unset value comes back as 0L.
     */
    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getShowSendSms() {
        return showSendSms;
    }

    public void setShowSendSms(int showSendSms) {
        this.showSendSms = showSendSms;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public int getIsUrgent() {
        return isUrgent;
    }

    public void setIsUrgent(int isUrgent) {
        this.isUrgent = isUrgent;
    }

    public int getIsShowSender() {
        return isShowSender;
    }

    public void setIsShowSender(int isShowSender) {
        this.isShowSender = isShowSender;
    }

    public String getReceiverObjets() {
        return receiverObjets;
    }

    public void setReceiverObjets(String receiverObjets) {
        this.receiverObjets = receiverObjets;
    }

    public String getOwnerTypes() {
        return ownerTypes;
    }

    public void setOwnerTypes(String ownerTypes) {
        this.ownerTypes = ownerTypes;
    }

    public Integer getNoticeObjectType() {
        return noticeObjectType;
    }

    public void setNoticeObjectType(Integer noticeObjectType) {
        this.noticeObjectType = noticeObjectType;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public String getPicTip() {
        return picTip;
    }

    public void setPicTip(String picTip) {
        this.picTip = picTip;
    }
}
