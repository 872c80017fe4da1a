/*
 * QR code kinds with integer codes 0 to 7. valueOfStr maps the text code read from a scanned code
 * to a constant and defaults to OTHER.
 */
package com.selmelia.weike.android.enums;

/**
 * 二维码类型
 */
public enum QRCodeEnum {

    /** 其他（普通网址） */
    OTHER(0),
    USER(1),
    CLAZZ(2),
    GROUP_CHAT(3),
    CIRCLE(4),
    PC_LOGIN(5),
    SUBSCRIPTION_LOGIN(6),
    SUBSCRIPTION_BIND(7);

    private int value;

    private QRCodeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 二维码中的类型值，无法识别时为OTHER（按普通网址处理）
     */
    public static QRCodeEnum valueOfStr(String value) {
        if (value == null) {
            return OTHER;
        }
        for (QRCodeEnum e : values()) {
            // Compares the trimmed text with each code as a decimal string. So " 3 " gives
            // GROUP_CHAT, but "03" or "abc" give OTHER.
            if (String.valueOf(e.value).equals(value.trim())) {
                return e;
            }
        }
        return OTHER;
    }
}
