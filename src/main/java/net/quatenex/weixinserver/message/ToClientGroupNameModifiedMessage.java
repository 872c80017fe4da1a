/*
 * Encodes and decodes a notice that carries a group's id and new name: a 32-byte id slot, a 4-byte
 * name length, then the UTF-8 name bytes. It extends TextOfflineMessageAdapter and logs through
 * the inherited log field.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 群名称修改通知消息（服务端向接口发送）
 * 
 */
public class ToClientGroupNameModifiedMessage extends TextOfflineMessageAdapter {
    private String groupId;
    private String groupName;
    private int groupNameLength;

    public ToClientGroupNameModifiedMessage() {
    }

    public ToClientGroupNameModifiedMessage(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    @Override
    public byte[] getBytes() {
        // Any exception during encoding is logged and getBytes returns null, so callers must
        // handle a null frame.
        try {
            byte[] groupNameByte = null;
            // The name is encoded once, and its byte count is reused for both the buffer size and
            // the prefix. With a null name, groupNameLength keeps its earlier value, 0 on a new
            // object, so only the id and a zero length are written.
            if (groupName != null) {
                groupNameByte = this.groupName.getBytes("UTF-8");
                groupNameLength = groupNameByte.length;
            }
            // For a 6-byte name: 32 + 4 + 6 = 42 bytes.
            ByteBuffer bb = ByteBuffer.allocate(32 + 4 + this.groupNameLength);
            bb.put(StringUtils.getBytes(this.groupId, "UTF-8"));
            bb.putInt(groupNameLength);
            if (this.groupNameLength > 0) {
                bb.put(groupNameByte);
            }
            ((Buffer) bb).flip();
            byte[] buffer = new byte[bb.remaining()];
            bb.get(buffer);
            return buffer;
        } catch (Exception e) {
            this.log.error("", e);
        }
        return null;
    }

    @Override
    public AbstractMessage valueOf(byte[] messagebyte) {
        ByteBuffer bb = ByteBuffer.wrap(messagebyte);
        byte[] groupIdByte = new byte[32];
        bb.get(groupIdByte);
        this.groupId = StringUtils.newString(groupIdByte, "UTF-8");
        groupNameLength = bb.getInt();
        // A zero or negative length leaves groupName unchanged.
        if (this.groupNameLength > 0) {
            byte[] groupNameByte = new byte[checkLength(bb, this.groupNameLength)];
            bb.get(groupNameByte);
            this.groupName = StringUtils.newString(groupNameByte, "UTF-8");
        }
        return this;
    }

    /**
     * Throws BufferUnderflowException before allocating when the length is negative or exceeds the
     * bytes left.
     */
    private static int checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public int getCommand() {
        return 16451;
    }
}
