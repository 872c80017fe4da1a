/*
 * Holds one child id and one child name as plain strings with no collection inside; each reads
 * null until set.
 */
package com.selmelia.weike.android.entity;

public class MyChildList {

    private String childId;

    private String childName;

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }
}
