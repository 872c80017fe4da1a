/*
 * Mutable record of one user entry with id, name, icon URL, password text, a sort sequence and
 * int-coded sync and password-set flags, plus the user type.
 */
package com.selmelia.weike.android.entity;

import com.selmelia.weike.android.enums.UserType;

public class SelectUserDto {

    /**
     * Kept as plain text in a String field and returned as-is by the getter.
     */
    private String password;

    private String userId;

    private String iconUrl;

    /**
     * Int fields default to 0 until set and accept any value.
     */
    private int sequence;

    private int isSync;

    private String realName;

    /**
     * The single-type import makes UserType here mean the enum from the enums package, shadowing
     * the UserType class that sits in this same entity package.
     */
    private UserType userType;

    private int passwordSet;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public int getPasswordSet() {
        return passwordSet;
    }

    public void setPasswordSet(int passwordSet) {
        this.passwordSet = passwordSet;
    }
}
