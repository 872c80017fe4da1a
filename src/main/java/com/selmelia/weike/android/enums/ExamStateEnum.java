/*
 * Maps exam send states 1 and 2 to constants and display labels, with -1 held by UNKNOW.
 */
package com.selmelia.weike.android.enums;

public enum ExamStateEnum {
    UNSEND(1), SEND(2), UNKNOW(-1);

    private int value;

    /**
     * Every int other than 1 or 2, including -1 and 0, returns UNKNOW, so
     * valueOf(UNKNOW.getValue()) still gives UNKNOW.
     */
    public static ExamStateEnum valueOf(final int value) {
        switch (value) {
            case 1:
                return UNSEND;
            case 2:
                return SEND;
            default:
                return UNKNOW;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text before the switch
     * is reached.
     */
    public static ExamStateEnum valueOfStr(final String value) {
        return valueOf(Integer.parseInt(value));
    }

    private ExamStateEnum(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return toString();
    }

    @Override
    public String toString() {
        switch (value) {
            case 1:
                return "未发送";
            case 2:
                return "已发送";
            default:
                return "未知";
        }
    }
}
