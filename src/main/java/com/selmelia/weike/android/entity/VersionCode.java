/*
 * Serializable holder of one version code string, mapped to the app_upgrade table through its
 * single versionCode column.
 */
package com.selmelia.weike.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class VersionCode implements Serializable{
    private static final long serialVersionUID = -8193401649811394645L;
    
    public static final String TABLE_NAME = "app_upgrade";
    
    public static final String VERSIONCODE = "versionCode";
    
    private String versionCode;

	/**
	 * Builds a one-entry ContentValues keyed by VERSIONCODE. A null versionCode is put as a null
	 * value.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(VersionCode.VERSIONCODE, versionCode);
		return contentValues;
	}
	
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
    
}
