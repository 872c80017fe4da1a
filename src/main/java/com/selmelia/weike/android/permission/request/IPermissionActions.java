/*
 * Common contract for anything that can request runtime permissions and report the outcome through
 * a RequestPermissionListener.
 */
package com.selmelia.weike.android.permission.request;

import com.selmelia.weike.android.permission.callback.RequestPermissionListener;

public interface IPermissionActions {


    /**
     * @param permissions 要请求的权限
     * @param runtimeListener 权限请求结果回调
     */
    void requestPermissions(String[] permissions, RequestPermissionListener runtimeListener);
}
