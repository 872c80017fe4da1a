/*
 * Downloads one file to savePath through FileFetch, running on the caller's thread. In progress
 * mode, download first sends a HEAD request for the length and reads a resume offset from the
 * ".tmp" properties file. It then sets the fetch range and runs the fetch. writeTempFile saves the
 * current start and end back to that file, so a later download call can resume. The temp file is
 * deleted when the download finished or progress mode is off.
 */
package com.selmelia.weike.android.alipay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * 支付插件下载(FileFetch使用)：下载一个文件到savePath，分段模式(showProgress)时从savePath + ".tmp"中记录的位置续传
 */
public class FileDownloader {

    private final String fileUrl;
    private final String savePath;
    private final boolean showProgress;
    private final File tmpFile;
    /**
     * Created anew by each download call; stop, getProgress and writeTempFile do nothing useful
     * before that.
     */
    private FileFetch fetch;
    /**
     * Stays -1 until a HEAD response gives the length; getContentLength also returns -1 when the
     * length is unknown.
     */
    private long fileLength = -1;

    public FileDownloader(String fileUrl, String savePath, boolean showProgress) {
        this.fileUrl = fileUrl;
        this.savePath = savePath;
        this.showProgress = showProgress;
        this.tmpFile = new File(savePath + ".tmp");
    }

    /** 是否按范围下载并记录进度 */
    public boolean showProgress() {
        return showProgress;
    }

    /** 在当前线程下载，完成后返回 */
    public void download() throws Exception {
        fetch = new FileFetch(fileUrl, savePath, this);
        if (showProgress) {
            HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            // HEAD fetches only the headers, so the length is known without downloading the body.
            conn.setRequestMethod("HEAD");
            fileLength = conn.getContentLength();
            conn.disconnect();
            long start = 0;
            if (tmpFile.exists()) {
                Properties p = new Properties();
                FileInputStream in = new FileInputStream(tmpFile);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
                // A missing start key resumes from 0.
                start = Long.parseLong(p.getProperty("start", "0"));
            } else {
                // Without a temp file there is nothing to resume, so any partial file from earlier
                // is removed first.
                new File(savePath).delete();
            }
            fetch.setFileStart(start);
            fetch.setFileEnd(fileLength);
        } else {
            // Without progress mode the download always starts from scratch.
            new File(savePath).delete();
        }
        // Blocks until the fetch returns, whether it finished or was stopped.
        fetch.run();
        // The temp file is kept only for a progress download stopped short of fileLength; with an
        // unknown length of -1 the check passes and the file is deleted.
        if (!showProgress || fetch.getFileStart() >= fileLength) {
            tmpFile.delete();
        }
    }

    public void stop() {
        if (fetch != null) {
            fetch.stop();
        }
    }

    /** 已下载百分比，未知长度时为 -1 */
    public int getProgress() {
        if (fetch == null || fileLength <= 0) {
            return -1;
        }
        // Uses long arithmetic; for example, start 2500 of length 10000 gives 25.
        return (int) (fetch.getFileStart() * 100 / fileLength);
    }

    /** 记录下载位置，供断点续传 */
    public void writeTempFile() {
        // Does nothing outside progress mode, so non-resumable downloads never create the temp
        // file.
        if (!showProgress || fetch == null) {
            return;
        }
        Properties p = new Properties();
        p.setProperty("start", String.valueOf(fetch.getFileStart()));
        p.setProperty("end", String.valueOf(fetch.getFileEnd()));
        try {
            FileOutputStream out = new FileOutputStream(tmpFile);
            try {
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A failed write is only logged, so a later resume uses the last offset that was
            // saved.
            e.printStackTrace();
        }
    }
}
