/*
 * Callback contract that reports either full approval, with the dynamic subset, or the denied
 * permissions.
 */
package com.selmelia.weike.android.permission.callback;

public interface CheckRequestPermissionsListener {
    // 成功
    void onAllPermissionOk(String[] allPermissions, String[] dynamicPermissions);
    // 拒绝
    void onPermissionDenied(String[] deniedPermissions);

}
