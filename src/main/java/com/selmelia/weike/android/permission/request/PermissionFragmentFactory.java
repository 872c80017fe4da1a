/*
 * Finds or attaches a headless fragment that performs runtime permission requests for a host
 * Activity or Fragment, and returns it as IPermissionActions. Each method looks the fragment up by
 * one fixed tag in the relevant fragment manager, so repeated calls on the same host reuse one
 * instance instead of stacking new ones. Support-library hosts get PermissionSupportFragment and
 * framework hosts get PermissionFragment. A framework Fragment below API 17 gets the
 * PermissionActions fallback instead.
 */
package com.selmelia.weike.android.permission.request;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.selmelia.weike.android.permission.request.fragment.PermissionFragment;
import com.selmelia.weike.android.permission.request.fragment.PermissionSupportFragment;

/**
 * 构造PermissionFragment工厂类 以自动适配 安卓版本兼容性
 *
 */
class PermissionFragmentFactory {

    /**
     * One tag is shared by every lookup, and the casts after findFragmentByTag rely on nothing
     * else in that manager using it.
     */
    private static final String FRAGMENT_TAG = "permission_fragment_tag";

    static IPermissionActions create(Fragment fragment) {
        // Framework child fragment managers exist only from API 17, so older devices get
        // PermissionActions, which grants without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            PermissionFragment permissionFragment = (PermissionFragment) fragmentManager
                    .findFragmentByTag(FRAGMENT_TAG);
            if (permissionFragment == null) {
                permissionFragment = new PermissionFragment();
                // commitAllowingStateLoss queues the transaction rather than running it, so the
                // fragment may not be attached yet when it is returned.
                fragmentManager.beginTransaction().add(permissionFragment, FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }
            return permissionFragment;
        } else {
            return new PermissionActions();
        }
    }

    static IPermissionActions create(android.support.v4.app.Fragment fragment) {
        android.support.v4.app.FragmentManager fragmentManager = fragment
                .getChildFragmentManager();
        PermissionSupportFragment permissionSupportFragment = (PermissionSupportFragment) fragmentManager
                .findFragmentByTag(FRAGMENT_TAG);
        if (permissionSupportFragment == null) {
            permissionSupportFragment = new PermissionSupportFragment();
            // commitNowAllowingStateLoss attaches the fragment synchronously, so it is in the
            // manager before it is returned and later tag lookups find it.
            fragmentManager.beginTransaction()
                    .add(permissionSupportFragment, FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
        }
        return permissionSupportFragment;
    }

    static IPermissionActions create(Activity activity) {
        // A FragmentActivity is served through its support manager so that results reach
        // PermissionSupportFragment; any other Activity uses the framework manager and
        // PermissionFragment.
        if (activity instanceof FragmentActivity) {
            android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) activity)
                    .getSupportFragmentManager();
            PermissionSupportFragment permissionSupportFragment = (PermissionSupportFragment) fragmentManager
                    .findFragmentByTag(FRAGMENT_TAG);
            if (permissionSupportFragment == null) {
                permissionSupportFragment = new PermissionSupportFragment();
                fragmentManager.beginTransaction()
                        .add(permissionSupportFragment, FRAGMENT_TAG)
                        .commitNowAllowingStateLoss();
            }
            return permissionSupportFragment;
        } else {
            // Plain activities use the framework manager, again with a queued commit, so
            // attachment may happen after this returns.
            FragmentManager fragmentManager = activity.getFragmentManager();
            PermissionFragment permissionFragment = (PermissionFragment) fragmentManager
                    .findFragmentByTag(FRAGMENT_TAG);
            if (permissionFragment == null) {
                permissionFragment = new PermissionFragment();
                fragmentManager.beginTransaction().add(permissionFragment, FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }

            return permissionFragment;
        }
    }

}
