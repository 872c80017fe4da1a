/*
 * Runs tasks on one shared pool of five scheduler threads, either at once or after a delay in
 * milliseconds. A pool found shut down is replaced on the next schedule call.
 * resetScheduleThreadPool interrupts running tasks, drops queued ones and swaps in a fresh pool.
 */
package com.selmelia.weike.android.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程池工具类
 */
public class ThreadUtils {

    private static final int POOL_SIZE = 5;

    private static ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(POOL_SIZE);

    /**
     * 立即在线程池中执行
     */
    public static void schedule(Runnable runnable) {
        schedule(runnable, 0);
    }

    /**
     * 延迟delay毫秒后执行
     */
    public static synchronized void schedule(Runnable runnable, int delay) {
        // A shut-down pool rejects new tasks, so it is rebuilt here under the class lock before
        // scheduling.
        if (scheduledThreadPool.isShutdown()) {
            scheduledThreadPool = Executors.newScheduledThreadPool(POOL_SIZE);
        }
        scheduledThreadPool.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 关闭原线程池并重新创建
     */
    public static synchronized void resetScheduleThreadPool() {
        scheduledThreadPool.shutdownNow();
        scheduledThreadPool = Executors.newScheduledThreadPool(POOL_SIZE);
    }
}
