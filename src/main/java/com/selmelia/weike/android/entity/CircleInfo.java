/*
 * Plain mutable holder of one circle's data: name, icon, brief, admin id and name, member count,
 * id, sequence, the int flags in and auditEnable, allowTopic, and an update stamp. It has only
 * getters and setters.
 */
package com.selmelia.weike.android.entity;

public class CircleInfo {

    private String name;

    private String headIcon;

    /**
     * A primitive int, so a missing count reads as 0.
     */
    private int memberNum;

    private String adminName;

    private String brief;

    private String adminId;

    private String id;

    /**
     * Kept as text, not as a number.
     */
    private String sequence;

    /**
     * An int accessed through getIn and setIn, and 0 until set.
     */
    private int in;

    private int auditEnable;

    /**
     * A String, while the neighbouring auditEnable is an int.
     */
    private String allowTopic;

    /**
     * A primitive long, 0 until set.
     */
    private long updatestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public int getIn() {
        return in;
    }

    public void setIn(int in) {
        this.in = in;
    }

    public int getAuditEnable() {
        return auditEnable;
    }

    public void setAuditEnable(int auditEnable) {
        this.auditEnable = auditEnable;
    }

    public String getAllowTopic() {
        return allowTopic;
    }

    public void setAllowTopic(String allowTopic) {
        this.allowTopic = allowTopic;
    }

    public long getUpdatestamp() {
        return updatestamp;
    }

    public void setUpdatestamp(long updatestamp) {
        this.updatestamp = updatestamp;
    }
}
