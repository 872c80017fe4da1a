/*
 * Maps the integer message-type codes to enum constants and to Chinese display labels, in both
 * directions, through two parallel switches.
 */
package com.selmelia.weike.android.enums;

public enum MessageType {

	/**
	 * 留言类型： 1->留言,2->通知,3->家庭作业, 4->评语, 5->成绩, 11->同事留言
	 */
	MESSAGE(1), NOTICE(2), HOMEWORK(3), COMMENT(4), EXAM(5), TEACHERMESSAGE(11), TOPARENTMESSAGE(12), TOTEACHERMESSAGE(13), ALL(-1);

	private int value;

	private MessageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any code not listed, such as 7 or 0, falls to ALL just as -1 does, so a new constant needs a
	 * case here and in toString.
	 */
	public static MessageType valueOf(int value) {
		switch (value) {
		case 1:
			return MESSAGE;
		case 2:
			return NOTICE;
		case 3:
			return HOMEWORK;
		case 4:
			return COMMENT;
		case 5:
			return EXAM;
		case 11:
			return TEACHERMESSAGE;
		case 12:
			return TOPARENTMESSAGE;
		case 13:
			return TOTEACHERMESSAGE;
		case -1:
		default:
			return ALL;
		}
	}

	@Override
	public String toString() {
		switch (value) {
		case 1:
			return "留言";
		case 2:
			return "通知";
		case 3:
			return "家庭作业";
		case 4:
			return "评语";
		case 5:
			return "成绩";
		case 11:
			return "同事留言";
		case 12:
			return "给家长留言";
		case 13:
			return "给老师留言";
		case -1:
		default:
			return "全部";
		}
	}

}
