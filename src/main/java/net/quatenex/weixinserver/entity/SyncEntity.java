/*
 * Plain mutable holder for one synced chat message, with one getter and one setter per field and
 * no logic or validation. Primitive fields default to 0 when never set, so an unset toType,
 * msgType or sendTime cannot be told apart from a real zero. String fields stay null when never
 * set.
 */
package net.quatenex.weixinserver.entity;

/**
 * 同步过来的一条聊天消息（由JSON解析）
 */
public class SyncEntity {

    private String msgId;

    private String fromUserId;

    /**
     * Numeric code kept as it arrives; the setter enforces no range.
     */
    private int toType;

    private String toId;

    private int msgType;

    /**
     * content and ext are kept as opaque strings; nothing in this class parses them.
     */
    private String content;

    private String ext;

    /**
     * Stored as a raw long; no unit or time-zone conversion happens here.
     */
    private long sendTime;

    private String groupMemberHash;

    private String groupName;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getGroupMemberHash() {
        return groupMemberHash;
    }

    public void setGroupMemberHash(String groupMemberHash) {
        this.groupMemberHash = groupMemberHash;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
