/*
 * Request message with a body of two 32-byte UTF-8 fields. getBytes writes the fields in the order
 * groupId, userId, and valueOf reads them back in that order into the same fields. The command is
 * fixed at 5377.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 退群/移出群成员请求，响应 GroupExitRespMessage
 * 消息体：32字节groupId, 32字节userId
 */
public class GroupExitMessage extends AbstractMessage {

    private String groupId;
    private String userId;

    public GroupExitMessage() {
    }

    public GroupExitMessage(String groupId, String userId) {
        this.groupId = groupId;
        this.userId = userId;
    }

    @Override
    public byte[] getBytes() {
        // Capacity is exactly 64 bytes. If CommonUtils.getBytes yields more than 32 bytes for
        // either id, put throws BufferOverflowException. A shorter encoding is not padded, because
        // toArray returns only the bytes actually written.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 32);
        buffer.put(CommonUtils.getBytes(groupId, "UTF-8"));
        buffer.put(CommonUtils.getBytes(userId, "UTF-8"));
        return toArray(buffer);
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        // A body shorter than 64 bytes makes get throw BufferUnderflowException, which fromBytes
        // catches and turns into null.
        ByteBuffer buffer = ByteBuffer.wrap(bb);
        byte[] temp = new byte[32];
        buffer.get(temp);
        groupId = CommonUtils.newString(temp, "UTF-8");
        // The same scratch array is refilled for userId after groupId has been built from it.
        buffer.get(temp);
        userId = CommonUtils.newString(temp, "UTF-8");
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int getCommand() {
        return 5377;
    }
}
