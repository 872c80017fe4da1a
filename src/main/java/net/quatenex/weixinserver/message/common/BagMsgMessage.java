/*
 * Encodes and decodes one entry of a packed message list. It is not an AbstractMessage and has no
 * command, but it borrows AbstractMessage.toArray to trim its buffer. getBytes sizes the buffer
 * exactly from the content and ext lengths. valueOf reads the fields back in the same order and
 * checks each length prefix against the remaining bytes before allocating.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 离线打包消息(ToClientBigBagMsgMessage)中的一条消息，不单独发送。
 * 消息体：32字节msgId, 32字节fromUserId, int msgType, int contentLength + content, long sendTime, int extLength + ext
 */
public class BagMsgMessage {

    private String msgId;
    private String fromUserId;
    private int msgType;
    private byte[] content;
    private Date sendTime;
    private String ext;

    public BagMsgMessage() {
    }

    public BagMsgMessage(String msgId, String fromUserId, int msgType, byte[] content, Date sendTime, String ext) {
        this.msgId = msgId;
        this.fromUserId = fromUserId;
        this.msgType = msgType;
        this.content = content;
        this.sendTime = sendTime;
        this.ext = ext;
    }

    public byte[] getBytes() {
        // Null content is written as length 0 with no bytes, so after valueOf it comes back as an
        // empty array, not null.
        int contentLength = content == null ? 0 : content.length;
        // When CommonUtils.isEmpty(ext) holds, length 0 is written. valueOf skips ext for length
        // 0, leaving the field as it was, which is null on a new instance.
        byte[] extBytes = CommonUtils.isEmpty(ext) ? new byte[0] : CommonUtils.getBytes(ext, "UTF-8");
        // The fixed part is 32+32+4+4+8+4 = 84 bytes; for example, 10 content bytes and a 5-byte
        // ext give 99.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 32 + 4 + 4 + contentLength + 8 + 4 + extBytes.length);
        buffer.put(CommonUtils.getBytes(msgId, "UTF-8"));
        buffer.put(CommonUtils.getBytes(fromUserId, "UTF-8"));
        buffer.putInt(msgType);
        buffer.putInt(contentLength);
        if (contentLength > 0) {
            buffer.put(content);
        }
        // A null sendTime is written as 0, which valueOf turns into new Date(0), not null.
        buffer.putLong(sendTime == null ? 0L : sendTime.getTime());
        buffer.putInt(extBytes.length);
        buffer.put(extBytes);
        return AbstractMessage.toArray(buffer);
    }

    public BagMsgMessage valueOf(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        byte[] temp = new byte[32];
        buffer.get(temp);
        msgId = CommonUtils.newString(temp, "UTF-8");
        // A fresh array is used here because the msgId array above may still be referenced.
        temp = new byte[32];
        buffer.get(temp);
        fromUserId = CommonUtils.newString(temp, "UTF-8");
        msgType = buffer.getInt();
        // The length prefix is checked before allocating, so a corrupt or negative length throws
        // BufferUnderflowException instead of causing an oversized allocation or a
        // NegativeArraySizeException.
        content = new byte[checkLength(buffer, buffer.getInt())];
        buffer.get(content);
        sendTime = new Date(buffer.getLong());
        int extLength = buffer.getInt();
        // Only a positive length reads ext bytes; a length of 0 or less leaves ext unchanged.
        if (extLength > 0) {
            temp = new byte[checkLength(buffer, extLength)];
            buffer.get(temp);
            ext = CommonUtils.newString(temp, "UTF-8");
        }
        return this;
    }

    /**
     * Rejects lengths below zero or beyond the unread bytes. It throws the same exception type
     * that ByteBuffer.get throws on short input, so callers see a single failure type.
     */
    private static int checkLength(ByteBuffer buffer, int length) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    /**
     * 本条消息编码后的字节数
     */
    public int getMsgLength() {
        // Re-encodes the whole entry on every call. The result is 84 plus the content and ext byte
        // lengths when both ids encode to 32 bytes.
        return getBytes().length;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public int getMsgType() {
        return msgType;
    }

    public byte[] getContent() {
        return content;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        // Content bytes are left out of the text.
        return "BagMsgMessage [msgId=" + msgId + ", fromUserId=" + fromUserId + ", msgType=" + msgType + ", sendTime=" + sendTime + ", ext=" + ext + "]";
    }
}
