/*
 * Wraps one list of classes, set through the constructor or the setter. The list is kept by
 * reference and may be null.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class SelectClazz {

	private List<Clazz> selectClazz;

	public SelectClazz(List<Clazz> clazzs){
		selectClazz = clazzs;
	}

	public List<Clazz> getSelectClazz() {
		return selectClazz;
	}

	public void setSelectClazz(List<Clazz> selectClazz) {
		this.selectClazz = selectClazz;
	}
}
