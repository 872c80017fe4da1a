/*
 * Snapshot of one upload's progress, stamping the time at construction so elapsed time, rate and
 * percentage stay fixed for that moment.
 */
package com.evtania.app.uploadservice;

/**
 * 某一上传序列在某一时刻的状态。
 */
public class UploadInfo {

    private final String uploadId;
    private final long startTime;
    private final long currentTime;
    private final long uploadedBytes;
    private final long totalBytes;

    UploadInfo(String uploadId, long startTime, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.startTime = startTime;
        this.currentTime = System.currentTimeMillis();
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * @return 已用时间，毫秒
     */
    public long getElapsedTime() {
        return currentTime - startTime;
    }

    /**
     * @return 平均上传速度，Kbit/s
     */
    public double getUploadRate() {
        long elapsed = getElapsedTime();
        // Zero elapsed time gives 0; otherwise bytes times 8 per millisecond equals kilobits per
        // second, e.g. 125000 bytes in 1000 ms gives 1000.
        if (elapsed <= 0) {
            return 0;
        }
        return uploadedBytes * 8.0 / elapsed;
    }

    public int getProgressPercent() {
        if (totalBytes <= 0) {
            return 0;
        }
        // A zero total, such as only empty files, gives 0; otherwise the result truncates, so 999
        // of 1000 bytes gives 99.
        return (int) (uploadedBytes * 100 / totalBytes);
    }
}
