/*
 * Runs as a service that takes upload requests as messages, starts a multipart HTTP upload or an
 * FTP upload of one local document, and reports each stage back through its ServiceGroup.
 * onReceiveMessage accepts three request codes, and each goes to sendUpload. sendUpload reads the
 * parameters and notification settings, then picks normalUpload or uploadToFTPServer. The upload
 * library calls back onProgress, onError, onCompleted or onCancelled on this object as its
 * delegate. The send methods turn starts, results and rejected requests into messages 10980 to
 * 10983.
 */
package com.evtania.app.uploader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.service.AbstractService;
import com.evtania.app.service.AppServiceGroup;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.service.ServiceGroup;
import com.evtania.app.service.ServiceListener;
import com.evtania.app.support.CustomFieldKeyPair;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.FTPUploadingConfig;
import com.evtania.app.support.Params;
import com.evtania.app.support.R;
import com.evtania.app.uploadservice.MultipartUploadRequest;
import com.evtania.app.uploadservice.ServerResponse;
import com.evtania.app.uploadservice.UploadInfo;
import com.evtania.app.uploadservice.UploadNotificationConfig;
import com.evtania.app.uploadservice.UploadService;
import com.evtania.app.uploadservice.UploadStatusDelegate;
import com.evtania.app.uploadservice.ftp.FTPUploadRequest;
import com.evtania.app.uploadservice.ftp.UnixPermissions;

import java.io.File;
import java.util.Locale;

public class FileUploader extends AbstractService implements UploadStatusDelegate, ServiceListener {

    // constructor ///////////////////////////////////////////////////////////////////////////////

    public FileUploader() {

        // These are static UploadService settings, so each new instance overwrites them for all
        // uploads. The hash code makes the namespace differ per instance.
        UploadService.NAMESPACE = "com.evtania.app.support@" + hashCode();

        UploadService.BACKOFF_MULTIPLIER = 2;
    }

    private final String TAG = "RH-Uploader";

    /**
     * Sent as the User-Agent of multipart HTTP uploads only.
     */
    private static final String USER_AGENT_HTTP = "Document Upload Service/1.3/fixed-length-streaming-mode(not chunked)";

    protected ServiceGroup serviceGroup;

    // life cycle ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
        // The group carries every outgoing status message, so it must exist before any send method
        // runs.
        serviceGroup = new AppServiceGroup(this, this);

        serviceGroup.addAction("RH.WPS_POST_WATCHER",
                DocumentsCompatAgent.DocumentsCompatAgentPostWatcher.class, null, "wpsPostWatcher", true);

