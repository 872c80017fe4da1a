/*
 * Maps message targets (user, group, system notice and the newer single and group chat forms) to
 * integer codes and back, with Chinese labels from toString().
 */
package net.quatenex.weixinserver.enums;

public enum ToType {
	
	/** 用户 */
	USER(1),
	
	/** 群组 */
	GROUP(2), 
	
	/** 系统通知 */
	NOTICE(3),
	
	/** 新版单聊 */
	USERNEW(11),
	
	/** 新版群聊 */
	GROUPNEW(12);

	private int value;

	private ToType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static ToType valueOf(int value) {
		switch (value) {
		case 1:
			return USER;
		case 2:
			return GROUP;
		case 3:
			return NOTICE;
		case 11:
			return USERNEW;
		case 12:
			return GROUPNEW;
		// Codes 4 to 10 and any other unknown code decode as USER, e.g. valueOf(5) gives USER; the
		// newer forms use 11 and 12.
		default:
			return USER;
		}
	}

	@Override
	public String toString() {
		// Starts with the USER label, which covers USER without a case.
		String result = "用户";
		switch (this) {
		case GROUP:
			result = "群组";
			break;
		case NOTICE:
			result = "系统通知";
			break;
		case USERNEW:
			result = "新版单聊";
			break;
		case GROUPNEW:
			result = "新版群聊";
			break;
		}
		return result;
	}

	public boolean equals(ToType type) {
		if (type == null) {
			return false;
		} else if (this.value == type.value) {
			return true;
		} else {
			return false;
		}
	}

	public boolean equals(int value) {
		return this.value == value;
	}

}
