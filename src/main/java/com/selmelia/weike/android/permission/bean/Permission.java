/*
 * An immutable result for one runtime permission: its name, the raw grant code, and whether the
 * system suggests showing a rationale.
 */
package com.selmelia.weike.android.permission.bean;

import android.content.pm.PackageManager;

/**
 * 一个权限的申请结果
 */
public class Permission {

    public final String permissionName;

    public final int grantResult;

    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String permissionName, int grantResult, boolean shouldShowRequestPermissionRationale) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    /**
     * 不需要申请时（如系统版本低于6.0）视为已授权
     */
    public static Permission getDefaultSuccess(String permissionName) {
        // Used when no runtime request is needed; it reports the permission as granted with no
        // rationale.
        return new Permission(permissionName, PackageManager.PERMISSION_GRANTED, false);
    }

    public boolean isGranted() {
        // Only PERMISSION_GRANTED counts as granted; PERMISSION_DENIED or any other code gives
        // false.
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }
}
