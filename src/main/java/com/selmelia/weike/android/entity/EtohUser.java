/*
 * Represents a contact user as a Serializable bean holding identity, display data and sort keys.
 * Only setFirstLetter does more than assign: it reduces its input to one upper-case letter or "#".
 * Because that setter is the only way to write the field, firstLetter only ever holds null, an
 * empty string, a letter from A to Z, or "#". The six-argument constructor fills identity and
 * login fields directly and leaves the rest at their defaults.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class EtohUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String name;

    private String headIconUrl;

    private String phone;

    private String pinyin;

    private String firstLetter;

    private int ownerType;

    private String subInfo;

    /**
     * An int rather than a boolean, so any value can be stored; it is 0 by default.
     */
    private int isHeadMaster;

    private boolean hasLogin;

    private String sequence;

    private String userName;

    /**
     * Leaves every String null, every int 0 and hasLogin false.
     */
    public EtohUser() {
    }

    /**
     * Sets no firstLetter, pinyin, phone, headIconUrl, isHeadMaster or sequence, so these keep
     * their defaults until their setters run.
     */
    public EtohUser(String userId, String userName, String name, int ownerType, String subInfo, boolean hasLogin) {
        this.userId = userId;
        this.userName = userName;
        this.name = name;
        this.ownerType = ownerType;
        this.subInfo = subInfo;
        this.hasLogin = hasLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    /**
     * 调用方传入全拼，保存其首字母(大写)；不以字母开头的归入"#"
     */
    public void setFirstLetter(String firstLetter) {
        // Null or empty input is stored as is, because charAt(0) would throw on an empty string
        // and null has no first character.
        if (firstLetter == null || firstLetter.length() == 0) {
            this.firstLetter = firstLetter;
            return;
        }
        // For example, "zhang" gives 'Z' and stores "Z", while "3ban" gives '3' and stores "#". An
        // accented or non-Latin first letter also falls outside A to Z and becomes "#".
        char c = Character.toUpperCase(firstLetter.charAt(0));
        this.firstLetter = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getSubInfo() {
        return subInfo;
    }

    public void setSubInfo(String subInfo) {
        this.subInfo = subInfo;
    }

    public int getIsHeadMaster() {
        return isHeadMaster;
    }

    public void setIsHeadMaster(int isHeadMaster) {
        this.isHeadMaster = isHeadMaster;
    }

    public boolean getHasLogin() {
        return hasLogin;
    }

    public void setHasLogin(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
