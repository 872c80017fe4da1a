/*
 * Encodes and decodes a notice to a client as a big-endian record: an int notice type, a short
 * flag, an optional 32-byte target id, then a length-prefixed UTF-8 prompt and a length-prefixed
 * UTF-8 extension text. The constructor and setExt derive the flag and the lengths from the
 * strings. getBytes relies on those values to size the buffer and to choose which parts to write.
 * valueOf refills the same fields from received bytes and returns this instance.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 给客户端通知消息
 * @see 0X00009001
 * 
 */

public class ToClientNoticeMessage extends AbstractMessage {
	private int noticeType;
	/**
	 * Set to 1 when a non-empty target id was given and 0 otherwise; valueOf reads the 32-byte id
	 * only when the flag is exactly 1.
	 */
	private short hasTargetId;
	private String targetId;
	private int promptMessageLength;
	private String promptMessage;
	
	private int extlength;
	private String ext;
	
	public ToClientNoticeMessage() {
		
	}

	public ToClientNoticeMessage(int noticeType, String targetId,
			String promptMessage) {
		this.noticeType = noticeType;
		this.targetId = targetId;
		if (!CommonUtils.isEmpty(targetId)) {
			hasTargetId = 1;
		} else {
			hasTargetId = 0;
		}
		this.promptMessage = promptMessage;
		if (!CommonUtils.isEmpty(promptMessage)) {
			promptMessageLength = CommonUtils.getBytes(promptMessage, "UTF-8").length;
		}
	}

	@Override
	public byte[] getBytes() {
		try {
			// Reserves 32 bytes for the target id even when it is absent, and flip trims the
			// unused tail. Example: with no target, prompt "hi" (2 bytes) and no ext, the buffer
			// is 48 bytes but the result is 16 (4+2+4+2+4).
			int size = 4 + 2 + 4 + 4 + 32 + promptMessageLength + extlength;
			ByteBuffer buffer = ByteBuffer.allocate(size);
			
			buffer.putInt(noticeType);
			
			buffer.putShort(hasTargetId);
			if (hasTargetId != 0) {
				buffer.put(CommonUtils.getBytes(targetId, "UTF-8"));
			}
			
			buffer.putInt(promptMessageLength);
			if (promptMessageLength > 0) {
				buffer.put(CommonUtils.getBytes(promptMessage, "UTF-8"));
			}
			
			buffer.putInt(extlength);
			if (extlength > 0) {
				buffer.put(CommonUtils.getBytes(ext, "UTF-8"));
			}
			buffer.flip();
			byte[] result = new byte[buffer.remaining()];
			buffer.get(result);
			return result;
		} catch (Exception e) {
			// Any encoding failure is logged and returns null instead of throwing, so callers must
			// check for null.
			log.error("",e);
			return null;
		}
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		noticeType = buffer.getInt();
		
		hasTargetId = buffer.getShort();
		byte[] bts = new byte[32];
		if (hasTargetId == 1) {
			buffer.get(bts);
			targetId = StringUtils.newString(bts, "UTF-8");
		}
		
		promptMessageLength = buffer.getInt();
		// A zero or negative length leaves promptMessage unchanged; a length past the end of the
		// data throws BufferUnderflowException.
		if (promptMessageLength > 0) {
			if (promptMessageLength > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] prompMessageBytes = new byte[promptMessageLength];
			buffer.get(prompMessageBytes);
			promptMessage = StringUtils.newString(prompMessageBytes,
					"UTF-8");
		}
		
		extlength = buffer.getInt();
		if (extlength > 0) {
			if (extlength > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] extBytes = new byte[extlength];
			buffer.get(extBytes);
			ext = StringUtils.newString(extBytes,
					"UTF-8");
		}
		return this;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getPromptMessage() {
		return promptMessage;
	}

	@Override
	public int getCommand() {
		return 36865;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		// The length is zero for an empty ext. getBytes relies on it to size the buffer
		// and prefix the ext bytes.
		this.ext = ext;
		if (!CommonUtils.isEmpty(ext)) {
			extlength = CommonUtils.getBytes(ext, "UTF-8").length;
		} else {
			extlength = 0;
		}
	}
}
