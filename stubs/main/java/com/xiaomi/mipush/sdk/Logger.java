// Stand-in for the Xiaomi MiPush SDK (not served): keeps the LoggerInterface the app sets; the
// stand-in MiPushClient writes its log lines to it (and to android.util.Log).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static final String TAG = "MiPush";
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
        if (loggerInterface != null) {
            loggerInterface.setTag(TAG);
        }
    }

    static void log(String content) {
        Log.d(TAG, content);
        if (logger != null) {
            logger.log(content);
        }
    }
}
