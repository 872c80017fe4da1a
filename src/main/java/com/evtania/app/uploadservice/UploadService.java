/*
 * Holds global upload settings and the cached thread pool on which UploadRequest runs each upload,
 * so several uploads can proceed at once.
 */
package com.evtania.app.uploadservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传任务的全局设置和执行线程。
 */
public final class UploadService {

    /**
     * 上传所属的命名空间，用于区分通知渠道
     */
    public static String NAMESPACE = "com.evtania.app.uploadservice";

    /**
     * 上传失败后首次重试前的等待时间，毫秒
     */
    public static int INITIAL_RETRY_WAIT_TIME = 1000;

    /**
     * 每次重试后等待时间的倍数
     */
    public static int BACKOFF_MULTIPLIER = 2;

    /**
     * 重试前的最长等待时间，毫秒
     */
    public static int MAX_RETRY_WAIT_TIME = 100 * 1000;

    /**
     * A cached pool starts threads on demand and reuses idle ones, so tasks do not wait behind
     * each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private UploadService() {
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
