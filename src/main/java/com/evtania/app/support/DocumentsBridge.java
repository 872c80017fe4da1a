/*
 * Sets up one application-scoped AppServiceGroup with six named services and offers one send
 * method per service. The constructor registers every action, but connects at once only the
 * document service that matches the given Product; the others bind when their first message is
 * sent. Status changes and replies come back through the dispatcher. It rebroadcasts attach and
 * detach events of the three document services with the last file path seen, then forwards
 * everything to the internal listener list. Send methods for document services first record the
 * file path from the bundle's EDIT_FILE_PARAMS so that those broadcasts can carry it.
 */
package com.evtania.app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.evtania.app.office.support.wps.service.WPSProOptionCommandService;
import com.evtania.app.pdf.PDFViewerService;
import com.evtania.app.service.AppServiceGroup;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.service.ServiceGroup;
import com.evtania.app.service.ServiceListener;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.components.ContextCallback;
import com.evtania.app.support.components.WPSServiceBoundEventsReceiverComponent;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 与各个 office 服务交互的桥梁：绑定 SDK 在本应用中声明的服务（WPS 文档服务、
 * WPS 命令服务、PDF 服务、下载服务），把请求以 Message 发给它们。
 * WPS 专业版服务按类绑定，其余服务按 action 在本应用中匹配（清单中带对应 action 的 &lt;service&gt;）。
 */
public class DocumentsBridge {

    private static final String TAG = "NTKO Service Bridge";

    /** WPS 专业版/企业版文档服务：1100 编辑，3300 查询内部属性 */
    public static final String ACTION_WPS_FILE = "RH.WPS_FILE_SVC";
    /** WPS 个人版（启动版）文档服务 */
    public static final String ACTION_WPS_START_VERSION = "RH.WPS_SV_SVC";
    /** 永中文档服务 */
    public static final String ACTION_YOZO_FILE = "RH.YOZO_FILE_SVC";
    /** WPS 命令服务：4400 隐藏菜单，4401 禁用菜单 */
    public static final String ACTION_WPS_OPTION = "RH.KT_OPTION_SVC";
    /** PDF、图片、XPS 查看服务：1100、1206、1207 */
    public static final String ACTION_PDF = "RH.PDF_SVC";
    /** 文档下载服务：1202 取消所有下载 */
    public static final String ACTION_DOWNLOAD = "RH.DOWNLOAD_SVC";

    /** 授权许可检查的广播，由 RHALCLComponent 接收 */
    public static final String ACTION_LICENCE_CHECK = "RH_CL";

    /**
     * These are the names the services are registered under in the group; status callbacks and
     * isDocumentService compare against them.
     */
    static final String WPS_FILE = "wpsFile";
    static final String WPS_START_VERSION = "wpsStartVersion";
    static final String YOZO_FILE = "yozoFile";
    static final String WPS_OPTION = "kt_option";
    static final String PDF = "pdf";
    static final String DOWNLOAD = "download";

    private final ContextCallback contextCallback;
    private final ServiceGroup serviceGroup;
    /**
     * Callers add and remove listeners on this list directly. The dispatcher iterates a copy, so a
     * listener may change the list from inside a callback.
     */
    private final LinkedList<ServiceListener> internalServiceListeners = new LinkedList<>();

    // 最近一次交给文档服务的本地文件，随服务绑定事件一起广播
    private String lastFilePath;

    public DocumentsBridge(ContextCallback contextCallback, Product product) {
        this.contextCallback = contextCallback;
        Context context = contextCallback.getContext();
        if (context == null) {
            throw new IllegalStateException("无效的上下文: null");
        }
        // Binding with the application context, when there is one, keeps the connections
        // independent of the lifetime of the context that was passed in.
        serviceGroup = new AppServiceGroup(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, dispatcher);
        // 首选产品的文档服务随连接启动，其余服务在第一次发送请求时连接
        serviceGroup.addAction(ACTION_WPS_FILE, WPSProOptionCommandService.class, null, WPS_FILE,
                Product.OFFICE_WPS.equals(product) || Product.OFFICE_ENT.equals(product));
        // For a given product, at most one document service auto-connects: OFFICE_WPS or
        // OFFICE_ENT picks WPS_FILE, OFFICE_STARTUP picks WPS_START_VERSION, and OFFICE_YOZO picks
        // YOZO_FILE.
        serviceGroup.addAction(ACTION_WPS_START_VERSION, null, null, WPS_START_VERSION,
                Product.OFFICE_STARTUP.equals(product));
        serviceGroup.addAction(ACTION_YOZO_FILE, null, null, YOZO_FILE, Product.OFFICE_YOZO.equals(product));
        // The option service binds to the same class as WPS_FILE but under its own name and
        // action, so it gets a separate connection and queue.
        serviceGroup.addAction(ACTION_WPS_OPTION, WPSProOptionCommandService.class, null, WPS_OPTION, false);
        serviceGroup.addAction(ACTION_PDF, PDFViewerService.class, null, PDF, false);
        serviceGroup.addAction(ACTION_DOWNLOAD, null, null, DOWNLOAD, false);
    }

