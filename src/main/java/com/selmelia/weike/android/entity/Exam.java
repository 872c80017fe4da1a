/*
 * Describes one exam record: its class, name and subjects, its send and creation times as Date
 * objects, and a state from ExamStateEnum. The class is Serializable, so the enum and Date values
 * are written out with it.
 */
package com.selmelia.weike.android.entity;

import com.selmelia.weike.android.enums.ExamStateEnum;

import java.io.Serializable;
import java.util.Date;

public class Exam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String classId;

    /**
     * The getter returns this Date object itself and the setter stores the one passed in, so
     * changing that object elsewhere also changes the exam's time; creationTime behaves the same
     * way.
     */
    private Date sendTime;

    private String name;

    private Date creationTime;

    private String subjects;

    /**
     * Null until setState runs, since the field has no default enum constant.
     */
    private ExamStateEnum state;

    private String className;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public ExamStateEnum getState() {
        return state;
    }

    public void setState(ExamStateEnum state) {
        this.state = state;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
