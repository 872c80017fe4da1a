/*
 * Encodes a group record, either for a new group or for an existing one, and parses it back. A
 * leading flag byte selects the case: 1 means new, and the following 32-byte id is the creator; 0
 * means that id is the existing group. Next come a short member count with one 32-byte id per
 * member, then a short-prefixed UTF-8 group name. getBytes needs memberUserIds and groupName to be
 * set. valueOf rebuilds the member list and also records memberCount and groupNameLength.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class GroupCreateMessage extends AbstractMessage {
	private boolean isNew;
	private String groupId;
	private List<String> memberUserIds;
	private String groupName;
	private String creatorId;
	private short memberCount;
	private short groupNameLength;

	public GroupCreateMessage() {

	}

	/**
	 * memberCount and groupNameLength are not set here, because getBytes derives both from the
	 * list and the name.
	 */
	public GroupCreateMessage(boolean isNew, String groupId, List<String> memberUserIds, String groupName, String creatorId) {
		this.isNew = isNew;
		this.groupId = groupId;
		this.memberUserIds = memberUserIds;
		this.groupName = groupName;
		this.creatorId = creatorId;
	}

	@Override
	public byte[] getBytes() {
		// The capacity is 1 flag byte, one 32-byte id, the 2-byte count, 32 bytes per member, the
		// 2-byte name length and 145 bytes for the name. With 3 members this comes to 1 + 32 + 2 +
		// 96 + 2 + 145 = 278 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocate(1 + 32 + 2 + 32 * memberUserIds.size() + 2 + 145);
		byteBuffer.put(isNew ? (byte) 1 : (byte) 0);
		if (!isNew) {
			byteBuffer.put(CommonUtils.getBytes(groupId, "UTF-8"));
		} else {
			byteBuffer.put(CommonUtils.getBytes(creatorId, "UTF-8"));
		}

		// The count is cast to a short, and valueOf reads it back as a signed short.
		byteBuffer.putShort((short) memberUserIds.size());
		for (String uid : memberUserIds) {
			byteBuffer.put(CommonUtils.getBytes(uid, "UTF-8"));
		}
		byte[] groupNameBytes = CommonUtils.getBytes(groupName, "UTF-8");
		byteBuffer.putShort((short) groupNameBytes.length);
		byteBuffer.put(groupNameBytes);

		byteBuffer.flip();
		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		// Any byte other than 1 is read as an existing group.
		this.isNew = byteBuffer.get() == (byte) 1;
		byte[] bt = new byte[32];
		byteBuffer.get(bt);
		// Only one of groupId and creatorId is set, and the other keeps its earlier value.
		if (!isNew) {
			this.groupId = CommonUtils.newString(bt, "UTF-8");
		} else {
			this.creatorId = CommonUtils.newString(bt, "UTF-8");
		}

		// A count of zero or below reads no members and gives an empty list.
		memberCount = byteBuffer.getShort();
		memberUserIds = new ArrayList<String>();
		for (int i = 0; i < memberCount; i++) {
			bt = new byte[32];
			// ByteBuffer.get throws BufferUnderflowException here if fewer than 32 bytes remain.
			byteBuffer.get(bt);
			memberUserIds.add(CommonUtils.newString(bt, "UTF-8"));
		}

		groupNameLength = byteBuffer.getShort();
		// A negative or too-long name length raises BufferUnderflowException before the array is
		// allocated.
		if (groupNameLength < 0 || groupNameLength > byteBuffer.remaining()) {
			throw new BufferUnderflowException();
		}
		bt = new byte[groupNameLength];
		byteBuffer.get(bt);
		this.groupName = CommonUtils.newString(bt, "UTF-8");

		return this;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setMemberUserIds(List<String> memberUserIds) {
		this.memberUserIds = memberUserIds;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public short getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(short memberCount) {
		this.memberCount = memberCount;
	}

	public short getGroupNameLength() {
		return groupNameLength;
	}

	public void setGroupNameLength(short groupNameLength) {
		this.groupNameLength = groupNameLength;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getMemberUserIds() {
		return memberUserIds;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	@Override
	public int getCommand() {
		return 5376;
	}
}
