/*
 * Encodes the fixed 76-byte receipt for an online message under command -2147479040, which is
 * 0x80001200 read as a signed int. getBytes and valueOf share one field order.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 客户端收到在线消息(ToClientMsgMessage)的回执
 * 消息体：int toType, 32字节msgId, 32字节userId(接收人), long sendTime
 */
public class ToClientMsgRespMessage extends AbstractMessage {

    private int toType;
    private String msgId;
    private String userId;
    private long sendTime;

    public ToClientMsgRespMessage() {
    }

    public ToClientMsgRespMessage(int toType, String msgId, String userId, long sendTime) {
        this.toType = toType;
        this.msgId = msgId;
        this.userId = userId;
        this.sendTime = sendTime;
    }

    @Override
    public byte[] getBytes() {
        // The size is 4 + 32 + 32 + 8 = 76. The layout is ToClientBigBagMsgRespMessage's, with a
        // long send time in place of the short status.
        ByteBuffer buffer = ByteBuffer.allocate(4 + 32 + 32 + 8);
        buffer.putInt(toType);
        // valueOf reads each id as exactly 32 bytes, so msgId and userId must encode to 32 bytes
        // for sendTime to line up.
        buffer.put(CommonUtils.getBytes(msgId, "UTF-8"));
        buffer.put(CommonUtils.getBytes(userId, "UTF-8"));
        buffer.putLong(sendTime);
        return toArray(buffer);
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        ByteBuffer buffer = ByteBuffer.wrap(bb);
        toType = buffer.getInt();
        byte[] temp = new byte[32];
        buffer.get(temp);
        msgId = CommonUtils.newString(temp, "UTF-8");
        buffer.get(temp);
        userId = CommonUtils.newString(temp, "UTF-8");
        // The time is kept as a raw long, not wrapped in a Date, so 0 stays 0.
        sendTime = buffer.getLong();
        return this;
    }

    public int getToType() {
        return toType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getUserId() {
        return userId;
    }

    public long getSendTime() {
        return sendTime;
    }

    @Override
    public int getCommand() {
        return -2147479040;
    }
}