    /**
     * Instance field initializers run before the constructor body, so dispatcher is already set
     * when it is handed to the AppServiceGroup.
     */
    private final ServiceListener dispatcher = new ServiceListener() {
        @Override
        public void handleMessage(String name, String id, Message message) {
            for (ServiceListener l : new ArrayList<>(internalServiceListeners)) {
                l.handleMessage(name, id, message);
            }
        }

        @Override
        public void onStatusChanged(String name, String id, BasicServiceConnector.Status status) {
            Log.d(TAG, name + ": " + status);
            // Only the three document services trigger broadcasts; status changes from other
            // services go to the listeners only.
            if (isDocumentService(name)) {
                if (BasicServiceConnector.Status.ATTACHED == status) {
                    // On attach, the licence-check broadcast goes out first, then the attached
                    // event with the last path. That path is null if no request carrying
                    // EDIT_FILE_PARAMS has been sent yet.
                    broadcast(new Intent(ACTION_LICENCE_CHECK));
                    broadcast(new Intent(WPSServiceBoundEventsReceiverComponent.ACTION_ATTACHED)
                            .putExtra(WPSServiceBoundEventsReceiverComponent.EXTRA_FILE_PATH, lastFilePath));
                } else if (BasicServiceConnector.Status.DETACHED == status
                        || BasicServiceConnector.Status.CRASHED == status) {
                    // Receivers see a crash as a detach, the same as an explicit disconnect.
                    // BIND_FAILED and BOUND_IGNORE produce no broadcast.
                    broadcast(new Intent(WPSServiceBoundEventsReceiverComponent.ACTION_DETACHED)
                            .putExtra(WPSServiceBoundEventsReceiverComponent.EXTRA_FILE_PATH, lastFilePath));
                }
            }
            for (ServiceListener l : new ArrayList<>(internalServiceListeners)) {
                l.onStatusChanged(name, id, status);
            }
        }
    };

    private static boolean isDocumentService(String name) {
        return WPS_FILE.equals(name) || WPS_START_VERSION.equals(name) || YOZO_FILE.equals(name);
    }

    private void broadcast(Intent intent) {
        Context context = contextCallback.getContext();
        // When the callback no longer supplies a context, the broadcast is skipped.
        if (context != null) {
            ReceiverManager.init(context).sendBroadcast(intent);
        }
    }

    private void remember(Bundle bundle) {
        if (bundle != null) {
            // Setting the class loader lets the bundle unparcel the Params object. The path
            // changes only when EDIT_FILE_PARAMS is present; otherwise the earlier path is kept.
            bundle.setClassLoader(Params.class.getClassLoader());
            Params params = bundle.getParcelable("EDIT_FILE_PARAMS");
            if (params != null) {
                lastFilePath = params.getDocumentLocalAddress();
            }
        }
    }

    public ServiceGroup getServiceGroup() {
        return serviceGroup;
    }

    /**
     * 接收服务回复和状态变化的内部监听器
     */
    public LinkedList<ServiceListener> getInternalServiceListeners() {
        return internalServiceListeners;
    }

    public void sendToWPSFileService(int what, Bundle bundle) {
        sendToWPSFileService(what, bundle, null);
    }

    public void sendToWPSFileService(int what, Bundle bundle, Messenger replyTo) {
        remember(bundle);
        // remember runs before sending, so the path is already recorded if this send starts the
        // connection that reports ATTACHED.
        serviceGroup.sendMessage(WPS_FILE, what, bundle, replyTo);
    }

    public void sendToWPSStartVersion(int what, Bundle bundle) {
        remember(bundle);
        serviceGroup.sendMessage(WPS_START_VERSION, what, bundle);
    }

    public void sendToYozoFileService(int what, Bundle bundle) {
        remember(bundle);
        serviceGroup.sendMessage(YOZO_FILE, what, bundle);
    }

    public void sendToWPSOptionService(int what, Bundle bundle) {
        // Option, PDF and download requests leave the remembered file path unchanged.
        serviceGroup.sendMessage(WPS_OPTION, what, bundle);
    }

    public void sendToPDF(int what, Bundle bundle) {
        serviceGroup.sendMessage(PDF, what, bundle);
    }

    public void sendToDownloadService(int what) {
        // The download service always gets an empty Bundle, so the what code alone carries the
        // request.
        serviceGroup.sendMessage(DOWNLOAD, what, new Bundle());
    }
}
