/*
 * Commands the main screen sends to its fragments. Each pairs a unique integer code from 1 to 26
 * with a readable name. No lookup from a code back to a constant exists, so receivers compare
 * against getValue() or the constant itself.
 */
package com.selmelia.weike.android.enums;

/**
 * 主界面向各个Fragment发送的命令
 */
public enum CommandEnum {

    ALL_NEW(1, "全部新消息"),
    MSG_NEW(2, "新消息"),
    MSG_MSGLIST(3, "消息列表"),
    MSG_PULL_DOWN_REFRESH(4, "消息下拉刷新"),
    CONTACT_NEW(5, "新联系人"),
    CONTACT_CLASS_RELOAD(6, "重新加载班级"),
    CONTACT_FRIEND_RELOAD(7, "重新加载好友"),
    NEW_CONTACT(8, "新的联系人"),
    CHECK_FRIEND(9, "检查好友"),
    MY_INFO(10, "我的信息"),
    MY_INTEGRA(11, "我的积分"),
    STUDY_NEW(12, "学习新消息"),
    WORK_NEW(13, "工作新消息"),
    REFRESH_FUNCTION_MODULE_LIST(14, "刷新功能模块"),
    REFRESH_MSG_CALLBACK(15, "刷新消息回调"),
    REFRESH_NOTICE(16, "刷新公告"),
    REFRESH_NOTICE2(17, "刷新公告2"),
    REFRESH_SKIN(18, "刷新皮肤"),
    CLEAR_REFRESH_LATEST_MSG_TAG(19, "清除刷新最近消息标记"),
    SOCKET_READY(20, "连接正常"),
    SOCKET_ERROR(21, "连接断开"),
    EXIT(22, "退出"),
    DUBAN_PENDING(23, "督办待办"),
    YUEBAN_PENDING(24, "阅办待办"),
    SIGN_PENDING(25, "签收待办"),
    FORWORD_PENDING(26, "转发待办");

    private int value;

    private String nameValue;

    /**
     * Codes follow declaration order from 1 to 26 with no gaps. Nothing here checks for a
     * duplicate code when a constant is added.
     */
    private CommandEnum(int value, String nameValue) {
        this.value = value;
        this.nameValue = nameValue;
    }

    public int getValue() {
        return value;
    }

    public String getNameValue() {
        return nameValue;
    }
}
