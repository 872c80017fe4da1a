/*
 * Types of entries in the home message list, each with an integer code and a display name. get
 * maps a code to a constant, and getNameValue maps a code to a name.
 */
package com.selmelia.weike.android.enums;

/**
 * 首页消息列表中消息的类型
 * PERSON、GROUP、NOTICE的值与聊天服务器的ToType一致（USERNEW、GROUPNEW同样对应PERSON、GROUP）
 */
public enum NewMsgTypeEnum {

    PERSON(1, "单聊"),
    GROUP(2, "群聊"),
    NOTICE(3, "通知"),
    BANJIQUAN(4, "班级圈"),
    NEW_FRIEND(5, "新的好友"),
    SUBSCRIPTION(6, "公众号"),
    ATTENDANCE(7, "考勤"),
    /**
     * Declaration order differs from code order (REPORT 10 comes before 9 and 8), so rely on
     * getValue(), not ordinal().
     */
    REPORT(10, "成绩报告"),
    APP_NOTICE(9, "应用通知"),
    SYS_NOTICE(8, "系统通知"),
    CIRCLE_ENTRANCE(13, "圈子"),
    LOCAL_REFRESH(99, "本地刷新");

    private int value;

    private String nameValue;

    private NewMsgTypeEnum(int value, String nameValue) {
        this.value = value;
        this.nameValue = nameValue;
    }

    public int getValue() {
        return value;
    }

    public String getNameValue() {
        return nameValue;
    }

    public static NewMsgTypeEnum get(int value) {
        // Codes 11 and 12 have no constant of their own and are folded into PERSON and GROUP
        // before the scan, so get(11) returns PERSON. An unknown code such as 50 returns null.
        if (value == 11) {
            return PERSON;
        }
        if (value == 12) {
            return GROUP;
        }
        for (NewMsgTypeEnum e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    public static String getNameValue(int value) {
        NewMsgTypeEnum e = get(value);
        // A null from get becomes an empty string. So code 50 yields "", and code 11 yields the
        // PERSON name.
        return e == null ? "" : e.nameValue;
    }
}
