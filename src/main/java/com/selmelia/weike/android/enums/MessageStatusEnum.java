/*
 * Status of a class circle message: 0 for OK, 1 for received and 2 for deleted. There is no
 * reverse lookup.
 */
package com.selmelia.weike.android.enums;

/**
 * 班级圈消息状态
 */
public enum MessageStatusEnum {

    OK(0),
    RECEIVED(1),
    DELETED(2);

    private int value;

    private MessageStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
