/*
 * Shared machinery for an upload: validated construction, fluent options, the file list, progress
 * tracking and a retry loop run on UploadService's executor. startUpload queues runUpload and
 * returns the id at once. runUpload totals the file sizes, then calls the subclass's upload until
 * it returns or retries run out. Subclasses call onBytesWritten while sending; it updates progress
 * state, refreshes the notification and posts delegate callbacks to the main looper with
 * UploadInfo snapshots.
 */
package com.evtania.app.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

/**
 * 上传请求的公共部分：通知、重试、回调，以及在后台线程中执行上传。
 *
 * @param <B> 具体的请求类型，便于链式调用
 */
public abstract class UploadRequest<B extends UploadRequest<B>> {

    private static final String TAG = "RH-UploadRequest";

    protected final Context context;
    protected final String serverUrl;
    protected final UploadTaskParameters params = new UploadTaskParameters();
    /**
     * Random per request object; returned by startUpload and hashed into the notification id.
     */
    private final String uploadId = UUID.randomUUID().toString();
    /**
     * Bound to the main looper, so every delegate callback posted here runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadNotificationConfig notificationConfig;
    private UploadStatusDelegate delegate;
    private int maxRetries;
    private boolean autoDeleteFiles;

    /**
     * Progress state, reset by runUpload and advanced by onBytesWritten while upload runs on the
     * worker thread.
     */
    private long startTime;
    private long totalBytes;
    private long uploadedBytes;
    /**
     * -1 ensures the first onBytesWritten call, even with 0 bytes, publishes 0%.
     */
    private int lastPercent = -1;

    protected UploadRequest(Context context, String serverUrl) {
        if (context == null) {
            throw new IllegalArgumentException("Context = null");
        }
        if (serverUrl == null || serverUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("无效的服务器地址: " + serverUrl);
        }
        // The application context is kept when available, so a request running on a worker thread
        // does not hold an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.serverUrl = serverUrl;
    }

    @SuppressWarnings("unchecked")
    protected final B self() {
        // The unchecked cast holds as long as each subclass passes its own type as B, as
        // MultipartUploadRequest and FTPUploadRequest do.
        return (B) this;
    }

    public B setNotificationConfig(UploadNotificationConfig config) {
        this.notificationConfig = config;
        return self();
    }

    public B setMaxRetries(int maxRetries) {
        // Negative values clamp to 0, meaning one attempt and no retries.
        this.maxRetries = Math.max(0, maxRetries);
        return self();
    }

    public B setAutoDeleteFilesAfterSuccessfulUpload(boolean autoDelete) {
        this.autoDeleteFiles = autoDelete;
        return self();
    }

    public B setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return self();
    }

    public UploadTaskParameters getParams() {
        return params;
    }

    protected void addFile(String path, String remoteName) throws FileNotFoundException {
        File file = new File(path);
        // Rejects directories and missing or unreadable files before anything is queued.
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("文件不存在或不可读: " + path);
        }
        params.getFiles().add(new UploadTaskParameters.UploadFile(file, remoteName));
    }

    /**
     * 开始在后台上传
     *
     * @return 上传序列号
     */
    public String startUpload() {
        // Fails on the calling thread when no file was added, rather than later on the worker.
        if (params.getFiles().isEmpty()) {
            throw new IllegalArgumentException("没有要上传的文件");
        }
        UploadService.execute(new Runnable() {
            @Override
            public void run() {
                runUpload();
            }
        });
        return uploadId;
    }

    /**
     * 执行一次上传，成功时返回服务器应答，失败时抛出异常。上传过程中调用 {@link #onBytesWritten(long)}。
     */
    protected abstract ServerResponse upload() throws Exception;

    protected final void onBytesWritten(long bytes) {
        // Accumulates bytes but publishes only when the whole percentage changes, so a 1 MB file
        // read in 4096-byte buffers gives about 100 updates rather than 256.
        uploadedBytes += bytes;
        // A fresh snapshot, so the posted callback sees this moment's values even after later
        // writes.
        final UploadInfo info = new UploadInfo(uploadId, startTime, uploadedBytes, totalBytes);
        int percent = info.getProgressPercent();
        if (percent == lastPercent) {
            return;
        }
        lastPercent = percent;
        if (notificationConfig != null) {
            notificationConfig.showProgress(context, uploadId, percent);
        }
        if (delegate != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onProgress(info);
                }
            });
        }
    }

    private void runUpload() {
        startTime = System.currentTimeMillis();
        // The total covers file contents only, measured once before the first attempt; multipart
        // fields and headers are not included.
        totalBytes = 0;
        for (UploadTaskParameters.UploadFile f : params.getFiles()) {
            totalBytes += f.file.length();
        }
        long wait = UploadService.INITIAL_RETRY_WAIT_TIME;
        int attempt = 0;
        while (true) {
            // Reset every attempt so progress restarts from 0% on a retry.
            uploadedBytes = 0;
            lastPercent = -1;
            try {
                final ServerResponse response = upload();
                // Files are deleted only after success; a failed delete is only logged.
                if (autoDeleteFiles) {
                    for (UploadTaskParameters.UploadFile f : params.getFiles()) {
                        if (!f.file.delete()) {
                            Log.w(TAG, "无法删除已上传的文件: " + f.file);
                        }
                    }
                }
                if (notificationConfig != null) {
                    notificationConfig.showCompleted(context, uploadId);
                }
                final UploadInfo info = new UploadInfo(uploadId, startTime, uploadedBytes, totalBytes);
                if (delegate != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onCompleted(info, response);
                        }
                    });
                }
                return;
            } catch (final Exception e) {
                // attempt counts retries already made, so maxRetries 2 allows three calls to
                // upload before onError.
                if (attempt >= maxRetries) {
                    Log.e(TAG, "上传序列 " + uploadId + " 失败: " + e.getMessage());
                    if (notificationConfig != null) {
                        notificationConfig.showError(context, uploadId);
                    }
                    final UploadInfo info = new UploadInfo(uploadId, startTime, uploadedBytes, totalBytes);
                    if (delegate != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onError(info, e);
                            }
                        });
                    }
                    return;
                }
                attempt++;
                Log.w(TAG, "上传序列 " + uploadId + " 失败, " + wait + "ms 后第 " + attempt + " 次重试: " + e.getMessage());
                try {
                    // Sleeps on the worker thread; if interrupted, the flag is restored and the
                    // loop continues, and later sleeps in this loop then return at once.
                    Thread.sleep(wait);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                // With the default settings the waits are 1000, 2000, 4000 ms and so on, capped at
                // 100000 ms.
                wait = Math.min(wait * UploadService.BACKOFF_MULTIPLIER, UploadService.MAX_RETRY_WAIT_TIME);
            }
        }
    }
}
