/*
 * Holds three string settings, etohUrl, regionId and weixinServerUrl, as a Serializable bean with
 * one getter and one setter each. Nothing is validated, so each field stays null until it is set.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

public class WebsiteConfig implements Serializable {

    /**
     * Fixed serialization version; changing it makes streams written with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String etohUrl;

    private String regionId;

    private String weixinServerUrl;

    public String getEtohUrl() {
        return etohUrl;
    }

    public void setEtohUrl(String etohUrl) {
        this.etohUrl = etohUrl;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getWeixinServerUrl() {
        return weixinServerUrl;
    }

    public void setWeixinServerUrl(String weixinServerUrl) {
        this.weixinServerUrl = weixinServerUrl;
    }
}
