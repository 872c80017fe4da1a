/*
 * Runs the document workflow shared by WPS-backed services. onReceiveMessage accepts a 1100
 * request and stores its parameters, form fields and download headers. dispatch then passes it to
 * the subclass as 1101 for a local file or 1102 for a new document; a remote file is downloaded
 * first on a background thread. A receiver registered in onCreate tracks save and close
 * broadcasts. On close, onReceiveCloseEvent decides whether the file changed and notifies
 * evtWatcher. A changed file with an upload target also goes to the uploader.
 */
package com.evtania.app.office.support.wps.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.service.AbstractService;
import com.evtania.app.service.AppServiceGroup;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.service.ServiceGroup;
import com.evtania.app.service.ServiceListener;
import com.evtania.app.support.CustomFieldKeyPair;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.Params;
import com.evtania.app.uploader.FileUploader;
import com.evtania.app.utils.SystemHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * WPS 专业版文档服务的基础部分。
 * <p>接收文档请求（1100），按文档来源转成打开本地文档（1101）或新建文档（1102）的请求交给子类处理，
 * 远程文档先下载到缓存目录；监听 WPS 保存和关闭文档的广播，文档关闭时通知事件观察者，
 * 文档保存过时交给上传服务（{@link FileUploader}）提交到上传地址。</p>
 */
public abstract class AbstractWPSProUploadService extends AbstractService implements ServiceListener {

    private static final String TAG = "软航文档组件";

    /** WPS 保存文档后发出的广播 */
    public static final String ACTION_WPS_SAVE = "cn.wps.moffice.file.save";
    /** WPS 关闭文档后发出的广播，"CloseFile" 为文档路径 */
    public static final String ACTION_WPS_CLOSE = "cn.wps.moffice.file.close";

    /**
     * Created in onCreate with the two named connections, evtWatcher and uploader, which every
     * later sendMessage targets.
     */
    protected ServiceGroup serviceGroup;

    // 当前文档的参数、表单字段和下载时使用的 HTTP 请求头
    protected Params mParams;
    protected CustomFields mFormFields;
    protected CustomFields mHttpHeaders;

    // 文档在本次打开期间是否保存过，以及打开时文件的修改时间和长度
    private boolean documentSaved;
    /**
     * Snapshot of the local file, taken when the file is handed to WPS. Both values are zero when
     * no snapshot was taken, and onReceiveCloseEvent compares them again.
     */
    private long openedLastModified;
    private long openedLength;

    /**
     * Main-thread handler that brings download results and events back from the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver wpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String thirdPackage = intent.getStringExtra("ThirdPackage");
            // Broadcasts naming another package are ignored; a broadcast without ThirdPackage is
            // accepted.
            if (thirdPackage != null && !thirdPackage.equals(getPackageName())) {
                return;
            }
            if (ACTION_WPS_SAVE.equals(intent.getAction())) {
                Log.d(TAG, "WPS 已保存文档: " + intent.getStringExtra("SavePath"));
                // Only records the save; the upload decision waits for the close broadcast.
                documentSaved = true;
            } else if (ACTION_WPS_CLOSE.equals(intent.getAction())) {
                onReceiveCloseEvent(intent.getStringExtra("CloseFile"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        serviceGroup = new AppServiceGroup(this, this);
        serviceGroup.addAction("RH.WPS_EVT_WATCHER", DocumentsAgent.DocumentEvtWatcher.class, null, "evtWatcher", true);
        serviceGroup.addAction("RH.FILE_UPLOADER", FileUploader.class, null, "uploader", true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WPS_SAVE);
        filter.addAction(ACTION_WPS_CLOSE);
        // RECEIVER_EXPORTED lets broadcasts sent by the separate WPS app reach this receiver.
        // Older releases use the overload without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wpsReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(wpsReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so no save or close broadcast is handled while the group is being
        // destroyed.
        unregisterReceiver(wpsReceiver);
        serviceGroup.destroy();
        super.onDestroy();
    }

    /**
     * 处理文档请求
     *
     * @param params      文档参数
     * @param serviceData 下载文档时使用的 HTTP 请求头
     * @param userData    上传时提交的表单字段
     * @param message     请求：1101 打开本地文档，1102 新建文档，3300 查询内部属性
     */
    protected abstract void processRequest(Params params, CustomFields serviceData,
                                           CustomFields userData, Message message) throws RemoteException;

