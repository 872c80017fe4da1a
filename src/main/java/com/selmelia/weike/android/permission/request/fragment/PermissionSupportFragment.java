/*
 * Headless support fragment that issues runtime permission requests and turns the system's answer
 * into Permission objects for a stored listener. requestPermissions stores the listener and starts
 * the request with the shared request code. onRequestPermissionsResult then builds one Permission
 * per name, carrying its grant result and rationale flag, and hands the array back.
 */
package com.selmelia.weike.android.permission.request.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selmelia.weike.android.permission.Constant;
import com.selmelia.weike.android.permission.bean.Permission;
import com.selmelia.weike.android.permission.callback.RequestPermissionListener;
import com.selmelia.weike.android.permission.request.IPermissionActions;

/**
 * getChildFragmentManager 即嵌套子Fragment
 * new 本类的fragmentManager为子 内嵌 Fragment
 */
public class PermissionSupportFragment extends Fragment implements IPermissionActions {


    private static final String TAG = "PermissionSupportFragment";

    private RequestPermissionListener runtimeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the stored listener across configuration changes such as
        // rotation.
        setRetainInstance(true);
    }


    @Override
    public void requestPermissions(String[] permissions, RequestPermissionListener runtimeListener) {
        requestPermissions(permissions, Constant.REQUEST_CODE_PERMISSION);
        // Storing the listener after the call is still in time, because the answer arrives later
        // through onRequestPermissionsResult.
        this.runtimeListener = runtimeListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The array is sized to the names the system returned, which can be empty if the request
        // was interrupted.
        Permission[] permissionsResults = new Permission[permissions.length];
        // For any other request code the array keeps its length, but every entry stays null.
        if(requestCode == Constant.REQUEST_CODE_PERMISSION) {
            for(int i = 0; i < permissions.length; i++) {
                permissionsResults[i] = new Permission(permissions[i],grantResults[i],shouldShowRequestPermissionRationale(permissions[i]));
            }
        }
        // The result is dropped when there is no listener, or when the host activity is gone or
        // finishing.
        if(runtimeListener != null && getActivity() != null && !getActivity().isFinishing()) {
            runtimeListener.onPermissionResult(permissionsResults);
        }
    }
}
