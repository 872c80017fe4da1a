/*
 * Recursive menu node: an int event type, content text and a name, with an optional list of child
 * nodes of the same type.
 */
package com.selmelia.weike.android.entity.subscription;

import java.util.List;

public class SubMenu {

    private int eventType;

    private String content;

    private String menuName;

    /**
     * Nesting depth is set by the data, not by this class. A null or empty list both mean no
     * children, so code that walks the tree recursively must handle both cases.
     */
    private List<SubMenu> secondMenuList;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public List<SubMenu> getSecondMenuList() {
        return secondMenuList;
    }

    public void setSecondMenuList(List<SubMenu> secondMenuList) {
        this.secondMenuList = secondMenuList;
    }
}
