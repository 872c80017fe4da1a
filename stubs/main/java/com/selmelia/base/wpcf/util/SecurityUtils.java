// Replacement of the maker's library (wpcf socket client), written from the app's calls: MD5 digest and the library's own reversible encoding.
package com.selmelia.base.wpcf.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private SecurityUtils() {
    }

    /**
     * UTF-8字节的MD5，32位小写十六进制；null返回null。
     */
    public static String encodeByMD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 自定义的可逆编码：UTF-8字节的Base64（不换行）；null返回null。
     */
    public static String encodeBySelf(String str) {
        if (str == null) {
            return null;
        }
        return Base64.encodeToString(str.getBytes(UTF8), Base64.NO_WRAP);
    }
}
