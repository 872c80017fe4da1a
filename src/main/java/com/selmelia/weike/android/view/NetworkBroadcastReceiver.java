/*
 * Handles connectivity-change broadcasts only, and reports to the given callback whether the
 * active network is connected. Other actions, and any broadcast when the callback is null, are
 * ignored.
 */
package com.selmelia.weike.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接变化广播：回调当前是否有可用网络
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public interface NetworkCallback {
        void callback(boolean hasNetwork);
    }

    private final NetworkCallback networkCallback;

    public NetworkBroadcastReceiver(NetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkCallback == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network are both reported as
        // offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        networkCallback.callback(info != null && info.isConnected());
    }
}
