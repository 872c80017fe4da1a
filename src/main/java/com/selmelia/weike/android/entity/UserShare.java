/*
 * Serializable share post mapped to the appstore_user_share table. Its column-name constants feed
 * both getAllColumns and toContentValues, which list the same fifteen columns in the same order,
 * so a newly stored field must be added to both. The comment text, comment sounds and the comment
 * and praise lists live only in the object.
 */
package com.selmelia.weike.android.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

public class UserShare implements Serializable{
	
	public static final String TABLE_NAME = "appstore_user_share";
	
	public static final String ID = "id";//id
	public static final String USER_ID = "user_id";//用户id
	public static final String WORDS = "words";//说说文本信息
	public static final String PICS = "pics";//说说图片信息
	public static final String SOUNDS = "sounds";//说说语音信息
	public static final String TOP_ID = "top_id";//说说id
	public static final String REPLY_USER_ID = "reply_user_id";//回复消息id
	public static final String REPLY_NAME = "reply_name";//回复消息名称
	public static final String CREATION_TIME = "creation_time";//创建时间
	public static final String TIME_LENGTH = "time_length";//说说时间长度
	/**
	 * picsTip, realName and headIconUrl are camelCase column names, unlike the snake_case ones
	 * above. SQL and cursor lookups must use these exact spellings.
	 */
	public static final String PICS_TIP = "picsTip";//说说图片提示
	public static final String STATUS = "status";//是否已读
	
	public static final String REALNAME = "realName";//真实名称
	public static final String HEADICONURL = "headIconUrl";//头像
	public static final String DATA = "data";//luceneId
	
	/**
	 * A fixed serialVersionUID keeps compatible serialized posts readable. Changing it makes
	 * existing serialized data fail to load.
	 */
	private static final long serialVersionUID = -4334940181119926228L;

	private String id;//id
	private String userId;//用户id
	private String words;//说说文本信息
	private String pics;//说说图片信息
	private String picsTip;//说说图片提示
	private String sounds;//说说语音信息
	private String topId;//说说id
	private String replyUserId;//回复消息id
	private String replyName;//回复消息名称
	/**
	 * Boxed Long, so it can be null. The getter and setter pass the box through unchanged.
	 */
	private Long creationTime;//创建时间
	private int timeLength;//说说长度
	/**
	 * Int defaulting to 0. No constants here fix its allowed values.
	 */
	private int status;//是否已读
	
	private String realName;//真实名称
	private String headIconUrl;//头像
	private String data;//luceneId
	
	/**
	 * No column constant exists for this field or commentSounds, so neither is part of a table
	 * row.
	 */
	private String commentText;//新发表评论信息
	private String commentSounds;//发表评论语音信息
	
	//详情用到
	private List<GroupComment> commentList;
	/**
	 * As fields of a Serializable class, both lists and their elements must be serializable.
	 * Otherwise writing a UserShare throws NotSerializableException.
	 */
	private List<GroupSharePraise> praiseList;
	
	/**
	 * Builds a new array on each call, so callers may modify it without affecting later calls. The
	 * order matches the put order in toContentValues.
	 */
	public static String[] getAllColumns(){
		return new String[] { ID, USER_ID,WORDS,PICS,SOUNDS,TOP_ID,REPLY_USER_ID,REPLY_NAME,CREATION_TIME,TIME_LENGTH,PICS_TIP,STATUS,REALNAME,HEADICONURL, DATA};
	}
	
	/**
	 * Writes every getAllColumns column, and none of the comment or praise fields.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		// String fields go in as they are, and a null one is stored as a null value under its
		// column.
		contentValues.put(UserShare.ID, id);
		contentValues.put(UserShare.USER_ID, userId);
		contentValues.put(UserShare.WORDS, words);
		contentValues.put(UserShare.PICS, pics);
		contentValues.put(UserShare.SOUNDS, sounds);
		contentValues.put(UserShare.TOP_ID, topId);
		contentValues.put(UserShare.REPLY_USER_ID, replyUserId);
		contentValues.put(UserShare.REPLY_NAME, replyName);
		// creationTime must be set before this call, because a null Long throws
		// NullPointerException when unboxed here. The value is stored as decimal text, for example
		// 1500 becomes "1500".
		contentValues.put(UserShare.CREATION_TIME, Long.toString(creationTime));
		// The int fields timeLength and status are autoboxed to Integer, so an unset one is
		// written as 0 rather than null.
		contentValues.put(UserShare.TIME_LENGTH, timeLength);
		contentValues.put(UserShare.PICS_TIP, picsTip);
		contentValues.put(UserShare.STATUS, status);
		contentValues.put(UserShare.REALNAME, realName);
		contentValues.put(UserShare.HEADICONURL, headIconUrl);
		contentValues.put(UserShare.DATA, data);
		return contentValues;
	}
	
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
	public String getWords() {
		return words;
	}
	public void setWords(String words) {
		this.words = words;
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
	public String getSounds() {
		return sounds;
	}
	public void setSounds(String sounds) {
		this.sounds = sounds;
	}
	public String getTopId() {
		return topId;
	}
	public void setTopId(String topId) {
		this.topId = topId;
	}
	public String getReplyUserId() {
		return replyUserId;
	}
	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}
	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}
	/**
	 * May return null when the time was never set. Callers should check before unboxing.
	 */
	public Long getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}
	public int getTimeLength() {
		return timeLength;
	}
	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public List<GroupComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<GroupComment> commentList) {
		this.commentList = commentList;
	}
	
	public List<GroupSharePraise> getPraiseList() {
		return praiseList;
	}
	
	public void setPraiseList(List<GroupSharePraise> praiseList) {
		this.praiseList = praiseList;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public String getCommentSounds() {
		return commentSounds;
	}

	public void setCommentSounds(String commentSounds) {
		this.commentSounds = commentSounds;
	}
}
