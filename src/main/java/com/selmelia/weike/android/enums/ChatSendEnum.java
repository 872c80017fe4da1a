/*
 * Send states of a chat message with fixed integer codes 0 to 3. There is no lookup from a code
 * back to a constant.
 */
package com.selmelia.weike.android.enums;

/**
 * 聊天消息的发送状态
 */
public enum ChatSendEnum {

    SENDING(0),
    READED(1),
    UNREAD(2),
    UNRECEIVE(3);

    private int value;

    private ChatSendEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
