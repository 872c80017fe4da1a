/*
 * Mutable record of one attendance entry: a user id, two Date values, an int type, a description,
 * a read flag and a request salt. It has only getters and setters.
 */
package com.selmelia.weike.android.entity;

import java.util.Date;

public class Attendance {

    /**
     * Date is mutable, and the setter keeps the given reference.
     */
    private Date attTime;

    private String userId;

    private Date date;

    private int attType;

    private String description;

    /**
     * Its getter is named getRead, not isRead.
     */
    private boolean read;

    /**
     * A boxed Long, so it can be null, while attType defaults to 0.
     */
    private Long requestSalt;

    public Date getAttTime() {
        return attTime;
    }

    public void setAttTime(Date attTime) {
        this.attTime = attTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getAttType() {
        return attType;
    }

    public void setAttType(int attType) {
        this.attType = attType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Long getRequestSalt() {
        return requestSalt;
    }

    public void setRequestSalt(Long requestSalt) {
        this.requestSalt = requestSalt;
    }
}
