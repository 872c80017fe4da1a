/*
 * Holds one message record: its own, user, public and report ids, a type code, title, remark,
 * several URL and tip strings, a creation Date, and read, share and preview flags. It can be built
 * empty and filled through setters, or built in one call through the fifteen-argument constructor.
 * The constructor sets every field except reportId and noticeMsg, which stay null until their
 * setters run. The class is not Serializable.
 */
package com.selmelia.weike.android.entity.subscription;

import java.util.Date;

public class SubMsgDetail {

    /**
     * The same Date object is stored and returned, so calling setTime on it from either side
     * changes this record's creation time.
     */
    private Date createTime;

    private int msgType;

    private String remark;

    private String title;

    private String picsUrl;

    private String contentUrl;

    private String id;

    private String reportId;

    private String squareImgUrl;

    private String userId;

    private String publicId;

    /**
     * readed and share use get-prefixed getters, while preview uses isPreview; callers and any
     * name-based mapping must use these exact accessor names.
     */
    private boolean readed;

    private String picsTip;

    /**
     * subSubMsg and noticeMsg are plain strings whose content is not parsed here; only subSubMsg
     * is set by the full constructor.
     */
    private String subSubMsg;

    private boolean share;

    private String noticeMsg;

    private boolean preview;

    public SubMsgDetail() {
    }

    /**
     * Parameter order differs from field order: readed and share sit between createTime and
     * picsTip, and preview comes just before subSubMsg. Swapping arguments of the same type, such
     * as two strings or two booleans, compiles without any error. For example, passing picsTip
     * where squareImgUrl belongs stores each value in the other's field.
     */
    public SubMsgDetail(String id, String userId, String publicId, int msgType, String title, String remark, String picsUrl,
            String contentUrl, Date createTime, boolean readed, boolean share, String picsTip, String squareImgUrl,
            boolean preview, String subSubMsg) {
        this.id = id;
        this.userId = userId;
        this.publicId = publicId;
        this.msgType = msgType;
        this.title = title;
        this.remark = remark;
        this.picsUrl = picsUrl;
        this.contentUrl = contentUrl;
        this.createTime = createTime;
        this.readed = readed;
        this.share = share;
        this.picsTip = picsTip;
        this.squareImgUrl = squareImgUrl;
        this.preview = preview;
        this.subSubMsg = subSubMsg;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicsUrl() {
        return picsUrl;
    }

    public void setPicsUrl(String picsUrl) {
        this.picsUrl = picsUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getSquareImgUrl() {
        return squareImgUrl;
    }

    public void setSquareImgUrl(String squareImgUrl) {
        this.squareImgUrl = squareImgUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public boolean getReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getPicsTip() {
        return picsTip;
    }

    public void setPicsTip(String picsTip) {
        this.picsTip = picsTip;
    }

    public String getSubSubMsg() {
        return subSubMsg;
    }

    public void setSubSubMsg(String subSubMsg) {
        this.subSubMsg = subSubMsg;
    }

    public boolean getShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public String getNoticeMsg() {
        return noticeMsg;
    }

    public void setNoticeMsg(String noticeMsg) {
        this.noticeMsg = noticeMsg;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
