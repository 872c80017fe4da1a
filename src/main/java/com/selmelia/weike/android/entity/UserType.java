/*
 * Groups a list of users under an int owner type and its display name. A same-named enum lives in
 * the enums package, and files importing that enum see it instead of this class.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class UserType {

    private int ownerType;

    private String ownerName;

    private List<EtohUser> userList;

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public List<EtohUser> getUserList() {
        return userList;
    }

    public void setUserList(List<EtohUser> userList) {
        this.userList = userList;
    }
}
