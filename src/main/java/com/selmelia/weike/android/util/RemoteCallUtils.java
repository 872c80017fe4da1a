/*
 * Turns a response body into JSON text, passing through bodies that already look like JSON.
 */
package com.selmelia.weike.android.util;

import java.nio.charset.Charset;

import android.util.Base64;

/**
 * OA接口(oaApiDomain)应答的解码：应答体为UTF-8 JSON的Base64编码；本身已是JSON时原样返回
 */
public class RemoteCallUtils {

    public static String decode(String body) {
        if (body == null) {
            return null;
        }
        String text = body.trim();
        // The body is trimmed first, so " {...}" passes through without the space; an empty body
        // returns "" rather than null.
        if (text.startsWith("{") || text.startsWith("[") || text.length() == 0) {
            return text;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            LogUtils.error("RemoteCallUtils", "应答解码失败", e);
            return null;
        }
    }
}
