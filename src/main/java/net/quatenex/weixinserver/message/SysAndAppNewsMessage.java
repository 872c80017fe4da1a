/*
 * Carries a user's id and type along with the newest system and application version numbers,
 * encoded as a fixed 56-byte header followed by an optional ext string. getBytes and valueOf walk
 * the same field order: a 32-byte user id, userType, the two long versions, then a 4-byte ext
 * length and its bytes.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 同步系统应用最新版本消息
 * 
 */
public class SysAndAppNewsMessage extends AbstractMessage {
    private String userId;
    private int userType;// 用户类型
    private long sysVersion;// 系统最新版本
    private long appVersion;// 应用最新版本
    private int extLength;
    private String ext;

    public SysAndAppNewsMessage() {
    }

    public SysAndAppNewsMessage(String userId, int userType, long sysVersion, long appVersion) {
        this.userId = userId;
        this.userType = userType;
        this.sysVersion = sysVersion;
        this.appVersion = appVersion;
    }

    @Override
    public byte[] getBytes() {
        // 32 for the user id, 4 for userType, 8 for each version and 4 for the ext length make 56
        // bytes, plus the ext. A 10-byte ext gives 66. The constructor leaves ext unset, so
        // extLength stays 0 unless setExt was called.
        ByteBuffer bb = ByteBuffer.allocate(32 + 4 + 8 + 8 + 4 + this.extLength);
        bb.put(CommonUtils.getBytes(userId, "UTF-8"));
        bb.putInt(userType);
        bb.putLong(sysVersion);
        bb.putLong(appVersion);
        bb.putInt(this.extLength);
        if (extLength > 0) {
            bb.put(CommonUtils.getBytes(ext, "UTF-8"));
        }
        ((Buffer) bb).flip();
        // The buffer is flipped first, so only the written bytes are copied out.
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);
        return buffer;
    }

    @Override
    public AbstractMessage valueOf(byte[] messagebyte) {
        ByteBuffer bb = ByteBuffer.wrap(messagebyte);
        byte[] userIdByte = new byte[32];
        bb.get(userIdByte);
        this.userId = CommonUtils.newString(userIdByte, "UTF-8");
        this.userType = bb.getInt();
        this.sysVersion = bb.getLong();
        this.appVersion = bb.getLong();
        this.extLength = bb.getInt();
        // A zero or negative length leaves ext at its earlier value. A positive one is checked
        // against the remaining bytes before reading.
        if (extLength > 0) {
            byte[] extByte = new byte[checkLength(bb, this.extLength)];
            bb.get(extByte);
            this.ext = CommonUtils.newString(extByte, "UTF-8");
        }
        return this;
    }

    /**
     * Throws BufferUnderflowException for a negative length or one longer than what is left,
     * before the array is allocated.
     */
    private static int checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public long getSysVersion() {
        return sysVersion;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public String getExt() {
        return ext;
    }

    /**
     * extLength follows ext and is zero for an empty ext. It drives the buffer size in getBytes.
     */
    public void setExt(String ext) {
        this.ext = ext;
        if (!CommonUtils.isEmpty(ext)) {
            this.extLength = CommonUtils.getBytes(ext, "UTF-8").length;
        } else {
            this.extLength = 0;
        }
    }

    @Override
    public int getCommand() {
        return 8960;
    }
}
