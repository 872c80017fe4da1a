/*
 * Keeps one manager per process that registers broadcast receivers on the application context and
 * records which ones it registered. Calling init with a different application context replaces the
 * manager and drops the record of receivers registered through the old one. Registering a receiver
 * again first unregisters it, and unregistering calls the context only for receivers in the set.
 */
package com.evtania.app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * 广播接收器管理：在应用上下文上注册接收器并记录，避免重复注册和注销未注册的接收器
 */
public final class ReceiverManager {

    private static ReceiverManager instance;

    private final Context context;
    private final Set<BroadcastReceiver> receivers = new HashSet<>();

    private ReceiverManager(Context context) {
        this.context = context;
    }

    public static synchronized ReceiverManager init(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ReceiverManager(app);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receivers.contains(receiver)) {
            unregisterReceiver(receiver);
        }
        // From API 33 the exported flag is passed explicitly, so broadcasts from other apps can
        // reach the receiver; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receivers.add(receiver);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        if (receivers.remove(receiver)) {
            try {
                // An IllegalArgumentException from the context is ignored; by then the receiver is
                // already out of the set.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public synchronized boolean isReceiverRegistered(BroadcastReceiver receiver) {
        return receivers.contains(receiver);
    }

    /**
     * 在本应用内发送广播
     */
    public void sendBroadcast(Intent intent) {
        // Restricting the intent to this package keeps the broadcast inside the app; the caller's
        // intent object is changed in place.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
