/*
 * Gathers the values for acting on an official document: which archive and task it concerns, a
 * text or handwritten comment and its type, return or add-step details, the next step's users and
 * ids, and where a signature picture goes. It is a mutable serializable bean with no logic of its
 * own. A caller fills it through the three-argument constructor or the setters. The AGREE, ADDSTEP
 * and BACK constants name the action codes 0, 1 and 2.
 */
package com.selmelia.weike.android.entity.officedoc;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class OfficedocSubmitDto implements Serializable {
    
    /**
     * wps笔记的档案Id
     */
    private String archId;
    /**
     * 第三方id
     */
    private String taskId;
    /**
     * 第三方应用类型
     */
    private String officedocType;
    
    /**
     * 评论内容
     */
    private String textComment;
    
    /**
     * 评论类型：0-同意，2-退回发送人
     */
    private int commentType;
    
    /**
     * 签阅类型：0-同意，1-添加步骤，2-退回
     */
    public static final int AGREE = 0;
    /**
     * Code 1. Details of the added step go in the addStep field.
     */
    public static final int ADDSTEP = 1;
    /**
     * Code 2, which the commentType comment also lists as return to sender. Details of the return
     * go in officeBack.
     */
    public static final int BACK = 2;
    
    /**
     * 签阅图片路径
     */
    private String handCommentPath;
    
    /**
     * 退回分类
     */
    private OfficeBack officeBack;
    
    /**
     * 中标公文加签
     */
    private OfficeAddStep addStep;
    
    /**
     * 新版中标公文笔生成批注且进行签章、外层是下一步骤的系统参数，里面是接口参数
     */
    private JSONArray nextUsers;
    
    /**
     * 新版中标公文笔生成批注且进行签章、下一步骤审批人员IDS
     */
    private String nextUserIds;
    
    /**
     * 新版中标公文笔生成批注且进行签章、下一步骤ID
     */
    private String nextStepId;
    
    /**
     * 新版中标公文笔生成批注且进行签章、下一步骤Key
     */
    private String nextKey;
    
    /**
     * Stays null until set through setFileName.
     */
    private String fileName;
    
    /**
     * 新版中标公文笔生成批注且进行签章、是否发送提醒
     */
    private int isSendMsg;
    
    /**
     * 新版中标公文笔生成批注且进行签章、收藏ID或点赞类型
     */
    private String remindId;
    
    /**
     * 新版中标公文笔生成批注且进行签章、是否护在帖文图片
     */
    private int showSignPicture; 
    
    /**
     * 新版中标公文笔生成批注且进行签章、上次校验的图片路径
     */
    private String signPicturePath;
    
    /**
     * 新版中标公文笔生成批注且进行签章、签章高度
     */
    private float signPictureHeight;
    
    /**
     * 新版中标公文笔生成批注且进行签章、签章宽度
     */
    private float signPictureWidth;

    
    /**
     * AR用户使用类型：1-教师 2-家长，3-学生',
     */
    private int userType= 1; 
    
    /**
     * Leaves every reference field null. commentType, isSendMsg and showSignPicture start at 0,
     * the signature sizes at 0.0, and userType at 1 from its initializer.
     */
    public OfficedocSubmitDto() {
    }
    
    /**
     * Sets only the three identifiers. Every other field takes the same default as with the
     * no-argument constructor, so comment and next-step values must be set afterwards through the
     * setters.
     */
    public OfficedocSubmitDto(String archId, String taskId, String officedocType) {
        this.archId = archId;
        this.taskId = taskId;
        this.officedocType = officedocType;
    }
    
    public String getArchId() {
        return archId;
    }

    public void setArchId(String archId) {
        this.archId = archId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getOfficedocType() {
        return officedocType;
    }

    public void setOfficedocType(String officedocType) {
        this.officedocType = officedocType;
    }

    public String getTextComment() {
        return textComment;
    }

    public void setTextComment(String textComment) {
        this.textComment = textComment;
    }

    /**
     * Returns 0, the agree code, when never set.
     */
    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getHandCommentPath() {
        return handCommentPath;
    }

    public void setHandCommentPath(String handCommentPath) {
        this.handCommentPath = handCommentPath;
    }

    public OfficeBack getOfficeBack() {
        return officeBack;
    }

    public void setOfficeBack(OfficeBack officeBack) {
        this.officeBack = officeBack;
    }
    
    public OfficeAddStep getAddStep() {
        return addStep;
    }

    public void setAddStep(OfficeAddStep addStep) {
        this.addStep = addStep;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * An int flag rather than a boolean. It is 0 unless set.
     */
    public int getIsSendMsg() {
        return isSendMsg;
    }

    public void setIsSendMsg(int isSendMsg) {
        this.isSendMsg = isSendMsg;
    }

    public String getRemindId() {
        return remindId;
    }

    public void setRemindId(String remindId) {
        this.remindId = remindId;
    }

    /**
     * An int flag, 0 by default.
     */
    public int getShowSignPicture() {
        return showSignPicture;
    }

    public void setShowSignPicture(int showSignPicture) {
        this.showSignPicture = showSignPicture;
    }

    public String getSignPicturePath() {
        return signPicturePath;
    }

    public void setSignPicturePath(String signPicturePath) {
        this.signPicturePath = signPicturePath;
    }

    /**
     * Defaults to 0.0. No unit or range is enforced here.
     */
    public float getSignPictureHeight() {
        return signPictureHeight;
    }

    public void setSignPictureHeight(float signPictureHeight) {
        this.signPictureHeight = signPictureHeight;
    }

    /**
     * Defaults to 0.0, like the height, and is stored without validation.
     */
    public float getSignPictureWidth() {
        return signPictureWidth;
    }

    public void setSignPictureWidth(float signPictureWidth) {
        this.signPictureWidth = signPictureWidth;
    }

    /**
     * Returns 1 unless changed. The setter accepts any int.
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

	/**
	 * Returns the stored array without copying.
	 */
	public JSONArray getNextUsers() {
		return nextUsers;
	}

	public void setNextUsers(JSONArray nextUsers) {
		this.nextUsers = nextUsers;
	}

	/**
	 * Kept as a single string. Any splitting into separate ids happens outside this class.
	 */
	public String getNextUserIds() {
		return nextUserIds;
	}

	public void setNextUserIds(String nextUserIds) {
		this.nextUserIds = nextUserIds;
	}

	public String getNextStepId() {
		return nextStepId;
	}

	public void setNextStepId(String nextStepId) {
		this.nextStepId = nextStepId;
	}

	public String getNextKey() {
		return nextKey;
	}

	public void setNextKey(String nextKey) {
		this.nextKey = nextKey;
	}
    
}
