/*
 * Serializable record of one praising user, holding a user id and two name forms, with only
 * getters and setters.
 */
package com.selmelia.weike.android.dto;

import java.io.Serializable;

public class LearningCirclePraiseDto implements Serializable {

    /**
     * Fixed version id for Java serialization of this record.
     */
    private static final long serialVersionUID = 1L;

    private String userId;

    private String showName;

    private String realName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
