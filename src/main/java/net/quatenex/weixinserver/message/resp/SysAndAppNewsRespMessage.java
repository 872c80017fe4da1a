/*
 * Carries a system or app news reply as a single JSON string, framed as a 4-byte byte count
 * followed by the UTF-8 bytes. The constructor computes the count, getBytes sizes and writes the
 * frame from it, and valueOf reads the count and then the string.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 系统及应用消息响应
 * 
 *
 */
public class SysAndAppNewsRespMessage extends AbstractMessage {
    
	public SysAndAppNewsRespMessage() {
		
	}
	
	public SysAndAppNewsRespMessage(String jsonString) {
		this.jsonString = jsonString;
		// A null or empty string keeps the count at 0, so getBytes emits only the 4-byte zero
		// prefix.
		if (!CommonUtils.isEmpty(jsonString)) {
			this.jsonStringLength = CommonUtils.getBytes(jsonString, "UTF-8").length;
		}
	}

	private String jsonString;
	private int jsonStringLength;
    @Override
    public byte[] getBytes() {
        // For example, a 12-byte JSON string gives a 16-byte frame.
        ByteBuffer buffer = ByteBuffer.allocate(4+jsonStringLength);

        buffer.putInt(jsonStringLength);
        if(jsonStringLength > 0){
        	buffer.put(CommonUtils.getBytes(jsonString, "UTF-8"));
        }

        ((Buffer) buffer).flip();
        byte[] bb = new byte[buffer.remaining()];
        buffer.get(bb);
        
        return bb;
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        ByteBuffer buffer = ByteBuffer.wrap(bb);

        jsonStringLength = buffer.getInt();
        if(jsonStringLength > 0){
        	// A count larger than the bytes left is rejected before allocating; a zero or negative
        	// count leaves jsonString unchanged.
        	if(jsonStringLength > buffer.remaining()) {
        		throw new BufferUnderflowException();
        	}
        	bb = new byte[jsonStringLength];
        	buffer.get(bb);
        	this.jsonString = CommonUtils.newString(bb, "UTF-8");
        }

        return this;
    }

    public String getJsonString() {
		return jsonString;
	}

	@Override
    public int getCommand() {
        return -2147474688;
    }
}
