/*
 * Pairs a picture URL with a link URL and serves as the element type of Notice's picture list;
 * both fields are null until set.
 */
package com.selmelia.weike.android.entity.notice;

public class NoticePic {

    private String picUrl;

    private String linkUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
