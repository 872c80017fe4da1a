/*
 * Carries the full detail of one official document as a plain serializable bean: sign-off status
 * strings, main, copy and read recipient lists, title, urgency, classification attributes, body
 * and attachment files, flow comments, return data, and the values for the next workflow step. It
 * holds no logic. Each getter returns its field as stored and each setter replaces it, so the
 * lists and objects are shared with the caller. Any reference field that was never set reads back
 * as null, and the primitive fields start at their declared defaults: urgency 3, user type 1, and
 * false for every flag.
 */
package com.selmelia.weike.android.entity.officedoc;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also serializes every non-null list and nested object it
 * holds, so those element types must be serializable too.
 */
public class OfficeDocDetail implements Serializable {
    /**
     * 主送发件
     */
    private String sendMainUnsigned;

    /**
     * 主送收件
     */
    private String sendMainSigned;

    /**
     * 抄送发件
     */
    private String sendCopyUnsigned;

    /**
     *抄送收件
     */
    private String sendCopySigned;

    /**
     * 主送
     */
    private List<OfficeContact> mainSendList;

    /**
     * 抄送
     */
    private List<OfficeContact> copySendList;

    /**
     * 阅读
     */
    private List<OfficeContact> readSendList;

    /**
     * 主送未签阅
     */
    private String sendReadUnsigned;

    /**
     * 主送签阅
     */
    private String sendReadSigned;

    /**
     * 标题
     */
    private String title;

    /**
     * 紧急程度：1-特急，2-加急，3-正常，默认正常
     */
    private int urgencyLevel = 3;

    /**
     * 分类属性
     */
    private List<OfficeAttr> attrs;

    /**
     * 正文
     */
    private List<Attachment> content;

    /**
     * 附件
     */
    private List<Attachment> attachment;

    /**
     * 密级
     */
    private String easyLevel;

    /**
     * 流程意见
     */
    private List<Step> hisTaskComment;

    /**
     * 待办人拟办意见
     */
    private Step taskComment;

    /**
     * 退件意见
     */
    private List<OfficeBack> officeBack;

    /**
     * 退件明细
     */
    private OfficePost officePost;

    /**
     * Stays null until set. Nothing in this class builds or checks the path.
     */
    private String downloadWpsPath;
    
    /**
     * Has the same name and type as the archId field of OfficedocSubmitDto.
     */
    private String archId;
    
    /**
     * 中标公文笔类型(1:普通笔，2:wps签章)',
     */
    private int userType = 1;
    /**
     * 联动评论信息
     */
    private Step linkComment;
    
    /**
     * 是否显示阅读
     */
    private boolean showRead;
    /**
     * 是否允许会签
     */
    private boolean canStopFlow;
    
    /**
     * Held as a raw fastjson array rather than a typed list, so each element has whatever shape
     * the source JSON gave it. OfficedocSubmitDto has a field of the same name and type.
     */
    private JSONArray nextUsers;
    
    /**
     * Together with nextStepId and nextUsers, this describes the next step. OfficedocSubmitDto
     * carries fields with the same three names.
     */
    private String nextKey;

    /**
     * Stays null until set. No check ties it to nextKey.
     */
    private String nextStepId;//校验临时会话用
    /**
     * 收藏状态
     */
    private boolean haveCollect;
    /**
     *对接工作流地址
     */
    private String workFlowUrl;

	/**
	 * Returned exactly as stored. No parsing into counts or lists happens here.
	 */
	public String getSendMainUnsigned() {
        return sendMainUnsigned;
    }

    public void setSendMainUnsigned(String sendMainUnsigned) {
        this.sendMainUnsigned = sendMainUnsigned;
    }

    public String getSendMainSigned() {
        return sendMainSigned;
    }

    public void setSendMainSigned(String sendMainSigned) {
        this.sendMainSigned = sendMainSigned;
    }

    public String getSendCopyUnsigned() {
        return sendCopyUnsigned;
    }

    public void setSendCopyUnsigned(String sendCopyUnsigned) {
        this.sendCopyUnsigned = sendCopyUnsigned;
    }

    public String getSendCopySigned() {
        return sendCopySigned;
    }

