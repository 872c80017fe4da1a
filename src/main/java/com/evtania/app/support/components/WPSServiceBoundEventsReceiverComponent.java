/*
 * Forwards the two WPS service attach and detach broadcast actions to every
 * DocumentServiceBindEvents listener supplied by a DocumentServiceBindEventsSetter. The shared
 * instance comes from getInstance and gets its setter through setServiceBindEventsSetter. install
 * then registers its single receiver through ReceiverManager with a filter for both actions, and
 * uninstall unregisters that same receiver. The setter is queried on every broadcast rather than
 * cached, so listeners changed between broadcasts take effect.
 */
package com.evtania.app.support.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evtania.app.support.DocumentServiceBindEvents;
import com.evtania.app.support.ReceiverManager;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 接收 WPS 文档服务绑定/解绑的广播，转给 DocumentServiceBindEvents 监听器
 */
public class WPSServiceBoundEventsReceiverComponent implements SupportComponent {

    /** WPS 文档服务已绑定，附带 EDIT_FILE_PATH */
    public static final String ACTION_ATTACHED = "RH.WPS_SERVICE_ATTACHED";
    /** WPS 文档服务已解绑，附带 EDIT_FILE_PATH */
    public static final String ACTION_DETACHED = "RH.WPS_SERVICE_DETACHED";
    /**
     * Carries the file path passed to onAttached and onDetached; listeners get null when the extra
     * is absent.
     */
    public static final String EXTRA_FILE_PATH = "EDIT_FILE_PATH";

    /**
     * Created lazily on the first getInstance call and kept in a static field, so install and
     * uninstall act on the same receiver.
     */
    private static WPSServiceBoundEventsReceiverComponent instance;

    private DocumentServiceBindEventsSetter setter;

    /**
     * Reusing one receiver object lets unregisterReceiver in uninstall match the registration made
     * in install.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (setter == null || intent == null || intent.getAction() == null) {
                return;
            }
            LinkedList<DocumentServiceBindEvents> events = setter.getDocumentServiceBindEvents();
            if (events == null) {
                return;
            }
            String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
            // Iterating a copy lets a listener add or remove listeners inside its callback without
            // a ConcurrentModificationException; other actions reach no listener.
            for (DocumentServiceBindEvents e : new ArrayList<>(events)) {
                if (ACTION_ATTACHED.equals(intent.getAction())) {
                    e.onAttached(filePath);
                } else if (ACTION_DETACHED.equals(intent.getAction())) {
                    e.onDetached(filePath);
                }
            }
        }
    };

    private WPSServiceBoundEventsReceiverComponent() {
    }

    public static WPSServiceBoundEventsReceiverComponent getInstance() {
        if (instance == null) {
            instance = new WPSServiceBoundEventsReceiverComponent();
        }
        return instance;
    }

    /**
     * Returns this so the call chains after getInstance; a later call replaces the setter used by
     * the next broadcast.
     */
    public WPSServiceBoundEventsReceiverComponent setServiceBindEventsSetter(DocumentServiceBindEventsSetter setter) {
        this.setter = setter;
        return this;
    }

    @Override
    public void install(ContextCallback contextCallback) {
        Context context = contextCallback.getContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_ATTACHED);
            filter.addAction(ACTION_DETACHED);
            ReceiverManager.init(context).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void uninstall(ContextCallback contextCallback) {
        Context context = contextCallback.getContext();
        if (context != null) {
            ReceiverManager.init(context).unregisterReceiver(receiver);
        }
    }
}
