/*
 * Mutable holder of one child's name, childHead string, relationship text, weikeCode string and an
 * int map type, with plain accessors and no checks.
 */
package com.selmelia.weike.android.entity;

public class MyChildInfo {

    private String childHead;

    private String relationship;

    /**
     * An int stored as given; nothing here restricts its values, and it reads 0 until set.
     */
    private int mapType;

    private String childName;

    private String weikeCode;

    public String getChildHead() {
        return childHead;
    }

    public void setChildHead(String childHead) {
        this.childHead = childHead;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getWeikeCode() {
        return weikeCode;
    }

    public void setWeikeCode(String weikeCode) {
        this.weikeCode = weikeCode;
    }
}
