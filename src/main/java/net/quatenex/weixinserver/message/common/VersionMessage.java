/*
 * Gives subclasses an optional UTF-8 extension string, written as a 4-byte length and then its
 * bytes. A subclass must call putInByte and getFromByte at the same point in its write and read
 * order so both sides stay aligned. setExt keeps extLength in step with ext, and extByteLength
 * gives the field's total size for buffer sizing.
 */
package net.quatenex.weixinserver.message.common;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 抽象消息类，其他新业务消息可以继承
 * 
 */
public abstract class VersionMessage extends AbstractMessage {
    
    protected String ext;
    protected int extLength;
    
    /**
     * 注意顺序，跟getFromByte一致
     */
    protected void putInByte(ByteBuffer buffer) {
    	buffer.putInt(extLength);
        if (extLength > 0) {
            buffer.put(StringUtils.getBytes(ext, "UTF-8"));
        }
    }
    
    /**
     * 注意顺序，跟putInByte一致
     */
    protected void getFromByte(ByteBuffer buffer) {
    	extLength = buffer.getInt();
        if (extLength > 0) {
            // A count larger than the bytes left is rejected before allocating; a zero or negative
            // count leaves ext unchanged.
            if (extLength > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] temp = new byte[extLength];
            buffer.get(temp);
            
            ext = StringUtils.newString(temp, "UTF-8");
        }
    }
    
    /**
     * Size on the wire including the 4-byte prefix, so an ext of 2 UTF-8 bytes gives 6.
     */
    protected int extByteLength() {
    	return extLength+4;
    }

	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
		// extLength follows ext (0 when empty), which putInByte and extByteLength rely on.
		if (!CommonUtils.isEmpty(ext)) {
			this.extLength = CommonUtils.getBytes(ext, "UTF-8").length;
		} else {
			this.extLength = 0;
		}
	}

}
