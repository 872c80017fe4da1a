/*
 * Serializable bundle of a StepType list, a type string, a task id and an int easyLevel, each set
 * independently with no validation.
 */
package com.selmelia.weike.android.entity.officedoc;

import java.io.Serializable;
import java.util.List;

public class OfficePost implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds StepType entries by reference and is null until set. Serialization also writes these
     * entries, which works because StepType is Serializable.
     */
    private List<StepType> stepTypeList;

    private String officedocType;

    private String taskId;

    private int easyLevel;

    public List<StepType> getStepTypeList() {
        return stepTypeList;
    }

    public void setStepTypeList(List<StepType> stepTypeList) {
        this.stepTypeList = stepTypeList;
    }

    public String getOfficedocType() {
        return officedocType;
    }

    public void setOfficedocType(String officedocType) {
        this.officedocType = officedocType;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getEasyLevel() {
        return easyLevel;
    }

    public void setEasyLevel(int easyLevel) {
        this.easyLevel = easyLevel;
    }
}
