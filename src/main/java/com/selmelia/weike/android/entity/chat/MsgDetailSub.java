/*
 * Models a row of the msg_detail_sub table, which links a message id to a conversation (user,
 * target type and target id) together with a mark time and an unreceived flag. toContentValues
 * writes the fields under the column-name constants, and getAllColumns lists those same six names
 * for queries.
 */
package com.selmelia.weike.android.entity.chat;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息副表
 */
public class MsgDetailSub implements Serializable {
    
    private static final long serialVersionUID = -6806720135589429540L;
	public static final String TABLE_NAME = "msg_detail_sub";
	public static final String USER_ID = "user_id";
	public static final String TO_TYPE = "to_type";
	public static final String TO_ID = "to_id";
	public static final String MSG_ID = "msg_id";
	public static final String MARK_TIME = "mark_time";
	public static final String MSG_UNGET = "msg_unget";

	private String userId;// 当前用户id，
	private int toType;
	private String toId; // 消息去向，可能是用户，也可能是某群，需要根据toType判断
	private String msgId;
	private Date markTime;
	private int msgUnget;//消息未接收过
	
	public MsgDetailSub(){};
	
	/**
	 * Fills every field; nothing is defaulted.
	 */
	public MsgDetailSub(String userId, int toType, String toId,
			String msgId, Date markTime, int msgUnget) {
		super();
		this.userId = userId;
		this.toType = toType;
		this.toId = toId;
		this.msgId = msgId;
		this.markTime = markTime;
		this.msgUnget = msgUnget;
	}

	/**
	 * All six columns are always put, with markTime turned into text by DateUtils.date2String.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, userId);
		cv.put(TO_TYPE, toType);
		cv.put(TO_ID, toId);
		cv.put(MSG_ID, msgId);
		
		// A null markTime is stored as the time of conversion, so the row always carries a mark
		// time even when the object never had one set.
		if(null != markTime){
		    cv.put(MARK_TIME, DateUtils.date2String(markTime));
		}else{
		    cv.put(MARK_TIME, DateUtils.date2String(new Date()));
		}
		cv.put(MSG_UNGET, msgUnget);

		return cv;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Date getMarkTime() {
		return markTime;
	}

	public void setMarkTime(Date markTime) {
		this.markTime = markTime;
	}
	
	public int getMsgUnget() {
		return msgUnget;
	}

	public void setMsgUnget(int msgUnget) {
		this.msgUnget = msgUnget;
	}

	/**
	 * Returns a fresh array on each call, with the names in the same order that toContentValues
	 * writes them.
	 */
	public static String[] getAllColumns() {
		return new String[] { USER_ID, TO_TYPE, TO_ID, MSG_ID,
				MARK_TIME, MSG_UNGET };
	}
}
