/*
 * Encodes a leave-group reply. The frame is a 1-byte success flag, then three 32-byte fields
 * (group ID, user ID and group hash) written whatever the flag's value, then an icon string as a
 * 4-byte length and its UTF-8 bytes. The constructor derives iconLen from the icon. valueOf reads
 * the fixed part and reads the icon field only when the frame is longer than that fixed part.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 退群相应
 * 
 *
 */
public class GroupExitRespMessage extends AbstractMessage {
    
	public GroupExitRespMessage() {
		
	}
	
	public GroupExitRespMessage(boolean success, String groupId,
			String userId, String groupHash, String icon) {
		this.success = success;
		this.groupId = groupId;
		this.userId = userId;
		this.groupHash = groupHash;
		
		this.icon = icon;
		// A null or empty icon keeps iconLen 0, so only a zero prefix follows the fixed fields.
		if(!CommonUtils.isEmpty(icon)) {
			this.iconLen = CommonUtils.getBytes(icon, "UTF-8").length;
		}
	}


	private boolean success;
    private String groupId;
    private String userId;
    private String groupHash;
    
    private String icon;
    private int iconLen;

    @Override
    public byte[] getBytes() {
        // 1 + 96 + 4 + iconLen, so a reply without an icon is 101 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(1+32+32+32+4+iconLen);

        buffer.put(success ? (byte)1 : (byte)0);
        // These three fields have no prefix and must each encode to 32 bytes to match the fixed
        // reads in valueOf.
        buffer.put(CommonUtils.getBytes(groupId, "UTF-8"));
        buffer.put(CommonUtils.getBytes(userId, "UTF-8"));
        buffer.put(CommonUtils.getBytes(groupHash, "UTF-8"));
        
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
        
        byte[] temp = new byte[32];
        buffer.get(temp);
        groupId = CommonUtils.newString(temp, "UTF-8");
        
        temp = new byte[32];
        buffer.get(temp);
        userId = CommonUtils.newString(temp, "UTF-8");
        // The user ID array is reused for the hash, since both are 32 bytes.
        buffer.get(temp);
        groupHash = CommonUtils.newString(temp, "UTF-8");
        
        // 97 is the flag plus three 32-byte fields, so a 97-byte frame decodes with no icon. Any
        // longer frame must hold at least the 4-byte count, or getInt throws
        // BufferUnderflowException.
        if(bb.length > 32+32+32+1) {
	        this.iconLen = buffer.getInt();
	        if(iconLen > 0) {
	        	// A count larger than the bytes left is rejected before allocating an array of
	        	// that size.
	        	if(iconLen > buffer.remaining()) {
	        		throw new BufferUnderflowException();
	        	}
	        	temp = new byte[iconLen];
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

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupHash() {
		return groupHash;
	}

	public void setGroupHash(String groupHash) {
		this.groupHash = groupHash;
	}

	public String getIcon() {
		return icon;
	}

	@Override
    public int getCommand() {
        return -2147478271;
    }
}
