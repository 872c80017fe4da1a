/*
 * Plain mutable holder that describes one app entry: display texts and images, a package name,
 * URLs for opening and downloading, a login parameter, two fixed-value strings, an info id, an
 * init type and a list of Ware. There is no logic. Each field has a plain getter and setter, and
 * nothing is validated or derived.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class AppInfo {

    /**
     * The setter stores the given list reference as is, and it is null until set.
     */
    private List<Ware> wareList;

    private String appIcon;

    private String appPackage;

    /**
     * A primitive int, 0 until set.
     */
    private int initType;

    private String appUrl;

    private String appName;

    private String bgPic;

    private String appDetail;

    /**
     * Kept as one opaque String, with no parsing here.
     */
    private String loginParam;

    /**
     * Independent of fixedValue; setting one does not touch the other.
     */
    private String appFixedValue;

    private String downloadUrl;

    private String appTitle;

    /**
     * Held as a single String, not a list.
     */
    private String appImages;

    private String infoId;

    /**
     * Separate from appFixedValue, with its own getter and setter.
     */
    private String fixedValue;

    public List<Ware> getWareList() {
        return wareList;
    }

    public void setWareList(List<Ware> wareList) {
        this.wareList = wareList;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public int getInitType() {
        return initType;
    }

    public void setInitType(int initType) {
        this.initType = initType;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getBgPic() {
        return bgPic;
    }

    public void setBgPic(String bgPic) {
        this.bgPic = bgPic;
    }

    public String getAppDetail() {
        return appDetail;
    }

    public void setAppDetail(String appDetail) {
        this.appDetail = appDetail;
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

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppImages() {
        return appImages;
    }

    public void setAppImages(String appImages) {
        this.appImages = appImages;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(String fixedValue) {
        this.fixedValue = fixedValue;
    }
}
