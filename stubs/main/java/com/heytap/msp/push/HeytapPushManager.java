// Stand-in for the HeyTap (OPPO) push SDK (not served): register() succeeds locally and hands a
// register id (made once, kept in SharedPreferences) back through the app's ICallBackResultService
// on the main thread; unRegister() forgets it. Push is supported only where the OPPO push service
// package is installed. Nothing is sent anywhere.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static final String TAG = "HeytapPushManager";
    private static final String PREFS_NAME = "heytap_push";
    private static final String KEY_REGISTER_ID = "register_id";
    /** 各版本系统上承载OPPO推送服务的包名 */
    private static final String[] PUSH_SERVICE_PACKAGES = { "com.heytap.mcs", "com.coloros.mcs" };

    private static Context appContext;
    private static ICallBackResultService callBack;

    public static boolean isSupportPush(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : PUSH_SERVICE_PACKAGES) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装，继续查找
            }
        }
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callBackResultService) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        callBack = callBackResultService;
        SharedPreferences prefs = getPrefs();
        String registerId = prefs.getString(KEY_REGISTER_ID, null);
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTER_ID, registerId).apply();
        }
        Log.d(TAG, "register appKey=" + appKey + ", registerId=" + registerId);
        final String id = registerId;
        if (callBackResultService != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // appKey and appSecret are never checked here (appSecret is not even read), so
                    // onRegister always gets response code 0 with the locally kept id; the real
                    // HeyTap SDK checks them with its push server and can report a failure code
                    // instead.
                    callBackResultService.onRegister(0, id);
                }
            });
        }
    }

    public static String getRegisterID() {
        if (appContext == null) {
            return null;
        }
        return getPrefs().getString(KEY_REGISTER_ID, null);
    }

    public static void unRegister() {
        if (appContext == null) {
            return;
        }
        getPrefs().edit().remove(KEY_REGISTER_ID).apply();
        final ICallBackResultService cb = callBack;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cb.onUnRegister(0);
                }
            });
        }
    }

    private static SharedPreferences getPrefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
