/*
 * A headless platform Fragment that requests runtime permissions and reports the results to one
 * listener. requestPermissions stores the listener and either requests at once or, while the
 * fragment is not yet attached, keeps the names until onAttach sends them.
 * onRequestPermissionsResult turns the system's arrays into Permission objects and passes them to
 * the listener.
 */
package com.selmelia.weike.android.permission.request.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import com.selmelia.weike.android.permission.Constant;
import com.selmelia.weike.android.permission.bean.Permission;
import com.selmelia.weike.android.permission.callback.RequestPermissionListener;
import com.selmelia.weike.android.permission.request.IPermissionActions;

/**
 * 系统Fragment版本的无界面权限请求Fragment（宿主不是FragmentActivity时使用）
 * 工厂以commitAllowingStateLoss添加本Fragment，添加生效前的请求先记下，依附到Activity后再发出。
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionFragment extends Fragment implements IPermissionActions {

    private RequestPermissionListener runtimeListener;

    private String[] pendingPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the stored listener and any pending request across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingPermissions != null) {
            String[] permissions = pendingPermissions;
            pendingPermissions = null;
            // The pending names are cleared before requesting so a later attach does not send them
            // again.
            requestPermissions(permissions, Constant.REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, RequestPermissionListener runtimeListener) {
        // Only the latest listener is kept, so a second request replaces the first request's
        // listener.
        this.runtimeListener = runtimeListener;
        if (getActivity() == null) {
            pendingPermissions = permissions;
        } else {
            requestPermissions(permissions, Constant.REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The array is sized from permissions even when the request code differs, in which case
        // its entries stay null. An interrupted request gives empty arrays and so an empty result.
        Permission[] permissionsResults = new Permission[permissions.length];
        if (requestCode == Constant.REQUEST_CODE_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                permissionsResults[i] = new Permission(permissions[i], grantResults[i],
                        shouldShowRequestPermissionRationale(permissions[i]));
            }
        }
        // Results are dropped when the fragment is detached or its activity is finishing.
        if (runtimeListener != null && getActivity() != null && !getActivity().isFinishing()) {
            runtimeListener.onPermissionResult(permissionsResults);
        }
    }
}
