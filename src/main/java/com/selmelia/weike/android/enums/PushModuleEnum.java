/*
 * Push channels with integer codes 1 to 4 in declaration order. No lookup from a code back to a
 * constant is provided.
 */
package com.selmelia.weike.android.enums;

/**
 * 推送通道
 */
public enum PushModuleEnum {

    GETUI(1),
    XIAOMI(2),
    HUAWEI(3),
    OPPO(4);

    private int value;

    private PushModuleEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
