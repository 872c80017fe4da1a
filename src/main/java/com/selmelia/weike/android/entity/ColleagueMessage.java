/*
 * Holds a colleague message in progress: per-typeId all-selected flags and teacher lists,
 * per-groupId teacher lists, a total teacher list, an SMS signature, a template flag and content.
 * The maps and lists are stored and returned as given. Nothing here keeps the total list in step
 * with the per-key maps, so callers that change one must update the others themselves.
 */
package com.selmelia.weike.android.entity;

import java.util.List;
import java.util.Map;

public class ColleagueMessage {
	
	/**
	 * A type id missing from this map gives null from Map.get, not false. Unboxing that null into
	 * a boolean throws NullPointerException.
	 */
	private Map<String, Boolean> typeId2IsAllSelectedMap;//是否全选标准
	
	private Map<String, List<EtohUser>> typeId2SelectedTeacherMap;//所选老师列表<typeId, teacherList>
	
	private Map<String, List<EtohUser>> groupId2SelectedTeacherListMap;
	
	private List<EtohUser> totalSeletedTeacherList; 

	/**
	 * Starts as an empty string rather than null, unlike content, which starts null. setSmsSign
	 * can still store null.
	 */
	private String smsSign = "";// 短信签名

	private boolean isSaveTemplate;

	private String content;

	public Map<String, Boolean> getTypeId2IsAllSelectedMap() {
		return typeId2IsAllSelectedMap;
	}

	public void setTypeId2IsAllSelectedMap(Map<String, Boolean> typeId2IsAllSelectedMap) {
		this.typeId2IsAllSelectedMap = typeId2IsAllSelectedMap;
	}

	public Map<String, List<EtohUser>> getTypeId2SelectedTeacherMap() {
		return typeId2SelectedTeacherMap;
	}

	public void setTypeId2SelectedTeacherMap(Map<String, List<EtohUser>> typeId2SelectedTeacherMap) {
		this.typeId2SelectedTeacherMap = typeId2SelectedTeacherMap;
	}

	public Map<String, List<EtohUser>> getGroupId2SelectedTeacherListMap() {
		return groupId2SelectedTeacherListMap;
	}

	public void setGroupId2SelectedTeacherListMap(Map<String, List<EtohUser>> groupId2SelectedTeacherListMap) {
		this.groupId2SelectedTeacherListMap = groupId2SelectedTeacherListMap;
	}

	public List<EtohUser> getTotalSeletedTeacherList() {
		return totalSeletedTeacherList;
	}

	public void setTotalSeletedTeacherList(List<EtohUser> totalSeletedTeacherList) {
		this.totalSeletedTeacherList = totalSeletedTeacherList;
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
