/*
 * Carries one class's name, classHead string and id as plain strings; it holds no collection, and
 * any field left unset reads null.
 */
package com.selmelia.weike.android.entity;

public class MyClazzList {

    private String className;

    private String classHead;

    private String classId;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassHead() {
        return classHead;
    }

    public void setClassHead(String classHead) {
        this.classHead = classHead;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
