/*
 * Serializable profile record: display and user names, user and weike ids, phone and sex strings,
 * cover and head icon URLs, an int owner type, subject text, school and class names and an
 * inMyGroup flag. Every accessor is a plain get or set with no checks.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Fixed serialization version; changing it stops earlier serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Read through getInMyGroup rather than an is-prefixed getter; JavaBeans accepts either for a
     * primitive boolean, so the property is still inMyGroup.
     */
    private boolean inMyGroup;

    private String coverImageUrl;

    private String headIconUrl;

    private String userId;

    private String userName;

    private String weikeId;

    private String sex;

    private String phone;

    /**
     * Int code, 0 until set; the same-named field in the entity UserType class is also an int, but
     * nothing here links the two.
     */
    private int ownerType;

    private String subject;

    /**
     * School and class names are held as one String each rather than lists, so a holder of several
     * names must combine and split them itself.
     */
    private String schoolNames;

    private String classNames;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getInMyGroup() {
        return inMyGroup;
    }

    public void setInMyGroup(boolean inMyGroup) {
        this.inMyGroup = inMyGroup;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWeikeId() {
        return weikeId;
    }

    public void setWeikeId(String weikeId) {
        this.weikeId = weikeId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSchoolNames() {
        return schoolNames;
    }

    public void setSchoolNames(String schoolNames) {
        this.schoolNames = schoolNames;
    }

    public String getClassNames() {
        return classNames;
    }

    public void setClassNames(String classNames) {
        this.classNames = classNames;
    }
}
