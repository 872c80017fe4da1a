// Stand-in for Huawei HMS Push (not served): keeps the auto-init switch in SharedPreferences; the
// token itself comes from the stand-in HmsInstanceId. Nothing is sent anywhere.
package com.huawei.hms.push;

import android.content.Context;
import android.util.Log;

public class HmsMessaging {

    private static final String TAG = "HmsMessaging";
    private static final String PREFS_NAME = "hms_push";

    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enable) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("auto_init", enable).apply();
        Log.d(TAG, "setAutoInitEnabled " + enable);
    }
}
