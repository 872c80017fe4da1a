/*
 * Read state of a voice message as a boxed Boolean: UNREAD is false and READED is true.
 */
package com.selmelia.weike.android.enums;

/**
 * 语音消息是否已读
 */
public enum VoiceMsgType {

    UNREAD(false), READED(true);

    private Boolean value;

    private VoiceMsgType(Boolean value) {
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }
}
