package com.selmelia.weike.android.util;

import java.text.DecimalFormat;

/**
 * 文件大小格式化
 */
public class FileSize {

    public static String format(long size) {
        if (size < 1024) {
            return size + "B";
        }
        DecimalFormat df = new DecimalFormat("0.##");
        if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        }
        if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
