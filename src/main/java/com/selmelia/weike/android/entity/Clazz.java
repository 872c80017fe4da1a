/*
 * Describes one class group as a Serializable bean: its name and ID, the school it belongs to, an
 * owning user ID, an icon URL and a subject name.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class Clazz implements Serializable {

    /**
     * With the ID fixed at 1L, adding fields keeps earlier serialized instances readable.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    private String id;

    private String schoolName;

    /**
     * schoolId and schoolName are stored side by side; setting one does not look up or change the
     * other.
     */
    private String schoolId;

    private String userId;

    private String clazzIconUrl;

    private String subjectName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClazzIconUrl() {
        return clazzIconUrl;
    }

    public void setClazzIconUrl(String clazzIconUrl) {
        this.clazzIconUrl = clazzIconUrl;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
