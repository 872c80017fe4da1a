/*
 * Maps where a message is stored to code 0 (local) or 1 (cloud), with a Chinese label from
 * toString().
 */
package net.quatenex.weixinserver.enums;

/**
 * 消息保存类型
 * 
 */
public enum StoreTypeEnum {
	LOCAL(0), CLOUD(1);

	private int value;

	private StoreTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static StoreTypeEnum valueOf(int value) {
		switch (value) {
		case 0:
			return LOCAL;
		case 1:
			return CLOUD;
		// Any code other than 1 decodes as LOCAL, e.g. 2 or -1.
		default:
			return LOCAL;
		}
	}
	@Override
	public String toString() {
		return this == CLOUD ? "云存储" : "本地存储";
	}

	/**
	 * Overload of equals that compares by code; null gives false.
	 */
	public boolean equals(StoreTypeEnum storeType) {
		if (storeType == null) {
			return false;
		} else if (this.value == storeType.value) {
			return true;
		} else {
			return false;
		}
	}

	public boolean equals(int value) {
		return this.value == value;
	}

}
