/*
 * Server-to-client message reporting who handled a friend request and with what code. getBytes
 * writes a 32-byte UTF-8 id followed by a 4-byte big-endian int, the ByteBuffer default. valueOf
 * reads those two fields back in the same order.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 好友申请已被对方处理(服务端向申请人发送)，handleCode 取 FriendRequestStateType 的值(3 同意，4 拒绝)
 * 消息体：32字节fromUserId(处理人), int handleCode
 */
public class ToClientRequestHandledMessage extends AbstractMessage {

    private String fromUserId;
    private int handleCode;

    public ToClientRequestHandledMessage() {
    }

    public ToClientRequestHandledMessage(String fromUserId, int handleCode) {
        this.fromUserId = fromUserId;
        this.handleCode = handleCode;
    }

    @Override
    public byte[] getBytes() {
        // 36 bytes: 32 for the id and 4 for the int. An id that encodes to more than 32 bytes
        // makes put overflow; a shorter one yields a shorter body, and the int then no longer sits
        // at offset 32.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4);
        buffer.put(CommonUtils.getBytes(fromUserId, "UTF-8"));
        buffer.putInt(handleCode);
        return toArray(buffer);
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        ByteBuffer buffer = ByteBuffer.wrap(bb);
        byte[] temp = new byte[32];
        buffer.get(temp);
        fromUserId = CommonUtils.newString(temp, "UTF-8");
        // Any int read is kept as is; it is not checked against the request-state values.
        handleCode = buffer.getInt();
        return this;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public int getHandleCode() {
        return handleCode;
    }

    @Override
    public int getCommand() {
        return 6656;
    }
}
