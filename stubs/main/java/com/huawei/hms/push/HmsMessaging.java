// Stand-in for Huawei HMS Push (not served): keeps the auto-init switch in SharedPreferences; when
// auto-init is switched on it takes the token from the stand-in HmsInstanceId and hands it, as HMS
// does, to the app's push message service (the service declaring com.huawei.push.action.MESSAGING_EVENT),
// as the extra "token". Nothing is sent anywhere.
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;

public class HmsMessaging {

    private static final String TAG = "HmsMessaging";
    private static final String PREFS_NAME = "hms_push";
    private static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";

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
        if (enable) {
            String token = HmsInstanceId.getInstance(context).getToken(appId(), "HCM");
            Intent event = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(event, 0)) {
                context.startService(new Intent(event).setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                        .putExtra("token", token));
            }
        }
    }

    /** The app id from the manifest meta-data com.huawei.hms.client.appid (0 when not given). */
    private String appId() {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return String.valueOf(metaData == null ? 0 : metaData.getInt("com.huawei.hms.client.appid"));
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
