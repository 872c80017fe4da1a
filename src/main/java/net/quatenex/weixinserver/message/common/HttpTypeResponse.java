/*
 * Serializes a JSON reply string as a length-prefixed UTF-8 frame and reads it back: a 4-byte
 * big-endian byte count followed by that many bytes. The constructor caches the byte count in len,
 * and getBytes uses it for both the buffer size and the prefix. valueOf overwrites len and
 * returnJson from a frame. commonGetBytes builds the same layout straight from a string, without
 * an instance.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 消息最终返回信息
 * 
 */
public abstract class HttpTypeResponse extends AbstractMessage {

	public HttpTypeResponse() {
	}

	public HttpTypeResponse(String returnJson) {
		this.returnJson = returnJson;
		if (!CommonUtils.isEmpty(returnJson)) {
			// len stays 0 for a null or empty string, so getBytes then emits only a zero prefix.
			this.len = CommonUtils.getBytes(returnJson, "UTF-8").length;
		}
	}

	private String returnJson;
	private int len;

	@Override
	public byte[] getBytes() {
		// For example, a 2-byte string such as {} gives len 2 and a 6-byte frame: the prefix 00 00
		// 00 02, then the two bytes.
		ByteBuffer buffer = ByteBuffer.allocate(len + 4);

		buffer.putInt(len);
		if (len > 0) {
			buffer.put(CommonUtils.getBytes(returnJson, "UTF-8"));
		}

		((Buffer) buffer).flip();
		byte[] bb = new byte[buffer.remaining()];
		buffer.get(bb);

		return bb;
	}
    
    public static byte[] commonGetBytes(String returnJson){
    	ByteBuffer buffer = null;
		// A null or empty string yields the 4-byte frame 00 00 00 00, the same as an instance
		// built from an empty string.
		if(CommonUtils.isEmpty(returnJson)){
			buffer = ByteBuffer.allocate(4);
			buffer.putInt(0);
		}else{
			byte[] content = CommonUtils.getBytes(returnJson, "UTF-8");
			buffer = ByteBuffer.allocate(4+content.length);
			
			buffer.putInt(content.length);
			buffer.put(content);
		}
		

		((Buffer) buffer).flip();
		byte[] bb = new byte[buffer.remaining()];
		buffer.get(bb);
		
		return bb;
    }

	@Override
	public AbstractMessage valueOf(byte[] bb) {
		ByteBuffer buffer = ByteBuffer.wrap(bb);

		len = buffer.getInt();
		if (len > 0) {
			// A count larger than the bytes left is rejected with BufferUnderflowException before
			// an array of that size is allocated.
			if (len > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			bb = new byte[len];
			buffer.get(bb);
			returnJson = CommonUtils.newString(bb, "UTF-8");
		}

		return this;
	}

	public String getReturnJson() {
		return returnJson;
	}

}
