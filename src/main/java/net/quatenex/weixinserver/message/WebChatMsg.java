/*
 * Wraps an inner command and payload addressed to one recipient. getBytes writes an int command,
 * the recipient id, an int body length and the raw body bytes. valueOf reads them back, taking the
 * id as a fixed 32-byte field, and returns this instance.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 微聊命令字
 * @see 0X0000FFFF
 * 
 */
public class WebChatMsg extends AbstractMessage {
	private int msgCommand;
	private String toId;
	private int bodyLength;
	private byte[] messageBody;

	public WebChatMsg() {
		
	}
	
	public WebChatMsg(int msgCommand, String toId, byte[] messageBody) {
		this.msgCommand = msgCommand;
		this.toId = toId;
		this.messageBody = messageBody;
		if(messageBody != null){
			bodyLength = messageBody.length;
		}
	}

	@Override
	public byte[] getBytes() {
		// Sized for a toId that encodes to at most 32 bytes. No exception is caught here, so
		// encoding failures reach the caller.
		int length = 4 + 32 + 4 + bodyLength;
		ByteBuffer buffer = ByteBuffer.allocate(length);
		
		buffer.putInt(msgCommand);
		buffer.put(CommonUtils.getBytes(toId, "UTF-8"));
		buffer.putInt(bodyLength);
		
		if (bodyLength > 0) {
			buffer.put(messageBody);
		}
		
		buffer.flip();
		byte[] result = new byte[buffer.remaining()];
		buffer.get(result);
		return result;
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		
		msgCommand = buffer.getInt();
		byte[] bts = new byte[32];
		buffer.get(bts);
		toId = CommonUtils.newString(bts, "UTF-8");
		bodyLength = buffer.getInt();
		// With a zero or negative length, messageBody keeps its previous value, which is null on a
		// fresh instance.
		if (bodyLength > 0) {
			if (bodyLength > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] msgBody = new byte[bodyLength];
			buffer.get(msgBody);
			this.messageBody = msgBody;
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
		return 65535;
	}
}
