/*
 * Pairs a set of user ID strings with an int state; it can be built empty or filled in one step
 * through the two-argument constructor.
 */
package com.selmelia.weike.android.entity.chat;

import java.util.Set;
import java.util.Set;

public class GroupDetailResponse {

    /**
     * Stored and returned by reference, so mutating the set outside changes this object; null
     * until assigned.
     */
    private Set<String> userIds;

    private int state;

    public GroupDetailResponse() {
    }

    public GroupDetailResponse(Set<String> userIds, int state) {
        this.userIds = userIds;
        this.state = state;
    }

    public Set<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(Set<String> userIds) {
        this.userIds = userIds;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
