/*
 * Replies with an empty body under command 0x80009001. valueOf ignores its input entirely, so
 * decoding this receipt cannot fail on any bytes.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 客户端收到通知(ToClientNoticeMessage)的回执
 * 消息体为空，以同一消息id与原消息对应
 */
public class ToClientNoticeRespMessage extends AbstractMessage {

    public ToClientNoticeRespMessage() {
    }

    @Override
    public byte[] getBytes() {
        return new byte[0];
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        return this;
    }

    @Override
    public int getCommand() {
        return 0x80009001;
    }
}
