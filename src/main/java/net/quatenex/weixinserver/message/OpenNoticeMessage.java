/*
 * Carries a notice that the server sends to a list of user ids, and converts it to and from a
 * big-endian binary frame. The full constructor derives the user count, the target flag and the
 * prompt byte length from its arguments. getBytes writes the fields in a fixed order and valueOf
 * reads them back in that same order, so the two must change together. setExt and setToUserIds
 * keep their length fields in step with the values, which getBytes relies on to size its buffer.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 拓展访问通知消息（服务端向接口发送）
 * 
 */
public class OpenNoticeMessage extends AbstractMessage {
    private int noticeType; // 通知类型
    private int userNum; // 用户个数
    private List<String> toUserIds; // 用户id集合
    /**
     * Written as a 2-byte flag, and the target id's 32-byte slot follows only when the flag is
     * non-zero.
     */
    private short hasTargetId; // 不为0时targetId存在
    private String targetId; // 目标id
    private int promptMessageLength; // 提示消息长度
    private String promptMessage; // 提示消息
    /**
     * Stays 0 until setExt is called or valueOf reads it from a frame.
     */
    private int extlength = 0; // 扩展字段长度
    private String ext; // 扩展内容

    public OpenNoticeMessage() {
    }

    public OpenNoticeMessage(int noticeType, List<String> toUserIds, String targetId, String promptMessage) {
        this.noticeType = noticeType;
        this.toUserIds = toUserIds;
        if (toUserIds != null) {
            this.userNum = toUserIds.size();
        }
        this.targetId = targetId;
        if (!CommonUtils.isEmpty(targetId)) {
            this.hasTargetId = 1;
        } else {
            this.hasTargetId = 0;
        }
        this.promptMessage = promptMessage;
        if (!CommonUtils.isEmpty(promptMessage)) {
            this.promptMessageLength = CommonUtils.getBytes(promptMessage, "UTF-8").length;
        }
    }

    @Override
    public byte[] getBytes() {
        // 8 covers noticeType and userNum, 2 the target flag, 32 the target id slot and 32 each
        // user id, then a 4-byte length comes before each of the prompt and the ext. For 2 users,
        // a 2-byte prompt and no ext: 8 + 2 + 32 + 64 + 4 + 2 + 4 + 0 = 116 bytes. The target slot
        // is reserved even when no target is written.
        ByteBuffer bb = ByteBuffer.allocate(8 + 2 + 32 + userNum * 32 + 4 + promptMessageLength + 4 + extlength);
        bb.putInt(this.noticeType);
        bb.putInt(this.userNum);
        if (userNum > 0) {
            for (String userId : toUserIds) {
                bb.put(CommonUtils.getBytes(userId, "UTF-8"));
            }
        }
        bb.putShort(this.hasTargetId);
        if (this.hasTargetId != 0) {
            bb.put(CommonUtils.getBytes(targetId, "UTF-8"));
        }
        bb.putInt(this.promptMessageLength);
        if (promptMessageLength > 0) {
            bb.put(CommonUtils.getBytes(promptMessage, "UTF-8"));
        }
        bb.putInt(this.extlength);
        if (this.extlength > 0) {
            bb.put(CommonUtils.getBytes(ext, "UTF-8"));
        }
        ((Buffer) bb).flip();
        // The flip above set the limit to the write position, so this array holds only the bytes
        // actually written, not the whole allocation.
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);
        return buffer;
    }

    @Override
    public AbstractMessage valueOf(byte[] messagebyte) {
        ByteBuffer bb = ByteBuffer.wrap(messagebyte);
        this.noticeType = bb.getInt();
        this.userNum = bb.getInt();
        // With a count of zero or less no ids are read, and toUserIds keeps its earlier value,
        // which is null on a fresh object.
        if (userNum > 0) {
            this.toUserIds = new ArrayList<String>();
            // One 32-byte array is refilled for each id, because every user id takes a fixed
            // 32-byte slot in the frame.
            byte[] userIdbytes = new byte[32];
            for (int i = 0; i < userNum; i++) {
                bb.get(userIdbytes);
                String userId = StringUtils.newString(userIdbytes, "UTF-8");
                this.toUserIds.add(userId);
            }
        }
        this.hasTargetId = bb.getShort();
        byte[] targetIdByte = new byte[32];
        // The target id is read only when the flag is exactly 1. Otherwise targetId keeps its
        // earlier value.
        if (this.hasTargetId == 1) {
            bb.get(targetIdByte);
            this.targetId = StringUtils.newString(targetIdByte, "UTF-8");
        }
        this.promptMessageLength = bb.getInt();
        if (this.promptMessageLength > 0) {
            byte[] promptMessageByte = new byte[checkLength(bb, this.promptMessageLength)];
            bb.get(promptMessageByte);
            this.promptMessage = StringUtils.newString(promptMessageByte, "UTF-8");
        }
        this.extlength = bb.getInt();
        if (this.extlength > 0) {
            byte[] extByte = new byte[checkLength(bb, this.extlength)];
            bb.get(extByte);
            this.ext = StringUtils.newString(extByte, "UTF-8");
        }
        return this;
    }

    /**
     * Guards each length read from the frame. A negative length, or one larger than the bytes
     * left, throws BufferUnderflowException before any array is allocated, so a corrupt length
     * cannot request a huge array.
     */
    private static int checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public String getExt() {
        return ext;
    }

    public List<String> getToUserIds() {
        return toUserIds;
    }

    public void setToUserIds(List<String> toUserIds) {
        this.toUserIds = toUserIds;
        // A null list resets the count to 0, so getBytes then writes no ids.
        this.userNum = toUserIds != null ? toUserIds.size() : 0;
    }

    /**
     * extlength follows ext (0 when empty). getBytes sizes its buffer from extlength, so set ext
     * before encoding.
     */
    public void setExt(String ext) {
        this.ext = ext;
        if (!CommonUtils.isEmpty(ext)) {
            this.extlength = CommonUtils.getBytes(ext, "UTF-8").length;
        } else {
            this.extlength = 0;
        }
    }

    @Override
    public int getCommand() {
        return 36864;
    }
}
