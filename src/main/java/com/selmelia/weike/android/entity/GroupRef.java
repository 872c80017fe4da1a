/*
 * Names a group by id and name and carries two int counters, finishedNum and totalNum.
 */
package com.selmelia.weike.android.entity;

public class GroupRef {

    private String groupName;

    /**
     * The counters are set independently; nothing keeps finishedNum at or below totalNum, so a
     * ratio built from them must handle a totalNum of 0.
     */
    private int finishedNum;

    private int totalNum;

    private String groupId;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getFinishedNum() {
        return finishedNum;
    }

    public void setFinishedNum(int finishedNum) {
        this.finishedNum = finishedNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
