package com.selmelia.weike.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    public static final String FORMAT_DAY = "yyyy-MM-dd";

    public static final String FORMAT_MINUTE = "yyyy-MM-dd HH:mm";

    public static final String FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";

    /**
     * 把 Date、毫秒数(Number)、或日期字符串转成 Date，无法识别时返回null
     */
    private static Date toDate(Object time) {
        if (time == null) {
            return null;
        }
        if (time instanceof Date) {
            return (Date) time;
        }
        if (time instanceof Calendar) {
            return ((Calendar) time).getTime();
        }
        if (time instanceof Number) {
            return new Date(((Number) time).longValue());
        }
        String str = String.valueOf(time).trim();
        if (str.length() == 0) {
            return null;
        }
        if (str.matches("\\d{9,}")) {
            return new Date(Long.parseLong(str));
        }
        String[] formats = {"yyyy-MM-dd HH:mm:ss.SSS", FORMAT_SECOND, FORMAT_MINUTE, FORMAT_DAY};
        for (String format : formats) {
            try {
                return new SimpleDateFormat(format, Locale.CHINA).parse(str);
            } catch (ParseException e) {
                // 尝试下一种格式
            }
        }
        return null;
    }

    public static String date2String(Object date, String format) {
        Date d = toDate(date);
        if (d == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(d);
    }

    public static String date2String(Object date) {
        return date2String(date, FORMAT_MINUTE);
    }

    public static String date2StringByDay(Object date) {
        return date2String(date, FORMAT_DAY);
    }

    public static String date2StringByMinute(Object date) {
        return date2String(date, FORMAT_MINUTE);
    }

    public static String date2StringBySecond(Object date) {
        return date2String(date, FORMAT_SECOND);
    }

    public static String date2ShortStringByYear(Object date) {
        return date2String(date, "yyyy年MM月dd日");
    }

    public static String currentDate2String() {
        return date2String(new Date(), FORMAT_SECOND);
    }

    public static String longToString(long time, String format) {
        return date2String(new Date(time), format);
    }

    public static String getTime(Date date) {
        return date2String(date, "MM-dd HH:mm");
    }

    public static long dateToLong(Date date) {
        return date == null ? 0L : date.getTime();
    }

    public static long stringToLong(String str, String format) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(str).getTime();
        } catch (Exception e) {
            LogUtils.error(TAG, "日期解析失败：" + str, e);
            return 0L;
        }
    }

    /**
     * yyyy-MM-dd 格式字符串转日期
     */
    public static Date string2Date(String str) {
        try {
            return new SimpleDateFormat(FORMAT_DAY, Locale.CHINA).parse(str);
        } catch (Exception e) {
            LogUtils.error(TAG, "日期解析失败：" + str, e);
            return null;
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss 格式字符串转日期，解析失败返回1970年
     */
    public static Date string2DateTime(String str) {
        try {
            return new SimpleDateFormat(FORMAT_SECOND, Locale.CHINA).parse(str);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    public static Date string2DateTimeByMinutes(String str) {
        try {
            return new SimpleDateFormat(FORMAT_MINUTE, Locale.CHINA).parse(str);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addHour(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addMinute(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date == null ? new Date() : date);
        c.add(field, amount);
        return c.getTime();
    }

    /**
     * 今天零点
     */
    public static Date currentStartDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static boolean isInOneDay(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return false;
        }
        return date2StringByDay(d1).equals(date2StringByDay(d2));
    }

    public static boolean isInOneDay(long t1, long t2) {
        return isInOneDay(new Date(t1), new Date(t2));
    }

    /**
     * 上传文件的按日期分目录名，如 2024/05/01/
     */
    public static String getIndexName() {
        return date2String(new Date(), "yyyy/MM/dd") + "/";
    }

    /**
     * OA附件上传目录
     */
    public static String getOAUploadPath(String schoolId) {
        return "/upload/office/" + (schoolId == null ? "" : schoolId + "/") + getIndexName();
    }

    private static int dayDiff(Date date) {
        long start = currentStartDate().getTime();
        long t = date.getTime();
        if (t >= start) {
            return 0;
        }
        return (int) ((start - t - 1) / (24L * 3600 * 1000)) + 1;
    }

    private static boolean isThisYear(Date date) {
        return date2String(date, "yyyy").equals(date2String(new Date(), "yyyy"));
    }

    /**
     * 聊天时间：今天 HH:mm，昨天 HH:mm，今年 MM-dd HH:mm，否则 yyyy-MM-dd HH:mm
     */
    public static String getChatDateString(Object time) {
        Date date = toDate(time);
        if (date == null) {
            return "";
        }
        int diff = dayDiff(date);
        if (diff == 0) {
            return date2String(date, "HH:mm");
        } else if (diff == 1) {
            return "昨天 " + date2String(date, "HH:mm");
        } else if (isThisYear(date)) {
            return date2String(date, "MM-dd HH:mm");
        }
        return date2String(date, FORMAT_MINUTE);
    }

    /**
     * 列表时间：今天 HH:mm，昨天，今年 MM-dd，否则 yyyy-MM-dd
     */
    public static String getChatDateString2(Object time) {
        Date date = toDate(time);
        if (date == null) {
            return "";
        }
        int diff = dayDiff(date);
        if (diff == 0) {
            return date2String(date, "HH:mm");
        } else if (diff == 1) {
            return "昨天";
        } else if (isThisYear(date)) {
            return date2String(date, "MM-dd");
        }
        return date2String(date, FORMAT_DAY);
    }

    public static String getChatDateString3(Object time) {
        Date date = toDate(time);
        if (date == null) {
            return "";
        }
        if (dayDiff(date) == 0) {
            return "今天 " + date2String(date, "HH:mm");
        } else if (isThisYear(date)) {
            return date2String(date, "MM月dd日 HH:mm");
        }
        return date2String(date, "yyyy年MM月dd日 HH:mm");
    }

    /**
     * 班级圈时间：刚刚，x分钟前，x小时前，昨天 HH:mm，MM-dd HH:mm
     */
    public static String getClassDateString(Object time) {
        Date date = toDate(time);
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 3600 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (dayDiff(date) == 0) {
            return diff / (3600 * 1000L) + "小时前";
        }
        return getChatDateString(date);
    }

    public static String getWeikeTime(Object time) {
        return getClassDateString(time);
    }

    public static String getSendTimeString(Object time) {
        return getChatDateString(time);
    }

    /**
     * 公文时间：今天 HH:mm，否则 MM-dd 或 yyyy-MM-dd
     */
    public static String officeDocTimeRule(Object time) {
        return getChatDateString2(time);
    }

    /**
     * 最近登录时间
     */
    public static String getClassLoginTimeStr(Object time) {
        Date date = toDate(time);
        if (date == null || date.getTime() <= 0) {
            return "未登录";
        }
        return getClassDateString(date);
    }
}
