/*
 * Holds one homework message: a selected subject and class, an SMS signature, a save-as-template
 * flag and the text. Each value has a plain getter and setter.
 */
package com.selmelia.weike.android.entity;

public class Homework {
	
	private Subject selectedSubject;//所选科目
	
	private Clazz selectedClass;//所选班级

	/**
	 * Starts null here, unlike the empty-string default in ColleagueMessage and DailyPerformance,
	 * so readers should handle null.
	 */
	private String smsSign;// 短信签名

	private boolean isSaveTemplate;

	private String content;

	public Subject getSelectedSubject() {
		return selectedSubject;
	}

	public void setSelectedSubject(Subject selectedSubject) {
		this.selectedSubject = selectedSubject;
	}

	public Clazz getSelectedClass() {
		return selectedClass;
	}

	public void setSelectedClass(Clazz selectedClass) {
		this.selectedClass = selectedClass;
	}

	public String getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(String smsSign) {
		this.smsSign = smsSign;
	}

	public boolean isSaveTemplate() {
		return isSaveTemplate;
	}

	public void setSaveTemplate(boolean isSaveTemplate) {
		this.isSaveTemplate = isSaveTemplate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
