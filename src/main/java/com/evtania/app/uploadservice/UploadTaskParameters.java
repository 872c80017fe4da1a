/*
 * Holds the live file list of one request; addFile appends to it directly and both upload
 * implementations iterate it in order.
 */
package com.evtania.app.uploadservice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个上传请求要上传的文件。
 */
public class UploadTaskParameters {

    private final List<UploadFile> files = new ArrayList<>();

    public List<UploadFile> getFiles() {
        return files;
    }

    /**
     * 待上传的文件：本地路径，及其在服务器端的名称（HTTP 表单字段名或 FTP 目录）
     */
    public static class UploadFile {
        /**
         * UploadFile overrides neither equals nor hashCode, so FTPUploadRequest's permission map
         * matches entries by object identity.
         */
        final File file;
        final String remoteName;

        UploadFile(File file, String remoteName) {
            this.file = file;
            this.remoteName = remoteName;
        }

        public File getFile() {
            return file;
        }

        public String getRemoteName() {
            return remoteName;
        }
    }
}
