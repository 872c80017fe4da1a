/*
 * Replies with an empty body under command 0x80001A00. valueOf ignores whatever bytes arrive, so
 * decoding never fails and changes nothing.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 客户端收到好友申请处理结果(ToClientRequestHandledMessage)的回执
 * 消息体为空，以同一消息id与原消息对应
 */
public class ToClientRequestHandledRespMessage extends AbstractMessage {

    public ToClientRequestHandledRespMessage() {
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
        return 0x80001A00;
    }
}
