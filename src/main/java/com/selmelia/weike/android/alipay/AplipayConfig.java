/*
 * Holds two constant strings for Alipay: a server URL and the plugin APK file name.
 */
package com.selmelia.weike.android.alipay;

public class AplipayConfig {
    //支付宝snp控件
    public static final String server_url = "https://msp.alipay.com/x.htm";
    /**
     * 支付宝支付插件文件名
     */
    public static final String ALIPAY_PLUGIN_NAME = "Alipay_msp_online.apk";
}
