/*
 * Encodes and decodes one fragment of a split message under command 0x00001000. getBytes writes
 * the fields in the documented order, and valueOf reads them back into this same instance and
 * returns it, so both methods must branch on sequence 0 in the same way. Only that first fragment
 * carries the original length, md5 and command.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 大消息的一个片段。各片段共用同一个消息id，按 sequence 从0开始编号；
 * 第0个片段另带原消息长度、原消息md5(32位小写十六进制)和原命令号，收齐后拼接、校验再按原命令号还原。
 * 消息体：int sequence, int splitedNum, [sequence==0: int originalLength, 32字节md5, int originalCommand], int bodyLength, body
 */
public class SplitedMessage extends AbstractMessage {

    private int sequence;
    private int splitedNum;
    private int originalLength;
    private String md5;
    private int originalCommand;
    private byte[] body;

    public SplitedMessage() {
    }

    public SplitedMessage(int sequence, int splitedNum, int originalLength, String md5, int originalCommand, byte[] body) {
        this.sequence = sequence;
        this.splitedNum = splitedNum;
        this.originalLength = originalLength;
        this.md5 = md5;
        this.originalCommand = originalCommand;
        this.body = body;
    }

    @Override
    public byte[] getBytes() {
        // A null body is sent as length 0 and decodes on the other side to an empty array, not to
        // null.
        int bodyLength = body == null ? 0 : body.length;
        // The buffer is sized for the sequence 0 header, 52 bytes plus the body. For a 100-byte
        // body that is 152 bytes, while a later fragment writes only 112 of them.
        ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + 4 + 32 + 4 + 4 + bodyLength);
        buffer.putInt(sequence);
        buffer.putInt(splitedNum);
        if (sequence == 0) {
            buffer.putInt(originalLength);
            // valueOf reads back exactly 32 bytes, so the encoded md5 must be 32 bytes long for
            // the fields after it to line up.
            buffer.put(CommonUtils.getBytes(md5, "UTF-8"));
            buffer.putInt(originalCommand);
        }
        buffer.putInt(bodyLength);
        if (bodyLength > 0) {
            buffer.put(body);
        }
        return toArray(buffer);
    }

    @Override
    public AbstractMessage valueOf(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        sequence = buffer.getInt();
        splitedNum = buffer.getInt();
        // For other fragments, the header fields keep whatever this instance held before.
        if (sequence == 0) {
            originalLength = buffer.getInt();
            byte[] md5Bytes = new byte[32];
            buffer.get(md5Bytes);
            md5 = CommonUtils.newString(md5Bytes, "UTF-8");
            originalCommand = buffer.getInt();
        }
        int bodyLength = buffer.getInt();
        // A negative or oversized length is rejected before any array is allocated, so a corrupt
        // length cannot create a huge array.
        if (bodyLength < 0 || bodyLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        body = new byte[bodyLength];
        buffer.get(body);
        return this;
    }

    public int getSequence() {
        return sequence;
    }

    public int getSplitedNum() {
        return splitedNum;
    }

    public int getOriginalLength() {
        return originalLength;
    }

    public String getMd5() {
        return md5;
    }

    public int getOriginalCommand() {
        return originalCommand;
    }

    public byte[] getBody() {
        return body;
    }

    @Override
    public int getCommand() {
        return 0x00001000;
    }
}
