/*
 * Serializable holder of four independent strings: assignee id, task definition key, task name and
 * back task id. All start as null, and nothing checks that they refer to the same task.
 */
package com.selmelia.weike.android.entity.officedoc;

import java.io.Serializable;

public class OfficeBack implements Serializable {

    private static final long serialVersionUID = 1L;

    private String assigneeId;

    private String taskDefinitionKey;

    private String taskName;

    /**
     * Not linked to any task id on other entities; this class neither relates nor checks the two.
     */
    private String backTaskId;

    public String getAssigneeId() {
        return assigneeId;
    }

    public void setAssigneeId(String assigneeId) {
        this.assigneeId = assigneeId;
    }

    public String getTaskDefinitionKey() {
        return taskDefinitionKey;
    }

    public void setTaskDefinitionKey(String taskDefinitionKey) {
        this.taskDefinitionKey = taskDefinitionKey;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getBackTaskId() {
        return backTaskId;
    }

    public void setBackTaskId(String backTaskId) {
        this.backTaskId = backTaskId;
    }
}
