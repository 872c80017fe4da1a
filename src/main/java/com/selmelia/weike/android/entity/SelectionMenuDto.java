/*
 * Menu entry wrapping a user with a selection flag; the user is set only by the constructor, while
 * selected can be toggled through the setter.
 */
package com.selmelia.weike.android.entity;

/**
 * 可勾选的用户菜单项
 */
public class SelectionMenuDto extends BaseMenuDto {

    private EtohUser user;

    private boolean selected;

    public SelectionMenuDto(EtohUser user, boolean selected) {
        this.user = user;
        this.selected = selected;
    }

    public EtohUser getUser() {
        return user;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
