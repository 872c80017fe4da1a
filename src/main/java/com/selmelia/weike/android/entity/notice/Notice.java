/*
 * Describes one notice as a plain getter/setter bean that is not Serializable: id, name, begin and
 * end times, notice and link URLs, a picture list, and type codes. Each picture entry is a
 * NoticePic pairing a picture URL with its link URL.
 */
package com.selmelia.weike.android.entity.notice;

import java.util.List;

public class Notice {

    private String id;

    /**
     * Both begin and end times are longs with no ordering check, so an end earlier than the begin
     * is stored as given; unset values are 0.
     */
    private long beginTime;

    private String name;

    /**
     * List held by reference and null until set; callers must check before iterating, and edits
     * through the getter change this notice.
     */
    private List<NoticePic> pictures;

    private String noticeUrl;

    private String upperLinkUrl;

    private String noticeType;

    private long endTime;

    /**
     * showType is an int code, while noticeType and deviceType are strings; none of the three is
     * validated or mapped to constants here.
     */
    private int showType;

    private String upperPicUrl;

    private String deviceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<NoticePic> getPictures() {
        return pictures;
    }

    public void setPictures(List<NoticePic> pictures) {
        this.pictures = pictures;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getUpperLinkUrl() {
        return upperLinkUrl;
    }

    public void setUpperLinkUrl(String upperLinkUrl) {
        this.upperLinkUrl = upperLinkUrl;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getUpperPicUrl() {
        return upperPicUrl;
    }

    public void setUpperPicUrl(String upperPicUrl) {
        this.upperPicUrl = upperPicUrl;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
