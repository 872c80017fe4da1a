/*
 * Carries a file-upload reply made of two UTF-8 strings, a URL and a tip text. Each is framed as a
 * 4-byte length followed by its bytes, URL first. The two-argument constructor computes both byte
 * lengths, getBytes sizes the buffer from them and writes the frames, and valueOf reads them back
 * in the same order. The length setters change only the stored counts, so each count must match
 * its string's byte length before getBytes runs.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 文件上传响应
 * 
 *
 */
public class FileUploadRespMessage extends AbstractMessage {
    
    public FileUploadRespMessage() {
    	
    }
    
    public FileUploadRespMessage(String url, String picsTip) {
    	this.url = url;
    	this.urlLength = CommonUtils.getBytes(url, "UTF-8").length;
    	this.picsTip = picsTip;
    	this.picsTipLength = CommonUtils.getBytes(picsTip, "UTF-8").length;
    }
    
    private String url;
    private int urlLength;
    private String picsTip;
    private int picsTipLength;

    @Override
    public byte[] getBytes() {
        // The size is both 4-byte prefixes plus both string lengths; for example, a 10-byte URL
        // and a 6-byte tip give 24 bytes.
        ByteBuffer buffer=ByteBuffer.allocate(4+urlLength+4+picsTipLength);

        buffer.putInt(urlLength);
        if(urlLength > 0) {
        	buffer.put(CommonUtils.getBytes(url, "UTF-8"));
        }

        buffer.putInt(picsTipLength);
        if(picsTipLength > 0) {
        	buffer.put(CommonUtils.getBytes(picsTip, "UTF-8"));
        }
        
        ((Buffer) buffer).flip();
        byte[] bb = new byte[buffer.remaining()];
        buffer.get(bb);
        
        return bb;
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        ByteBuffer buffer = ByteBuffer.wrap(bb);

        urlLength = buffer.getInt();
        if(urlLength > 0) {
	        // A count larger than the bytes left is rejected before an array of that size is
	        // allocated.
	        if(urlLength > buffer.remaining()) {
	        	throw new BufferUnderflowException();
	        }
	        bb = new byte[urlLength];
	        buffer.get(bb);
	        this.url = CommonUtils.newString(bb, "UTF-8");
        }

        // The tip's prefix starts right after the URL bytes; a zero or negative count leaves
        // picsTip unchanged.
        picsTipLength = buffer.getInt();
        if(picsTipLength > 0) {
        	if(picsTipLength > buffer.remaining()) {
        		throw new BufferUnderflowException();
        	}
        	bb = new byte[picsTipLength];
	        buffer.get(bb);
	        this.picsTip = CommonUtils.newString(bb, "UTF-8");
        }
        
        return this;
    }
    
    @Override
    public int getCommand() {
        return -2147477760;
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUrlLength() {
		return urlLength;
	}

	public void setUrlLength(int urlLength) {
		this.urlLength = urlLength;
	}

	public String getPicsTip() {
		return picsTip;
	}

	public void setPicsTip(String picsTip) {
		this.picsTip = picsTip;
	}

	public int getPicsTipLength() {
		return picsTipLength;
	}

	public void setPicsTipLength(int picsTipLength) {
		this.picsTipLength = picsTipLength;
	}
    
}
