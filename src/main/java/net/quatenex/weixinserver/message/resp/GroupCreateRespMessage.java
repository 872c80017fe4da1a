/*
 * Encodes a group-creation reply. The frame is a 1-byte success flag, then on success a 32-byte
 * group ID and a 32-byte member hash, then an icon string as a 4-byte length and its UTF-8 bytes.
 * The constructor derives iconLen from the icon, and getBytes writes the fields in that order.
 * valueOf reads them back, skips the ID pair on failure, and accepts frames that end before the
 * icon field.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 创建群组相应
 * 
 *
 */
public class GroupCreateRespMessage extends AbstractMessage {
    
	public GroupCreateRespMessage() {
		
	}
	
	public GroupCreateRespMessage(boolean success, String groupId,
			String groupMemberHash, String icon) {
		this.success = success;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
		
		this.icon = icon;
		// A null or empty icon keeps iconLen 0, so only a zero prefix is written.
		if (!CommonUtils.isEmpty(icon)) {
			this.iconLen = CommonUtils.getBytes(icon, "UTF-8").length;
		}
	}


	private boolean success;
    private String groupId;
    private String groupMemberHash;//成员列表
    
    private String icon;
    private int iconLen;

    @Override
    public byte[] getBytes() {
        // 80 covers the 1 flag byte, 64 ID bytes and 4 prefix bytes (69) with room to spare, and
        // flip trims unused capacity. A failure with no icon, for example, yields 5 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(80+iconLen);
        
        buffer.put(success ? (byte)1 : (byte)0);
        // The IDs are written without prefixes, so each must encode to 32 bytes to match valueOf's
        // fixed 32-byte reads.
        if(success) {
        	buffer.put(CommonUtils.getBytes(groupId, "UTF-8"));
        	buffer.put(CommonUtils.getBytes(groupMemberHash, "UTF-8"));
        }
        
        buffer.putInt(iconLen);
        if(iconLen > 0) {
        	buffer.put(CommonUtils.getBytes(icon, "UTF-8"));
        }
        
        
        ((Buffer) buffer).flip();
        byte[] bb = new byte[buffer.remaining()];
        buffer.get(bb);
        
        return bb;
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        ByteBuffer buffer = ByteBuffer.wrap(bb);

        this.success = buffer.get() == 1;
        if(success) {
	        byte[] temp = new byte[32];
	        buffer.get(temp);
	        groupId = CommonUtils.newString(temp, "UTF-8");
	        
	        temp = new byte[32];
	        buffer.get(temp);
	        groupMemberHash = CommonUtils.newString(temp, "UTF-8");
        }
        
        // The icon count is read only when at least 4 bytes follow the flag (and IDs on success).
        // A frame without an icon field still decodes.
        if(buffer.remaining() >= 4) {
	        this.iconLen = buffer.getInt();
	        if(iconLen > 0) {
	        	// A count larger than the bytes left is rejected before allocating; a zero or
	        	// negative count leaves icon unset.
	        	if(iconLen > buffer.remaining()) {
	        		throw new BufferUnderflowException();
	        	}
	        	byte[] temp = new byte[iconLen];
	        	buffer.get(temp);
	        	this.icon = CommonUtils.newString(temp, "UTF-8");
	        }
        }
        
        return this;
    }

    public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}
	
	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getIcon() {
		return icon;
	}

	@Override
    public int getCommand() {
        return -2147478272;
    }
}
