/*
 * Notice permission and target-object types with string codes "1" through "6", one per constant.
 */
package com.selmelia.weike.android.enums;

/**
 * 通知权限与通知对象类型
 */
public enum NoticeAuthEnum {

    COMMON("1"),
    DEPT("2"),
    CLASS("3"),
    DEFINE("4"),
    WRITE("5"),
    DELETE("6");

    private String value;

    private NoticeAuthEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
