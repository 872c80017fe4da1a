/*
 * A mutable pair of title and content text with getters and setters. Either field may be null,
 * including after the no-argument constructor.
 */
package com.selmelia.weike.android.permission.bean;

public class PermissionInfo {

    private String title;

    private String content;

    public PermissionInfo() {
    }

    public PermissionInfo(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
