/*
 * Pairs a class name with a class id; MyChildInfoType holds a list of these alongside one
 * MyChildInfo.
 */
package com.selmelia.weike.android.entity;

public class MyChildInClass {

    private String className;

    private String classId;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
