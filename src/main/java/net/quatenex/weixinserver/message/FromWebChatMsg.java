/*
 * Wraps a message body under an int command number and a sender id. The layout is the int
 * msgCommand, a 32-byte fromId, a 4-byte body length and the body bytes. getBytes writes this
 * layout and valueOf reads it back into this instance. A null body counts as length 0, so only the
 * header is written.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

public class FromWebChatMsg extends AbstractMessage {

    private int msgCommand;
    private String fromId;
    private byte[] messageBody;
    private int bodyLength;
    
    public FromWebChatMsg(){
    	
    }
    
    public FromWebChatMsg(int msgCommand, String fromId, byte[] messageBody){
    	this.msgCommand = msgCommand;
    	this.fromId = fromId;
    	this.messageBody = messageBody;
    	if(messageBody != null)
    		this.bodyLength = messageBody.length;
    }
    
	@Override
	public byte[] getBytes() {
    	// The capacity is the 32-byte id, two 4-byte ints and the body, which is 40 bytes plus the
    	// body length.
    	ByteBuffer buff = ByteBuffer.allocate(32 + 4 + bodyLength + 4);
		buff.putInt(msgCommand);
    	buff.put(CommonUtils.getBytes(fromId, "UTF-8"));
    	buff.putInt(bodyLength);
    	if(bodyLength > 0){
        	buff.put(messageBody);
    	}
		buff.flip();
		byte[] msgBytes = new byte[buff.remaining()];
	    buff.get(msgBytes);
		return msgBytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] msgByte) {
		ByteBuffer buff = ByteBuffer.wrap(msgByte);

		this.msgCommand = buff.getInt();
		byte[] fromIdBytes = new byte[32];
		buff.get(fromIdBytes);
		this.fromId = CommonUtils.newString(fromIdBytes, "UTF-8");
		bodyLength = buff.getInt();
		// A length of zero or below leaves messageBody as it was, and a length beyond the
		// remaining bytes raises BufferUnderflowException.
		if(bodyLength > 0){
			if (bodyLength > buff.remaining()) {
				throw new BufferUnderflowException();
			}
			messageBody = new byte[bodyLength];
			buff.get(messageBody);
		}
		return this;
	}

    public int getMsgCommand() {
        return msgCommand;
    }

    public String getFromId() {
        return fromId;
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

	@Override
	public int getCommand() {
		return 61166;
	}

}
