/*
 * Subscription account types: PERSONAL coded 1 and UNIT coded 2.
 */
package com.selmelia.weike.android.enums;

/**
 * 公众号类型
 */
public enum PublicTypeEnum {

    PERSONAL(1),
    UNIT(2);

    private int value;

    private PublicTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
