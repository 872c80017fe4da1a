/*
 * A Serializable record of one department: its ID, its name, and an int deptNum that defaults to
 * 0.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class Department implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deptId;

    private String deptName;

    /**
     * No bound is enforced, so a negative value set by a caller is stored as is.
     */
    private int deptNum;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getDeptNum() {
        return deptNum;
    }

    public void setDeptNum(int deptNum) {
        this.deptNum = deptNum;
    }
}
