/*
 * Account types with string codes "1" for mobile and "2" for email, which are compared as strings,
 * not ints.
 */
package com.selmelia.weike.android.enums;

/**
 * 账号类型（手机/邮箱）
 */
public enum LoginTypeEnum {

    MOBILE("1"),
    EMAIL("2");

    private String value;

    private LoginTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
