/*
 * Maps completion states 1 to 3 to the constants WWC, YWC and ZYZ and to display labels.
 */
package com.selmelia.weike.android.enums;

public enum FinishedStatusEnum {
    WWC(1), YWC(2), ZYZ(3);

    private int value;

    /**
     * Out-of-range input such as 0 or 4 falls back to WWC rather than failing, so a bad value
     * reads as value 1.
     */
    public static FinishedStatusEnum valueOf(final int value) {
        switch (value) {
            case 1:
                return WWC;
            case 2:
                return YWC;
            case 3:
                return ZYZ;
            default:
                return WWC;
        }
    }

    /**
     * Non-numeric or null text makes Integer.parseInt throw NumberFormatException.
     */
    public static FinishedStatusEnum valueOfStr(final String value) {
        return valueOf(Integer.parseInt(value));
    }

    private FinishedStatusEnum(final int value) {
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
        // Value 1 is handled by the default branch, which gives WWC's label.
        switch (value) {
            case 2:
                return "已完成";
            case 3:
                return "作业中";
            default:
                return "未完成";
        }
    }
}
