/*
 * Carries one chat message from a sender to a person or a group, and converts it to and from a
 * binary frame. The layout has optional blocks: the group id, member hash and name appear only
 * when toType equals ToType.GROUP, and the file format appears only when msgType is not
 * MsgType.TEXT, so getBytes and valueOf test the same conditions at the same points. After the
 * sender, type, content, storeType, timestamp and msgId fields, the frame ends with a 4-byte ext
 * length and the ext bytes. getBytes trusts contentLength and extLength when it sizes its buffer.
 */
package net.quatenex.weixinserver.message;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

import org.apache.commons.lang.StringUtils;

public class ToClientMsgMessage extends AbstractMessage {

    private String fromUserId;// 发送者Id
    private int toType;// 接收群消息还是个人消息
    private String groupId;// 接受群的groupId
    private String groupMemberHash;
    private String groupName;
    private int groupNameLength;
    private int msgType;// 消息类型
    private int contentLength;// 内容长度
    private byte[] content;// 消息内容
    /**
     * Set from the format's length in the constructor, and read back from the 2-byte prefix in
     * valueOf.
     */
    private short fileFormatLength;// 文件格式长度
    private String fileFormat; // 非文字消息才有文件格式
    private int storeType;
    private Date sendTime;// 消息发送时间
    private String msgId;// 消息id

    private String ext;
    /**
     * Set only by setExt and valueOf. The constructor leaves it 0.
     */
    private int extLength;

    public ToClientMsgMessage(String fromUserId, int toType, String groupId, String groupMemberHash, String groupName, int msgType, byte[] content, String fileFormat,
            int storeType, Date sendTime, String msgId) {
        this.fromUserId = fromUserId;
        this.toType = toType;
        this.groupId = groupId;
        this.groupMemberHash = groupMemberHash;
        this.groupName = groupName;
        this.msgType = msgType;
        // A null content is encoded as a zero length with no bytes.
        if (content == null) {
            this.contentLength = 0;
        } else {
            this.contentLength = content.length;
        }
        this.content = content;
        // A null or empty format becomes the empty string, so the length call below does not see
        // null.
        this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
        this.fileFormatLength = (short) this.fileFormat.length();
        this.storeType = storeType;
        this.sendTime = sendTime;
        this.msgId = msgId;
    }

    public ToClientMsgMessage() {
    }

