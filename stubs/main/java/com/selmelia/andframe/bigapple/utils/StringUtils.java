// Replacement of the maker's library (bigapple utils), written from the app's calls: charset conversion and byte-length cutting.
package com.selmelia.andframe.bigapple.utils;

import java.io.UnsupportedEncodingException;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * 按字符集解码；bytes为null返回null。
     */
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
     * 按字符集编码；str为null返回null。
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
     * 字符串的真实长度：ASCII字符计1，其它（如汉字）计2。
     */
    public static int getRealLength(String text) {
        if (text == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += text.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }

    /**
     * 按真实长度截取，超过cutLen时截断并加上suffix（suffix可为空）。
     */
    public static String cutOut(String text, int cutLen, String suffix) {
        if (text == null || getRealLength(text) <= cutLen) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int w = c < 128 ? 1 : 2;
            if (len + w > cutLen) {
                break;
            }
            len += w;
            sb.append(c);
        }
        if (suffix != null) {
            sb.append(suffix);
        }
        return sb.toString();
    }
}
