/*
 * Holds one learning-circle post as a Serializable bean: author fields, text, sound, picture,
 * document and web-link content, status codes, and comments and praises. Comments and praises
 * appear twice, as raw strings (commentData, praiseData) and as typed DTO lists; the setters never
 * derive one form from the other, so code that fills one must keep the other in step itself.
 * Serialization writes every instance field, including the elements of both lists, so a list
 * element that is not Serializable makes writing throw NotSerializableException.
 */
package com.selmelia.weike.android.entity.learning;

import com.selmelia.weike.android.dto.LearningCircleCommentDto;
import com.selmelia.weike.android.dto.LearningCirclePraiseDto;

import java.io.Serializable;
import java.util.List;

public class LearningCircle implements Serializable {

    /**
     * Fixed serialization version; changing it makes streams written with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stored as a long exactly as supplied; this class does no unit conversion, and the value is 0
     * when unset.
     */
    private long creationTime;

    /**
     * No unit or range is enforced here; the value stays 0 when the source omits it.
     */
    private int timeLength;

    private String docName;

    private int docType;

    /**
     * Kept as text, not a number, so sorting or summing by size needs parsing first; string order
     * puts "10" before "9".
     */
    private String docSize;

    private String docPath;

    private String webCoverPic;

    private int shareType;

    private int status;

    /**
     * Raw string counterpart of commentList; setting either one leaves the other unchanged.
     */
    private String commentData;

    /**
     * Raw string counterpart of praiseList; as with comments, the two forms are never synchronized
     * here.
     */
    private String praiseData;

    /**
     * List held by reference and null until set, so callers must check for null before iterating;
     * edits through the getter change this post.
     */
    private List<LearningCircleCommentDto> commentList;

    private List<LearningCirclePraiseDto> praiseList;

    /**
     * Defaults to false and is changed only through its setter; nothing in this class computes it.
     */
    private boolean localData;

    /**
     * Separate from userId; this class never compares or copies one into the other.
     */
    private String ownerUserId;

    private String id;

    private String words;

    /**
     * sounds and soundVoices are independent strings; neither setter touches the other, and no
     * format inside them is parsed here.
     */
    private String sounds;

    private String docId;

    private String userId;

    private String realName;

    private String headIconUrl;

    /**
     * pics, picsTip and pictures are stored independently; any list or delimiter format inside
     * them is not parsed by this class.
     */
    private String pics;

    private String picsTip;

    private String webTitle;

    private String webRemark;

    /**
     * webTitle, webRemark, webUrl, webParam and webCoverPic are independent strings with no URL
     * validation.
     */
    private String webUrl;

    private String webParam;

    private String pictures;

    private String soundVoices;

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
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

    public String getWebCoverPic() {
        return webCoverPic;
    }

    public void setWebCoverPic(String webCoverPic) {
        this.webCoverPic = webCoverPic;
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

    public List<LearningCircleCommentDto> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<LearningCircleCommentDto> commentList) {
        this.commentList = commentList;
    }

    public List<LearningCirclePraiseDto> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<LearningCirclePraiseDto> praiseList) {
        this.praiseList = praiseList;
    }

    public boolean getLocalData() {
        return localData;
    }

    public void setLocalData(boolean localData) {
        this.localData = localData;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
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

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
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

    public String getWebTitle() {
        return webTitle;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public String getWebRemark() {
        return webRemark;
    }

    public void setWebRemark(String webRemark) {
        this.webRemark = webRemark;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWebParam() {
        return webParam;
    }

    public void setWebParam(String webParam) {
        this.webParam = webParam;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getSoundVoices() {
        return soundVoices;
    }

    public void setSoundVoices(String soundVoices) {
        this.soundVoices = soundVoices;
    }
}
