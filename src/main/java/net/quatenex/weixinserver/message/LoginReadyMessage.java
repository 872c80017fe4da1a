/*
 * Carries one UTF-8 parameter string as a 4-byte length followed by its bytes. The second
 * constructor and setParams keep len equal to the encoded size. getBytes uses len for both the
 * capacity and the length field, and valueOf reads the pair back.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class LoginReadyMessage extends AbstractMessage {
	/**
	 * These fields are public, so writing params directly without updating len leaves getBytes
	 * using the old size.
	 */
	public String params;
	public int len;

	public LoginReadyMessage() {
	}

	public LoginReadyMessage(String params) {
		this.params = params;
		if (!CommonUtils.isEmpty(params))
			len = CommonUtils.getBytes(params, "UTF-8").length;
	}

	@Override
	public byte[] getBytes() {
		// For params "ab", len is 2 and the result is 6 bytes: the big-endian length 0, 0, 0, 2,
		// then the two characters.
		ByteBuffer buff = ByteBuffer.allocate(len + 4);
		buff.putInt(len);
		if (len > 0) {
			buff.put(CommonUtils.getBytes(params, "UTF-8"));
		}
		buff.flip();
		byte[] msgBytes = new byte[buff.remaining()];
		buff.get(msgBytes);
		return msgBytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] msgByte) {
		// A null or empty input leaves the fields unchanged.
		if (msgByte == null || msgByte.length <= 0)
			return this;
		ByteBuffer buff = ByteBuffer.wrap(msgByte);
		int len = buff.getInt();
		this.len = len;
		if (len > 0) {
			if (len > buff.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] strBytes = new byte[len];
			buff.get(strBytes);
			this.params = CommonUtils.newString(strBytes, "UTF-8");
		}
		return this;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
		len = CommonUtils.isEmpty(params) ? 0 : CommonUtils.getBytes(params, "UTF-8").length;
	}

	@Override
	public int getCommand() {
		return 5121;
	}

}