    @Override
    protected void onReceiveMessage(Message message) throws RemoteException {
        Bundle data = message.getData();
        if (data == null) {
            Log.w(TAG, "文档服务接收到无参数的调用");
            return;
        }
        // Lets getParcelable rebuild the app's Params and CustomFields classes from the bundle.
        data.setClassLoader(Params.class.getClassLoader());

        if (message.what == 3300) {
            // 3300 reuses the state stored by the last 1100 request; those fields are null before
            // any 1100 arrives.
            processRequest(mParams, mHttpHeaders, mFormFields, message);
            return;
        }
        if (message.what != 1100) {
            Log.w(TAG, "文档服务接收到无效的请求: " + message.what);
            return;
        }

        Params params = data.getParcelable("EDIT_FILE_PARAMS");
        if (params == null) {
            Log.e(TAG, "错误：缺少文档参数");
            return;
        }
        mParams = params;
        mFormFields = data.getParcelable("EDIT_FILE_FORM_FIELDS");
        mHttpHeaders = data.getParcelable("EDIT_FILE_HTTP_HEADERS");
        // A new request starts with fresh save tracking, so a save flag or snapshot from the
        // previous document is not carried over.
        documentSaved = false;
        openedLastModified = 0;
        openedLength = 0;

        final Messenger replyTo = message.replyTo;
        // The bundle is copied so that the later dispatch after a download does not depend on the
        // incoming message.
        final Bundle request = new Bundle(data);
        // NEW takes precedence over any address, and a local address takes precedence over a
        // remote one.
        if (Params.SourceType.NEW == params.getSourceType()) {
            dispatch(1102, request, replyTo);
        } else if (params.getDocumentLocalAddress() != null) {
            File file = new File(params.getDocumentLocalAddress());
            // Both values are 0 for a file that does not exist.
            openedLastModified = file.lastModified();
            openedLength = file.length();
            dispatch(1101, request, replyTo);
        } else if (params.getDocumentRemoteAddress() != null) {
            downloadThenOpen(params, request, replyTo);
        } else {
            Log.e(TAG, "错误：文档没有本地地址或远程地址");
        }
    }

    /**
     * Wraps the request in a fresh Message and hands it to processRequest with the stored state. A
     * RemoteException is logged rather than rethrown.
     */
    private void dispatch(int what, Bundle data, Messenger replyTo) {
        Message request = Message.obtain();
        request.what = what;
        request.setData(data);
        request.replyTo = replyTo;
        try {
            processRequest(mParams, mHttpHeaders, mFormFields, request);
        } catch (RemoteException e) {
            Log.e(TAG, "处理文档请求失败", e);
        }
    }

    /**
     * 文档已关闭：通知事件观察者；本次打开期间文档保存过且有上传地址时，交给上传服务提交。
     *
     * @param docUrl WPS 关闭的文档路径
     */
    protected void onReceiveCloseEvent(String docUrl) {
        final Params params = mParams;
        boolean modified = documentSaved;
        if (params != null && params.getDocumentLocalAddress() != null) {
            File file = new File(params.getDocumentLocalAddress());
            // Example: a file opened at 1000 bytes and closed at 1200 bytes counts as modified
            // even without a save broadcast. An empty or missing file counts only if a save
            // broadcast was seen.
            modified = modified || (file.length() > 0
                    && (file.lastModified() != openedLastModified || file.length() != openedLength));
        }
        // Reset here so that the next close starts without the save flag.
        documentSaved = false;

        Bundle closed = new Bundle();
        // The path WPS reported wins; otherwise the stored local address is used, which may be
        // null.
        closed.putString("EDIT_FILE_PATH", docUrl != null ? docUrl : (params != null ? params.getDocumentLocalAddress() : null));
        closed.putBoolean("EDIT_FILE_MODIFIED", modified);
        serviceGroup.sendMessage("evtWatcher", 10970, closed);

        if (params == null || !modified) {
            return;
        }
        // Uploads when FTP upload is enabled or an upload address is set. The uploader also
        // receives whether to delete the file afterwards.
        if (params.isUploadToFTPServer() || params.getDocumentUploadAddress() != null) {
            Bundle upload = new Bundle();
            upload.putParcelable("EDIT_FILE_PARAMS", params);
            upload.putParcelable("EDIT_FILE_FORM_FIELDS", mFormFields);
            upload.putBoolean("EDIT_FILE_CLEAR", params.isDeleteFileAfterUploadComplete());
            serviceGroup.sendMessage("uploader", 10990, upload);
        }
    }

