/*
 * Two document sources, BJQ and PUBLIC, coded 1 and 2 and read through getValue().
 */
package com.selmelia.weike.android.enums;

/**
 * 文档来源
 */
public enum DocumentSourceEnum {

    BJQ(1),
    PUBLIC(2);

    private int value;

    private DocumentSourceEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
