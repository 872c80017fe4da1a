/*
 * Serializes a file upload into a length-prefixed binary record and parses it back. getBytes
 * writes a 4-byte file type, then a 4-byte format length with the UTF-8 format text, then a 4-byte
 * content length with the raw file bytes. valueOf reads the same fields in the same order into
 * this instance and returns it. Both directions rely on each length field matching its payload.
 * The second constructor fills the lengths from the array and string it receives, while the
 * setters leave each length for the caller to set.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadMessage extends AbstractMessage{
    private static final Logger log = LoggerFactory.getLogger(FileUploadMessage.class);

    private byte[] fileBytes;
    private int fileBytesLength;
    private int fileType;
    private String fileFormat;
    private int fileFormatLength;

    public FileUploadMessage() {
    }

    /**
     * fileBytes and fileFormat must be non-null here, since both lengths are read from them at
     * once.
     */
    public FileUploadMessage(byte[] fileBytes,int fileType,String fileFormat) {
        this.fileBytes = fileBytes;
        this.fileBytesLength = fileBytes.length;
        this.fileType = fileType;
        this.fileFormat = fileFormat;
        this.fileFormatLength = fileFormat.length();
    }

    @Override
    public byte[] getBytes() {
        // The 12 extra bytes are the three int headers: file type, format length and content
        // length. For a 100-byte file with format "png", the capacity is 100 + 3 + 12 = 115 bytes.
        ByteBuffer buff = ByteBuffer.allocate(fileBytesLength+fileFormatLength+12);
        buff.putInt(fileType);
        buff.putInt(fileFormatLength);
        if( fileFormatLength > 0) {
            buff.put(StringUtils.getBytes(fileFormat, "UTF-8"));
        }
        buff.putInt(fileBytesLength);
        if(fileBytesLength > 0) {
            buff.put(fileBytes);
        }
        // flip sets the limit to the end of what was written, so the copy below takes only the
        // encoded bytes.
        buff.flip();
        byte[] msgBytes = new byte[buff.remaining()];
        buff.get(msgBytes);
        return msgBytes;
    }

    /**
     * Fills this instance in place and returns it. A length of zero or below skips its payload and
     * leaves the earlier field value as it was. A length larger than the bytes left raises
     * BufferUnderflowException before any array is allocated.
     */
    @Override
    public AbstractMessage valueOf(byte[] msgByte) {
        ByteBuffer buff = ByteBuffer.wrap(msgByte);
        this.fileType = buff.getInt();
        int fileFormatLength = buff.getInt();
        this.fileFormatLength = fileFormatLength;
        if(fileFormatLength > 0){
            if (fileFormatLength > buff.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] fileFormatByte = new byte[fileFormatLength];
            buff.get(fileFormatByte);
            this.fileFormat = StringUtils.newString(fileFormatByte, "UTF-8");
        }
        int fileBytes = buff.getInt();
        this.fileBytesLength = fileBytes;
        if(fileBytes > 0) {
            if (fileBytes > buff.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] fileByte = new byte[fileBytes];
            buff.get(fileByte);
            this.fileBytes = fileByte;
        }
        return this;
    }

    public int getFileBytesLength() {
        return fileBytesLength;
    }

    public void setFileBytesLength(int fileBytesLength) {
        this.fileBytesLength = fileBytesLength;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileFormatLength() {
        return fileFormatLength;
    }

    public void setFileFormatLength(int fileFormatLength) {
        this.fileFormatLength = fileFormatLength;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    @Override
    public int getCommand() {
        return 5888;
    }
}
