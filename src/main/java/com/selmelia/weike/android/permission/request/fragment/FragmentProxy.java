/*
 * Implements IPermissionActions by forwarding each request unchanged to the IPermissionActions
 * given at construction. A null delegate makes requestPermissions throw NullPointerException.
 */
package com.selmelia.weike.android.permission.request.fragment;

import com.selmelia.weike.android.permission.callback.RequestPermissionListener;
import com.selmelia.weike.android.permission.request.IPermissionActions;

/**
 * 权限请求代理：把请求转给工厂创建的无界面Fragment（或PermissionActions）
 */
public class FragmentProxy implements IPermissionActions {

    private IPermissionActions fragmentImp;

    public FragmentProxy(IPermissionActions fragmentImp) {
        this.fragmentImp = fragmentImp;
    }

    @Override
    public void requestPermissions(String[] permissions, RequestPermissionListener runtimeListener) {
        fragmentImp.requestPermissions(permissions, runtimeListener);
    }
}
