/*
 * Manages a set of named Messenger services plus plain connectors, and routes messages to the
 * named ones. Each addAction builds an Intent and a private MessengerConnector stored under the
 * given name. sendMessage looks the name up, and the connector either sends at once or queues the
 * message and starts connecting, flushing the queue in order once the binder arrives. Replies
 * addressed to the connector's own Messenger, and every status change, go to the single
 * ServiceListener, tagged with the service's name and action. start connects the services marked
 * for auto-connect and all plain connectors; destroy disconnects everything and empties both
 * collections.
 */
package com.evtania.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 服务组：按名称管理一组 Messenger 服务的连接，向它们发送消息；
 * 服务尚未连上时消息先排队，连上后依次发出。服务的回复和状态交给 ServiceListener。
 */
public class ServiceGroup {

    private static final String TAG = "RH-ServiceGroup";

    protected final Context context;
    private final ServiceListener listener;
    /**
     * Insertion order is kept, so start and the broadcast sendMessage visit services in the order
     * they were added.
     */
    private final Map<String, MessengerConnector> actions = new LinkedHashMap<>();
    /**
     * Plain connectors are only connected and disconnected; messages never go to them.
     */
    private final List<BasicServiceConnector> connectors = new ArrayList<>();

    public ServiceGroup(Context context, ServiceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 加入一个服务
     *
     * @param action      服务的 action
     * @param clazz       服务类，为 null 时按 action 在本应用内匹配
     * @param extras      绑定时附带的参数，可为 null
     * @param name        服务在组中的名称
     * @param autoConnect 是否立即连接（start 时也会连接）
     */
    public void addAction(String action, Class<?> clazz, Bundle extras, String name, boolean autoConnect) {
        Intent intent = new Intent(action);
        // Without a class, the Intent is limited to this app's package, so any service here that
        // declares the action can match.
        if (clazz != null) {
            intent.setClass(context, clazz);
        } else {
            intent.setPackage(context.getPackageName());
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Re-adding a name disconnects the old connector first. Messages still queued in the old
        // one are not moved to the new one.
        MessengerConnector old = actions.remove(name);
        if (old != null) {
            old.disconnect();
        }
        MessengerConnector connector = new MessengerConnector(context, intent, name, autoConnect);
        actions.put(name, connector);
        if (autoConnect) {
            connector.connect();
        }
    }

    public void addServiceConnector(BasicServiceConnector connector, boolean connect) {
        // The duplicate check uses equals, so adding the same connector twice keeps one entry but
        // still connects on each call with connect true.
        if (!connectors.contains(connector)) {
            connectors.add(connector);
        }
        if (connect) {
            connector.connect();
        }
    }

    public void removeServiceConnector(BasicServiceConnector connector) {
        connectors.remove(connector);
    }

    /**
     * 连接所有需要自动连接的服务
     */
    public void start() {
        for (MessengerConnector connector : actions.values()) {
            if (connector.autoConnect) {
                connector.connect();
            }
        }
        // Every plain connector is connected here, however it was added.
        for (BasicServiceConnector connector : connectors) {
            connector.connect();
        }
    }

    public boolean isAttached(String name) {
        MessengerConnector connector = actions.get(name);
        // Attached means a live Messenger exists, not merely that the bind request succeeded.
        return connector != null && connector.remote != null;
    }

    public void sendMessage(String name, int what, Bundle data) {
        sendMessage(name, what, data, null);
    }

    /**
     * 向指定服务发送消息
     *
     * @param replyTo 接收回复的 Messenger，为 null 时回复交给本组的 ServiceListener
     */
    public void sendMessage(String name, int what, Bundle data, Messenger replyTo) {
        MessengerConnector connector = actions.get(name);
        if (connector == null) {
            Log.e(TAG, "未注册的服务: " + name);
            return;
        }
        connector.send(what, data, replyTo);
    }

    /**
     * 向组内所有服务发送消息
     */
    public void sendMessage(int what, Bundle data) {
        // This iterates a copy of the services and gives each one its own shallow copy of the
        // Bundle, so no two messages share one Bundle object.
        for (MessengerConnector connector : new ArrayList<>(actions.values())) {
            connector.send(what, data != null ? new Bundle(data) : null, null);
        }
    }

    public void destroy() {
        // Each bound service reports DETACHED to the listener here, before the map is cleared.
        for (MessengerConnector connector : actions.values()) {
            connector.disconnect();
        }
        actions.clear();
        for (BasicServiceConnector connector : new ArrayList<>(connectors)) {
            connector.disconnect();
        }
        connectors.clear();
    }

    private class MessengerConnector extends BasicServiceConnector {
        final boolean autoConnect;
        Messenger remote;
        final LinkedList<Message> pending = new LinkedList<>();
        /**
         * Replies are handled on the main looper and tagged with this connector's name and action;
         * with no listener they are dropped.
         */
        final Messenger replies = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    listener.handleMessage(getName(), getAction(), msg);
                }
            }
        });

        MessengerConnector(Context context, Intent intent, String name, boolean autoConnect) {
            super(context, intent, name);
            this.autoConnect = autoConnect;
        }

        void send(int what, Bundle data, Messenger replyTo) {
            Message msg = Message.obtain(null, what);
            if (data != null) {
                msg.setData(data);
            }
            // A caller's replyTo takes precedence; otherwise replies go to this connector's own
            // Messenger.
            msg.replyTo = replyTo != null ? replyTo : replies;
            // Queued messages wait for onConnectionEstablished. connect does nothing while a bind
            // is pending or after a crash, so three sends before the connection arrives cause one
            // bind and are delivered in the order sent.
            if (remote == null) {
                pending.add(msg);
                connect();
                return;
            }
            deliver(msg);
        }

        private void deliver(Message msg) {
            try {
                // A failed send is logged and the message is lost; it is not queued again.
                remote.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "发送消息失败: " + getName() + " what=" + msg.what, e);
            }
        }

        @Override
        public void onConnectionEstablished(ComponentName name, IBinder service) {
            super.onConnectionEstablished(name, service);
            remote = new Messenger(service);
            // The queue is drained first-in first-out, right after remote is set, on the thread of
            // the connection callback.
            while (!pending.isEmpty()) {
                deliver(pending.removeFirst());
            }
        }

        @Override
        public void onConnectionClosed() {
            super.onConnectionClosed();
            remote = null;
        }

        @Override
        public void onConnectionCrashed() {
            super.onConnectionCrashed();
            remote = null;
        }

        @Override
        public void onStatusChanged(Status status) {
            // Once binding has failed, the queued messages can never be sent, so they are
            // discarded rather than kept for a later connect.
            if (status == Status.BIND_FAILED && !pending.isEmpty()) {
                Log.e(TAG, "服务无法绑定，丢弃 " + pending.size() + " 条消息: " + getName());
                pending.clear();
            }
            if (listener != null) {
                listener.onStatusChanged(getName(), getAction(), status);
            }
        }
    }
}
