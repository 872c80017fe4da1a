package com.selmelia.weike.android.permission.callback;

import com.selmelia.weike.android.permission.bean.Permission;

/**
 *  获取权限回调
 */
public interface RequestPermissionListener {
    /**
     * 获取权限结果
     *
     * @param permission @{@link Permission}
     */
    void onPermissionResult(Permission[] permission);
}
