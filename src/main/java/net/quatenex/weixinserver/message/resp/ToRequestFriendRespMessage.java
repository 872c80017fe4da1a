/*
 * Carries only the applicant id, as exactly 32 bytes, under command -2147477248, which is
 * 0x80001900 read as a signed int.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 客户端收到好友申请(ToRequestFriendMessage)的回执
 * 消息体：32字节fromUserId(申请人)
 */
public class ToRequestFriendRespMessage extends AbstractMessage {

    private String fromUserId;

    public ToRequestFriendRespMessage() {
    }

    public ToRequestFriendRespMessage(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    @Override
    public byte[] getBytes() {
        // valueOf reads back exactly 32 bytes, so the id must encode to 32 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(32);
        buffer.put(CommonUtils.getBytes(fromUserId, "UTF-8"));
        return toArray(buffer);
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        byte[] temp = new byte[32];
        // Only the first 32 bytes are read. Extra input is ignored, and shorter input throws
        // BufferUnderflowException.
        ByteBuffer.wrap(bb).get(temp);
        fromUserId = CommonUtils.newString(temp, "UTF-8");
        return this;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    @Override
    public int getCommand() {
        return -2147477248;
    }
}
