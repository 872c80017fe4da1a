/*
 * Carries a friend request to its recipient: a request id, a recipient id, a sender id, the
 * creation time and optional UTF-8 verification text. getBytes writes the three id strings, then
 * the time as epoch milliseconds in a long, then an int length and the text bytes. valueOf reads
 * each id back as a fixed 32-byte field, so each id must encode to exactly 32 bytes to round-trip.
 * The constructor and setVerifyMessage keep content and verifyMessageLength in step with
 * verifyMessage.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 把添加好友请求发给好友
 * @see 0X00001900
 * 
 */
public class ToRequestFriendMessage extends AbstractMessage {
	// 新好友申请信息
	private String id;
	private String userId;
	private String fromUserId;
	private Date creationTime;
	private String verifyMessage;
	/**
	 * Encoded verification text; getBytes re-encodes from verifyMessage and never reads this
	 * field.
	 */
	private byte[] content;
	private int verifyMessageLength;

	public ToRequestFriendMessage() {

	}

	public ToRequestFriendMessage(String id, String userId, String fromUserId,
			Date creationTime, String verifyMessage) {

		this.id = id;
		this.userId = userId;
		this.fromUserId = fromUserId;
		this.creationTime = creationTime;
		this.verifyMessage = verifyMessage;
		
		if (verifyMessage != null) {
			this.content = CommonUtils.getBytes(verifyMessage, "UTF-8");
		}
		
		if (this.content == null) {
			verifyMessageLength = 0;
		}else{
			verifyMessageLength = this.content.length;
		}
	}

	@Override
	public byte[] getBytes() {
		try {
			byte[] bytes = null;
			// Recomputes the length from the current text; when verifyMessage is null, the stored
			// verifyMessageLength is used as it is.
			if (verifyMessage != null) {
				bytes = verifyMessage.getBytes("UTF-8");
				verifyMessageLength = bytes.length;
			}
			// 110 covers three 32-byte ids, an 8-byte time and a 4-byte length (108 in all) plus 2
			// spare bytes, which flip trims away. Example: a 5-byte message gives a 115-byte
			// buffer and a 113-byte result.
			int size = verifyMessageLength + 110;
			ByteBuffer buffer = ByteBuffer.allocate(size);
			
			buffer.put(CommonUtils.getBytes(id, "UTF-8"));
			buffer.put(CommonUtils.getBytes(userId, "UTF-8"));
			buffer.put(CommonUtils.getBytes(fromUserId, "UTF-8"));
			buffer.putLong(creationTime.getTime());
			buffer.putInt(verifyMessageLength);
			
			if (verifyMessageLength > 0) {
				buffer.put(bytes);
			} 
			
			buffer.flip();
			byte[] result = new byte[buffer.remaining()];
			buffer.get(result);
			
			return result;
		} catch (Exception e) {
			// Failures, such as a null creationTime, are printed and produce a null result.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		// The same 32-byte array is refilled for each id field in turn.
		byte[] bts = new byte[32];
		buffer.get(bts);
		id = CommonUtils.newString(bts, "UTF-8");
		
		buffer.get(bts);
		userId = CommonUtils.newString(bts, "UTF-8");
		
		buffer.get(bts);
		fromUserId = CommonUtils.newString(bts, "UTF-8");
		
		long time = buffer.getLong();
		creationTime = new Date(time);
		
		verifyMessageLength = buffer.getInt();
		// Rejects a negative length or one longer than the bytes left. A zero length yields an
		// empty content array and the text decoded from it.
		if (verifyMessageLength < 0 || verifyMessageLength > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		this.content = new byte[verifyMessageLength];
		buffer.get(this.content);
		if (this.content != null) {
			verifyMessage = CommonUtils.newString(this.content, "UTF-8");
		}
		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
		this.content = null;
		
		if (verifyMessage != null) {
			this.content = CommonUtils.getBytes(verifyMessage, "UTF-8");
		}
		
		if (this.content == null) {
			verifyMessageLength = 0;
		}else{
			verifyMessageLength = this.content.length;
		}
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getVerifyMessageLength() {
		return verifyMessageLength;
	}

	public void setVerifyMessageLength(int verifyMessageLength) {
		this.verifyMessageLength = verifyMessageLength;
	}

	@Override
	public int getCommand() {
		return 6400;
	}
}
