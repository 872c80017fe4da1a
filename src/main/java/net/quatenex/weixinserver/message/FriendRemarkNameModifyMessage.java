/*
 * Encodes a change to a friend's remark name as a binary record and decodes it. The layout is a
 * 32-byte user id, a 32-byte friend id, a 4-byte remark length and the UTF-8 remark. After these
 * comes whatever the VersionMessage base appends through putInByte and reads back through
 * getFromByte. extByteLength from the base is added to the capacity so that this trailer fits.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.VersionMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class FriendRemarkNameModifyMessage extends VersionMessage{
	
	private String userId;
	private String friendId;
	private String remarkName;
	private int remarkLength;

	public FriendRemarkNameModifyMessage(){
		
	}
	
	/**
	 * remarkLength stays 0 for an empty remark, so getBytes then writes only the length field and
	 * no text.
	 */
	public FriendRemarkNameModifyMessage(String userId, String friendId,String remarkName) {
		this.userId = userId;
		this.friendId = friendId;
		this.remarkName = remarkName;
		if(!CommonUtils.isEmpty(remarkName))
			remarkLength = CommonUtils.getBytes(remarkName, "UTF-8").length;
	}

	@Override
	public byte[] getBytes() {
		// valueOf reads exactly 32 bytes for each id, so each encoded id must be that size for the
		// fields after it to line up.
		ByteBuffer byteBuffer = ByteBuffer.allocate(32+32+ 4 + remarkLength + extByteLength());
		byteBuffer.put(StringUtils.getBytes(userId, "UTF-8"));
		byteBuffer.put(StringUtils.getBytes(friendId, "UTF-8"));
		
		byteBuffer.putInt(remarkLength);
		if (remarkLength > 0) {
			byteBuffer.put(StringUtils.getBytes(remarkName, "UTF-8"));
		}
		putInByte(byteBuffer);
		
		byteBuffer.flip();
		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		byte[] userNameBytes = new byte[32];
		byteBuffer.get(userNameBytes);
		this.userId = StringUtils.newString(userNameBytes, "UTF-8");
		
		byte[] friendIdBytes = new byte[32];
		byteBuffer.get(friendIdBytes);
		this.friendId = StringUtils.newString(friendIdBytes, "UTF-8");
		
		// A length of zero or below means no remark, and remarkName keeps whatever value it had
		// before.
		this.remarkLength = byteBuffer.getInt();
		if (remarkLength > 0) {
			if (remarkLength > byteBuffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] fileFormatByte = new byte[remarkLength];
			byteBuffer.get(fileFormatByte);
			this.remarkName = StringUtils.newString(fileFormatByte, "UTF-8");
		}
		// This must come after the remark so that the base reads its trailer from the right
		// offset.
		getFromByte(byteBuffer);
		
		return this;
	}
	
	public String getUserId() {
		return userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getRemarkName() {
		return remarkName;
	}

	@Override
	public int getCommand() {
		return 16437;
	}
}
