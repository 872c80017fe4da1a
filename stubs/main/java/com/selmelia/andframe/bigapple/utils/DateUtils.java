// Replacement of the maker's library (bigapple utils), written from the app's calls: date formatting.
package com.selmelia.andframe.bigapple.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * yyyy-MM-dd HH:mm:ss.SSS（库中存的时间，按字符串可排序）；null返回null。
     */
    public static String date2String(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(date);
    }

    /**
     * yyyy-MM-dd HH:mm:ss；null返回null。
     */
    public static String date2StringBySecond(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }
}
