/*
 * Question types XZT, TKT and PDT, coded 1, 2 and 3 in declaration order.
 */
package com.selmelia.weike.android.enums;

/**
 * 题目类型
 */
public enum QuestionTypeEnum {

    XZT(1),
    TKT(2),
    PDT(3);

    private int value;

    private QuestionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
