// Stand-in for Huawei HMS Push (not served): getToken() answers locally with a push token made once
// per app id and kept in SharedPreferences; no HMS core or server is asked.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class HmsInstanceId {

    private static final String TAG = "HmsInstanceId";
    private static final String PREFS_NAME = "hms_push";

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "token_" + appId + "_" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        Log.d(TAG, "getToken appId=" + appId + ", scope=" + scope);
        return token;
    }
}