    @Override
    public byte[] getBytes() {
        try {
            if (groupName != null) {
                this.groupNameLength = this.groupName.getBytes("UTF-8").length;// 群名称长度
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 188为固定字段预留的长度
        ByteBuffer bb = ByteBuffer
                .allocate(188 + groupNameLength + contentLength + extLength);
        // The 188 bytes reserved above cover the fixed-width fields: 32 sender, 4 toType, 32 group
        // id, 32 hash, 4 name length, 4 msgType, 4 content length, 4 storeType, 2 format length, 8
        // time, 32 msgId and 4 ext length. These make 162 in all and leave 26 bytes beyond them,
        // which is the room the file-format text has, since it is not sized separately. The group
        // name, content and ext are added by their lengths.
        bb.put(CommonUtils.getBytes(fromUserId, "UTF-8"));
        bb.putInt(toType);
        // Group fields are written only for group targets. For a person target their reserved
        // space stays unused and the flip below drops it.
        if (toType == ToType.GROUP.getValue()) {
            bb.put(CommonUtils.getBytes(groupId, "UTF-8"));
            bb.put(CommonUtils.getBytes(groupMemberHash, "UTF-8"));
            bb.putInt(groupNameLength);
            bb.put(CommonUtils.getBytes(groupName, "UTF-8"));
        }
        bb.putInt(msgType);
        bb.putInt(contentLength);
        if (contentLength > 0) {
            bb.put(content);
        }
        bb.putInt(storeType);
        // Every non-text message carries a 2-byte format length and the format bytes, and text
        // messages skip both, matching valueOf.
        if (msgType != MsgType.TEXT.getValue()) {
            bb.putShort((short) fileFormat.length());
            bb.put(CommonUtils.getBytes(fileFormat, "UTF-8"));
        }
        // sendTime must be set: it is dereferenced here and stored as milliseconds since the
        // epoch.
        bb.putLong(sendTime.getTime());
        bb.put(CommonUtils.getBytes(msgId, "UTF-8"));
        // 扩展字段
        if (ext == null) {
            // A null ext is written as a zero length. A non-null one is encoded again below, so
            // its byte count must match the extLength used for sizing, which setExt keeps in step.
            bb.putInt(0);
        } else {
            byte[] extByte = CommonUtils.getBytes(ext, "UTF-8");
            bb.putInt(extByte.length);
            bb.put(extByte);
        }
        ((Buffer) bb).flip();
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);
        return buffer;
    }

    @Override
    public AbstractMessage valueOf(byte[] messagebyte) {
        ByteBuffer bb = ByteBuffer.wrap(messagebyte);
        byte[] fromUserIdByte = new byte[32];
        bb.get(fromUserIdByte);
        this.fromUserId = CommonUtils.newString(fromUserIdByte, "UTF-8");
        this.toType = bb.getInt();
        if (this.toType == ToType.GROUP.getValue()) {
            byte[] groupIdByte = new byte[32];
            bb.get(groupIdByte);
            this.groupId = CommonUtils.newString(groupIdByte, "UTF-8");
            byte[] groupMemberHashByte = new byte[32];
            bb.get(groupMemberHashByte);
            this.groupMemberHash = CommonUtils.newString(groupMemberHashByte, "UTF-8");
            this.groupNameLength = bb.getInt();
            // The group name length is checked even when zero, and a zero length yields an empty
            // name.
            byte[] groupNameByte = new byte[checkLength(bb, groupNameLength)];
            bb.get(groupNameByte);
            this.groupName = CommonUtils.newString(groupNameByte, "UTF-8");
        }
        this.msgType = bb.getInt();
        this.contentLength = bb.getInt();
        // A zero length leaves content as it was, which is null on a fresh object.
        if (this.contentLength > 0) {
            byte[] contentByte = new byte[checkLength(bb, contentLength)];
            bb.get(contentByte);
            this.content = contentByte;
        }
        this.storeType = bb.getInt();
        // The format length is a signed short, so a value that reads as negative is rejected by
        // checkLength.
        if (msgType != MsgType.TEXT.getValue()) {
            this.fileFormatLength = bb.getShort();
            byte[] fileFormatByte = new byte[checkLength(bb, fileFormatLength)];
            bb.get(fileFormatByte);
            this.fileFormat = CommonUtils.newString(fileFormatByte, "UTF-8");
        }
        long sendTimeLong = bb.getLong();
        // The long is taken as milliseconds since the epoch, mirroring getTime in getBytes.
        this.sendTime = new Date(sendTimeLong);
        byte[] msgIdByte = new byte[32];
        bb.get(msgIdByte);
        this.msgId = CommonUtils.newString(msgIdByte, "UTF-8");
        // 扩展字段
        this.extLength = bb.getInt();
        if (this.extLength > 0) {
            byte[] extByte = new byte[checkLength(bb, this.extLength)];
            bb.get(extByte);
            this.ext = CommonUtils.newString(extByte, "UTF-8");
        }
        return this;
    }

    /**
     * Rejects a negative length, or one longer than the bytes left, with BufferUnderflowException
     * before any allocation.
     */
    private static int checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    public String getGroupMemberHash() {
        return groupMemberHash;
    }

    public void setGroupMemberHash(String groupMemberHash) {
        this.groupMemberHash = groupMemberHash;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * contentLength is independent of content: getBytes sizes the buffer and writes the prefix
     * from this value, then writes content whenever the value is positive, so set both together.
     */
    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Does not update contentLength.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupNameLength() {
        return groupNameLength;
    }

    public void setGroupNameLength(int groupNameLength) {
        this.groupNameLength = groupNameLength;
    }

    public String getExt() {
        return ext;
    }

    /**
     * extLength follows the value and is zero for an empty one. It is part of the buffer size computed in
     * getBytes.
     */
    public void setExt(String ext) {
        this.ext = ext;
        if (!CommonUtils.isEmpty(ext)) {
            this.extLength = CommonUtils.getBytes(ext, "UTF-8").length;
        } else {
            this.extLength = 0;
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
        return 4608;
    }
}
