/*
 * Models a chat group and its row in the msg_group table, with column-name constants, a conversion
 * to ContentValues for writes, and the matching column list for queries. Converting can change the
 * object itself, because an empty memberHash or creatorId is replaced in the field, not only in
 * the map.
 */
package com.selmelia.weike.android.entity.chat;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;

public class MsgGroup implements Serializable{

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "msg_group";
    public static final String ID = "id";
    public static final String OWNER_ID = "owner_id";
    public static final String NAME = "name";
    public static final String AVATAR_URL = "avatar_url";
    public static final String MEMBER_HASH = "member_hash";
    public static final String CREATOR_ID = "creator_id";
    public static final String ISHIGHER = "is_higher";
    public static final String SUMMARY = "summary";
    public static final String ALLOW_TOPIC = "allow_topic";

    private String id;
    private String ownerId;
    private String name;
    private String avatarUrl;
    private String memberHash;
    private String creatorId;
    private int isHigher;
    private String summary;
    /**
     * Stays at 1 with the no-argument and seven-argument constructors; only the nine-argument
     * constructor or the setter changes it.
     */
    private int allowTopic = 1;//是否允许创建话题
    
    public MsgGroup() {
    }
    
    /**
     * Leaves ownerId null and allowTopic at its default of 1.
     */
    public MsgGroup(String id, String name, String avatarUrl, String memberHash, String creatorId, int isHigher,
            String summary) {
        super();
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.memberHash = memberHash;
        this.creatorId = creatorId;
        this.isHigher = isHigher;
        this.summary = summary;
    }

    public MsgGroup(String id, String ownerId, String name, String avatarUrl, String memberHash, String creatorId, int isHigher, String summary, int allowTopic) {
        super();
        this.id = id;
        this.ownerId = ownerId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.memberHash = memberHash;
        this.creatorId = creatorId;
        this.isHigher = isHigher;
        this.summary = summary;
        this.allowTopic = allowTopic;
    }

    /**
     * Puts all nine columns. ownerId, name, avatarUrl and summary go in exactly as they are, even
     * when null.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ID, id);
        cv.put(OWNER_ID, ownerId);
        cv.put(NAME, name);
        cv.put(AVATAR_URL, avatarUrl);
        
        // TextUtils.isEmpty treats both null and a zero-length string as empty. In either case the
        // field is overwritten with a 32-character string of zeros, so getMemberHash afterwards
        // returns that string instead of the original value.
        if(TextUtils.isEmpty(memberHash)){
            memberHash = "00000000000000000000000000000000";
        }
        cv.put(MEMBER_HASH, memberHash);
        
        // creatorId gets the same replacement, which is also written back to the field before it
        // is put.
        if(TextUtils.isEmpty(creatorId)){
            creatorId = "00000000000000000000000000000000";
        }
        cv.put(CREATOR_ID, creatorId);
        
        cv.put(ISHIGHER, isHigher);
        cv.put(SUMMARY, summary);
        cv.put(ALLOW_TOPIC, allowTopic);
        return cv;
    }

    public String getMemberHash() {
        return memberHash;
    }

    /**
     * Accepts null or an empty string, but the next toContentValues call replaces such a value in
     * this field.
     */
    public void setMemberHash(String memberHash) {
        this.memberHash = memberHash;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public int getIsHigher() {
        return isHigher;
    }

    public void setIsHigher(int isHigher) {
        this.isHigher = isHigher;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getAllowTopic() {
        return allowTopic;
    }

    public void setAllowTopic(int allowTopic) {
        this.allowTopic = allowTopic;
    }

    /**
     * Returns a fresh array on each call, in the same order that toContentValues puts the columns.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, OWNER_ID, NAME, AVATAR_URL, MEMBER_HASH, CREATOR_ID, ISHIGHER, SUMMARY, ALLOW_TOPIC};
    }
}
