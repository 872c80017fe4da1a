package com.evtania.app.office.support.wps.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.office.support.wps.params.WPSMenuBarViewDisabledList;
import com.evtania.app.office.support.wps.params.WPSMenuBarViewHiddenList;
import com.evtania.app.support.Params;

/**
 * WPS 专业版文档服务（WPSProConnectionService 的具体实现）。
 * <p>除打开、新建文档外，接收 WPS 选项命令：4400 菜单栏隐藏列表、4401 菜单栏禁用列表，
 * 在下一次打开文档时交给 WPS；3300 查询文档服务的内部属性。</p>
 */
public class WPSProOptionCommandService extends WPSProConnectionService {

    private static final String TAG = "软航文档组件";

    // WPS 返回的当前文档，文档关闭后为 null
    private volatile IInterface document;
    private WPSMenuBarViewHiddenList menuBarViewHiddenList;
    private WPSMenuBarViewDisabledList menuBarViewDisabledList;

    @Override
    protected void onReceiveMessage(Message message) throws RemoteException {
        Bundle data = message.getData();
        if (data != null && (message.what == 4400 || message.what == 4401)) {
            data.setClassLoader(WPSMenuBarViewHiddenList.class.getClassLoader());
            if (message.what == 4400) {
                menuBarViewHiddenList = data.getParcelable("Bundle");
            } else {
                menuBarViewDisabledList = data.getParcelable("Bundle");
            }
            return;
        }
        super.onReceiveMessage(message);
    }

    @Override
    protected Intent getOpenIntent(Context context, Params params) {
        Intent intent = super.getOpenIntent(context, params);
        if (intent != null) {
            if (menuBarViewHiddenList != null) {
                intent.putStringArrayListExtra("MenuBarViewHidden", menuBarViewHiddenList.getViews());
            }
            if (menuBarViewDisabledList != null) {
                intent.putStringArrayListExtra("MenuBarViewDisabled", menuBarViewDisabledList.getViews());
            }
        }
        return intent;
    }

    @Override
    protected boolean isDocumentOpened() {
        return document != null;
    }

    @Override
    protected void returnInternalProperties(String action, Bundle params, Messenger replyTo) throws RemoteException {
        if (replyTo == null) {
            Log.w(TAG, "查询内部属性: 没有回复地址");
            return;
        }
        Bundle reply = new Bundle();
        reply.putString("WPS_PROP_ACT", action);
        reply.putBoolean("WPS_SERVICE_BOUND", serviceBound());
        reply.putBoolean("WPS_DOCUMENT_OPENED", isDocumentOpened());
        reply.putString("EDIT_FILE_PATH", mParams != null ? mParams.getDocumentLocalAddress() : null);
        sendMessageByInternalService(3301, reply, replyTo);
    }

    @Override
    protected void onCreateService(IInterface service) {
        document = service;
        sendOpenEvent(mParams.getDocType(), mParams.getRawFileType() != null ? mParams.getRawFileType().name() : "unknown");
    }

    @Override
    protected void onReceiveCloseEvent(String docUrl) {
        document = null;
        super.onReceiveCloseEvent(docUrl);
    }
}
