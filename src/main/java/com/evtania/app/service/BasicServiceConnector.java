/*
 * Wraps one bindService connection for a fixed Intent and reports each change through overridable
 * hooks. connect binds with BIND_AUTO_CREATE and records whether the bind request succeeded. The
 * ServiceConnection callbacks then store or clear the binder through onConnectionEstablished and
 * onConnectionCrashed, and report ATTACHED, CRASHED or BIND_FAILED to onStatusChanged. disconnect
 * unbinds, clears the binder and reports DETACHED. Subclasses that override the connection hooks
 * must call super, because the binder field is kept current only there.
 */
package com.evtania.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * 服务连接器：绑定一个服务并跟踪连接状态
 */
public class BasicServiceConnector {

    private static final String TAG = "RH-Connector";

    public enum Status {
        /** 已连接 */
        ATTACHED,
        /** 已经绑定，忽略本次连接请求 */
        BOUND_IGNORE,
        /** 主动断开 */
        DETACHED,
        /** 服务进程异常断开 */
        CRASHED,
        /** 无法绑定服务 */
        BIND_FAILED
    }

    protected final Context context;
    private final Intent intent;
    private final String name;
    /**
     * bound marks an accepted bind request, not a live connection; binder is non-null only between
     * a connected callback and a close or crash.
     */
    private boolean bound = false;
    private IBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // A null binder means the service returned nothing from onBind. The connection is
            // released here so that a later connect can bind again.
            if (service == null) {
                // 服务没有提供 binder，视同绑定失败
                if (bound) {
                    bound = false;
                    try {
                        context.unbindService(this);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                onStatusChanged(Status.BIND_FAILED);
                return;
            }
            onConnectionEstablished(componentName, service);
            onStatusChanged(Status.ATTACHED);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After a crash, bound stays true, so the system can reconnect the same connection and
            // connect will not bind a second time meanwhile.
            onConnectionCrashed();
            onStatusChanged(Status.CRASHED);
        }
    };

    public BasicServiceConnector(Context context, Intent intent, String name) {
        this.context = context;
        this.intent = intent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getAction() {
        return intent.getAction();
    }

    /**
     * 绑定服务；已经绑定时只报告 BOUND_IGNORE
     */
    public void connect() {
        // While bound but not yet connected, this returns silently and leaves the report to
        // onServiceConnected; only an established connection reports BOUND_IGNORE.
        if (bound) {
            // 正在连接时等待 onServiceConnected
            if (binder != null) {
                onStatusChanged(Status.BOUND_IGNORE);
            }
            return;
        }
        beforeConnect(intent);
        try {
            // bindService returns false when no matching service can be bound, and a
            // SecurityException is handled the same way.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "绑定服务失败: " + intent, e);
            bound = false;
        }
        if (!bound) {
            try {
                // A failed bind can still leave the connection registered, so it is unbound
                // anyway. The exception for a connection that was never registered is ignored.
                context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
            onStatusChanged(Status.BIND_FAILED);
        }
    }

    public void disconnect() {
        // Only a bound connector reports DETACHED, so a second disconnect call reports nothing.
        if (bound) {
            bound = false;
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "服务未绑定: " + intent);
            }
            onConnectionClosed();
            onStatusChanged(Status.DETACHED);
        }
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * 已连接时返回服务的 binder，否则为 null
     */
    public IBinder getBinder() {
        return binder;
    }

    /**
     * Runs just before each bindService call, with the Intent that will be used.
     */
    public void beforeConnect(Intent intent) {
    }

    public void onStatusChanged(Status status) {
    }

    public void onConnectionEstablished(ComponentName name, IBinder service) {
        this.binder = service;
    }

    public void onConnectionClosed() {
        this.binder = null;
    }

    public void onConnectionCrashed() {
        this.binder = null;
    }
}
