/*
 * Links a userId to a friendUserId in a mutable record, plus a friendHash string. The two-argument
 * constructor sets only the two ids, so friendHash stays null until setFriendHash is called.
 */
package com.selmelia.weike.android.entity;

public class Friend {

    /**
     * Nothing here derives friendHash from the two ids; it holds whatever string the setter
     * receives, including null.
     */
    private String friendHash;

    private String userId;

    private String friendUserId;

    public Friend() {
    }

    public Friend(String userId, String friendUserId) {
        this.userId = userId;
        this.friendUserId = friendUserId;
    }

    public String getFriendHash() {
        return friendHash;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(String friendUserId) {
        this.friendUserId = friendUserId;
    }
}