        // The PDF watcher is optional. Its class is looked up by name and registered only if it is
        // present at run time; otherwise only the WPS watcher is added.
        final String className = "com.evtania.app.pdf.PDFDocumentUploadWatcher";
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            clazz = null;
        }

        if (clazz != null) {
            serviceGroup.addAction("RH.PDF_POST_WATCHER",
                    clazz, null, "pdfPostWatcher", true);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the group before the base service shuts down.
        serviceGroup.destroy();
        super.onDestroy();
    }

    // upload emit ///////////////////////////////////////////////////////////////////////////////

    void sendUpload(Bundle data) {

        final CustomFields customFields = data.getParcelable("EDIT_FILE_FORM_FIELDS");
        final Params params = data.getParcelable("EDIT_FILE_PARAMS");
        // Defaults to true when the key is absent, so the local file is deleted after a successful
        // upload unless the caller passes false.
        final boolean onUploadDone = data.getBoolean("EDIT_FILE_CLEAR", true);

        Log.d(TAG, "文件上传完毕后，" + (onUploadDone ? "删除原始文档" : "不删除原始文档"));

        // A request without params ends here and sends no message back, unlike requests with an
        // unknown code or no data.
        if (null == params) {
            return;
        }

        UploadNotificationConfig config = new UploadNotificationConfig()
                .setIcon(R.drawable.ic_upload)
                .setTitle(params.getDocumentTitle())
                .setInProgressMessage(getString(R.string.uploading))
                .setCompletedMessage(getString(R.string.upload_success))
                .setErrorMessage(getString(R.string.upload_error))
                .setAutoClearOnSuccess(true)
                .setClearOnAction(false)
                .setRingToneEnabled(true);

        final String customPresentActivity = params.getPresentActivityOnClickUploadNotification();
        // A click intent is set only when the named activity class can be loaded. An unknown name
        // leaves the notification without one.
        if (null != customPresentActivity) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName(customPresentActivity);
            } catch (ClassNotFoundException e) {
                clazz = null;
            }
            if (clazz != null) {
                config.setClickIntent(new Intent(this, clazz));
            }
        }

        // The FTP flag in params decides between the two upload paths. Both receive the same
        // notification config and delete setting.
        if (params.isUploadToFTPServer()) {

            this.uploadToFTPServer(params, customFields, config, onUploadDone);
        } else {

            this.normalUpload(params, customFields, config, onUploadDone);
        }
    }

    private void normalUpload(final Params params, CustomFields customFields, UploadNotificationConfig config, boolean onUploadDone) {

        String uploadId = null;
        try {
            // Multipart request to the document upload address. The retry count comes from params,
            // and fixed-length streaming is used instead of chunked transfer.
            MultipartUploadRequest request = new MultipartUploadRequest(this, params.getDocumentUploadAddress());
            request.setNotificationConfig(config)
                    .setCustomUserAgent(USER_AGENT_HTTP)
                    .setAutoDeleteFilesAfterSuccessfulUpload(onUploadDone) // 上传完毕后删除本地文件
                    .setUsesFixedLengthStreamingMode(true)
                    .setMaxRetries(params.getDocumentUploadFailedRetryTimes())
                    .setUtf8Charset();

            File documentFile = new File(params.getDocumentLocalAddress());
            try {
                // Domino servers get the file under "%%File.1", plus a "%%Detach" parameter
                // holding the title. Other servers get the file under "fileUpload".
                final String formFileName = params.isUploadToDominoServer() ? "%%File.1" : "fileUpload";
                request.addFileToUpload(documentFile.getAbsolutePath(), formFileName);
            } catch (Exception exception) {
                Log.e(TAG, "构建上传文件失败: " + exception.getMessage(), exception);
                // The failure report carries a null batch ID because no upload was started.
                sendUploadFailed(null, "构建上传文件失败: " + exception.getMessage());
                return;
            }

            if (params.isUploadToDominoServer()) {
                request.addParameter("%%Detach", params.getDocumentTitle());
            }

            request.addParameter("originalFileName", documentFile.getName())
                    .addParameter("fileName", params.getDocumentTitle())
                    .addParameter("documentName", params.getDocumentTitle())
                    .addParameter("documentFrom", params.getDocumentRemoteAddress());

            // form fields
            if (customFields != null) {
                // Each custom field becomes one form parameter, in list order, after the fixed
                // ones. A null CustomFields adds none.
                for (CustomFieldKeyPair e : customFields.fieldsList) {
                    request.addParameter(e.getKey(), e.getValue());
                }
            }

            // Logs how many files are attached, not a byte length.
            Log.d(TAG, "文件长度: " + request.getParams().getFiles().size());

            // The delegate must be set before startUpload so that progress and results reach this
            // object.
            uploadId = request.setDelegate(FileUploader.this).startUpload();

            sendUploadOnStart(uploadId, params);

        } catch (Exception e) {

            // If the exception came before startUpload returned, uploadId is still null in the
            // report.
            sendUploadFailed(uploadId, e.toString());
        }
    }

    private void uploadToFTPServer(Params params, CustomFields customFields, UploadNotificationConfig config, boolean onUploadDone) {

        FTPUploadingConfig ftpUploadingConfig = params.getFtpUploadingConfig();

        // Server address, port, login and folder come from the FTP config, and the retry count
        // comes from params.
        FTPUploadRequest request = new FTPUploadRequest(this, ftpUploadingConfig.getServerAddress(), ftpUploadingConfig.getServerPort())
                .setUsernameAndPassword(ftpUploadingConfig.getLogin(), ftpUploadingConfig.getPassword())
                .setMaxRetries(params.getDocumentUploadFailedRetryTimes())
                .setNotificationConfig(config)
                .useCompressedFileTransferMode(true)
                .setAutoDeleteFilesAfterSuccessfulUpload(onUploadDone);

        String uploadId = null;

        try {
            // The file goes into the configured server folder, and directories created on the way
            // get the configured Unix permissions.
            request.addFileToUpload(params.getDocumentLocalAddress(),
                    ftpUploadingConfig.getServerFolder(), new UnixPermissions(ftpUploadingConfig.getCreatedDirectoriesPermissions()));
        } catch (Exception e) {
            sendUploadFailed(null, e.toString());
            return;
        }

        try {
            uploadId = request.setDelegate(FileUploader.this).startUpload();

            sendUploadOnStart(uploadId, params);

        } catch (Exception e) {
            sendUploadFailed(uploadId, e.toString());
        }
    }

    @Override
    public void onProgress(UploadInfo uploadInfo) {
        // Logs the upload ID, the percent done and the current rate for each progress event.
        Log.d(TAG, String.format(Locale.getDefault(), "上传序列: %1$s (%2$d%%) at %3$.2f Kbit/s",
                uploadInfo.getUploadId(), uploadInfo.getProgressPercent(), uploadInfo.getUploadRate()));
    }

    @Override
    public void onError(UploadInfo uploadInfo, Exception exception) {
        // Reported with the same failure message used when starting fails, carrying the exception
        // text.
        sendUploadFailed(uploadInfo.getUploadId(), exception.toString());
        Log.e(TAG, "上传序列 " + uploadInfo.getUploadId() + " 在上传中出现异常: " + exception.getLocalizedMessage(), exception);
    }

    @Override
    public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {
        // Elapsed time is in milliseconds and is divided by 1000 with integer division, so 2500 ms
        // logs as 2 s.
        sendUploadDone(uploadInfo.getUploadId(), serverResponse.getBodyAsString());
        Log.i(TAG, String.format(Locale.getDefault(),
                "%1$s: 用时 %2$ds, 平均速度 %3$.2f Kbit/s. 状态码: %4$d, 服务器返回:[%5$s]",
                uploadInfo.getUploadId(),
                uploadInfo.getElapsedTime() / 1000,
                uploadInfo.getUploadRate(),
                serverResponse.getHttpCode(),
                serverResponse.getBodyAsString()));
    }

    @Override
    public void onCancelled(UploadInfo uploadInfo) {
        // A cancel is reported as a failure with a fixed reason.
        sendUploadFailed(uploadInfo.getUploadId(), "被用户取消");
        Log.i(TAG, "上传序列 " + uploadInfo.getUploadId() + " 被用户取消");
    }

    // send message //////////////////////////////////////////////////////////////////////////////////

    private void sendUploadOnStart(final String batchID, final Params params) {

        // Message 10980 carries the local path, title, built address and batch ID, so a receiver
        // can match later done or failed messages by that ID.
        final Bundle bundle = new Bundle();
        bundle.putString("PATH", params.getDocumentLocalAddress());
        bundle.putString("TITLE", params.getDocumentTitle());
        bundle.putString("URL", params.buildUploadAddress());
        bundle.putString("BATCH_ID", batchID);

        serviceGroup.sendMessage(10980, bundle);
    }

    private void sendUploadFailed(final String batchID, String reason) {

        // Message 10982. The batch ID is null when the upload never started.
        final Bundle bundle = new Bundle();
        bundle.putString("BATCH_ID", batchID);
        bundle.putString("FAILED_REASON", reason);
        serviceGroup.sendMessage(10982, bundle);
    }

    private void sendUploadRequestDropped(String reason) {
        // Message 10983 is sent when a request is rejected before any upload is attempted.
        Bundle bundle = new Bundle();
        bundle.putString("REASON", reason);

        serviceGroup.sendMessage(10983, bundle);
    }

    private void sendUploadDone(final String batchID, final String response) {

        // Message 10981 carries the server's response body for the finished batch.
        final Bundle bundle = new Bundle();
        bundle.putString("BATCH_ID", batchID);
        bundle.putString("RESPONSE", response);

        serviceGroup.sendMessage(10981, bundle);
    }

    // message handlers //////////////////////////////////////////////////////////////////////////////

    @Override
    public void handleMessage(String name, String id, Message message) {

    }

    /**
     * Both ServiceListener callbacks are empty, so messages and status changes coming from the
     * group have no effect here.
     */
    @Override
    public void onStatusChanged(String name, String id, BasicServiceConnector.Status status) {

    }

    @Override
    protected void onReceiveMessage(Message message) throws RemoteException {

        Bundle bundle = message.getData();
        if (bundle != null) {

            int what = message.what;

            // avoid ClassNotFoundException when unmarshalling
            bundle.setClassLoader(Params.class.getClassLoader());

            // The three accepted codes differ only in their log text, and each one goes to
            // sendUpload. Any other code is answered with a dropped message.
            switch (what) {
                case 10990:
                    Log.v(TAG, "上传服务接收到专业版应用调用请求");
                    sendUpload(bundle);
                    break;
                case 10991:
                    Log.v(TAG, "上传服务接收到PDF应用调用请求");
                    sendUpload(bundle);
                    break;
                case 10992:
                    Log.v(TAG, "上传服务接收到个人版应用调用请求");
                    sendUpload(bundle);
                    break;
                default:
                    Log.v(TAG, "上传服务接收无效的应用调用请求");
                    sendUploadRequestDropped("上传服务接收无效的应用调用请求");
                    break;
            }
        } else {
            // A message without a data bundle is rejected the same way.
            Log.v(TAG, "上传服务接收到无参数的调用");
            sendUploadRequestDropped("上传服务接收到无参数的调用");
        }
    }
}
