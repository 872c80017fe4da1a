/*
 * Encodes a friend request with its verification text and decodes it. The layout is a 32-byte
 * target user id, a 32-byte sender id, a 4-byte length and the UTF-8 verification bytes. getBytes
 * writes content and contentLength. The constructor and setVerifyMessage derive both of these from
 * the text, while setContent and setContentLength each change only their own field, so callers
 * using them must keep the two in agreement.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class FromRequestFriendMessage  extends AbstractMessage {
	private int contentLength;

	private String toUserId;
	private String fromUserId;
	private byte[] content;
	private String verifyMessage;
	
	public FromRequestFriendMessage() {
		
	}
	
	/**
	 * With null text, content stays null and contentLength is 0, so only the ids and a zero length
	 * are written.
	 */
	public FromRequestFriendMessage(String toUserId, String fromUserId,String verifyMessage) {
		this.toUserId = toUserId;
		this.fromUserId = fromUserId;
		this.verifyMessage = verifyMessage;
		if(verifyMessage != null)
			this.content = StringUtils.getBytes(verifyMessage, "UTF-8");
		if(content == null){
			contentLength = 0;
		}else{
			contentLength = content.length;
		}
	}

	@Override
	public byte[] getBytes() {
		// The capacity is two 32-byte ids, the 4-byte length and the content, so a 6-byte
		// verification text gives 74 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocate(32+32+4+contentLength);
		
		byteBuffer.put(CommonUtils.getBytes(toUserId, "UTF-8"));
		byteBuffer.put(CommonUtils.getBytes(fromUserId, "UTF-8"));
		
		byteBuffer.putInt(contentLength);
		if (contentLength > 0) {
			byteBuffer.put(content);
		}
		
		byteBuffer.flip();
		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		byte[] userIdBytes = new byte[32];
		byteBuffer.get(userIdBytes);
		this.toUserId = CommonUtils.newString(userIdBytes, "UTF-8");
		// The same 32-byte array is reused for the sender id, which follows the target id
		// directly.
		byteBuffer.get(userIdBytes);
		this.fromUserId = CommonUtils.newString(userIdBytes, "UTF-8");
		this.contentLength = byteBuffer.getInt();
		
		// A negative or too-long length raises BufferUnderflowException, and a length of zero
		// gives an empty content array.
		if (contentLength < 0 || contentLength > byteBuffer.remaining()) {
			throw new BufferUnderflowException();
		}
		this.content = new byte[contentLength];
		byteBuffer.get(content);
		if(this.content != null){
			this.verifyMessage = CommonUtils.newString(content, "UTF-8");
		}
		return this;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	/**
	 * A non-null text re-derives content and contentLength, so getBytes writes the new text.
	 */
	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
		if(verifyMessage != null)
			this.content = CommonUtils.getBytes(verifyMessage, "UTF-8");
		if(content == null){
			contentLength = 0;
		}else{
			contentLength = content.length;
		}
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	@Override
	public int getCommand() {
		return 6144;
	}

}