    /**
     * 下载远程文档到缓存目录，完成后作为本地文档打开
     */
    private void downloadThenOpen(final Params params, final Bundle request, final Messenger replyTo) {
        new Thread() {
            @Override
            public void run() {
                final String address = params.getDocumentRemoteAddress();
                Bundle start = new Bundle();
                start.putString("address", address);
                // Events go out in this order: 10980 at start, 10981 for progress, then 10982 with
                // the path or 10983 with error code -1.
                postEvent(10980, start);
                try {
                    final File file = download(address, params);
                    Bundle done = new Bundle();
                    done.putString("path", file.getAbsolutePath());
                    postEvent(10982, done);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread. The local address is written into params,
                            // which is also mParams unless a newer request replaced it, so the
                            // close event later finds the downloaded file.
                            params.setDocumentLocalAddress(file.getAbsolutePath());
                            openedLastModified = file.lastModified();
                            openedLength = file.length();
                            dispatch(1101, request, replyTo);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "下载文档失败: " + address, e);
                    Bundle failed = new Bundle();
                    failed.putInt("errorCode", -1);
                    failed.putString("errorMessage", e.getMessage());
                    postEvent(10983, failed);
                }
            }
        }.start();
    }

    // 下载在后台线程进行，事件回到主线程再发给事件观察者
    private void postEvent(final int what, final Bundle data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                serviceGroup.sendMessage("evtWatcher", what, data);
            }
        });
    }

    /**
     * Fetches address with the stored headers into the cache folder and returns the file. Any
     * non-2xx status throws an IOException before the file is created.
     */
    private File download(String address, Params params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (mHttpHeaders != null) {
                for (CustomFieldKeyPair header : mHttpHeaders.fieldsList) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            String name = params.getDocumentTitle() != null ? params.getDocumentTitle() : "document";
            // Only the last path component of the title is kept, so the file sits directly in the
            // cache folder. Example: the title reports/Q1 with file type docx becomes Q1.docx.
            name = new File(name).getName();
            if (params.getFileType() != null && !name.contains(".")) {
                name = name + "." + params.getFileType();
            }
            File file = new File(String.valueOf(SystemHelper.getCacheFolder()), name);
            long total = conn.getContentLength();
            long downloaded = 0;
            int lastProgress = -1;
            InputStream in = conn.getInputStream();
            // An existing file with the same name is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    // Example: 8192 of 200000 bytes gives 4. An unknown length of -1 keeps
                    // progress at 0, so only the first chunk sends an event. An event is posted
                    // only when the whole percentage changes.
                    int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        Bundle bundle = new Bundle();
                        bundle.putLong("totalBytes", total);
                        bundle.putLong("downloadedBytes", downloaded);
                        bundle.putInt("progress", progress);
                        bundle.putString("message", name);
                        postEvent(10981, bundle);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Messages coming back from the grouped services are ignored.
     */
    @Override
    public void handleMessage(String name, String id, Message message) {
    }

    @Override
    public void onStatusChanged(String name, String id, BasicServiceConnector.Status status) {
        Log.d(TAG, "服务 " + name + " 状态: " + status);
    }
}
