/*
 * Two question option types, DX and FX, coded 1 and 2.
 */
package com.selmelia.weike.android.enums;

/**
 * 题目选项类型
 */
public enum OptionTypeEnum {

    DX(1),
    FX(2);

    private int value;

    private OptionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
