/*
 * Describes one timetable slot, a course on a given day of the week and section, with its subject,
 * class and teacher names.
 */
package com.selmelia.weike.android.entity;

public class CourseInfo {

    private int dayOfWeek;

    private int section;

    private String subjectName;

    private String className;

    private String teacherName;

    /**
     * Leaves both ints at 0 and all names null, to be filled through the setters.
     */
    public CourseInfo() {
    }

    /**
     * Arguments are assigned in order with no range check, so a dayOfWeek of 9 or a section of -1
     * is kept as given.
     */
    public CourseInfo(int dayOfWeek, int section, String subjectName, String className, String teacherName) {
        this.dayOfWeek = dayOfWeek;
        this.section = section;
        this.subjectName = subjectName;
        this.className = className;
        this.teacherName = teacherName;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
