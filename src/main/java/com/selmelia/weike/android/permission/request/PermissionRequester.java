/*
 * Builder-style entry point for runtime permissions. Each constructor binds to a host through
 * PermissionFragmentFactory. withPermission then stores the permission names, and request hands
 * them to the wrapped fragment. withPermission must be called before request.
 */
package com.selmelia.weike.android.permission.request;

import android.app.Activity;
import android.app.Fragment;

import com.selmelia.weike.android.permission.callback.RequestPermissionListener;
import com.selmelia.weike.android.permission.request.fragment.FragmentProxy;

/**
 * 针对注册类构造requester对象
 */
public class PermissionRequester {
    /**
     * Wraps the factory's IPermissionActions in a FragmentProxy; set once by each constructor.
     */
    private FragmentProxy permissionFragment;
    private String[] permissions;


    public PermissionRequester(Activity activity) {
        permissionFragment = new FragmentProxy(PermissionFragmentFactory.create(activity));
    }
    public PermissionRequester(Fragment fragment) {
        permissionFragment = new FragmentProxy(PermissionFragmentFactory.create(fragment));
    }

    public PermissionRequester(android.support.v4.app.Fragment fragment) {
        permissionFragment = new FragmentProxy(PermissionFragmentFactory.create(fragment));
    }


    /**
     * 声明Manifest中的权限字符串
     */
    public PermissionRequester withPermission(String... permissions) {
        // The varargs array is kept as passed, and a later call replaces it.
        this.permissions = permissions;
        return this;
    }

    /**
     * 获取 Runtime 上的权限
     */
    public void request(RequestPermissionListener runtimeListener) {
        if (permissionFragment != null && permissions != null) {
            permissionFragment.requestPermissions(permissions, runtimeListener);
        } else {
            // Thrown when request runs before withPermission, or when withPermission was given a
            // null array.
            throw new IllegalArgumentException("fragment or params permission is null");
        }
    }
}
