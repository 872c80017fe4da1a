/*
 * Maps homework lifecycle statuses 1 to 6 to constants and display labels, both chosen by
 * switching on the int value.
 */
package com.selmelia.weike.android.enums;

public enum HomeworkStatusEnum {
    NOT_RELEASE(1), // 未发布
    TASK_NOW(2), // 作业中
    MARKING_NOW(3), // 批阅中
    SOON_RELEASED(4), // 待发布
    HAS_FINISHED(5), // 已结束
    HAS_MARKED(6)// 已批阅
    ;

    private int value;

    /**
     * Any int outside 1 to 6, such as 0 or 7, returns NOT_RELEASE. After conversion, an unknown
     * status cannot be told apart from status 1.
     */
    public static HomeworkStatusEnum valueOf(final int value) {
        switch (value) {
            case 1:
                return NOT_RELEASE;
            case 2:
                return TASK_NOW;
            case 3:
                return MARKING_NOW;
            case 4:
                return SOON_RELEASED;
            case 5:
                return HAS_FINISHED;
            case 6:
                return HAS_MARKED;
            default:
                return NOT_RELEASE;
        }
    }

    /**
     * Integer.parseInt rejects null, blank or non-numeric text with NumberFormatException before
     * any mapping happens.
     */
    public static HomeworkStatusEnum valueOfStr(final String value) {
        return valueOf(Integer.parseInt(value));
    }

    private HomeworkStatusEnum(final int value) {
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
        // NOT_RELEASE's label comes from the default branch, and the other labels match the inline
        // comments on the constants.
        switch (value) {
            case 2:
                return "作业中";
            case 3:
                return "批阅中";
            case 4:
                return "待发布";
            case 5:
                return "已结束";
            case 6:
                return "已批阅";
            default:
                return "未发布";
        }
    }
}
