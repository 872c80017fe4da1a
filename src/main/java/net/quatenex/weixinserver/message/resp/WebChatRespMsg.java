/*
 * Serializes and parses a web chat response as one binary frame: a 4-byte sub-command, a 32-byte
 * id field, a 4-byte body length, then the body. The three-argument constructor fills the fields
 * that getBytes writes. valueOf instead overwrites the fields of an existing instance from
 * received bytes and returns that same instance.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 网页聊天响应消息
 */
public class WebChatRespMsg extends AbstractMessage {
    private int msgCommand;//子命令

    private String toId;//objectId
    private byte[] messageBody;

    private int bodyLength;

    public WebChatRespMsg() {}

    public WebChatRespMsg(int msgCommand, String toId, byte[] messageBody) {
        this.msgCommand = msgCommand;
        this.toId = toId;
        this.messageBody = messageBody;
        // A null body leaves bodyLength at 0, so getBytes writes a zero length and no body bytes.
        if (messageBody != null) {
            this.bodyLength = messageBody.length;
        }
    }

    @Override
    public byte[] getBytes() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4 + 32 + 4 + bodyLength);//4个1字节+32个1字节+4个1字节
        byteBuffer.putInt(msgCommand);
        byte[] idBytes = CommonUtils.getBytes(toId, "UTF-8");
        // Ids longer than 32 bytes are cut. Shorter ones leave zeros, because allocate zero-fills
        // and the position jump below skips the gap. For toId "abc", bytes 7 to 35 stay 0 and the
        // frame is 40 bytes plus the body.
        byteBuffer.put(idBytes, 0, Math.min(idBytes.length, 32));
        ((Buffer) byteBuffer).position(4 + 32);
        byteBuffer.putInt(bodyLength);
        if (bodyLength > 0) {
            byteBuffer.put(messageBody);
        }
        ((Buffer) byteBuffer).flip();
        byte[] result = new byte[byteBuffer.remaining()];
        byteBuffer.get(result);
        return result;
    }

    @Override
    public AbstractMessage valueOf(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        msgCommand = byteBuffer.getInt();
        byte[] objectId = new byte[32];
        byteBuffer.get(objectId);
        toId = CommonUtils.newString(objectId, "UTF-8");
        bodyLength = byteBuffer.getInt();
        if (bodyLength > 0) {
            // Checking the declared length against the bytes left before allocating makes a
            // corrupt length fail with BufferUnderflowException instead of allocating a large
            // array.
            if (bodyLength > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] message = new byte[bodyLength];
            byteBuffer.get(message);
            messageBody = message;
        }
        return this;
    }

    public int getMsgCommand() {
        return msgCommand;
    }

    public String getToId() {
        return toId;
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

    @Override
    public int getCommand() {
        return -2147418113;
    }
}
