/*
 * Distinguishes two homework kinds, 1 and 2, and gives each a display label.
 */
package com.selmelia.weike.android.enums;

public enum HomeworkTypeEnum {
    ONLINE(1), SPOKEN_ONLINE(2);

    private int value;

    /**
     * Every value except 2 maps to ONLINE, including 0 and negatives.
     */
    public static HomeworkTypeEnum valueOf(final int value) {
        switch (value) {
            case 1:
                return ONLINE;
            case 2:
                return SPOKEN_ONLINE;
            default:
                return ONLINE;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text.
     */
    public static HomeworkTypeEnum valueOfStr(final String value) {
        return valueOf(Integer.parseInt(value));
    }

    private HomeworkTypeEnum(final int value) {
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
        // Only value 2 has its own label, and ONLINE's label comes from the default branch.
        switch (value) {
            case 2:
                return "口语作业";
            default:
                return "在线作业";
        }
    }
}
