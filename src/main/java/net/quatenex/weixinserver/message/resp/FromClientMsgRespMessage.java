/*
 * Encodes the fixed 44-byte reply to a sent chat message under command -2147479296, which is
 * 0x80001100 read as a signed int. getBytes and valueOf use the same field order.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 发送聊天消息(FromClientMsgMessage)的响应
 * 消息体：32字节messageId, long receiveTime(服务端收到时间，0 表示未收下), int cancelStatus
 */
public class FromClientMsgRespMessage extends AbstractMessage {

    private String messageId;
    private Date receiveTime;
    private int cancelStatus;

    public FromClientMsgRespMessage() {
    }

    public FromClientMsgRespMessage(String messageId, Date receiveTime, int cancelStatus) {
        this.messageId = messageId;
        this.receiveTime = receiveTime;
        this.cancelStatus = cancelStatus;
    }

    @Override
    public byte[] getBytes() {
        // The 32 + 8 + 4 bytes hold the id, the time in milliseconds from Date.getTime, and the
        // cancel status.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 8 + 4);
        buffer.put(CommonUtils.getBytes(messageId, "UTF-8"));
        // A null receiveTime goes out as 0.
        buffer.putLong(receiveTime == null ? 0L : receiveTime.getTime());
        buffer.putInt(cancelStatus);
        return toArray(buffer);
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        ByteBuffer buffer = ByteBuffer.wrap(bb);
        byte[] temp = new byte[32];
        buffer.get(temp);
        messageId = CommonUtils.newString(temp, "UTF-8");
        // Decoding always yields a Date, so a 0 on the wire comes back as the epoch rather than as
        // null. Callers must test getTime() for 0.
        receiveTime = new Date(buffer.getLong());
        cancelStatus = buffer.getInt();
        return this;
    }

    public String getMessageId() {
        return messageId;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    @Override
    public int getCommand() {
        return -2147479296;
    }
}
