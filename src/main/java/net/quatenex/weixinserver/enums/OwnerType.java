/*
 * Maps user roles to codes 1 to 3, with -1 as UNKNOWN, and names each role in English and Chinese;
 * toString() gives the Chinese name.
 */
package net.quatenex.weixinserver.enums;

/**
 * 用户类型
 *
 */
public enum OwnerType {
	
	/** 学生 */
	STUDENT(1),
	
	/** 老师 */
	TEACHER(2),
	
	/** 家长  */
	PARENT(3),
	
	/** 未知 */
	UNKNOWN(-1);
	
	private int value;
	
	private OwnerType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Returns the code as text, e.g. TEACHER gives "2".
	 */
	public String getStringValue(){
		return String.valueOf(value);
	}
	
	public static OwnerType valueOf(int value) {
		switch (value) {
		case 1:
			return STUDENT;
		case 2:
			return TEACHER;
		case 3:
			return PARENT;
		// Every code other than 1 to 3 maps to UNKNOWN, including UNKNOWN's own -1.
		default:
			return UNKNOWN;
		}
	}
	
	public String getEnDescription(){
		switch (this) {
		case STUDENT:
			return "student";
		case TEACHER:
			return "teacher";
		case PARENT:
			return "parent";
		default:
			return "unknown";
		}
	}
	
	public String getChDescription(){
		switch (this) {
		case STUDENT:
			return "学生";
		case TEACHER:
			return "老师";
		case PARENT:
			return "家长";
		default:
			return "未知用户类型";
		}
	}

	@Override
	public String toString() {
		return getChDescription();
	}
	
	public boolean equals(OwnerType ot) {
		if(ot == null){
			return false;
		}else if(this.value == ot.value){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean equals(int value){
		return this.value == value;
	}
	
	/**
	 * Works on a raw code rather than a constant; codes 1 to 3 give the same text as
	 * getEnDescription(), and any other code gives the Chinese unknown label, not "unknown".
	 */
	public static String getRedisKey(int ownerType){
		switch (ownerType) {
		case 3:
			return "parent";
		case 2:
			return "teacher";
		case 1:
			return "student";
		default:
			return "未知用户类型";
		}
	}
}
