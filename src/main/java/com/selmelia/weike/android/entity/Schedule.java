/*
 * Serializable schedule entry holding begin, end and on times, a day of week, an attendance io
 * flag, a type, school and SMS settings, service ids, a count and a record time. Constants define
 * io flag values 1 to 4, type values 1 and 2, and four status strings. The int fields are never
 * checked against these constants, so any int can be stored.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Schedule implements Serializable {

	/**
	 * A fixed serialVersionUID keeps compatible serialized forms readable. Changing it breaks
	 * deserialization of existing data.
	 */
	private static final long serialVersionUID = 8714457961008947985L;

	/**
	 * No field in this class is typed to hold these status strings, so they are only names for
	 * values compared outside this type.
	 */
	public static final String SCHEDULE_NORMAL = "normal";
	public static final String SCHEDULE_DELAY = "delay";
	public static final String SCHEDULE_EARLY = "early";
	public static final String SCHEDULE_ABNORMAL = "abnormal";

	// ------------------------------------------------------------------
	/**
	 * 进
	 */
	public static final int IO_FLAG_IN = 2;
	/**
	 * 进/出
	 */
	public static final int IO_FLAG_IN_OR_OUT = 3;
	/**
	 * 无进出
	 */
	public static final int IO_FLAG_NONE = 4;
	/**
	 * 出
	 */
	public static final int IO_FLAG_OUT = 1;

	// ------------------------------------------------------------------
	/**
	 * 学生课程
	 */
	public static final int SCHEDULE_TYPE_STUDENT = 1;

	/**
	 * 老师课程
	 */
	public static final int SCHEDULE_TYPE_TEACHER = 2;

	// ------------------------------------------------------------------

	private Date beginTime;// 课程开始时间
	/**
	 * Plain int with no range check. Which number stands for which weekday is not fixed by this
	 * class.
	 */
	private int dayOfWeek;// 星期
	private Date endTime;// 课程结束时间
	private String id;// 主键
	/**
	 * The IO_FLAG constants define 1 out, 2 in, 3 in or out and 4 none. The default 0 matches none
	 * of them, and setIoFlag accepts any int.
	 */
	private int ioFlag;// 考勤标记
	private String name;// 课程名称
	private Date onTime;// 规定打卡时间
	private String schoolId;// 学校id
	/**
	 * Int flag defaulting to 0. No constants here fix its allowed values.
	 */
	private int smsInSchool;// 是否发送短信
	private String smsTemplateId;// 短信模板id
	/**
	 * The SCHEDULE_TYPE constants define 1 student and 2 teacher. The default 0 matches neither.
	 */
	private int type;// 课程类型
	/**
	 * The array is stored and returned as the same reference, so edits made through the getter or
	 * the setter's argument change this entry. It is null until set.
	 */
	private int[] serviceIds;
	
	private String smsContent;
	
	private int count;
	/**
	 * Kept as a String, unlike the Date fields, so its format is whatever text the setter
	 * receives.
	 */
	private String recordTime;

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIoFlag() {
		return ioFlag;
	}

	public void setIoFlag(int ioFlag) {
		this.ioFlag = ioFlag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getOnTime() {
		return onTime;
	}

	public void setOnTime(Date onTime) {
		this.onTime = onTime;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public int getSmsInSchool() {
		return smsInSchool;
	}

	public void setSmsInSchool(int smsInSchool) {
		this.smsInSchool = smsInSchool;
	}

	public String getSmsTemplateId() {
		return smsTemplateId;
	}

	public void setSmsTemplateId(String smsTemplateId) {
		this.smsTemplateId = smsTemplateId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int[] getServiceIds() {
		return serviceIds;
	}

	public void setServiceIds(int[] serviceIds) {
		this.serviceIds = serviceIds;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	
	

}
