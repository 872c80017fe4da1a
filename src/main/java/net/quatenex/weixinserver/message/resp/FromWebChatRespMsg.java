/*
 * Wraps a chat message body for relay. The frame is a 4-byte command value, the target ID in a
 * fixed 32-byte slot, a 4-byte body length, and the raw body bytes. The three-argument constructor
 * records the body length; getBytes writes the frame and valueOf reads the same layout, keeping
 * the body as bytes.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 网页聊天返回消息
 */
public class FromWebChatRespMsg extends AbstractMessage {

	public FromWebChatRespMsg() {}
	
	public FromWebChatRespMsg(int msgCommand, String toId, byte[] messageBody) {
		this.msgCommand = msgCommand;
		this.toId = toId;
		this.messageBody = messageBody;
		// A null body leaves bodyLength 0, so only the 40-byte header is written.
		if (messageBody != null) {
			this.bodyLength = messageBody.length;
		}
	}

	private int msgCommand;
	private String toId;
	private byte[] messageBody;
	private int bodyLength;

	@Override
	public byte[] getBytes() {
		// 4 command bytes + 32 ID bytes + 4 length bytes + the body.
		ByteBuffer buffer = ByteBuffer.allocate(32 + 4 + bodyLength + 4);

		buffer.putInt(msgCommand);
		byte[] idBytes = CommonUtils.getBytes(toId, "UTF-8");
		// At most 32 ID bytes are copied, so a longer ID is cut at 32.
		buffer.put(idBytes, 0, Math.min(idBytes.length, 32));
		((Buffer) buffer).position(4 + 32);
		buffer.putInt(bodyLength);
		if (bodyLength > 0) {
			buffer.put(messageBody);
		}

		((Buffer) buffer).flip();
		byte[] bb = new byte[buffer.remaining()];
		buffer.get(bb);

		return bb;
	}

	@Override
	public AbstractMessage valueOf(byte[] bb) {
		ByteBuffer buffer = ByteBuffer.wrap(bb);

		this.msgCommand = buffer.getInt();
		// toId is always read as 32 bytes; getBytes pads or cuts it to 32.
		bb = new byte[32];
		buffer.get(bb);
		// All 32 bytes, including any zero padding, are passed to the conversion.
		toId = CommonUtils.newString(bb, "UTF-8");
		bodyLength = buffer.getInt();
		if (bodyLength > 0) {
			if (bodyLength > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			bb = new byte[bodyLength];
			buffer.get(bb);
			messageBody = bb;
		}
		return this;
	}

	public int getMsgCommand() {
		return msgCommand;
	}

	public String getToId() {
		return toId;
	}

	public byte[] getMessageBody() {
		return messageBody;
	}

	@Override
	public int getCommand() {
		return 0x0000EEEE;
	}

}
