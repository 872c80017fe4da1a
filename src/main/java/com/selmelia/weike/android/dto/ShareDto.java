/*
 * Plain mutable holder of share content: an image URL, a remark, a separate picture URL, a title
 * and a target URL. Unlike the learning-circle DTOs, it does not implement Serializable. There is
 * no logic beyond getters and setters.
 */
package com.selmelia.weike.android.dto;

public class ShareDto {

    private String imageUrl;

    private String remark;

    private String weChatPicUrl;

    private String title;

    private String targetUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWeChatPicUrl() {
        return weChatPicUrl;
    }

    public void setWeChatPicUrl(String weChatPicUrl) {
        this.weChatPicUrl = weChatPicUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
