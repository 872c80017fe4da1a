/*
 * Holds one conversation entry for the msg_list table: the string constants name its columns,
 * toContentValues turns the fields into a row for a database write, and getAllColumns lists the
 * same five columns for queries. The name, last message and unread count are held only in memory
 * and are not part of either.
 */
package com.selmelia.weike.android.entity.chat;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

public class MsgList
{
    // 会话表用户id字段
    public static final String USER_ID = "user_id";
    // 会话表会话类型列
    public static final String TO_TYPE = "to_type";
    // 会话表会话对象ID列
    public static final String TO_ID = "to_id";
    // 会话表消息最后修改时间字段列
    public static final String MODIFY_TIME = "modify_time";
    // 会话表联系人最后修改时间
    public static final String CONTACT_MODIFY_TIME = "contact_modify_time";

    // 会话表名
    public static final String TABLE_NAME = "msg_list";

    private String userId;

    // 会话类型
    private int toType;

    // 会话ID
    private String toId;

    // 最后一条信息
    private String lastMsg;

    // 会话对象名称
    private String name;

    // 未读消息数
    private int unreadedNum;

    // 最后修改时间
    private Date modifyTime;

    // 联系人最后修改时间
    private Date contactModifyTime;

    public MsgList()
    {}

    /**
     * Sets the three key fields; both times stay null until set, so toContentValues will stamp
     * them with the current time.
     */
    public MsgList(String toId, int toType, String userId)
    {
        this.toId = toId;
        this.toType = toType;
        this.userId = userId;
    }

    public ContentValues toContentValues()
    {
        ContentValues cValues = new ContentValues();
        cValues.put(TO_ID, toId);
        cValues.put(TO_TYPE, toType);
        cValues.put(USER_ID, userId);
        // A missing time is replaced by the moment of the call before
        // DateUtils.date2StringBySecond formats it, so a row built from the three-argument
        // constructor stores both times as now.
        cValues.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
        cValues.put(CONTACT_MODIFY_TIME, DateUtils.date2StringBySecond(contactModifyTime == null ? new Date() : contactModifyTime));
        return cValues;
    }

    public static String[] getAllColumns()
    {
        // Same five columns that toContentValues fills, so a query projection matches what is
        // stored.
        return new String[] {USER_ID, TO_TYPE, TO_ID, MODIFY_TIME, CONTACT_MODIFY_TIME};
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public int getToType()
    {
        return toType;
    }

    /**
     * The unread count lives on the object only; toContentValues does not write it.
     */
    public int getUnreadedNum()
    {
        return unreadedNum;
    }

    public void setUnreadedNum(int unreadedNum)
    {
        this.unreadedNum = unreadedNum;
    }

    public void setToType(int toType)
    {
        this.toType = toType;
    }

    public String getToId()
    {
        return toId;
    }

    public void setToId(String toId)
    {
        this.toId = toId;
    }

    public Date getModifyTime()
    {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime)
    {
        this.modifyTime = modifyTime;
    }

    public Date getContactModifyTime()
    {
        return contactModifyTime;
    }

    public void setContactModifyTime(Date contactModifyTime)
    {
        this.contactModifyTime = contactModifyTime;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLastMsg()
    {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg)
    {
        this.lastMsg = lastMsg;
    }
}
