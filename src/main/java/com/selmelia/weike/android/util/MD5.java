/*
 * Produces hex MD5 digests of files and strings. The file digest streams the content through
 * MessageDigest in 8 KB blocks, so memory use doesn't depend on file size. The string digest is
 * handed to SecurityUtils.encodeByMD5.
 */
package com.selmelia.weike.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5
 */
public class MD5 {

    /**
     * 文件内容的MD5(小写十六进制)
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The checked NoSuchAlgorithmException is wrapped so callers handle a single
            // IOException.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } finally {
            // Closed in finally so a read error still releases the file.
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two lowercase hex digits: for the byte 0xA5 the high nibble (b >>
            // 4) & 0xf is 10, giving 'a', and the low nibble is 5, so the result is "a5". The mask
            // drops the sign extension of negative bytes.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * 字符串(UTF-8)的MD5(小写十六进制)
     */
    public static String get(String text) {
        // A null text yields null, since encodeByMD5 checks for it.
        return SecurityUtils.encodeByMD5(text);
    }
}