    public void setSendCopySigned(String sendCopySigned) {
        this.sendCopySigned = sendCopySigned;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 3 when nothing was set. The setter accepts any int, so values outside 1 to 3 pass
     * through unchanged.
     */
    public int getUrgencyLevel() {
        return urgencyLevel;
    }

    public void setUrgencyLevel(int urgencyLevel) {
        this.urgencyLevel = urgencyLevel;
    }

    /**
     * May return null, unlike the list getters of OfficeRegister, which substitute an empty list.
     */
    public List<OfficeAttr> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<OfficeAttr> attrs) {
        this.attrs = attrs;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<Attachment> getContent() {
        return content;
    }

    public void setContent(List<Attachment> content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, or null if it was never set. Changes the caller makes to the
     * list are visible through this object.
     */
    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public String getEasyLevel() {
        return easyLevel;
    }

    public void setEasyLevel(String easyLevel) {
        this.easyLevel = easyLevel;
    }

    /**
     * May be null, so a caller iterating the flow comments must check for it first.
     */
    public List<Step> getHisTaskComment() {
        return hisTaskComment;
    }

    public void setHisTaskComment(List<Step> hisTaskComment) {
        this.hisTaskComment = hisTaskComment;
    }

    public Step getTaskComment() {
        return taskComment;
    }

    public void setTaskComment(Step taskComment) {
        this.taskComment = taskComment;
    }

    public List<OfficeBack> getOfficeBack() {
        return officeBack;
    }

    public void setOfficeBack(List<OfficeBack> officeBack) {
        this.officeBack = officeBack;
    }

    public OfficePost getOfficePost() {
        return officePost;
    }

    public void setOfficePost(OfficePost officePost) {
        this.officePost = officePost;
    }

    public String getDownloadWpsPath() {
        return downloadWpsPath;
    }

    public void setDownloadWpsPath(String downloadWpsPath) {
        this.downloadWpsPath = downloadWpsPath;
    }

	public String getArchId() {
		return archId;
	}

	public void setArchId(String archId) {
		this.archId = archId;
	}

	/**
	 * The stored list is returned without copying, so adding or removing contacts changes this
	 * bean.
	 */
	public List<OfficeContact> getMainSendList() {
		return mainSendList;
	}

	public void setMainSendList(List<OfficeContact> mainSendList) {
		this.mainSendList = mainSendList;
	}

	public List<OfficeContact> getCopySendList() {
		return copySendList;
	}

	public void setCopySendList(List<OfficeContact> copySendList) {
		this.copySendList = copySendList;
	}

	public List<OfficeContact> getReadSendList() {
		return readSendList;
	}

	public void setReadSendList(List<OfficeContact> readSendList) {
		this.readSendList = readSendList;
	}

	public String getSendReadUnsigned() {
		return sendReadUnsigned;
	}

	public void setSendReadUnsigned(String sendReadUnsigned) {
		this.sendReadUnsigned = sendReadUnsigned;
	}

	public String getSendReadSigned() {
		return sendReadSigned;
	}

	public void setSendReadSigned(String sendReadSigned) {
		this.sendReadSigned = sendReadSigned;
	}

    /**
     * Returns 1 unless changed. The setter does not limit the value to 1 or 2.
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

	public Step getLinkComment() {
		return linkComment;
	}

	public void setLinkComment(Step linkComment) {
		this.linkComment = linkComment;
	}

	/**
	 * False until set.
	 */
	public boolean isShowRead() {
		return showRead;
	}

	public void setShowRead(boolean showRead) {
		this.showRead = showRead;
	}

	/**
	 * False until set.
	 */
	public boolean isCanStopFlow() {
		return canStopFlow;
	}

	public void setCanStopFlow(boolean canStopFlow) {
		this.canStopFlow = canStopFlow;
	}

	/**
	 * Returns the same JSONArray instance, so editing it edits this bean.
	 */
	public JSONArray getNextUsers() {
		return nextUsers;
	}

	public void setNextUsers(JSONArray nextUsers) {
		this.nextUsers = nextUsers;
	}

	public String getNextKey() {
		return nextKey;
	}

	public void setNextKey(String nextKey) {
		this.nextKey = nextKey;
	}

	public String getNextStepId() {
		return nextStepId;
	}

	public void setNextStepId(String nextStepId) {
		this.nextStepId = nextStepId;
	}

	/**
	 * False until set.
	 */
	public boolean isHaveCollect() {
		return haveCollect;
	}

	public void setHaveCollect(boolean haveCollect) {
		this.haveCollect = haveCollect;
	}

	public String getWorkFlowUrl() {
		return workFlowUrl;
	}

	public void setWorkFlowUrl(String workFlowUrl) {
		this.workFlowUrl = workFlowUrl;
	}
	
}
