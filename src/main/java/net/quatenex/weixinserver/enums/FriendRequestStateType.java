/*
 * Maps friend-request states to integer codes 0 to 4 and back, with Chinese display labels;
 * valueOf(int) and getValue() round-trip each code, and the equals overloads compare by code.
 */
package net.quatenex.weixinserver.enums;

/**
 * 好友请求状态类型
 *
 */
public enum FriendRequestStateType {
	
	/** 待处理 */
	WAIT4HANDLE(0),
	
	/** 发送 */
	SEND(1),
	
	/** 通知 */
	NOTIFY(2),
	
	/** 同意*/
	AGREE(3),
	
	/** 拒绝 */
	DISAGREE(4);
	
	private int value;
	
	private FriendRequestStateType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	public static FriendRequestStateType valueOf(int value) {
		switch (value) {
		case 0:
			return WAIT4HANDLE;
		case 1:
			return SEND;
		case 2:
			return NOTIFY;
		case 3:
			return AGREE;
		case 4:
			return DISAGREE;
		// Any unknown code, such as 7 or -1, falls back to WAIT4HANDLE instead of failing.
		default:
			return WAIT4HANDLE;
		}
	}
	
	@Override
	public String toString(){
		// Starts with the WAIT4HANDLE label, so that constant needs no case of its own.
		String result = "待处理";
		switch (this) {
		case SEND:
			result = "已发送";
			break;
		case NOTIFY:
			result = "通知";
			break;
		case AGREE:
			result = "同意";
			break;
		case DISAGREE:
			result = "拒绝";
			break;
		}
		return result;
	}
	
	public boolean equals(FriendRequestStateType type){
		if(type == null){
			return false;
		}else if(this.value == type.value){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean equals(int value){
		return this.value == value;
	}

}
