/*
 * Builds random strings of ASCII letters from one shared SecureRandom.
 */
package com.evtania.app.utils;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public final class RandomStringUtils {

    private static final String ALPHABETIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomStringUtils() {
    }

    public static String randomAlphabetic(int count) {
        StringBuilder sb = new StringBuilder(count);
        // Each character is drawn uniformly from the 52 letters. A count of 0 gives "", and a
        // negative count makes the StringBuilder constructor throw.
        for (int i = 0; i < count; i++) {
            sb.append(ALPHABETIC.charAt(RANDOM.nextInt(ALPHABETIC.length())));
        }
        return sb.toString();
    }
}
