/*
 * Turns a timestamp into a short Chinese relative-time label by comparing it with the current
 * clock. Each method returns "unknown" for null and formats future times as yy-MM-dd. Otherwise
 * the label depends on the local-day difference from localDay, and friendlyTime2 narrows same-day
 * times further by hour, minute and second. The String overload parses with
 * DateUtils.string2DateTimeByMinutes and then follows the same branches as the Date overload. The
 * formatters are held in ThreadLocals because SimpleDateFormat instances cannot be shared safely
 * across threads.
 */
package com.selmelia.weike.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 友好时间显示
 */
public abstract class FriendlyTimeUtils {
    /**
     * Each thread creates its own HH:mm formatter lazily, on its first get().
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater1 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yy-MM-dd");
        }
    };

    /**
     * These are unit lengths in milliseconds. They fit in an int, and the divisions below promote
     * them to long.
     */
    private static final int DAY_INTER = 86400000;
    private static final int HOUR_INTER = 3600000;
    private static final int MINUTE_INTER = 60000;
    private static final int SECOND_INTER = 1000;

    /**
     * 格式效果为 刚刚、N秒前、N分钟前、今天 12:12、昨天 5:46、yy-MM-dd
     */
    public static String friendlyTime2(Date time) {
        if (time == null) {
            return "unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();
        // 时间在将来
        if (cal.getTimeInMillis() - time.getTime() < 0) {
            // Any negative difference, even a few milliseconds of clock skew, shows a date here
            // rather than 刚刚.
            ftime = dateFormater2.get().format(time);
        }
        else {

            // Day, hour, minute and second differences count unit boundaries, not elapsed time.
            // Day boundaries fall at local midnight, so 23:59:59.9 and 00:00:00.1 local time
            // give days = 1 and "昨天", though they are under a second apart.
            long lt = localDay(cal, time.getTime());
            long ct = localDay(cal, cal.getTimeInMillis());
            int days = (int) (ct - lt);
            if (days == 0) {
                // Hours are counted from epoch millis, not from local midnight. When days is 0,
                // 10:59:59 and 11:00:01 give hours = 1 and show 今天 with the time, although they
                // are two seconds apart.
                long lt1 = time.getTime() / HOUR_INTER;
                long ct1 = cal.getTimeInMillis() / HOUR_INTER;
                int hours = (int) (ct1 - lt1);
                if (hours == 0) {
                    // 分钟
                    long lt2 = time.getTime() / MINUTE_INTER;
                    long ct2 = cal.getTimeInMillis() / MINUTE_INTER;
                    int minutes = (int) (ct2 - lt2);
                    if (minutes == 0) {

                        long lt3 = time.getTime() / SECOND_INTER;
                        long ct3 = cal.getTimeInMillis() / SECOND_INTER;
                        int seconds = (int) (ct3 - lt3);
                        // seconds is 0 only when both instants fall in the same whole second since
                        // the epoch.
                        if (seconds == 0) {
                            ftime = "刚刚";
                        }
                        else {
                            ftime = seconds + "秒前";
                        }
                    }
                    else {
                        ftime = minutes + "分钟前";
                    }

                }
                else {
                    ftime = "今天  " + dateFormater1.get().format(time);
                }
            }
            else if (days == 1) {
                ftime = "昨天  " + dateFormater1.get().format(time);
            }
            else {
                ftime = dateFormater2.get().format(time);
            }
        }
        return ftime;
    }

    /**
     * 日期格式化为 12:12、昨天 或 yy-MM-dd
     */
    public static String friendlyTime(Date time) {
        if (time == null) {
            return "unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();
        // 时间在将来
        if (cal.getTimeInMillis() - time.getTime() < 0) {
            ftime = dateFormater2.get().format(time);
        }
        else {
            // This uses the same local day count as friendlyTime2. Days = 0 shows only HH:mm, and
            // days = 1 shows "昨天" with no time.
            long lt = localDay(cal, time.getTime());
            long ct = localDay(cal, cal.getTimeInMillis());
            int days = (int) (ct - lt);
            if (days == 0) {
                // The same local day shows only HH:mm, with no 今天 prefix.
                ftime = dateFormater1.get().format(time);
            }
            else if (days == 1) {
                ftime = "昨天";
            }
            else {
                ftime = dateFormater2.get().format(time);
            }
        }
        return ftime;
    }

    /**
     * 日期格式化为 12:12、昨天 或 yy-MM-dd
     */
    public static String friendlyTime(String time) {
        if (time == null) {
            return "unknown";
        }
        String ftime = "";
        Date dateTime = DateUtils.string2DateTimeByMinutes(time);
        Calendar cal = Calendar.getInstance();
        // 时间在将来
        if (cal.getTimeInMillis() - dateTime.getTime() < 0) {
            ftime = dateFormater2.get().format(dateTime);
        }
        else {
            long lt = localDay(cal, dateTime.getTime());
            long ct = localDay(cal, cal.getTimeInMillis());
            int days = (int) (ct - lt);
            if (days == 0) {
                ftime = dateFormater1.get().format(dateTime);
            }
            else if (days == 1) {
                ftime = "昨天";
            }
            else {
                ftime = dateFormater2.get().format(dateTime);
            }
        }
        return ftime;
    }

    /**
     * The day number of millis counted from local midnight in cal's time zone.
     */
    private static long localDay(Calendar cal, long millis) {
        // Adds the zone offset in effect at millis, daylight saving included, so that integer
        // division counts local midnights. For example, with a +8 h offset, millis 57600000 (16:00
        // UTC) becomes 86400000 and gives day 1, which is local 00:00 of the next day.
        return (millis + cal.getTimeZone().getOffset(millis)) / DAY_INTER;
    }

}
