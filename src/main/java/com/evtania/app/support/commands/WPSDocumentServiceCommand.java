/*
 * Subclasses supply the action name and may fill request arguments and parse the reply. execute
 * does the sending, so a subclass normally overrides only getAction, putArguments and onResult.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.DocumentsBridge;

/**
 * 对已打开文档的命令：以 3300（查询内部属性）发给 WPS 文档服务，
 * WPS_PROP_ACT 为命令名，服务的回复交给 onResult，再回调调用者。
 */
public abstract class WPSDocumentServiceCommand {

    public static final int WHAT_INTERNAL_PROPERTIES = 3300;
    public static final String KEY_ACTION = "WPS_PROP_ACT";

    protected final Context context;

    public WPSDocumentServiceCommand(Context context) {
        this.context = context;
    }

    /**
     * 命令名，放在 WPS_PROP_ACT 中
     */
    public abstract String getAction();

    /**
     * 把调用参数放进请求
     */
    protected void putArguments(CommandParameters params, Bundle request) {
    }

    /**
     * 处理服务的回复
     */
    protected void onResult(Bundle result, Object callback) {
    }

    public void execute(CommandParameters params, final Object callback) {
        DocumentsBridge bridge = DocumentsAgent.getBridge();
        // Without a bridge the command is dropped after logging, and the callback is never called.
        if (bridge == null) {
            Log.e("WPS命令", "文档服务未连接: " + getAction());
            return;
        }
        Bundle request = new Bundle();
        request.putString(KEY_ACTION, getAction());
        // putArguments is skipped for null params, so subclasses can rely on params being
        // non-null.
        if (params != null) {
            putArguments(params, request);
        }
        // The reply handler runs on the main looper, so onResult and the caller's callback run on
        // the UI thread whichever thread called execute.
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle result = msg.getData();
                // An empty Bundle replaces missing reply data, so onResult can read keys without
                // null checks and gets each getter's default.
                onResult(result != null ? result : new Bundle(), callback);
            }
        });
        bridge.sendToWPSFileService(WHAT_INTERNAL_PROPERTIES, request, replyTo);
    }
}
