/*
 * Pairs a success handler and a failure handler, each receiving Results.
 */
package com.selmelia.weike.android.interfaces;

import com.selmelia.weike.android.entity.Results;

/**
 * 通用的成功/失败回调
 */
public interface CommonCallback {

    void onSuccess(Results results);

    void onFailed(Results results);
}
