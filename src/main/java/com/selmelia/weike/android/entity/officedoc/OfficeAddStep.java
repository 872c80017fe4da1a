/*
 * Serializable description of an added step: its id and name, a string of user ids, remind time
 * text, and two int codes, permission and flowStepType. All fields are plain, with no checks; the
 * ints default to 0 and the strings to null.
 */
package com.selmelia.weike.android.entity.officedoc;

import java.io.Serializable;

public class OfficeAddStep implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as text, not a date type, so no parsing or time-zone handling happens here.
     */
    private String remindTime;

    private String addStepId;

    private String addStepName;

    /**
     * All user ids sit in one string; this class does not split or validate it, so any delimiter
     * convention is up to callers.
     */
    private String addStepUserIds;

    private int permission;

    private int flowStepType;

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getAddStepId() {
        return addStepId;
    }

    public void setAddStepId(String addStepId) {
        this.addStepId = addStepId;
    }

    public String getAddStepName() {
        return addStepName;
    }

    public void setAddStepName(String addStepName) {
        this.addStepName = addStepName;
    }

    public String getAddStepUserIds() {
        return addStepUserIds;
    }

    public void setAddStepUserIds(String addStepUserIds) {
        this.addStepUserIds = addStepUserIds;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getFlowStepType() {
        return flowStepType;
    }

    public void setFlowStepType(int flowStepType) {
        this.flowStepType = flowStepType;
    }
}
