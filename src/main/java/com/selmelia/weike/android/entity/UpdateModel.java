/*
 * Mutable record of an update check result combined with service settings: an int inner version
 * and a version string, release text, a digest, a download URL, a needUpdate flag, display flags,
 * and API and file-storage strings. It only stores values; whether to update is read from
 * needUpdate rather than computed from the version fields.
 */
package com.selmelia.weike.android.entity;

public class UpdateModel {

    /**
     * The int version and the text version are separate fields, and nothing here keeps them in
     * step.
     */
    private int innerVerNo;

    private String versionNo;

    private String content;

    /**
     * Stored as received; this class never computes or compares a digest.
     */
    private String md5;

    private String downloadUrl;

    private boolean needUpdate;

    /**
     * These boolean getters use the get prefix instead of is; JavaBeans introspection accepts both
     * for primitive booleans, so the property names stay adShow, tuijianShow and cloudEnable.
     */
    private boolean adShow;

    private boolean tuijianShow;

    private String apiDomain;

    /**
     * Held as a plain String and returned unchanged by its getter.
     */
    private String apiSecret;

    private String bucket;

    private boolean cloudEnable;

    private String fileDomain;

    public int getInnerVerNo() {
        return innerVerNo;
    }

    public void setInnerVerNo(int innerVerNo) {
        this.innerVerNo = innerVerNo;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean getAdShow() {
        return adShow;
    }

    public void setAdShow(boolean adShow) {
        this.adShow = adShow;
    }

    public boolean getTuijianShow() {
        return tuijianShow;
    }

    public void setTuijianShow(boolean tuijianShow) {
        this.tuijianShow = tuijianShow;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public void setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public boolean getCloudEnable() {
        return cloudEnable;
    }

    public void setCloudEnable(boolean cloudEnable) {
        this.cloudEnable = cloudEnable;
    }

    public String getFileDomain() {
        return fileDomain;
    }

    public void setFileDomain(String fileDomain) {
        this.fileDomain = fileDomain;
    }
}
