/*
 * Wraps a single GroupShare in a BaseMenuDto subclass through a plain getter and setter.
 */
package com.selmelia.weike.android.entity;

/**
 * 校群分享列表中的一条分享
 */
public class GroupShareMenuDto extends BaseMenuDto {

    private GroupShare groupShare;

    public GroupShare getGroupShare() {
        return groupShare;
    }

    public void setGroupShare(GroupShare groupShare) {
        this.groupShare = groupShare;
    }
}
