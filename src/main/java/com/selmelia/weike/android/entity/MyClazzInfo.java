/*
 * Mutable holder of one class's details: ids for class, school, head teacher and user, names,
 * brief, subject code, version, invite code, member count, a creation-type int and two flags.
 * Every field has a plain get/set pair, and nothing derives one field from another, so
 * headTeacherId and headTeacherName, or classId and className, can disagree if they are set
 * separately.
 */
package com.selmelia.weike.android.entity;

public class MyClazzInfo {

    private String classHead;

    private String className;

    private String headTeacherId;

    private String brief;

    private String subjectCode;

    /**
     * Stored as a string; comparing two versions as text puts 10 before 9, so a numeric comparison
     * needs parsing first.
     */
    private String version;

    /**
     * Any int is stored; no creation types are defined here, and the field reads 0 until set.
     */
    private int groupCreateType;

    /**
     * hasJoined and needAudit are independent flags, both false until set; nothing here stops both
     * from being true.
     */
    private boolean hasJoined;

    private String schoolId;

    private String inviteCode;

    private String headTeacherName;

    /**
     * The member count is kept as text; arithmetic on it needs a parse, which throws
     * NumberFormatException for input such as 12a.
     */
    private String groupUserNum;

    private boolean needAudit;

    private String classId;

    private String userId;

    public String getClassHead() {
        return classHead;
    }

    public void setClassHead(String classHead) {
        this.classHead = classHead;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getHeadTeacherId() {
        return headTeacherId;
    }

    public void setHeadTeacherId(String headTeacherId) {
        this.headTeacherId = headTeacherId;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getGroupCreateType() {
        return groupCreateType;
    }

    public void setGroupCreateType(int groupCreateType) {
        this.groupCreateType = groupCreateType;
    }

    public boolean isHasJoined() {
        return hasJoined;
    }

    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getHeadTeacherName() {
        return headTeacherName;
    }

    public void setHeadTeacherName(String headTeacherName) {
        this.headTeacherName = headTeacherName;
    }

    public String getGroupUserNum() {
        return groupUserNum;
    }

    public void setGroupUserNum(String groupUserNum) {
        this.groupUserNum = groupUserNum;
    }

    public boolean isNeedAudit() {
        return needAudit;
    }

    public void setNeedAudit(boolean needAudit) {
        this.needAudit = needAudit;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
