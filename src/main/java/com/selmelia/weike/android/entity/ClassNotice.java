/*
 * Holds the choices for one class notice: the selected classes and grades, an SMS signature, a
 * save-as-template flag and the message text. Each field starts null or false and is set through
 * plain setters with no validation.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class ClassNotice {

	private List<Clazz> selectedClassList;// 所选班级列表

	private List<Grade> selectedGradeList;// 所选年级列表

	private String smsSign;// 短信签名

	/**
	 * Because the boolean field is named isSaveTemplate, its accessors are isSaveTemplate() and
	 * setSaveTemplate(). The list setters keep the caller's list object, so later changes to that
	 * list show here.
	 */
	private boolean isSaveTemplate;
	
	private String content;

	public List<Clazz> getSelectedClassList() {
		return selectedClassList;
	}

	public void setSelectedClassList(List<Clazz> selectedClassList) {
		this.selectedClassList = selectedClassList;
	}

	public List<Grade> getSelectedGradeList() {
		return selectedGradeList;
	}

	public void setSelectedGradeList(List<Grade> selectedGradeList) {
		this.selectedGradeList = selectedGradeList;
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
