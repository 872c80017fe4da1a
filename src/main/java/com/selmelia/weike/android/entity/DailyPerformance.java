/*
 * Holds a daily-performance message: per-class all-selected flags and parent lists keyed by class
 * id, a teacher list, an SMS signature, a template flag and content. All fields are plain
 * references with no validation or syncing between them.
 */
package com.selmelia.weike.android.entity;

import java.util.List;
import java.util.Map;

public class DailyPerformance {
	
	/**
	 * A class id absent from this map yields null from get. That null must be checked before it is
	 * used as a boolean, or unboxing throws NullPointerException.
	 */
	private Map<String, Boolean> classId2IsAllSelectedMap;//是否选择整个班级标准
	
	private Map<String, List<EtohUser>> classId2SelectedParentMap;//所选班级列表<clazzId, parentList>
	
	private List<EtohUser> selectedTeacherList;

	/**
	 * Defaults to an empty string, so it is non-null until a caller passes null.
	 */
	private String smsSign = "";// 短信签名

	private boolean isSaveTemplate;

	private String content;

	public Map<String, Boolean> getClassId2IsAllSelectedMap() {
		return classId2IsAllSelectedMap;
	}

	public void setClassId2IsAllSelectedMap(Map<String, Boolean> classId2IsAllSelectedMap) {
		this.classId2IsAllSelectedMap = classId2IsAllSelectedMap;
	}

	public Map<String, List<EtohUser>> getClassId2SelectedParentMap() {
		return classId2SelectedParentMap;
	}

	public void setClassId2SelectedParentMap(Map<String, List<EtohUser>> classId2SelectedParentMap) {
		this.classId2SelectedParentMap = classId2SelectedParentMap;
	}

	public List<EtohUser> getSelectedTeacherList() {
		return selectedTeacherList;
	}

	public void setSelectedTeacherList(List<EtohUser> selectedTeacherList) {
		this.selectedTeacherList = selectedTeacherList;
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
