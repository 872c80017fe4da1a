/*
 * Builds the keys for stored preferences: fixed keys for app-wide settings, and methods that join
 * a key name with ids using dots so each value is stored per chat, circle, school, tab or user.
 * Any null argument becomes the text null inside the key, following Java string concatenation.
 */
package com.selmelia.weike.android.common;

/**
 * SharedPreferences / NoticeDB 中使用的键
 */
public class PreferenceConstants {

    /** 是否显示隐私协议对话框 */
    public static final String SHOW_PROTOCOL_DIALOG = "weike.showProtocolDialog";

    /** 已同意的隐私协议版本 */
    public static final String PROTOCOL_VERSION = "weike.protocolVersion";

    /** 护眼提醒的间隔（分钟） */
    public static final String EYE_INTERVAL = "weike.eyeInterval";

    /** 群聊被禁言的时间戳 */
    public static String getChatForbiddenTimestamp(String toId) {
        return "weike.chatForbiddenTimestamp." + toId;
    }

    /** 上次进入班级圈（某个tab）的时间 */
    public static String getLastInClassCircleTime(String groupId, int tab, String userId) {
        // For groupId g1, tab 2 and userId u9 this yields weike.lastInClassCircleTime.g1.2.u9; the
        // userId part keeps accounts on one device from sharing the value.
        return "weike.lastInClassCircleTime." + groupId + "." + tab + "." + userId;
    }

    /** 是否第一次进入班级圈（某个tab） */
    public static String getIsFirstInClassCircle(String groupId, int tab, String userId) {
        return "weike.isFirstInClassCircle." + groupId + "." + tab + "." + userId;
    }

    /** 是否第一次进入单位通知列表（某个tab） */
    public static String getIsFirstInSchoolList(String toId, int tab, String userId) {
        return "weike.isFirstInSchoolList." + toId + "." + tab + "." + userId;
    }

    /** 上次进入单位通知列表（某个tab）的时间 */
    public static String getLastInSchoolListTime(String toId, int tab, String userId) {
        return "weike.lastInSchoolListTime." + toId + "." + tab + "." + userId;
    }

    /** 上次加载学校（部门）成员的时间 */
    public static String getLastLoadSchoolMemberTime(String schoolId, String deptId, String userId) {
        // A null deptId still yields a usable key, with null in the middle segment.
        return "weike.lastLoadSchoolMemberTime." + schoolId + "." + deptId + "." + userId;
    }

    /** 学校通讯录上次使用的列表方式（字母索引/部门） */
    public static String getLastSchoolListType(String schoolId, String userId) {
        return "weike.lastSchoolListType." + schoolId + "." + userId;
    }

    /** 学校通讯录本地数据是否已加载过 */
    public static String getSchoolLocalDataLoaded(String schoolId) {
        // Unlike the other per-school keys this one has no userId, so it is shared by every
        // account on the device.
        return "weike.schoolLocalDataLoaded." + schoolId;
    }

    /** 是否第一次进入圈子成员列表 */
    public static String getIsFirstToCircleMemberList(String userId) {
        return "weike.isFirstToCircleMemberList." + userId;
    }
}
