/*
 * Mutable record of one app entry: id, name, logo, owner user id, a code string, an array of
 * sub-app strings and an int number.
 */
package com.selmelia.weike.android.entity;

public class StudyBaoFast {

    private String appId;

    private String appName;

    private String appLogo;

    private String ownerUserId;

    private String code;

    /**
     * The setter keeps and the getter returns the same array, so element changes made by any
     * holder are visible to all; the value is null until set.
     */
    private String[] subApps;

    /**
     * Primitive int, 0 until set.
     */
    private int number;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String[] getSubApps() {
        return subApps;
    }

    public void setSubApps(String[] subApps) {
        this.subApps = subApps;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
