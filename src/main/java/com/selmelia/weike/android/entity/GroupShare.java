/*
 * Describes one share inside a group as a Serializable record: the author, text, audio, pictures,
 * a link, a video URL, document fields, vote data, the sign fields and send details. Its comments
 * and praises arrive as lists of GroupComment and GroupSharePraise, and it can nest another
 * GroupShare in groupShare. The docId field carries a fastjson annotation so JSON input using the
 * key docs also fills it. All accessors are plain get/set pairs with no validation and no derived
 * values.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.List;

public class GroupShare implements Serializable {

    /**
     * Pinned to 1L so shares serialized before a field was added still deserialize, with the new
     * field at its default; changing this value breaks reading older serialized shares.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * Java serialization of a GroupShare also writes this object, so it fails unless vote is null
     * or its runtime object is serializable.
     */
    private MyVoteList vote;

    private String words;

    private int shareType;

    private String userId;

    private String sounds;

    private int status;

    /**
     * List is not Serializable by itself, so serializing a share works only when the runtime lists
     * for commentList and praiseList are; null lists are written as null.
     */
    private List<GroupComment> commentList;

    /**
     * pics, pictures, picsTip and squarePic are four separate Strings; none is built from another
     * here.
     */
    private String pics;

    private String headIconUrl;

    private String realName;

    private List<GroupSharePraise> praiseList;

    private int type;

    private String picsTip;

    private String groupId;

    /** 服务端以 docs 返回文档ID */
    @com.alibaba.fastjson.annotation.JSONField(alternateNames = "docs")
    private String docId;

    private String squarePic;

    private String title;

    /**
     * creationTime and sendTime are separate longs; neither is derived from the other, and both
     * default to 0.
     */
    private long creationTime;

    private String docName;

    private long sendTime;

    private String linkUrl;

    /**
     * A long here but an int in GroupComment, so copying this into a comment needs a narrowing
     * cast.
     */
    private long timeLength;

    private String publicId;

    private String shareSource;

    private String remark;

    private int docType;

    private String data;

    /**
     * docSize is held as a String, not a number, so any size arithmetic must parse it first.
     */
    private String docSize;

    private String docPath;

    private String ownerUserId;

    private int sendType;

    /**
     * signSwitch, signCount and signStatus are independent ints; nothing here keeps signCount at 0
     * when signSwitch is 0, or ties signStatus to either.
     */
    private int signSwitch;

    private int signCount;

    private int signStatus;

    private String videoUrl;

    private String pictures;

    private String urgent;

    /**
     * Nests another GroupShare of the same type. Java serialization writes the nested share too,
     * and code that walks this chain recursively needs its own stop condition, because nothing
     * here prevents a share from pointing back to itself.
     */
    private GroupShare groupShare;

    /**
     * An int flag defaulting to 0, not a boolean, so any non-zero value is kept as set.
     */
    private int isDeleted;

    private String voteText;

    /**
     * Held as a String rather than a numeric flag, so callers compare it as text.
     */
    private String docIsCollection;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MyVoteList getVote() {
        return vote;
    }

    public void setVote(MyVoteList vote) {
        this.vote = vote;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<GroupComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<GroupComment> commentList) {
        this.commentList = commentList;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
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

    public List<GroupSharePraise> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<GroupSharePraise> praiseList) {
        this.praiseList = praiseList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicsTip() {
        return picsTip;
    }

    public void setPicsTip(String picsTip) {
        this.picsTip = picsTip;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The fastjson alternateNames setting affects only parsing: input with either docId or docs
     * fills this field, while output written through fastjson still uses the name docId.
     */
    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getSquarePic() {
        return squarePic;
    }

    public void setSquarePic(String squarePic) {
        this.squarePic = squarePic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getShareSource() {
        return shareSource;
    }

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDocSize() {
        return docSize;
    }

    public void setDocSize(String docSize) {
        this.docSize = docSize;
    }

    public String getDocPath() {
        return docPath;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getSignSwitch() {
        return signSwitch;
    }

    public void setSignSwitch(int signSwitch) {
        this.signSwitch = signSwitch;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getUrgent() {
        return urgent;
    }

    public void setUrgent(String urgent) {
        this.urgent = urgent;
    }

    public GroupShare getGroupShare() {
        return groupShare;
    }

    public void setGroupShare(GroupShare groupShare) {
        this.groupShare = groupShare;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getVoteText() {
        return voteText;
    }

    public void setVoteText(String voteText) {
        this.voteText = voteText;
    }

    public String getDocIsCollection() {
        return docIsCollection;
    }

    public void setDocIsCollection(String docIsCollection) {
        this.docIsCollection = docIsCollection;
    }
}
