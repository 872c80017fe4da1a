/*
 * Describes one document entry: title, urgency as both an int code and a display name, task name
 * and id, two attachment counts, a remind state, drafter time text, sender unit name and archId.
 * Unlike the other types in this package, it is not Serializable, so it cannot go through java.io
 * serialization as they can.
 */
package com.selmelia.weike.android.entity.officedoc;

public class OfficeDoc {

    private String contentTitle;

    /**
     * urgencyLevel and urgencyLevelName are set separately and nothing here maps one to the other,
     * so both must be filled for them to agree.
     */
    private int urgencyLevel;

    private String urgencyLevelName;

    private String taskName;

    /**
     * conAttNumber and attsNumber are independent counts; neither is derived from the other or
     * from any attachment list, and both default to 0.
     */
    private int conAttNumber;

    private int attsNumber;

    private int remindState;

    /**
     * Kept as text; no parsing or formatting happens here.
     */
    private String drafterTime;

    private String sendUnitName;

    private String archId;

    private String taskId;

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public int getUrgencyLevel() {
        return urgencyLevel;
    }

    public void setUrgencyLevel(int urgencyLevel) {
        this.urgencyLevel = urgencyLevel;
    }

    public String getUrgencyLevelName() {
        return urgencyLevelName;
    }

    public void setUrgencyLevelName(String urgencyLevelName) {
        this.urgencyLevelName = urgencyLevelName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getConAttNumber() {
        return conAttNumber;
    }

    public void setConAttNumber(int conAttNumber) {
        this.conAttNumber = conAttNumber;
    }

    public int getAttsNumber() {
        return attsNumber;
    }

    public void setAttsNumber(int attsNumber) {
        this.attsNumber = attsNumber;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public String getDrafterTime() {
        return drafterTime;
    }

    public void setDrafterTime(String drafterTime) {
        this.drafterTime = drafterTime;
    }

    public String getSendUnitName() {
        return sendUnitName;
    }

    public void setSendUnitName(String sendUnitName) {
        this.sendUnitName = sendUnitName;
    }

    public String getArchId() {
        return archId;
    }

    public void setArchId(String archId) {
        this.archId = archId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
