/*
 * Maps message kinds to integer codes 1 to 8 and back, with Chinese display labels from
 * toString(); valueOf(int) and getValue() round-trip each code.
 */
package net.quatenex.weixinserver.enums;

/**
 * 信息类型
 *
 */
public enum MsgType {
	/** 文字 */
	TEXT(1),
	/** 图片 */
	IMAGE(2),
	/**语音*/
	VOICE(3),
	/** 通知 */
	NOTICE(4),
	/** 分享 */
	SHARE(5),
	/** 文档 */
	DOC(6),
	/** 圈子 */
	CIRCLE(7),
	/** 群空间 */
	GROUPSPACE(8);
	
	private int value;

	private MsgType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	public static MsgType valueOf(int value){
		switch (value) {
		case 1:
			return TEXT;
		case 2:
			return IMAGE;
		case 3:
			return VOICE;
		case 4:
			return NOTICE;
		case 5:
			return SHARE;
		case 6:
			return DOC;
		case 7:
			return CIRCLE;
		case 8:
			return GROUPSPACE;
		// Codes outside 1 to 8, including 0, decode as TEXT, so an unknown code reads as a text
		// message.
		default:
			return TEXT;
		}
	}
	
	@Override
	public String toString(){
		String result = "文字";
		switch (this) {
		case IMAGE:
			result = "图片";
			break;
		case VOICE:
			result = "语音";
			break;
		case NOTICE:
			result = "通知";
			break;
		case SHARE:
			result = "分享";
			break;
		case DOC:
			result = "文档";
			break;
		case CIRCLE:
			result = "圈子";
			break;
		case GROUPSPACE:
			result = "群空间";
			break;
		}
		return result;
	}
	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is MsgType; a null argument gives false.
	 */
	public boolean equals(MsgType type){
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
