/*
 * Holds no state and cannot be instantiated. It only groups the listener interfaces a caller
 * implements to follow a document from opening to closing, and to follow a download.
 */
package com.evtania.app.support;

/**
 * 文档生命周期事件
 */
public final class DocumentsEvents {

    private DocumentsEvents() {
    }

    public interface OnStartOpenDocument {
        void onStartOpenDocument(String filePath, boolean encrypted);
    }

    public interface OnOpenDocumentFailed {
        void onOpenDocumentFailed(Exception e);
    }

    public interface OnDocumentOpened {
        void onDocumentOpened(int docType, Params.OfficeFileType fileType);
    }

    public interface OnDocumentClosed {
        void onDocumentClosed(String filePath, boolean modified);
    }

    public interface OnDownloadDocumentEvents {
        void onDownloadStart(String url);

        void onDownloadProgress(long totalBytes, long downloadedBytes, int progress, String message);

        void onDownloadComplete(String path);

        void onDownloadFailed(int errorCode, String errorMessage);
    }
}
