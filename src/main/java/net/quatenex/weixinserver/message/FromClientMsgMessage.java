/*
 * Carries a chat message sent by a client: a target type and id, a message type, content bytes, a
 * storage type, an optional file format and an optional UTF-8 ext string. getBytes and valueOf
 * share one layout: int toType, 32-byte toId, int msgType, int content length and content, int
 * storeType, a short-prefixed format, then an int-prefixed ext. The format block is present only
 * when the message is not text and is stored locally. Both methods decide this from msgType and
 * storeType, so changing the rule in only one of them breaks decoding. The getters map the stored
 * ints back to the ToType and MsgType enums.
 */
package net.quatenex.weixinserver.message;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.StoreTypeEnum;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

import org.apache.commons.lang.StringUtils;

public class FromClientMsgMessage extends AbstractMessage {
	private String ext;
	private int extLength;

	private int toType;
	private String toId;
	private int msgType;
	private int contentLength;
	private byte[] content;
	private String fileFormat;
	/**
	 * This is a short because the format length travels as a two-byte field.
	 */
	private short fileFormatLength;

	private int storeType;

	/**
	 * A null content gives a length of 0. A null or empty format becomes "", so its length can be
	 * taken directly.
	 */
	public FromClientMsgMessage(ToType toType, String toId, MsgType msgType, byte[] content, String format, int storeType) {
		this.toType = toType.getValue();
		this.toId = toId;
		this.msgType = msgType.getValue();
		if (content == null) {
			contentLength = 0;
		} else {
			contentLength = content.length;
		}
		this.content = content;

		this.fileFormat = StringUtils.defaultIfEmpty(format, "");
		this.fileFormatLength = (short) fileFormat.length();

		this.storeType = storeType;

	}

	public FromClientMsgMessage() {
	}

	@Override
	public byte[] getBytes() {
		// The fixed fields are toType, toId, msgType, content length, storeType and ext length,
		// which take 4 + 32 + 4 + 4 + 4 + 4 = 52 of the 64 bytes. That leaves 12 bytes for the
		// optional format block, its 2-byte length included.
		ByteBuffer buff = ByteBuffer.allocate(64 + contentLength + extLength);

		buff.putInt(toType);
		buff.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toId, "UTF-8"));
		buff.putInt(msgType);
		buff.putInt(contentLength);
		if (contentLength > 0) {
			buff.put(content);
		}
		buff.putInt(storeType);

		// This is the same condition valueOf tests, so only non-text messages stored locally carry
		// a format.
		if (msgType != MsgType.TEXT.getValue() && storeType == StoreTypeEnum.LOCAL.getValue()) {
			buff.putShort((short) fileFormat.length());
			buff.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, "UTF-8"));
		}

		// extLength is set only by setExt or valueOf. With no ext it is 0, and just the four
		// length bytes are written.
		buff.putInt(extLength);
		if (extLength > 0) {
			buff.put(CommonUtils.getBytes(ext, "UTF-8"));
		}

		buff.flip();
		byte[] msgBytes = new byte[buff.remaining()];
		buff.get(msgBytes);
		return msgBytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] msgByte) {
		ByteBuffer buff = ByteBuffer.wrap(msgByte);

		this.toType = buff.getInt();

		byte[] toIdBytes = new byte[32];
		buff.get(toIdBytes);
		this.toId = com.selmelia.base.wpcf.util.StringUtils.newString(toIdBytes, "UTF-8");

		this.msgType = buff.getInt();
		this.contentLength = buff.getInt();
		// Content is read unconditionally. A negative or too-large length raises
		// BufferUnderflowException, and a length of 0 yields an empty array rather than null.
		if (this.contentLength < 0 || this.contentLength > buff.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] content = new byte[this.contentLength];
		buff.get(content);
		this.content = content;
		this.storeType = buff.getInt();

		if (msgType != MsgType.TEXT.getValue() && storeType == StoreTypeEnum.LOCAL.getValue()) {
			this.fileFormatLength = buff.getShort();

			if (this.fileFormatLength < 0 || this.fileFormatLength > buff.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] bytes = new byte[this.fileFormatLength];
			buff.get(bytes);
			this.fileFormat = com.selmelia.base.wpcf.util.StringUtils.newString(bytes, "UTF-8");
		}

		// An ext length of zero or below leaves ext as it was.
		extLength = buff.getInt();
		if (extLength > 0) {
			if (extLength > buff.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] extBytes = new byte[extLength];
			buff.get(extBytes);
			ext = CommonUtils.newString(extBytes, "UTF-8");
		}
		return this;
	}

	public MsgType getMsgType() {
		return MsgType.valueOf(msgType);
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public ToType getToType() {
		return ToType.valueOf(toType);
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public short getFileFormatLength() {
		return fileFormatLength;
	}

	public void setFileFormatLength(short fileFormatLength) {
		this.fileFormatLength = fileFormatLength;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getExt() {
		return ext;
	}

	/**
	 * Keeps extLength equal to the UTF-8 size of ext, which getBytes uses for both the capacity
	 * and the length field.
	 */
	public void setExt(String ext) {
		this.ext = ext;
		if (ext != null) {
			try {
				extLength = ext.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	@Override
	public int getCommand() {
		return 4352;
	}

}
