/*
 * Holds score-sending options: whether an exam is used, the selected exam and class, parallel
 * lists of subject ids and names, an SMS signature, and three flags for sending zero scores,
 * averages and remarks. All flags start false and the lists are stored as given, without copying.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class Score {

	private boolean isExam;// 是否使用考试
	private Exam selectedExam;// 选择的考试名称
	private Clazz selectedClass;// 选择的考试班级
	private List<String> selectedSubjectIdsList;// 选择的考试科目idsList
	private List<String> selectedSubjectNameList;// 选择的考试科目名称list
	private String smsSign;// 短信签名

	private boolean isSendZeroScore;// 是否发送零分考生
	private boolean isSendAverageScore;// 是否发送平均分
	private boolean isSendRemark;// 是否发送备注

	/**
	 * Because the boolean field is named isExam, its accessors are isExam() and setExam(boolean).
	 * setExam therefore takes a flag, not an Exam. The Exam object itself goes through
	 * setSelectedExam.
	 */
	public boolean isExam() {
		return isExam;
	}

	public void setExam(boolean isExam) {
		this.isExam = isExam;
	}

	public Exam getSelectedExam() {
		return selectedExam;
	}

	public void setSelectedExam(Exam selectedExam) {
		this.selectedExam = selectedExam;
	}

	public Clazz getSelectedClass() {
		return selectedClass;
	}

	public void setSelectedClass(Clazz selectedClass) {
		this.selectedClass = selectedClass;
	}

	/**
	 * The id list and the name list are set separately. Nothing checks that they share length or
	 * order, so index 1 of one need not describe index 1 of the other.
	 */
	public List<String> getSelectedSubjectIdsList() {
		return selectedSubjectIdsList;
	}

	public void setSelectedSubjectIdsList(List<String> selectedSubjectIdsList) {
		this.selectedSubjectIdsList = selectedSubjectIdsList;
	}

	public List<String> getSelectedSubjectNameList() {
		return selectedSubjectNameList;
	}

	public void setSelectedSubjectNameList(List<String> selectedSubjectNameList) {
		this.selectedSubjectNameList = selectedSubjectNameList;
	}

	public String getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(String smsSign) {
		this.smsSign = smsSign;
	}

	/**
	 * The three send flags each default to false and change only through their own setters.
	 */
	public boolean isSendZeroScore() {
		return isSendZeroScore;
	}

	public void setSendZeroScore(boolean isSendZeroScore) {
		this.isSendZeroScore = isSendZeroScore;
	}

	public boolean isSendAverageScore() {
		return isSendAverageScore;
	}

	public void setSendAverageScore(boolean isSendAverageScore) {
		this.isSendAverageScore = isSendAverageScore;
	}

	public boolean isSendRemark() {
		return isSendRemark;
	}

	public void setSendRemark(boolean isSendRemark) {
		this.isSendRemark = isSendRemark;
	}
}
