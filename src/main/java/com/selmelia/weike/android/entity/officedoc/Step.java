/*
 * Describes one step's comment: text, a comment type code, a signature picture path with a float
 * width and height, a downloaded picture path with a second width and height, an optional
 * Attachment, the task name, and a remind id and state. Serializing a Step also writes its
 * Attachment, which is itself Serializable.
 */
package com.selmelia.weike.android.entity.officedoc;

import java.io.Serializable;

public class Step implements Serializable {

    private static final long serialVersionUID = 1L;

    private String signPicturePath;

    private String remindId;

    /**
     * No unit is fixed here, and both values default to 0. A ratio of two unset floats gives NaN
     * (0f/0f) rather than throwing, so a zero size should be checked before dividing.
     */
    private float signPictureWidth;

    private float signPictureHeight;

    /**
     * May be null; this class never creates one, so callers check before use.
     */
    private Attachment attachment;

    private int remindState;

    private String taskName;

    /**
     * An int code stored as given; this class defines no constants or checks for it.
     */
    private int commentType;

    private String downloadPicPath;

    /**
     * A size pair separate from the signature picture size; nothing here keeps the two pairs
     * related or copies one into the other.
     */
    private float imgWidth;

    private float imgHeight;

    private String textComment;

    public String getSignPicturePath() {
        return signPicturePath;
    }

    public void setSignPicturePath(String signPicturePath) {
        this.signPicturePath = signPicturePath;
    }

    public String getRemindId() {
        return remindId;
    }

    public void setRemindId(String remindId) {
        this.remindId = remindId;
    }

    public float getSignPictureWidth() {
        return signPictureWidth;
    }

    public void setSignPictureWidth(float signPictureWidth) {
        this.signPictureWidth = signPictureWidth;
    }

    public float getSignPictureHeight() {
        return signPictureHeight;
    }

    public void setSignPictureHeight(float signPictureHeight) {
        this.signPictureHeight = signPictureHeight;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getDownloadPicPath() {
        return downloadPicPath;
    }

    public void setDownloadPicPath(String downloadPicPath) {
        this.downloadPicPath = downloadPicPath;
    }

    public float getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(float imgWidth) {
        this.imgWidth = imgWidth;
    }

    public float getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(float imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getTextComment() {
        return textComment;
    }

    public void setTextComment(String textComment) {
        this.textComment = textComment;
    }
}
