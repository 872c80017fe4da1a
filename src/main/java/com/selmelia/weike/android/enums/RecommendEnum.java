/*
 * Recommendation types, of which APP, coded 1, is the only one.
 */
package com.selmelia.weike.android.enums;

/**
 * 学习宝推荐类型
 */
public enum RecommendEnum {

    APP(1);

    private int value;

    private RecommendEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
