/*
 * Holds one message within a group in a mutable record: the author, the group and message ids,
 * content as words and sounds with a timeLength, an attached document, a title, a status, and a
 * parallel set of top-prefixed fields. Unlike GroupShare and GroupComment, it is not Serializable
 * and holds no lists.
 */
package com.selmelia.weike.android.entity;

public class GroupMessage {

    /**
     * The top-prefixed fields are stored apart from words, sounds, pics and shareType; setting one
     * set never updates the other.
     */
    private String topSounds;

    private String userId;

    private String realName;

    private String id;

    private String groupId;

    private String topWords;

    private String topPics;

    private String words;

    private String sounds;

    /**
     * shareType and topShareType are plain ints with no range check, so any value passed to their
     * setters is kept.
     */
    private int shareType;

    private String topId;

    /**
     * creationTime and timeLength are both longs with no unit fixed by this class, and both
     * default to 0.
     */
    private long creationTime;

    private String headIconUrl;

    private long timeLength;

    /**
     * An int status defaulting to 0; no values are named here.
     */
    private int status;

    /**
     * docId, docName and docType are independent, so docType can be non-zero while docId is null.
     */
    private String docId;

    private int docType;

    private String docName;

    private int topShareType;

    private String title;

    /**
     * Spelled owerUserId, unlike ownerUserId in GroupShare, so code copying between the two
     * classes must map the names by hand.
     */
    private String owerUserId;

    public String getTopSounds() {
        return topSounds;
    }

    public void setTopSounds(String topSounds) {
        this.topSounds = topSounds;
    }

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTopWords() {
        return topWords;
    }

    public void setTopWords(String topWords) {
        this.topWords = topWords;
    }

    public String getTopPics() {
        return topPics;
    }

    public void setTopPics(String topPics) {
        this.topPics = topPics;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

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

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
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

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public int getTopShareType() {
        return topShareType;
    }

    public void setTopShareType(int topShareType) {
        this.topShareType = topShareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOwerUserId() {
        return owerUserId;
    }

    public void setOwerUserId(String owerUserId) {
        this.owerUserId = owerUserId;
    }
}
