/*
 * Holds one collected item as a Serializable bean: its content, where it came from (fromType,
 * sourceId, sourceName), what kind it is (resType), and any picture or sound details. No method
 * does more than store and return a field.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class CollectShare implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String content;

    /**
     * fromType and resType are bare int codes that are 0 until set; the class gives them no
     * meaning and no range check.
     */
    private int fromType;

    private int resType;

    private String userId;

    /**
     * A single String for picture URLs; the class neither splits nor validates it.
     */
    private String picUrls;

    /**
     * Raw long; no unit is fixed here.
     */
    private long creationTime;

    private String avatarUrl;

    /**
     * sourceId and sourceName are kept separately, and nothing checks that they describe the same
     * source.
     */
    private String sourceId;

    private String sourceName;

    private String picTip;

    /**
     * A long with no unit attached here; it stays 0 for items whose setter is never called.
     */
    private long soundTimeLength;

    private String title;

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

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(String picUrls) {
        this.picUrls = picUrls;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getPicTip() {
        return picTip;
    }

    public void setPicTip(String picTip) {
        this.picTip = picTip;
    }

    public long getSoundTimeLength() {
        return soundTimeLength;
    }

    public void setSoundTimeLength(long soundTimeLength) {
        this.soundTimeLength = soundTimeLength;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
