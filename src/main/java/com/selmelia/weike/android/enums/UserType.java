/*
 * User roles with codes 1 to 3 and Chinese labels through toString, with UNKNOWN (-1) as the
 * fallback for any other code.
 */
package com.selmelia.weike.android.enums;

/** <p>
 *	用户类型定义
 * */
public enum UserType {
	STUDENT(1), TEACHER(2), PARENT(3), UNKNOWN(-1);
	
	private int value;

	private UserType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
	
	public static UserType valueOf(int value) {
		switch(value) {
			case 1 : return STUDENT;
			case 2 : return TEACHER;
			case 3 : return PARENT;
		}
		return UNKNOWN;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for non-numeric text instead of this method
	 * returning UNKNOWN.
	 */
	public static UserType valueOfStr(String type){
	    return valueOf(Integer.parseInt(type));
	}

	public String getDescription() {
		return this.toString();
	}

	@Override
	public String toString() {
		switch (value) {
			case 1 : return "学生";
			case 2 : return "老师";
			case 3 : return "家长";
		}
		return "未知";
	}
}
