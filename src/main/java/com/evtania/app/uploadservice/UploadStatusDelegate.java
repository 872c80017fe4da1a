/*
 * Listener for upload outcomes; UploadRequest posts progress, error and completion calls through a
 * main-looper Handler.
 */
package com.evtania.app.uploadservice;

/**
 * 上传状态回调，在主线程中调用。
 */
public interface UploadStatusDelegate {

    void onProgress(UploadInfo uploadInfo);

    void onError(UploadInfo uploadInfo, Exception exception);

    void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(UploadInfo uploadInfo);
}
