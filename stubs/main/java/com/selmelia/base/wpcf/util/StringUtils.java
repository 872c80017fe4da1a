// Replacement of the maker's library (wpcf socket client), written from the app's calls: charset conversion used by the message codecs.
package com.selmelia.base.wpcf.util;

import java.io.UnsupportedEncodingException;

public final class StringUtils {

    private StringUtils() {
    }

    public static String newString(byte[] bytes, String charset) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * str为null时返回null。
     */
    public static byte[] getBytes(String str, String charset) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * null返回""。
     */
    public static String ignoreNull(String str) {
        return str == null ? "" : str;
    }
}
