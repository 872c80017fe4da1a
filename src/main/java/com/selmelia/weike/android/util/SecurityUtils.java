/*
 * Hashing, symmetric encryption and request signing, all over UTF-8 bytes, with Base64 text for
 * cipher output. MD5 digests come back as lowercase hex. AES uses the 16-byte key from aesKey in
 * ECB mode with PKCS5 padding. The signature sorts the parameters, joins them and encrypts the
 * result with DES. Failures in the cipher methods surface as IllegalStateException rather than
 * checked exceptions.
 */
package com.selmelia.weike.android.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * 加解密工具类：MD5摘要，AES加解密(Base64)，请求参数DES签名
 */
public class SecurityUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final String DES_TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * A null string gives null; otherwise its UTF-8 bytes are hashed.
     */
    public static String encodeByMD5(String str) {
        if (str == null) {
            return null;
        }
        return encodeByMD5(str.getBytes(UTF8));
    }

    public static String encodeByMD5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES加密，返回Base64字符串
     *
     * @param content 明文
     * @param key 密钥(取UTF-8字节，不足16位补0，超出截断)
     */
    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"));
            // A null content or key throws inside the try and is rethrown as
            // IllegalStateException.
            byte[] result = cipher.doFinal(content.getBytes(UTF8));
            // NO_WRAP keeps the output on one line; decrypt still reads it, because Base64
            // decoding skips line breaks.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("加密失败", e);
        }
    }

    /**
     * AES解密Base64字符串
     */
    public static String decrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"));
            // A wrong key or corrupted input fails the padding check in doFinal and is rethrown as
            // IllegalStateException.
            byte[] result = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(result, UTF8);
        } catch (Exception e) {
            throw new IllegalStateException("解密失败", e);
        }
    }

    /**
     * 把参数按键名排序拼成 k1=v1&k2=v2，再用DES加密成Base64，作为请求的校验串
     */
    public static String getHttpParamsSecuryDesKey(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // TreeMap sorts keys in natural String order, so {b=2, a=1} becomes "a=1&b=2". Null
            // values become empty text and a null map signs an empty string. A null key throws
            // NullPointerException here, outside the try.
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        try {
            // DES takes an 8-byte key: the UTF-8 key bytes are copied in, cut at 8, or followed by
            // zeros when shorter.
            byte[] keyBytes = new byte[8];
            byte[] src = key.getBytes(UTF8);
            System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)));
            // The DEFAULT flag adds line breaks every 76 characters and a trailing newline, unlike
            // encrypt's NO_WRAP, so the signature string ends in a newline.
            return Base64.encodeToString(cipher.doFinal(sb.toString().getBytes(UTF8)), Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalStateException("参数签名失败", e);
        }
    }

    private static byte[] aesKey(String key) {
        // A key like "abc" gives 3 UTF-8 bytes followed by 13 zeros; a 20-byte key keeps only its
        // first 16, so keys sharing their first 16 bytes act the same.
        byte[] keyBytes = new byte[16];
        byte[] src = key.getBytes(UTF8);
        System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
        return keyBytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Same two-digits-per-byte encoding as the MD5 file digest; masking with 0xf drops the
            // sign extension.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
