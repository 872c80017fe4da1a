/*
 * Packs a batch of BagMsgMessage entries for one target, a person or a group, into one binary
 * frame, and unpacks it again. Each entry is written as its 4-byte length followed by its own
 * getBytes output, and valueOf rebuilds each entry by handing that slice to a new BagMsgMessage.
 * The group hash and name are present only when toType equals ToType.GROUP, so both methods branch
 * on toType at the same point. getBytes needs bagMsgs and bagMsgLengths, which only the full
 * constructor and valueOf fill in.
 */
package net.quatenex.weixinserver.message;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.BagMsgMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 批量消息包(服务端向接口发送)
 * 
 */
public class ToClientBigBagMsgMessage extends AbstractMessage {

    private int toType;// 接收群消息还是个人消息
    private String toId;// 接受群Id或人Id
    private String groupName; // 群名称
    private int groupNameLength;// 群名称长度
    private String groupMemberHash; // 群成员信息哈希值
    private List<BagMsgMessage> bagMsgs;// 消息体
    private int msgInBagCount; // 此次消息个数
    /**
     * Holds the length prefix written before each entry, in the same order as bagMsgs. It is
     * filled from getMsgLength in the constructor or read from the frame in valueOf.
     */
    private List<Integer> bagMsgLengths;// 消息体长度列表
    private int msgUnSendCount; // 未下发的消息个数

    public ToClientBigBagMsgMessage() {
    }

    public ToClientBigBagMsgMessage(int toType, String toId, String groupName, String groupMemberHash, List<BagMsgMessage> bagMsgs, int msgUnSendCount) {
        this.toType = toType;
        this.toId = toId;
        this.groupName = groupName;
        if (!CommonUtils.isEmpty(groupName)) {
            this.groupNameLength = CommonUtils.getBytes(groupName, "UTF-8").length;
        }
        this.groupMemberHash = groupMemberHash;
        this.bagMsgs = bagMsgs;
        // bagMsgs must not be null here, since its size is taken directly.
        this.msgInBagCount = bagMsgs.size();
        bagMsgLengths = new ArrayList<Integer>();
        for (BagMsgMessage bagMsgMessage : bagMsgs) {
            this.bagMsgLengths.add(bagMsgMessage.getMsgLength());
        }
        this.msgUnSendCount = msgUnSendCount;
    }

    @Override
    public byte[] getBytes() {
        try {
            // The name's byte length is recomputed from the current name on every call. A null
            // name keeps the earlier length.
            if (groupName != null) {
                this.groupNameLength = this.groupName.getBytes("UTF-8").length;// 群名称长度
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int total_Length = 0;
        for (BagMsgMessage bagMsgMessage : this.bagMsgs) {
            total_Length += bagMsgMessage.getMsgLength();
        }
        // Four bytes of length prefix per entry.
        int bagMsgLengths_Length = this.bagMsgLengths.size() * 4;
        // Reserves 4 for toType, 32 for toId, 32 for the member hash, 4 plus the name for the
        // group name, 4 for the entry count, the entry bytes and their prefixes, and 4 for
        // msgUnSendCount. For a group with a 6-byte name and two entries of 20 and 30 bytes:
        // 4+32+32+4+6+4+50+8+4 = 144. For a person target the hash and name are not written, and
        // the flip below trims that unused space.
        ByteBuffer bb = ByteBuffer.allocate(4 + 32 + 32 + 4 + groupNameLength
                + 4 + total_Length + bagMsgLengths_Length + 4);
        bb.putInt(this.toType);
        bb.put(CommonUtils.getBytes(this.toId, "UTF-8"));
        if (this.toType == ToType.GROUP.getValue()) {
            bb.put(CommonUtils.getBytes(this.groupMemberHash, "UTF-8"));
            bb.putInt(groupNameLength);
            bb.put(CommonUtils.getBytes(this.groupName, "UTF-8"));
        }
        bb.putInt(this.msgInBagCount);
        // Each prefix comes from bagMsgLengths while the body comes from the entry's getBytes. The
        // buffer was sized from the sum of getMsgLength, so each entry's getBytes output is
        // expected to match its getMsgLength.
        for (int i = 0; i < this.bagMsgs.size(); i++) {
            bb.putInt(this.bagMsgLengths.get(i));
            bb.put(this.bagMsgs.get(i).getBytes());
        }
        bb.putInt(this.msgUnSendCount);
        ((Buffer) bb).flip();
        byte[] buffer = new byte[bb.remaining()];
        bb.get(buffer);
        return buffer;
    }

    @Override
    public AbstractMessage valueOf(byte[] messagebyte) {
        ByteBuffer bb = ByteBuffer.wrap(messagebyte);
        this.toType = bb.getInt();
        byte[] toIdByte = new byte[32];
        bb.get(toIdByte);
        this.toId = CommonUtils.newString(toIdByte, "UTF-8");
        if (this.toType == ToType.GROUP.getValue()) {
            byte[] groupMemberHashByte = new byte[32];
            bb.get(groupMemberHashByte);
            this.groupMemberHash = CommonUtils.newString(groupMemberHashByte, "UTF-8");
            this.groupNameLength = bb.getInt();
            byte[] groupNameByte = new byte[checkLength(bb, groupNameLength)];
            bb.get(groupNameByte);
            this.groupName = CommonUtils.newString(groupNameByte, "UTF-8");
        }
        msgInBagCount = bb.getInt();
        bagMsgs = new ArrayList<BagMsgMessage>();
        this.bagMsgLengths = new ArrayList<Integer>();
        // A count of zero yields empty lists rather than null.
        for (int i = 0; i < msgInBagCount; i++) {
            int bagMsgLength = bb.getInt();
            bagMsgLengths.add(bagMsgLength);
            // Each entry's length is checked against the remaining bytes before its slice is
            // copied out.
            byte[] bagMsgByte = new byte[checkLength(bb, bagMsgLength)];
            bb.get(bagMsgByte);
            BagMsgMessage bmm = new BagMsgMessage();
            bagMsgs.add(bmm.valueOf(bagMsgByte));
        }
        this.msgUnSendCount = bb.getInt();
        return this;
    }

    /**
     * Rejects a negative length, or one past the end of the frame, with BufferUnderflowException.
     */
    private static int checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    public int getToType() {
        return toType;
    }

    public String getToId() {
        return toId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupMemberHash() {
        return groupMemberHash;
    }

    public int getMsgInBagCount() {
        return msgInBagCount;
    }

    public List<BagMsgMessage> getBagMsgs() {
        return bagMsgs;
    }

    public int getMsgUnSendCount() {
        return msgUnSendCount;
    }

    @Override
    public String toString() {
        return "ToClientBigBagMsgMessage [toType=" + toType + ", toId=" + toId + ", groupName=" + groupName + ", groupNameLength=" + groupNameLength
                + ", groupMemberHash=" + groupMemberHash + ", msgInBagCount=" + msgInBagCount + ", bagMsgs=" + bagMsgs + ", bagMsgLengths=" + bagMsgLengths
                + ", msgUnSendCount=" + msgUnSendCount + "]";
    }

    @Override
    public int getCommand() {
        return 4624;
    }
}
