/*
 * Lists the three permission levels of an added signing step, each with an integer code and a
 * display name, and maps a code back to its name.
 */
package com.selmelia.weike.android.enums;

/**
 * 加签步骤的权限类型
 */
public enum AddStepEnum {

    HOST(1, "主办"),
    ASSIST(2, "协办"),
    READ(3, "阅办");

    private int value;

    private String nameValue;

    private AddStepEnum(int value, String nameValue) {
        this.value = value;
        this.nameValue = nameValue;
    }

    public int getValue() {
        return value;
    }

    public String getNameValue() {
        return nameValue;
    }

    /**
     * 权限类型对应的名称，未知类型返回空串
     */
    public static String getChoosedName(int value) {
        // Linear scan over the constants. For example, code 2 gives the assist name, while 0 or 4
        // fall through to an empty string.
        for (AddStepEnum e : values()) {
            if (e.value == value) {
                return e.nameValue;
            }
        }
        return "";
    }
}
