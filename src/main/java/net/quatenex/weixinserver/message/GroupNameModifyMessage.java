/*
 * Encodes a group rename, together with the id of the user making it, and decodes it. The layout
 * is a 32-byte group id, a 32-byte user id, a 4-byte name length and the UTF-8 name. getBytes
 * recomputes groupNameLength from groupName on each call, so the constructor and setters never set
 * it.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class GroupNameModifyMessage extends AbstractMessage {
	private String groupId;
	private String groupName;
	private String userId;
	private int groupNameLength;

	public GroupNameModifyMessage() {
	}

	public GroupNameModifyMessage(String groupId, String groupName,String userId) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.userId = userId;
	}

	@Override
	public byte[] getBytes() {
		// Any exception while encoding is printed, and null is returned in place of bytes, so
		// callers must handle null.
		try {
			byte[] groupNameBytes = null;
			// A null name gives a length of 0, and the name bytes are skipped.
			if (groupName != null) {
				groupNameBytes = groupName.getBytes("UTF-8");
				groupNameLength = groupNameBytes.length;
			} else {
				groupNameLength = 0;
			}
			// For the name "Team", this is 32 + 32 + 4 + 4 = 72 bytes.
			ByteBuffer byteBuffer = ByteBuffer.allocate(32+32 + 4 + groupNameLength);
			byteBuffer.put(CommonUtils.getBytes(groupId, "UTF-8"));
			byteBuffer.put(CommonUtils.getBytes(userId, "UTF-8"));
			byteBuffer.putInt(groupNameLength);
			if (groupNameLength > 0) {
				byteBuffer.put(groupNameBytes);
			}
			byteBuffer.flip();
			byte[] bytes = new byte[byteBuffer.remaining()];
			byteBuffer.get(bytes);
			return bytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		
		byte[] groupIdBytes = new byte[32];
		byteBuffer.get(groupIdBytes);
		this.groupId = CommonUtils.newString(groupIdBytes, "UTF-8");
		
		byte[] userIdBytes = new byte[32];
		byteBuffer.get(userIdBytes);
		this.userId = CommonUtils.newString(userIdBytes, "UTF-8");
		
		this.groupNameLength = byteBuffer.getInt();
		// A length of zero or below leaves groupName as it was.
		if (groupNameLength > 0) {
			if (groupNameLength > byteBuffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] groupNameByte = new byte[groupNameLength];
			byteBuffer.get(groupNameByte);
			this.groupName = CommonUtils.newString(groupNameByte, "UTF-8");
		}
		return this;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int getCommand() {
		return 16450;
	}
}
