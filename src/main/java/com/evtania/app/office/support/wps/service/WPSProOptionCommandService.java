/*
 * Extends the connection service with menu-bar options and document commands. 4400 and 4401
 * messages store hidden and disabled view lists, and getOpenIntent adds them to every later open
 * intent; all other messages go to the base class. The document interface WPS returns is held in a
 * volatile field between onCreateService and the close broadcast. returnInternalProperties uses it
 * to answer 3300 queries with a 3301 reply, first running the named command when a document is
 * open.
 */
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

import java.util.ArrayList;

import cn.wps.moffice.service.OfficeService;

/**
 * WPS 专业版文档服务（WPSProConnectionService 的具体实现）。
 * <p>除打开、新建文档外，接收 WPS 选项命令：4400 菜单栏隐藏列表、4401 菜单栏禁用列表，
 * 在下一次打开文档时交给 WPS；3300 查询文档服务的内部属性，并在 WPS 打开的文档上执行其中的命令
 * （书签、修订、保护、页数）。</p>
 */
public class WPSProOptionCommandService extends WPSProConnectionService {

    private static final String TAG = "软航文档组件";

    // WPS 返回的当前文档，文档关闭后为 null
    private volatile IInterface document;
    /**
     * Kept across documents until the next 4400 or 4401 replaces them and null until then; a
     * message without the Bundle entry sets the list back to null.
     */
    private WPSMenuBarViewHiddenList menuBarViewHiddenList;
    private WPSMenuBarViewDisabledList menuBarViewDisabledList;

    @Override
    protected void onReceiveMessage(Message message) throws RemoteException {
        Bundle data = message.getData();
        if (data != null && (message.what == 4400 || message.what == 4401)) {
            // Both list classes belong to this app, so this one loader lets either be unparcelled.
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
        // Extras are added only when the base class produced an intent.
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
        // Read once into a local, so the type check and the commands use the same reference even
        // if a close clears the field meanwhile.
        IInterface opened = document;
        // Without an open document, the reply still reports the binding, the open state and the
        // path.
        if (opened instanceof OfficeService.Document) {
            runCommand((OfficeService.Document) opened, action, params, reply);
        }
        sendMessageByInternalService(3301, reply, replyTo);
    }

    /**
     * 在 WPS 打开的文档上执行命令（WPS_PROP_ACT 为命令名，参数和结果的键与 support.commands 中的命令一致）
     */
    private void runCommand(OfficeService.Document doc, String action, Bundle params, Bundle reply) throws RemoteException {
        // Read up front for the bookmark commands; null when the query has none.
        String bookmark = params.getString("BOOKMARK");
        if ("RetrieveBookmarks".equals(action)) {
            reply.putStringArrayList("BOOKMARKS", new ArrayList<String>(doc.getBookmarks()));
        } else if ("RetrieveBookmarkContent".equals(action)) {
            reply.putString("BOOKMARK", bookmark);
            reply.putString("CONTENT", doc.getBookmarkContent(bookmark));
        } else if ("ReplaceBookmarkContent".equals(action)) {
            reply.putString("BOOKMARK", bookmark);
            reply.putBoolean("RESULT", doc.replaceBookmarkContent(bookmark, params.getString("CONTENT")));
        } else if ("EnterRevisionMode".equals(action) || "ExitRevisionMode".equals(action)) {
            // Both actions share this branch; the flag is true only for EnterRevisionMode.
            doc.setRevisionMode("EnterRevisionMode".equals(action));
        } else if ("AcceptAllRevisions".equals(action)) {
            doc.acceptAllRevisions();
        } else if ("DenyAllRevisions".equals(action)) {
            doc.denyAllRevisions();
        } else if ("ProtectDocument".equals(action)) {
            // Any PROTECTION_ACTION other than WPS_PROTECTION_ON unprotects the document. A
            // missing PROTECTION_TYPE reads as 0 from the bundle.
            boolean on = "WPS_PROTECTION_ON".equals(params.getString("PROTECTION_ACTION"));
            reply.putBoolean("PROTECTED", on ? doc.protect(params.getInt("PROTECTION_TYPE"), params.getString("PASSWORD"))
                    : doc.unprotect(params.getString("PASSWORD")));
        } else if ("CountPages".equals(action)) {
            reply.putInt("PAGE_NUMBER", doc.getPageCount());
        } else if ("GetPageIndex".equals(action)) {
            reply.putInt("PAGE_NUMBER", doc.getCurrentPageIndex());
        } else {
            Log.w(TAG, "WPS 不支持的命令: " + action);
        }
    }

    @Override
    protected void onCreateService(IInterface service) {
        // Relies on mParams having been set by the 1100 request that opened this document. A
        // missing raw file type is sent as unknown.
        document = service;
        sendOpenEvent(mParams.getDocType(), mParams.getRawFileType() != null ? mParams.getRawFileType().name() : "unknown");
    }

    @Override
    protected void onReceiveCloseEvent(String docUrl) {
        // Cleared before the base handling, so isDocumentOpened is already false while the close
        // is reported and any upload is sent.
        document = null;
        super.onReceiveCloseEvent(docUrl);
    }
}
