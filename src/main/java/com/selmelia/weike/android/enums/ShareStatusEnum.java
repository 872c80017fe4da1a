/*
 * Send states of a share: 0 success, 1 in progress, 2 failure and 3 SENSITIVE.
 */
package com.selmelia.weike.android.enums;

/**
 * 分享的发送状态
 */
public enum ShareStatusEnum {

    SUCCESS(0),
    ING(1),
    FAILURE(2),
    SENSITIVE(3);

    private int value;

    private ShareStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
