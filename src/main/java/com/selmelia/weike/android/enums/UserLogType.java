/*
 * Log event kinds START and RESUME, with codes 1 and 2 and Chinese labels through toString.
 */
package com.selmelia.weike.android.enums;

public enum UserLogType {

	START(1),
    RESUME(2);
	
	private int value;
	private UserLogType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Returns null for any other code, so callers must check the result. valueOfStr also throws
	 * NumberFormatException on non-numeric text.
	 */
	public static UserLogType valueOf(int value){
		switch(value){
			case 1:
				return START;
			case 2:
				return RESUME;
			default:
				return null;
		}
	}
	
	public static UserLogType valueOfStr(String type){
	    return valueOf(Integer.parseInt(type));
	}
	
	public String getDescription() {
		return this.toString();
	}

	@Override
	public String toString() {
		switch(value){
			case 1:
				return "启动";
			case 2:
				return "唤醒";
			default:
				return "未知";
		}
	}
}
