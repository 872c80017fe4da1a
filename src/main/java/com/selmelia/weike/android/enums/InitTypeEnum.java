/*
 * Two ways an app can be opened, CLIENT and WEBVIEW, coded 1 and 2.
 */
package com.selmelia.weike.android.enums;

/**
 * 应用的打开方式
 */
public enum InitTypeEnum {

    CLIENT(1),
    WEBVIEW(2);

    private int value;

    private InitTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
