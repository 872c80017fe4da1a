/*
 * Records one praise on a share as a Serializable object: the praising user's id, real name and
 * head icon, a sequence number, creation time, a topId, a remark name and the groupId. Setters
 * store their arguments as given.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class GroupSharePraise implements Serializable {

    /**
     * Pinned to 1L so praises serialized before a field was added still load with that field at
     * its default.
     */
    private static final long serialVersionUID = 1L;

    private String userId;

    private String realName;

    /**
     * sequence is a long stored as given; this class imposes no ordering, so any sort by it
     * happens in the caller.
     */
    private long sequence;

    private String headIconUrl;

    private long creationTime;

    private String topId;

    /**
     * Spelled remakName, unlike the RemarkName fields in GroupComment, so copying between the two
     * classes must map the names by hand.
     */
    private String remakName;

    private String groupId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getRemakName() {
        return remakName;
    }

    public void setRemakName(String remakName) {
        this.remakName = remakName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
