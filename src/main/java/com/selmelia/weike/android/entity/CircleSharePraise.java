/*
 * Records one praise on a share as a Serializable pair of user ID and avatar URL, which lets it
 * sit in a CircleShare's praiseList and be serialized with it.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class CircleSharePraise implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
