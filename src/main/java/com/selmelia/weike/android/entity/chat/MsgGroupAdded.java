/*
 * Describes one group the current user has added, stored as a row of the appstore_group_isadded
 * table. The fields map one-to-one onto the column constants, though some names differ: userId
 * goes to ownerUserId and addTime goes to addedTime.
 */
package com.selmelia.weike.android.entity.chat;

import android.content.ContentValues;

/**
 * 已添加群组表
 */
public class MsgGroupAdded {
    public static final String TABLE_NAME = "appstore_group_isadded";
    public static final String OWNERUSERID = "ownerUserId";
    public static final String GROUPID = "groupId";
    public static final String GROUPNAME = "groupName";
    public static final String AVATAR_URL = "avatarUrl";
    public static final String ADDEDTIME = "addedTime";

    private String userId;// 我的ID
    private String groupId;// 群id
    private String groupName;// 群名
    private String avatarUrl;//群头像
    /**
     * Stored as a number in the addedTime column, not as a formatted date string.
     */
    private long addTime;// 添加时间

    public MsgGroupAdded() {
    }

    /**
     * Sets every field. The no-argument constructor instead leaves the strings null and addTime at
     * 0.
     */
    public MsgGroupAdded(String userId, String groupId, String groupName, String avatarUrl,long addTime) {
        super();
        this.userId = userId;
        this.groupId = groupId;
        this.groupName = groupName;
        this.avatarUrl = avatarUrl ;
        this.addTime = addTime;
    }

    /**
     * All five fields are put unchanged, nulls included, with no defaulting.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(OWNERUSERID, userId);
        cv.put(GROUPID, groupId);
        cv.put(GROUPNAME, groupName);
        cv.put(AVATAR_URL, avatarUrl);
        cv.put(ADDEDTIME, addTime);
        return cv;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * Returns a new array on each call, in the same order that toContentValues puts the columns.
     */
    public static String[] getAllColumns() {
        return new String[]{
                OWNERUSERID, GROUPID, GROUPNAME, AVATAR_URL , ADDEDTIME};
    }
}
