/*
 * Builds keys that carry a fixed prefix, and a time-stamped token made from the MD5 digest of a
 * fixed client string, an ssid and the current time.
 */
package com.selmelia.weike.android.util;

public abstract class ConstantsUtils {

    /**
     * key加前缀
     */
    public static String getConstantAddPrefixes(String key) {
        return "weike" + key;
    }
    
    /**
     * key加前后缀
     */
    public static String getConstantAddPreSuf(String key, String suffixes) {
        return "weike" + key + suffixes;
    }
    
    // 返回 MD5签名 + 应用编号 + 时间戳
    public static String getMd5Key(){
    	long currentTimeMillis = System.currentTimeMillis();
    	String ssid = "098";
    	String fromClient="CLIENT_SECRET_PLACEHOLDER";
    	String md5Data = MD5.get(fromClient+ssid+currentTimeMillis);
    	// The ssid and the same millisecond time that went into the digest are appended after it
    	// unhashed.
    	return md5Data+ssid+currentTimeMillis;
    }
}
