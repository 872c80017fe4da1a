/*
 * Mutable record describing one recommended app: display name, remark and icon URL, an object id,
 * package, URL and download strings, a login parameter, a fixed-value string, an int initType and
 * three boolean flags. All values stay null, false or 0 until their setters run, and nothing here
 * validates or relates them.
 */
package com.selmelia.weike.android.entity;

public class StudyBaoRecommendApp {

    /**
     * The boolean fields use is-prefixed getters, so under JavaBeans naming the properties are
     * showTitle, setup and addFast.
     */
    private boolean showTitle;

    /**
     * Int code defaulting to 0; the meaning of each value is decided by the code that reads it.
     */
    private int initType;

    /**
     * Stored as plain text with no check that it is a well-formed package name.
     */
    private String appPackage;

    private String objectId;

    private String objectIconUrl;

    private boolean setup;

    private String objectName;

    private boolean addFast;

    private String objectRemark;

    private String appUrl;

    private String downloadUrl;

    /**
     * Kept as an opaque string; any parsing or encoding is done by the caller.
     */
    private String loginParam;

    private String appFixedValue;

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public int getInitType() {
        return initType;
    }

    public void setInitType(int initType) {
        this.initType = initType;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectIconUrl() {
        return objectIconUrl;
    }

    public void setObjectIconUrl(String objectIconUrl) {
        this.objectIconUrl = objectIconUrl;
    }

    public boolean isSetup() {
        return setup;
    }

    public void setSetup(boolean setup) {
        this.setup = setup;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public boolean isAddFast() {
        return addFast;
    }

    public void setAddFast(boolean addFast) {
        this.addFast = addFast;
    }

    public String getObjectRemark() {
        return objectRemark;
    }

    public void setObjectRemark(String objectRemark) {
        this.objectRemark = objectRemark;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLoginParam() {
        return loginParam;
    }

    public void setLoginParam(String loginParam) {
        this.loginParam = loginParam;
    }

    public String getAppFixedValue() {
        return appFixedValue;
    }

    public void setAppFixedValue(String appFixedValue) {
        this.appFixedValue = appFixedValue;
    }
}
