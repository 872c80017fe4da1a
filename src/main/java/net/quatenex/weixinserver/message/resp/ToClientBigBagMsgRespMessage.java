/*
 * Encodes the fixed 70-byte receipt for a bundled offline package under command -2147479024, which
 * is 0x80001210 read as a signed int. The field order is identical in getBytes and valueOf.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 客户端收到离线打包消息(ToClientBigBagMsgMessage)的回执，表示可以接收下一包
 * 消息体：int toType, 32字节toId, 32字节userId(接收人), short status
 */
public class ToClientBigBagMsgRespMessage extends AbstractMessage {

    private int toType;
    private String toId;
    private String userId;
    private short status;

    public ToClientBigBagMsgRespMessage() {
    }

    public ToClientBigBagMsgRespMessage(int toType, String toId, String userId, short status) {
        this.toType = toType;
        this.toId = toId;
        this.userId = userId;
        this.status = status;
    }

    @Override
    public byte[] getBytes() {
        // The size is 4 + 32 + 32 + 2 = 70. valueOf reads each id as exactly 32 bytes, so both ids
        // must encode to 32 bytes for the trailing short to stay in place.
        ByteBuffer buffer = ByteBuffer.allocate(4 + 32 + 32 + 2);
        buffer.putInt(toType);
        buffer.put(CommonUtils.getBytes(toId, "UTF-8"));
        buffer.put(CommonUtils.getBytes(userId, "UTF-8"));
        buffer.putShort(status);
        return toArray(buffer);
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        ByteBuffer buffer = ByteBuffer.wrap(bb);
        toType = buffer.getInt();
        byte[] temp = new byte[32];
        buffer.get(temp);
        toId = CommonUtils.newString(temp, "UTF-8");
        // The same 32-byte array is refilled for userId once toId has been built from it.
        buffer.get(temp);
        userId = CommonUtils.newString(temp, "UTF-8");
        // Input shorter than 70 bytes makes one of these ByteBuffer reads throw
        // BufferUnderflowException.
        status = buffer.getShort();
        return this;
    }

    public int getToType() {
        return toType;
    }

    public String getToId() {
        return toId;
    }

    public String getUserId() {
        return userId;
    }

    public short getStatus() {
        return status;
    }

    @Override
    public int getCommand() {
        return -2147479024;
    }
}
