/*
 * Three independent visibility flags for teacher, parent and friend, each false until set; no flag
 * implies or overrides another, and the class only stores and returns them.
 */
package com.selmelia.weike.android.entity;

public class MobilePrivacy {

    private boolean teacherVisible;

    private boolean parentVisible;

    private boolean friendVisible;

    public boolean isTeacherVisible() {
        return teacherVisible;
    }

    public void setTeacherVisible(boolean teacherVisible) {
        this.teacherVisible = teacherVisible;
    }

    public boolean isParentVisible() {
        return parentVisible;
    }

    public void setParentVisible(boolean parentVisible) {
        this.parentVisible = parentVisible;
    }

    public boolean isFriendVisible() {
        return friendVisible;
    }

    public void setFriendVisible(boolean friendVisible) {
        this.friendVisible = friendVisible;
    }
}
