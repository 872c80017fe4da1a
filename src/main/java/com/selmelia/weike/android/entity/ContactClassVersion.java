/*
 * Ties a class ID and an owner user ID to two version strings, one named for teachers and one for
 * families, as a plain mutable bean.
 */
package com.selmelia.weike.android.entity;

public class ContactClassVersion {

    private String classId;

    private String ownerUserId;

    /**
     * Versions are Strings, and this class does no parsing, ordering or comparison of them.
     */
    private String teacherVersion;

    private String familyVersion;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getTeacherVersion() {
        return teacherVersion;
    }

    public void setTeacherVersion(String teacherVersion) {
        this.teacherVersion = teacherVersion;
    }

    public String getFamilyVersion() {
        return familyVersion;
    }

    public void setFamilyVersion(String familyVersion) {
        this.familyVersion = familyVersion;
    }
}
