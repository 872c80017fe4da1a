/*
 * Labels image variants with integer codes and converts a code back to its constant, defaulting to
 * TEMP.
 */
package com.selmelia.weike.android.enums;

public enum ImageEnums {
    TEMP(0),
    AVATAR_SMALL(11),
    AVATAR_BIG(12),
    AVATAR_SMALL_C(110),
    AVATAR_SMALL_CLASS(113),
    AVATAR_SMALL_5R(111),
    AVATAR_SMALL_10R(112),
    IMAGE_S(21),
    IMAGE_N(22),
    IMAGE_L(23),
    IMAGE_L_R(24),
    CHAT_M(31),
    BANNER_M(32),
    /**
     * Codes do not follow declaration order, so ordinal() never matches getValue; IMAGE_T is 4
     * while the constants above it use two- and three-digit codes.
     */
    IMAGE_T(4),
    IMAGE_RESOURCE(5);

    private int value;

    ImageEnums(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only the twelve listed codes map back. Every other code, including 0, 5 and 24, returns
     * TEMP, so IMAGE_RESOURCE and IMAGE_L_R do not survive a getValue-then-valueOf round trip.
     */
    public static ImageEnums valueOf(final int type) {
        switch (type) {
            case 11:
                return AVATAR_SMALL;
            case 12:
                return AVATAR_BIG;
            case 21:
                return IMAGE_S;
            case 22:
                return IMAGE_N;
            case 23:
                return IMAGE_L;
            case 31:
                return CHAT_M;
            case 32:
                return BANNER_M;
            case 4:
                return IMAGE_T;
            case 110:
                return AVATAR_SMALL_C;
            case 111:
                return AVATAR_SMALL_5R;
            case 112:
                return AVATAR_SMALL_10R;
            case 113:
                return AVATAR_SMALL_CLASS;
        }

        return TEMP;
    }

}
