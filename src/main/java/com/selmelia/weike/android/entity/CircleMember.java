/*
 * Holds one person's entry in a circle's member list as a mutable bean with identity, display
 * names, an avatar URL, sort keys and one permission value, each filled through a setter and
 * returned unchanged.
 */
package com.selmelia.weike.android.entity;

public class CircleMember {

    private String userId;

    private String realName;

    private String avatarUrl;

    private String showName;

    private String pinYin;

    /**
     * Kept as a raw long; this class attaches no unit or clock to it and never compares it.
     */
    private long updatestamp;

    /**
     * Unlike EtohUser.setFirstLetter, the setter here stores whatever string it gets, without
     * upper-casing it or folding non-letters into "#".
     */
    private String firstLetter;

    private String circleId;

    /**
     * An int rather than a boolean, so any value, not only 0 or 1, can be stored; it is 0 until
     * set.
     */
    private int canWriteTopic;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public long getUpdatestamp() {
        return updatestamp;
    }

    public void setUpdatestamp(long updatestamp) {
        this.updatestamp = updatestamp;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getCanWriteTopic() {
        return canWriteTopic;
    }

    public void setCanWriteTopic(int canWriteTopic) {
        this.canWriteTopic = canWriteTopic;
    }
}
