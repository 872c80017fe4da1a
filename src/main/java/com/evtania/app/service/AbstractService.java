/*
 * Base for services that accept Messenger messages. onBind hands every client the binder of one
 * Messenger, whose handler passes each message to the subclass's onReceiveMessage. The handler
 * holds the service only weakly, so once the service has been collected, incoming messages are
 * dropped silently. A RemoteException thrown while handling is logged with the message's what code
 * instead of propagating.
 */
package com.evtania.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * SDK 内部服务的基类：通过 Messenger 接收其它组件发来的消息，在主线程交给 onReceiveMessage 处理
 */
public abstract class AbstractService extends Service {

    private static final String TAG = "RH-Service";

    private final Messenger messenger = new Messenger(new IncomingHandler(this));

    private static class IncomingHandler extends Handler {
        private final WeakReference<AbstractService> service;

        IncomingHandler(AbstractService service) {
            // Binding to the main looper means onReceiveMessage always runs on the main thread,
            // whatever thread sent the message.
            super(Looper.getMainLooper());
            this.service = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractService s = service.get();
            if (s == null) {
                return;
            }
            try {
                s.onReceiveMessage(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "处理消息失败: " + msg.what, e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * 本服务的消息入口
     */
    public Messenger getMessenger() {
        return messenger;
    }

    protected abstract void onReceiveMessage(Message msg) throws RemoteException;
}
