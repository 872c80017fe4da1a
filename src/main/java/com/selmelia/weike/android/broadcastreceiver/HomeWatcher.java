/*
 * Detects Home presses by registering, while watching, a receiver for the broadcast sent when
 * system dialogs close and reading its reason extra. The reason homekey maps to onHomePressed and
 * recentapps to onHomeLongPressed; other reasons are ignored. startWatch and stopWatch toggle
 * registration on the given Context, guarded by the watching flag. The listener is looked up at
 * delivery time, so it can be set or replaced while watching.
 */
package com.selmelia.weike.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selmelia.weike.android.util.LogUtils;

/**
 * 监听HOME键（短按/长按），通过系统关闭对话框的广播得知
 */
public class HomeWatcher {
    private static final String TAG = HomeWatcher.class.getSimpleName();
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Broadcasts without a reason, or arriving before a listener is set, are dropped.
            if (reason == null || listener == null) {
                return;
            }
            LogUtils.debug(TAG, "reason: " + reason);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };
    private boolean watching;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // The flag prevents a second registration and lets stopWatch skip unregistering a receiver
        // that was never registered, which Android rejects with an exception.
        if (!watching) {
            context.registerReceiver(receiver, filter);
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}
