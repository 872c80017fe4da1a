/*
 * Owner roles with codes 1 to 3 and Chinese labels. The declaration order differs from the codes,
 * so ordinal() does not equal getValue().
 */
package com.selmelia.weike.android.enums;

/**<p>
 * 拥有者类型枚举
 */
public enum UserOwnerTypeEnum {

	TEACHER(2),PARENT(3),STUDENT(1);
	
	private int value;
	private UserOwnerTypeEnum(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Any code other than 1 or 2, for example 0 or 7, returns PARENT.
	 */
	public static UserOwnerTypeEnum valueOf(int value){
		switch(value){
			case 1:
				return STUDENT;
			case 2:
				return TEACHER;
		  default:
				return PARENT;
		}
	}
	
	public static UserOwnerTypeEnum valueOfStr(String type){
	    return valueOf(Integer.parseInt(type));
	}
	
	public String getDescription() {
		return this.toString();
	}

	@Override
	public String toString() {
		switch(value){
			case 1:
				return "学生";
			case 2:
				return "老师";
			default:
				return "家长";
		}
	}
	
	/**
	 * Takes a raw code rather than a constant and returns a different prefix label for 1, 2 and 3,
	 * or "" for any other value.
	 */
	public static String getSubInfoPre(int value) {
    	switch(value) {
    		case 1 : return "家长";
    		case 2 : return "任教科目";
    		case 3 : return "孩子";
    	}
    	return "";
    }
}
