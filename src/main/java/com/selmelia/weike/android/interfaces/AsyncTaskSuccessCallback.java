/*
 * Receives the Results of an asynchronous task that succeeded.
 */
package com.selmelia.weike.android.interfaces;

import com.selmelia.weike.android.entity.Results;

/**
 * 异步任务成功回调
 */
public interface AsyncTaskSuccessCallback {

    void successCallback(Results results);
}
