/*
 * Carries the outcome of a socket send across a binder: an error code, the command and, on
 * success, the response bytes and their length. writeToParcel and the Parcel constructor are a
 * pair whose field order must match. They write errorCode and command, then messageLength and the
 * bytes only when errorCode is 0. A failure therefore crosses as two ints and loses any payload.
 * The proxy rebuilds instances from a reply through CREATOR.
 */
package com.selmelia.weike.android.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Socket发送的结果值封装
 *
 */
public class SocketResult implements Parcelable {
    public final static int NO_NETWORK = 3;
    public final static int NO_LOGIN_ERROR = 2;
    public final static int TIMEOUT_ERROR = 1;
    public final static int NO_ERROR = 0;
    public static final Creator<SocketResult> CREATOR = new Creator<SocketResult>() {
        public SocketResult createFromParcel(Parcel source) {
            return new SocketResult(source);
        }

        public SocketResult[] newArray(int size) {
            return new SocketResult[size];
        }
    };
    /**
     * 命令
     */
    private int command;
    /**
     * 正确的响应报文
     */
    private byte[] message;
    /**
     * 报文长度
     */
    private int messageLength;
    /**
     * 0：无错误
     * 1：超时
     * 2：未登录
     * 3：无网络
     */
    private int errorCode;

    /**
     * Leaves errorCode 0, message null and messageLength 0.
     */
    public SocketResult() {
    }

    public SocketResult(int command, byte[] message) {
        this.command = command;
        this.message = message;
        // message must be non-null here because its length is read; a result built this way always
        // reports success.
        this.messageLength = message.length;
        this.errorCode = 0;
    }

    public SocketResult(Parcel source) {
        this.errorCode = source.readInt();
        this.command = source.readInt();
        // For any nonzero errorCode the payload is skipped, leaving message null and messageLength
        // 0. For example, errorCode 1 reads just two ints.
        if (this.errorCode == 0) {
            this.messageLength = source.readInt();
            this.message = new byte[this.messageLength];
            source.readByteArray(this.message);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeInt(this.command);
        if (this.errorCode == 0) {
            dest.writeInt(this.messageLength);
            dest.writeByteArray(this.message);
        }
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
        // Keeps messageLength in step with the array, since writeToParcel sends the length ahead
        // of the bytes; null gives 0.
        this.messageLength = message == null ? 0 : message.length;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        // A failure clears command, so a result set to error 2 parcels as errorCode 2 and command
        // 0.
        if (errorCode != 0) {
            this.command = 0;
        }
    }
}
