/*
 * Subscription message types with integer codes 1, 2, 3, 6, 7, 8 and 9. get returns the constant
 * for a code.
 */
package com.selmelia.weike.android.enums;

/**
 * 公众号消息类型
 */
public enum SubscriptionTypeEnum {

    WENZI(1),
    TUPIAN(2),
    TUWEN(3),
    DOC(6),
    HTML(7),
    CUSTOMLINK(8),
    TOACTIVITY(9);

    private int value;

    private SubscriptionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SubscriptionTypeEnum get(int value) {
        for (SubscriptionTypeEnum e : values()) {
            // Codes 4 and 5 and anything above 9 have no constant, so get(4) returns null and
            // callers must handle that.
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
