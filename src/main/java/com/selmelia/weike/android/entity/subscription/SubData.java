/*
 * Holds a list of SubMenu entries plus an int menuEnable code and two strings, updatestamp and
 * appoint; it is not Serializable.
 */
package com.selmelia.weike.android.entity.subscription;

import java.util.List;

public class SubData {

    /**
     * Held by reference and null until set; each SubMenu may itself hold nested SubMenu entries.
     */
    private List<SubMenu> subMenuList;

    private int menuEnable;

    /**
     * Kept as a string, so comparing stamps uses text order unless callers parse them first.
     */
    private String updatestamp;

    private String appoint;

    public List<SubMenu> getSubMenuList() {
        return subMenuList;
    }

    public void setSubMenuList(List<SubMenu> subMenuList) {
        this.subMenuList = subMenuList;
    }

    public int getMenuEnable() {
        return menuEnable;
    }

    public void setMenuEnable(int menuEnable) {
        this.menuEnable = menuEnable;
    }

    public String getUpdatestamp() {
        return updatestamp;
    }

    public void setUpdatestamp(String updatestamp) {
        this.updatestamp = updatestamp;
    }

    public String getAppoint() {
        return appoint;
    }

    public void setAppoint(String appoint) {
        this.appoint = appoint;
    }
}
