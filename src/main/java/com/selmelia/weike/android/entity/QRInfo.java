/*
 * Serializable record of a title, url, icon url, tip, name and a QRCodeEnum value, each stored and
 * returned unchanged by plain accessors.
 */
package com.selmelia.weike.android.entity;

import com.selmelia.weike.android.enums.QRCodeEnum;

import java.io.Serializable;
import com.selmelia.weike.android.enums.QRCodeEnum;

public class QRInfo implements Serializable {

    /**
     * A fixed serialVersionUID so serialization does not depend on a computed hash.
     */
    private static final long serialVersionUID = 1L;

    private String title;

    /**
     * url and iconUrl are plain strings; nothing here checks that they parse as URLs.
     */
    private String url;

    private String iconUrl;

    private String tip;

    private String name;

    /**
     * Null until set; the class picks no default value from QRCodeEnum.
     */
    private QRCodeEnum qrCodeEnum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QRCodeEnum getQrCodeEnum() {
        return qrCodeEnum;
    }

    public void setQrCodeEnum(QRCodeEnum qrCodeEnum) {
        this.qrCodeEnum = qrCodeEnum;
    }
}
