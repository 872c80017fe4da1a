/*
 * Carries one message tied to a circle as a plain mutable bean with no behaviour beyond getters
 * and setters. It pairs the message's own content fields (words, sounds, title, document fields)
 * with a second group prefixed "top", and the class never links or copies values between the two
 * groups. Every int and long is 0 and every String is null until its setter runs.
 */
package com.selmelia.weike.android.entity;

public class CircleMessage {

    private long creationTime;

    private String headIconUrl;

    private String realName;

    private String owerUserId;

    /**
     * Share type and status are bare int codes; nothing here limits their range or gives them
     * meaning.
     */
    private int shareType;

    private int status;

    private String docId;

    private String docName;

    /**
     * Sound data is held as a String and not parsed here, so its format is whatever the caller of
     * the setter supplies.
     */
    private String sounds;

    private String title;

    private String topPics;

    private String topSounds;

    private String topWords;

    /**
     * Stored as a long with no unit fixed in this class, so every caller must agree on the unit.
     */
    private long timeLength;

    private String words;

    private String id;

    private String circleId;

    /**
     * docType is a bare int code like shareType, and it is not checked against any set of values.
     */
    private int docType;

    /**
     * The top* fields are independent of their plain counterparts; setting topShareType, for
     * example, leaves shareType as it was.
     */
    private String topId;

    private int topShareType;

    /**
     * userId and owerUserId are separate fields, and neither setter fills one from the other.
     */
    private String userId;

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getOwerUserId() {
        return owerUserId;
    }

    public void setOwerUserId(String owerUserId) {
        this.owerUserId = owerUserId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopPics() {
        return topPics;
    }

    public void setTopPics(String topPics) {
        this.topPics = topPics;
    }

    public String getTopSounds() {
        return topSounds;
    }

    public void setTopSounds(String topSounds) {
        this.topSounds = topSounds;
    }

    public String getTopWords() {
        return topWords;
    }

    public void setTopWords(String topWords) {
        this.topWords = topWords;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public int getTopShareType() {
        return topShareType;
    }

    public void setTopShareType(int topShareType) {
        this.topShareType = topShareType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
