/*
 * Holds one shared post in a circle, together with its comments and praises, as a Serializable
 * bean. The nested CircleShareComment and CircleSharePraise types are Serializable too, so a post
 * with its lists can be written out in one pass, provided the List instances themselves are
 * serializable. Counts, lists and raw data strings sit in separate fields that no method here
 * keeps in step.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.List;

public class CircleShare implements Serializable {

    /**
     * With the ID fixed at 1L, older serialized posts stay readable after fields are added, though
     * changing a field's type can still make reading them fail.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String userId;

    private String circleId;

    private String words;

    /**
     * There is no initializer, so the list is null until setCommentList runs and readers must
     * handle null. The getter returns the stored list itself, so changes made through it alter
     * this post.
     */
    private List<CircleShareComment> commentList;

    /**
     * Defaults to false on construction, and the class never sets it itself.
     */
    private boolean localData;

    private int shareType;

    /**
     * praise and praiseNum are distinct ints; setting one leaves the other unchanged.
     */
    private int praise;

    /**
     * Not derived from commentList, so a post can report, for example, a commentNum of 5 while its
     * list holds 2 entries if callers set them separately.
     */
    private int commentNum;

    private String realName;

    private String squarePic;

    private int praiseNum;

    /**
     * Raw long timestamp; no unit or time zone is attached to it here.
     */
    private long creationTime;

    private int status;

    /**
     * Follows the same rules as commentList: null until set, and returned without copying.
     */
    private List<CircleSharePraise> praiseList;

    private String headIconUrl;

    private String docName;

    private int docType;

    private String title;

    private String publicId;

    private String linkUrl;

    /**
     * signSwitch, signStatus and signCount are separate ints with no check tying them together, so
     * signCount may stay at 3 while signSwitch is 0.
     */
    private int signSwitch;

    private int signStatus;

    /**
     * pics is a single String; this class does no splitting or parsing of it.
     */
    private String pics;

    private String picsTip;

    private String docId;

    private String docPath;

    /**
     * The size is kept as text rather than a number, so no arithmetic is done on it here.
     */
    private String docSize;

    private String remark;

    /**
     * ownerUserId sits beside userId, and the two are set independently.
     */
    private String ownerUserId;

    private int signCount;

    private long timeLength;

    /**
     * These String forms of comment and praise data live alongside commentList and praiseList.
     * Nothing here converts between them, so updating one form leaves the other as it was.
     */
    private String commentData;

    private String praiseData;

    private String shareSource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public List<CircleShareComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CircleShareComment> commentList) {
        this.commentList = commentList;
    }

    public boolean isLocalData() {
        return localData;
    }

    public void setLocalData(boolean localData) {
        this.localData = localData;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSquarePic() {
        return squarePic;
    }

    public void setSquarePic(String squarePic) {
        this.squarePic = squarePic;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<CircleSharePraise> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<CircleSharePraise> praiseList) {
        this.praiseList = praiseList;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getSignSwitch() {
        return signSwitch;
    }

    public void setSignSwitch(int signSwitch) {
        this.signSwitch = signSwitch;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getPicsTip() {
        return picsTip;
    }

    public void setPicsTip(String picsTip) {
        this.picsTip = picsTip;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocPath() {
        return docPath;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    public String getDocSize() {
        return docSize;
    }

    public void setDocSize(String docSize) {
        this.docSize = docSize;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public String getCommentData() {
        return commentData;
    }

    public void setCommentData(String commentData) {
        this.commentData = commentData;
    }

    public String getPraiseData() {
        return praiseData;
    }

    public void setPraiseData(String praiseData) {
        this.praiseData = praiseData;
    }

    public String getShareSource() {
        return shareSource;
    }

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource;
    }
}
