/*
 * Receives the Results of an asynchronous task that failed.
 */
package com.selmelia.weike.android.interfaces;

import com.selmelia.weike.android.entity.Results;

/**
 * 异步任务失败回调
 */
public interface AsyncTaskFailCallback {

    void failCallback(Results results);
}
