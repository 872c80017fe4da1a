/*
 * Fallback requester that never asks the system and reports every given permission as granted
 * straight away.
 */
package com.selmelia.weike.android.permission.request;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.permission.bean.Permission;
import com.selmelia.weike.android.permission.callback.RequestPermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 预设的权限请求类 默认提供权限请求反馈
 *
 */
public class PermissionActions implements IPermissionActions {
    @Override
    public void requestPermissions(String[] permissions, RequestPermissionListener runtimeListener) {

        List<Permission> permissionList = new ArrayList<>();
        // When Validators.isEmpty reports the array as empty, the listener still receives a
        // zero-length array.
        if (!Validators.isEmpty(permissions)) {
            for (String permission : permissions) {
                permissionList.add(Permission.getDefaultSuccess(permission));
            }
        }

        // The result is delivered synchronously on the caller's thread, before requestPermissions
        // returns.
        if (runtimeListener != null) {
            runtimeListener.onPermissionResult(permissionList.toArray(new Permission[0]));
        }
    }
}
