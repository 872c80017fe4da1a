/*
 * Paged-loading event types whose codes differ from declaration order (PAGE_STATIC is 3, PAGE_UP
 * is 1), so ordinal() cannot stand in for getValue().
 */
package com.selmelia.weike.android.enums;

/**
 * 分页加载的事件类型
 */
public enum EventTypeEnum {

    PAGE_STATIC(3),
    PAGE_UP(1),
    PAGE_DOWN(2);

    private int value;

    private EventTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
