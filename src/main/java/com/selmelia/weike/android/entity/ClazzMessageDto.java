/*
 * Serializable per-class summary holding a class id and name, the latest content, a modification
 * time, a type, a child id and six unread counters. Each value sits behind a plain getter and
 * setter. The counters default to 0 and are not checked against negative values.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.Date;

public class ClazzMessageDto implements Serializable{

	/**
	 * The fixed serialVersionUID lets serialized instances stay readable after compatible field
	 * changes. Changing it makes older serialized forms fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -4023502082089908271L;
	
	//班级Id
	private String clazz_id;
	//班级名称
	private String clazz_name;
	//内容
	private String content;
	//更新时间
	private Date modifyTime;
	//家长通知未读数量
	private int unread_num_notice;
	//班级相册未读数量
	private int unread_num_share;
	//成绩未读数量
	private int unread_num_score;
	//老师评价未读数量
	private int unread_num_tew;

	//未评论数量
	private int unread_num_comment;
	//未点赞数量
	private int unread_num_praise;
	//类型
	private int type;
	//孩子Id
	private String child_id;
	/**
	 * Accessor names keep the underscore field names, for example getClazz_id and
	 * getUnread_num_tew. Any code that matches properties by name sees these exact spellings.
	 */
	public String getClazz_id() {
		return clazz_id;
	}
	public void setClazz_id(String clazz_id) {
		this.clazz_id = clazz_id;
	}
	public String getClazz_name() {
		return clazz_name;
	}
	public void setClazz_name(String clazz_name) {
		this.clazz_name = clazz_name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Returns the stored Date itself, so a caller that mutates it changes this object's time too.
	 * It is null until set.
	 */
	public Date getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
	/**
	 * The unread counters are independent ints. No total is kept, so a caller summing them reads
	 * each getter, for example 2 notices plus 3 comments gives 5.
	 */
	public int getUnread_num_notice() {
		return unread_num_notice;
	}
	public void setUnread_num_notice(int unread_num_notice) {
		this.unread_num_notice = unread_num_notice;
	}
	public int getUnread_num_share() {
		return unread_num_share;
	}
	public void setUnread_num_share(int unread_num_share) {
		this.unread_num_share = unread_num_share;
	}
	
	public int getUnread_num_tew() {
		return unread_num_tew;
	}
	public void setUnread_num_tew(int unread_num_tew) {
		this.unread_num_tew = unread_num_tew;
	}
	
	public int getUnread_num_comment() {
		return unread_num_comment;
	}
	public void setUnread_num_comment(int unread_num_comment) {
		this.unread_num_comment = unread_num_comment;
	}
	public int getUnread_num_praise() {
		return unread_num_praise;
	}
	public void setUnread_num_praise(int unread_num_praise) {
		this.unread_num_praise = unread_num_praise;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getChild_id() {
		return child_id;
	}
	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}
	public int getUnread_num_score() {
		return unread_num_score;
	}
	public void setUnread_num_score(int unread_num_score) {
		this.unread_num_score = unread_num_score;
	}
}
