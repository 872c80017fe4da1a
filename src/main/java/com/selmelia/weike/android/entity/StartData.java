/*
 * Mutable record of a picture URL, an init URL and a begin and end time stored as longs.
 */
package com.selmelia.weike.android.entity;

public class StartData {

    private String picUrl;

    private String initUrl;

    /**
     * No check ties beginTime to endTime; either may be 0 when unset, and the unit is not fixed
     * here.
     */
    private long beginTime;

    private long endTime;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
