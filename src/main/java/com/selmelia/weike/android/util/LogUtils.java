/*
 * Thin wrappers over android.util.Log that turn a null message into the text "null" via
 * String.valueOf. One more method also appends a timestamped line to a file in the app's log
 * directory. That method needs the current Application from ContextUtils and only writes the
 * logcat line when none is available.
 */
package com.selmelia.weike.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Application;
import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    /**
     * Name of the file the lines are appended to, kept in the directory from FileUtils.getLogDir.
     */
    private static final String LOG_FILE_NAME = "weike_log2.txt";

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable tr) {
        // The throwable's message is logged as text and its stack trace through the third
        // argument; a null throwable logs "null" with no trace.
        Log.e(tag, tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * 把日志追加写到日志目录下的文件中
     */
    public static void saveLog2File2(String tag, String msg) {
        // Every call also goes to logcat at error level, even when the file write below is skipped
        // or fails.
        Log.e(tag, String.valueOf(msg));
        Application app = ContextUtils.currentApplication();
        if (app == null) {
            return;
        }
        Writer writer = null;
        try {
            File dir = new File(FileUtils.getLogDir(app));
            if (!dir.exists()) {
                // If the directory still can't be created, the FileOutputStream below throws
                // FileNotFoundException, an IOException handled by the catch.
                dir.mkdirs();
            }
            // A fresh formatter per call means no SimpleDateFormat, which is not thread-safe, is
            // shared between threads; the 24-hour HH pattern gives times like 14:05:09.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            // The true flag opens the file in append mode, so each call adds one line of the form
            // "time tag msg" after the existing content.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, LOG_FILE_NAME), true), "UTF-8");
            writer.write(time + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(tag, "写日志文件失败", e);
        } finally {
            // The writer is closed in finally so the file handle is released even when write
            // throws; an error on close is dropped.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
