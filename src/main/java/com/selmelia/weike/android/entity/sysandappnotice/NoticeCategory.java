/*
 * Plain data holder for one notice category in the message list: its id, name, icon, owning user,
 * a super type code, the last message text and time, an unread count and a silent flag. It carries
 * no behavior, and each accessor reads or overwrites one field. Unlike Subscription, it does not
 * implement Serializable.
 */
package com.selmelia.weike.android.entity.sysandappnotice;

import java.util.Date;

public class NoticeCategory {

    private String name;

    private String id;

    private int superType;

    private String lastMsg;

    private String iconUrl;

    /**
     * The Date is shared by reference with callers of getLastMsgTime and setLastMsgTime, so
     * mutating it outside changes this object.
     */
    private Date lastMsgTime;

    /**
     * Stored as given, and nothing here keeps it non-negative.
     */
    private int msgUnread;

    private int isSlient;

    private String userId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSuperType() {
        return superType;
    }

    public void setSuperType(int superType) {
        this.superType = superType;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Date getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(Date lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public int getMsgUnread() {
        return msgUnread;
    }

    public void setMsgUnread(int msgUnread) {
        this.msgUnread = msgUnread;
    }

    public int getIsSlient() {
        return isSlient;
    }

    public void setIsSlient(int isSlient) {
        this.isSlient = isSlient;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
