// Stand-in for the Xiaomi MiPush SDK (not served): registerPush() succeeds locally, keeps a reg
// id (made once) in SharedPreferences, which getRegId() hands back, and hands the register result
// to the app's PushMessageReceiver (declared for com.xiaomi.mipush.RECEIVE_MESSAGE) as the SDK does;
// setAlias/unsetAlias keep the alias set there. Nothing is sent anywhere.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS_NAME = "mipush";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ALIASES = "aliases";

    public static void registerPush(Context context, String appID, String appKey) {
        SharedPreferences prefs = getPrefs(context);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            // The reg id is a random hex string made on the device in this stub, while the real
            // SDK's reg id is assigned by the Xiaomi push server.
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("registerPush appId=" + appID + ", regId=" + regId);
        MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER, 0, null,
                Collections.singletonList(regId));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.KEY_COMMAND, message));
    }

    public static String getRegId(Context context) {
        return getPrefs(context).getString(KEY_REG_ID, null);
    }

    /**
     * category is ignored here and no result reaches the receiver, unlike the SDK, which answers
     * an alias command through PushMessageReceiver.onCommandResult.
     */
    public static void setAlias(Context context, String alias, String category) {
        SharedPreferences prefs = getPrefs(context);
        Set<String> aliases = new HashSet<String>(prefs.getStringSet(KEY_ALIASES, new HashSet<String>()));
        aliases.add(alias);
        prefs.edit().putStringSet(KEY_ALIASES, aliases).apply();
        Logger.log("setAlias " + alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        SharedPreferences prefs = getPrefs(context);
        Set<String> aliases = new HashSet<String>(prefs.getStringSet(KEY_ALIASES, new HashSet<String>()));
        aliases.remove(alias);
        prefs.edit().putStringSet(KEY_ALIASES, aliases).apply();
        Logger.log("unsetAlias " + alias);
    }

    private static SharedPreferences getPrefs(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
