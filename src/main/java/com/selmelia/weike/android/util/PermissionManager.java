/*
 * Checks runtime permissions and drives the request flow: each public entry point first tests
 * whether a permission is already granted via checkPermission, and only the ungranted ones reach
 * dealRequestPermissions. That method skips permissions remembered as refused in PreferenceModel
 * under keys "permission_" + name, shows a usage-explanation dialog, asks the system through
 * PermissionRequester, writes each result back under the same keys and reports to a
 * CheckRequestPermissionsListener. When every requested permission was refused before, goToSetting
 * offers the app's system settings page instead. It keeps the listener and permission list in
 * static fields so that onActivityForResult, which the hosting activity must forward results to,
 * can re-check and report once the user returns.
 */
package com.selmelia.weike.android.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.permission.bean.Permission;
import com.selmelia.weike.android.permission.bean.PermissionInfo;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.permission.callback.RequestPermissionListener;
import com.selmelia.weike.android.permission.request.PermissionRequester;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.alterdialog.PermissionDialog;
import com.selmelia.weike.android.permission.Constant;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限申请工具类，构建权限申请弹窗，权限申请，获取权限回调
 */
public class PermissionManager {
    public static final String TAG = "PermissionManager";
    /**
     * Set only when the user confirms the settings prompt in goToSetting and read by
     * onActivityForResult; cleared at the start of every dealRequestPermissions call, so a newer
     * request replaces a pending settings round-trip.
     */
    public static CheckRequestPermissionsListener listener;
    /**
     * The full permission array passed to goToSetting, kept so onActivityForResult can re-check
     * it; null when no settings round-trip is pending, and onActivityForResult returns early when
     * it is empty.
     */
    public static String[] oriRequestPermissions;

    // 权限名 -> AppOps 操作码
    private static final Map<String, Integer> permissionMap = new HashMap<String, Integer>();
    static {
        permissionMap.put("android.permission.CAMERA", 26);
        permissionMap.put("android.permission.RECORD_AUDIO", 27);
        permissionMap.put("android.permission.READ_CONTACTS", 4);
        permissionMap.put("android.permission.WRITE_EXTERNAL_STORAGE", 60);
        permissionMap.put("android.permission.READ_EXTERNAL_STORAGE", 59);
        permissionMap.put("android.permission.ACCESS_FINE_LOCATION", 1);
        permissionMap.put("android.permission.ACCESS_COARSE_LOCATION", 0);

        permissionMap.put("android.permission.CALL_PHONE", 13);
        permissionMap.put("android.permission.READ_PHONE_STATE", 51);
        permissionMap.put("android.permission.PROCESS_OUTGOING_CALLS", 54);

        permissionMap.put("android.permission.SEND_SMS", 20);
    }

    /**
     * miui kitkat checkPermission
     * 
     * @param context
     * @param permission
     * @return
     */
    @TargetApi(19)
    public static boolean checkForMIUIKitkat(Context context, String permission) {
        // A permission absent from permissionMap counts as not granted here, e.g. READ_CALENDAR
        // returns false without querying AppOps at all.
        Integer appOpsCode = permissionMap.get(permission);
        if (appOpsCode == null) {
            return false;
        }
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Method ops;
        try {
            // checkOp(int, int, String) is found by reflection, so any failure to look it up,
            // invoke it or cast its result lands in the catch and yields false.
            ops = manager.getClass().getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
            int result = ((Integer) ops.invoke(manager, appOpsCode, Binder.getCallingUid(), context.getPackageName()))
                    .intValue();
            // Only MODE_IGNORED counts as denied; any other mode returned by checkOp is treated as
            // allowed.
            return result != AppOpsManager.MODE_IGNORED;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * miui checkPermission
     * 
     * @param context
     * @param permission
     * @return
     */
    @TargetApi(19)
    public static boolean checkForMIUIM(Context context, String permission) {
        // A permission with no matching AppOps operation is reported as allowed without further
        // checks.
        String op = AppOpsManagerCompat.permissionToOp(permission);
        if (op == null) {
            return true;
        }
        // noteOp records an access as well as returning the mode; both the op mode and the regular
        // permission check must pass for true.
        boolean isAllowed = AppOpsManagerCompat.noteOp(context, op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManagerCompat.MODE_ALLOWED;
        return isAllowed && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 获取单个权限，true为已授权，否则未授权
     * 
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean allowed = true;
        // miui
        if (DeviceUtils.isMiui()) {
            // API 23 and up uses the AppOps plus permission check, API 19 to 22 the reflective
            // op-code check, and older releases or other devices the plain PermissionChecker
            // result.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                allowed = checkForMIUIM(context, permission);
            } else {
                // miui kitkat
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    allowed = checkForMIUIKitkat(context, permission);
                } else {
                    allowed = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
                }
            }
        } else {
            allowed = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }

        // A denial here does not set the refusal flag; only onPermissionResult and
        // onActivityForResult mark a permission as refused.
        if (allowed) {
            // 已授权，清除本地的拒绝标记
            PreferenceModel model = PreferenceModel.instance(context);
            model.putBoolean("permission_" + permission, false);
        }
        return allowed;
    }

    /**
     * 动态权限
     * 
     * @param activity
     * @param requestPermissions
     * @param listener
     */
    private static void dealRequestPermissions(final Activity activity, String[] requestPermissions, final CheckRequestPermissionsListener listener) {
        // Overload with no fragments and showSetting true.
        dealRequestPermissions(activity, null, null, true, requestPermissions, listener);
    }

    /**
     * 
     * @param activity
     * @param fragment
     * @param nFragment
     * @param requestPermissions
     * @param listener
     */
    private static void dealRequestPermissions(final Activity activity,final Fragment fragment,final android.app.Fragment nFragment,
            String[] requestPermissions, final CheckRequestPermissionsListener listener) {
        // Overload that keeps the fragments and sets showSetting to true.
        dealRequestPermissions(activity, fragment, nFragment, true, requestPermissions, listener);
    }

    /**
     * 动态权限
     * 
     * @param oriActivity
     * @param fragment
     * @param nFragment
     * @param showSetting 是否显示设置页面
     * @param requestPermissions
     * @param listener
     */
    private static void dealRequestPermissions(final Activity oriActivity,final Fragment fragment,final android.app.Fragment nFragment,
            boolean showSetting,String[] requestPermissions, final CheckRequestPermissionsListener listener) {
        //申请权限时相应的activity
        final Activity activity;
        // A support Fragment takes precedence over a platform Fragment, then the Activity
        // argument; the chosen activity supplies preferences and dialogs, while the requester
        // below is built from the fragment itself.
        if(fragment != null) {
            activity = fragment.getActivity();
        }else if(nFragment != null) {
            activity = nFragment.getActivity();
        }else{
            activity = oriActivity;
        }
        
        // Abandons any pending settings round-trip, so onActivityForResult has nothing to re-check
        // after a new request starts.
        PermissionManager.listener = null;
        PermissionManager.oriRequestPermissions = null;

        List<PermissionInfo> infos = new ArrayList<PermissionInfo>();
        final PreferenceModel preferenceModel = PreferenceModel.instance(activity);
        final List<String> notAllowedBeforePermissions = new ArrayList<String>();
        final List<String> permissions = new ArrayList<String>();

        // Flagged permissions are not requested again and go to notAllowedBeforePermissions; the
        // rest are requested and six of them get an explanation entry. E.g. {CAMERA, RECORD_AUDIO}
        // with RECORD_AUDIO flagged gives permissions = [CAMERA], notAllowed = [RECORD_AUDIO] and
        // one info.
        for (String permission : requestPermissions) {
            // 之前已被拒绝的权限
            boolean isGotoSetting = preferenceModel.getBoolean("permission_" + permission, false);
            if(isGotoSetting) {
                notAllowedBeforePermissions.add(permission);
                continue;
            }

            permissions.add(permission);

            PermissionInfo info = null;
            if ("android.permission.CAMERA".equalsIgnoreCase(permission)) {
                info = new PermissionInfo("相机权限使用说明", "用于拍摄照片/视频和使用扫一扫");
            } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(permission)) {
                info = new PermissionInfo("存储权限使用说明", "用于发送或保存图片、视频、文件和日志");
            } else if ("android.permission.READ_PHONE_STATE".equalsIgnoreCase(permission)) {
                info = new PermissionInfo("电话状态权限使用说明", "读取设备识别码用于完成信息展示、账号登录、安全保障等主要功能");
            } else if ("android.permission.RECORD_AUDIO".equalsIgnoreCase(permission)) {
                info = new PermissionInfo("麦克风权限使用说明", "用于发送语音消息");
            } else if ("android.permission.CALL_PHONE".equalsIgnoreCase(permission)) {
                info = new PermissionInfo("电话权限使用说明", "用于拨打电话");
            } else if ("android.permission.ACCESS_FINE_LOCATION".equalsIgnoreCase(permission)) {
                info = new PermissionInfo("定位权限使用说明", "用于获取地理位置");
            }
            // Permissions without a matching text, such as READ_CONTACTS or SEND_SMS, are still
            // requested but add no explanation line.
            if (info != null) {
                infos.add(info);
            }
        }

        // Reached only when every requested permission was refused before; nothing is asked of the
        // system, and either the settings prompt is shown or the listener gets the whole original
        // array as denied.
        if (Validators.isEmpty(permissions)) {
            if (showSetting) {
                goToSetting(activity, requestPermissions, notAllowedBeforePermissions, listener);
            }else if(listener != null){
                listener.onPermissionDenied(requestPermissions);
            }
            return;
        }

        // 权限使用说明弹窗
        final Dialog dialog = Validators.isEmpty(infos) ? null : PermissionDialog.permissionInfoDialog(activity, infos);

        String[] permissionArray = permissions.toArray(new String[0]);
        //针对fragment进行权限请求
        PermissionRequester requester = (fragment != null ? new PermissionRequester(fragment)
                //判断是否是Fragment
                : (nFragment == null ? new PermissionRequester(oriActivity) : new PermissionRequester(nFragment)));
        requester.withPermission(permissionArray).request(new RequestPermissionListener() {

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onPermissionResult(Permission[] result) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                List<String> denyPermissionNames = new ArrayList<String>();

                // Each result updates its refusal flag in both directions, so a newly granted
                // permission is requested normally next time and a refused one goes to the
                // settings prompt.
                for (Permission permission : result) {
                    if (!permission.isGranted()) {
                        preferenceModel.putBoolean("permission_" + permission.permissionName, true);
                        denyPermissionNames.add(permission.permissionName);
                    }else {
                        preferenceModel.putBoolean("permission_" + permission.permissionName, false);
                    }
                }

                // On success the listener also receives the previously refused permissions, which
                // were not asked for this time.
                if (denyPermissionNames.size() == 0) {
                    // 权限申请成功
                    if (listener != null) {
                        listener.onAllPermissionOk(permissions.toArray(new String[0]), notAllowedBeforePermissions.toArray(new String[0]));
                    }
                } else {
                    // 权限未开启
                    if (listener != null) {
                        // Earlier refusals are appended after the new ones, e.g. new [CAMERA] plus
                        // earlier [RECORD_AUDIO] reports [CAMERA, RECORD_AUDIO].
                        if (!Validators.isEmpty(notAllowedBeforePermissions)) {
                            denyPermissionNames.addAll(notAllowedBeforePermissions);
                        }
                        listener.onPermissionDenied(denyPermissionNames.toArray(new String[0]));
                    }
                }
            }
        });
    }

    /**
     * Builds a 、-separated list of readable names for the refused permissions and shows a
     * two-button dialog; confirming opens this app's system details page, cancelling reports the
     * full original request as denied.
     */
    private static void goToSetting(final Activity activity,final String[] oriPermissions, final List<String> noAllowedPermissions,
            final CheckRequestPermissionsListener listener) {

        StringBuilder permissionsSb = new StringBuilder();
        // Permissions outside these six add nothing, so the name list can be empty, e.g. only
        // READ_CONTACTS refused gives an empty list in the message.
        for (String permission : noAllowedPermissions) {
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(permission)) {
                permissionsSb.append("读取手机存储").append("、");
            } else if ("android.permission.RECORD_AUDIO".equalsIgnoreCase(permission)) {
                permissionsSb.append("麦克风").append("、");
            } else if ("android.permission.CAMERA".equalsIgnoreCase(permission)) {
                permissionsSb.append("相机").append("、");
            } else if ("android.permission.READ_PHONE_STATE".equalsIgnoreCase(permission)) {
                permissionsSb.append("读取手机状态").append("、");
            } else if ("android.permission.CALL_PHONE".equalsIgnoreCase(permission)) {
                permissionsSb.append("拨打电话").append("、");
            } else if ("android.permission.ACCESS_FINE_LOCATION".equalsIgnoreCase(permission)) {
                permissionsSb.append("地理位置").append("、");
            }
        }
        // Drops the trailing separator: 相机、麦克风、 becomes 相机、麦克风.
        if (permissionsSb.length() > 0) {
            permissionsSb.deleteCharAt(permissionsSb.length() - 1);
        }

        CommonDialogUtils.show(activity, "你已禁止授权" + AreaPackageConfig.getCurrentEnum().getNameValue() + permissionsSb + "权限，可能会造成功能不可用，如需使用请到【设置】里授予权限", null,
                "前往设置", new CommonDialogUtils.OkOnclickListner() {

                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Listener and permissions are stored only here, right before leaving for
                        // settings, so onActivityForResult acts only after this button was
                        // pressed.
                        oriRequestPermissions = oriPermissions;
                        PermissionManager.listener = listener;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the
                        // back stack and the recents list once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // The result returns to this activity with REQUEST_SYSTEM_SETTING, the
                        // code onActivityForResult filters on.
                        activity.startActivityForResult(intent, Constant.REQUEST_SYSTEM_SETTING);
                    }
                }, "取消", new CommonDialogUtils.CancelOnclickListner() {

                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPermissionDenied(oriPermissions);
                        }
                    }
                }, "", null);
    }

    /**
     * 从设置页返回后，处理权限回调
     * 
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @TargetApi(19)
    public static void onActivityForResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Ignores unrelated request codes and returns when no settings round-trip is pending.
        if (requestCode != Constant.REQUEST_SYSTEM_SETTING) {
            return;
        }
        if (Validators.isEmpty(oriRequestPermissions)) {
            return;
        }
        final PreferenceModel preferenceModel = PreferenceModel.instance(activity);
        List<String> denyPermissions = new ArrayList<String>();
        // Every originally requested permission is re-checked, including ones granted earlier, and
        // its refusal flag is set to match.
        for (String permission : oriRequestPermissions) {
            if (!checkPermission(activity, permission)) {
                denyPermissions.add(permission);
                preferenceModel.putBoolean("permission_" + permission, true);
            }else {
                preferenceModel.putBoolean("permission_" + permission, false);
            }
        }
        // Flags are updated even when no listener is stored; the static listener and permissions
        // stay set until the next dealRequestPermissions call.
        if (listener == null) {
            return;
        }
        if (Validators.isEmpty(denyPermissions)) {
            // Success passes null for the previously refused list, unlike the success path in
            // dealRequestPermissions.
            listener.onAllPermissionOk(oriRequestPermissions, null);
        } else {

            listener.onPermissionDenied(denyPermissions.toArray(new String[0]));
        }
    }

    /**
     * 模块动态权限处理
     * 
     * @param oriActivity
     * @param fragment
     * @param nFragment
     * @param permission
     * @param listener
     * @return
     */
    private static boolean goToPermission(final Activity oriActivity,final Fragment fragment,final android.app.Fragment nFragment, String permission,
            final CheckRequestPermissionsListener listener) {
        
        //判断相应的activity
        Activity activity;
        // Resolves the activity like dealRequestPermissions; true only when already granted, false
        // when there is no usable activity, the name is empty, or a request was started and the
        // listener will report later.
        if(fragment != null) {
            activity = fragment.getActivity();
        }else if(nFragment != null) {
            activity = nFragment.getActivity();
        }else{
            activity = oriActivity;
        }
        
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        if (Validators.isEmpty(permission)) {
            return false;
        }
        if (checkPermission(activity, permission)) {
            return true;
        }
        
        // The original activity and fragments are passed on unchanged so the request is routed
        // through the fragment when one exists.
        dealRequestPermissions(oriActivity,fragment,nFragment, new String[] { permission }, listener);
        return false;
    }

    /**
     * 模块动态权限处理
     * 
     * @param activity
     * @param permission
     * @param listener
     * @return
     */
    private static boolean goToPermission(final Activity activity, String permission, final CheckRequestPermissionsListener listener) {
        // True only if already granted; false means either no request could be made or one was
        // started and the listener will be called.
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        if (Validators.isEmpty(permission)) {
            return false;
        }
        if (checkPermission(activity, permission)) {
            return true;
        }
        dealRequestPermissions(activity, new String[] { permission }, listener);
        return false;
    }

    /**
     * 录音权限申请
     * 
     * @param activity
     * @param callback
     * @return
     */
    public static boolean recordPermission(final Activity activity, final CheckRequestPermissionsListener callback) {
        return goToPermission(activity, "android.permission.RECORD_AUDIO", callback);
    }

    /**
     * 获取联系人权限
     * 
     * @param activity
     * @param listener
     * @return
     */
    public static boolean contactsPermission(final Activity activity, final CheckRequestPermissionsListener listener) {
        return goToPermission(activity, "android.permission.READ_CONTACTS", listener);
    }

    /**
     * 拨号权限
     * 
     * @param activity
     * @param listener
     * @return
     */
    public static boolean callPhonePermission(final Activity activity, final CheckRequestPermissionsListener listener) {
        return goToPermission(activity, "android.permission.CALL_PHONE", listener);
    }
    
    /**
     * 位置信息权限处理
     * @param oriActivity
     * @param fragment
     * @param nFragment
     * @param callback
     * @return
     */
    public static boolean locationPermission(final Activity oriActivity,final Fragment fragment,
            final android.app.Fragment nFragment, final CheckRequestPermissionsListener callback) {
      return goToPermission(oriActivity, fragment, nFragment, "android.permission.ACCESS_FINE_LOCATION", callback);
  }

    /**
     * 读取设备信息
     * 
     * @param activity
     * @param listener
     * @return
     */
    public static boolean readPhonePermission(final Activity activity, final CheckRequestPermissionsListener listener) {
        return goToPermission(activity, "android.permission.READ_PHONE_STATE", listener);
    }


    /**
     * 发送短信
     * 
     * @param activity
     * @param listener
     * @return
     */
    public static boolean smsPermission(final Activity activity, final CheckRequestPermissionsListener listener) {
        return goToPermission(activity, "android.permission.SEND_SMS", listener);
    }

    /**
     * 读取外存储
     * @param activity
     * @param listener
     * @return
     */
    public static boolean readExternalPermission(final Activity activity, final CheckRequestPermissionsListener listener) {
        return goToPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", listener);
    }

  /**
   * 检查读写权限
   *
   * @return
   */
  public static boolean checkReadExternalPermission(Context mContext) {
    // A null context counts as not granted; the loop stops at the first permission not granted.
    if (mContext == null) {
        return false;
    }
    List<String> permissions = new ArrayList<String>();
    permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

    for (String permission : permissions) {
        if (!checkPermission(mContext, permission)) {
            return false;
        }
    }
    return true;
}
  
    /**
     * 获取相机权限
     * 
     * @param activity
     * @param listener
     * @return
     */
    public static boolean cameraPermission(final Activity activity, final CheckRequestPermissionsListener listener) {
        return goToPermission(activity, Manifest.permission.CAMERA, listener);
    }
    
    /**
     * 校验权限，并对未授权的权限进行申请处理
     * 
     * @param activity
     * @param permissions
     * @param listener
     * @return true 表示权限全部申请成功，否则返回false
     */
    public static boolean requestPermissions(final Activity activity, String[] permissions, final CheckRequestPermissionsListener listener) {
        // Delegates with showSetting true, so the settings prompt appears when all ungranted
        // permissions were refused before.
        return requestPermissions(activity, true, permissions, listener);
    }
    
    /**
     * 校验权限，并对未授权的权限进行申请处理
     * 
     * @param activity
     * @param showSetting
     * @param permissions
     * @param listener
     * @return true 表示权限全部申请成功，否则返回false
     */
    public static boolean requestPermissions(final Activity activity, boolean showSetting, String[] permissions, final CheckRequestPermissionsListener listener) {
        List<String> denyPermissions = new ArrayList<String>();
        // Only ungranted permissions are passed on, e.g. [CAMERA, RECORD_AUDIO] with CAMERA
        // granted requests RECORD_AUDIO alone, and the success callback then lists only
        // RECORD_AUDIO.
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                denyPermissions.add(permission);
            }
        }
        if (denyPermissions.size() > 0) {
            dealRequestPermissions(activity,null,null, showSetting, denyPermissions.toArray(new String[0]), listener);
            // False means a request or settings prompt is under way and the result arrives through
            // the listener; true means nothing was requested and the listener is not called.
            return false;
        }
        return true;
    }

    /**
     * 获取相应权限状态
     * 
     * @param context
     * @param permission
     * @return
     */
    public static boolean isAllowed(Context context, String permission) {
        LogUtils.debug(TAG, "api level: " + android.os.Build.VERSION.SDK_INT);
        // Below API 19 every permission is reported allowed without a check.
        if(android.os.Build.VERSION.SDK_INT < 19) {
            return true;
        }
        if (Validators.isEmpty(permission)) {
            return false;
        }

        // Unlike checkPermission, this never touches the stored refusal flags.
        if (DeviceUtils.isMiui()) {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                return checkForMIUIM(context, permission);
            } else {
                // miui kitkat
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    // Asks AppOpsUtils with the op code from permissionMap instead of the
                    // reflective checkOp path used by checkPermission.
                    return AppOpsUtils.isAllowed(context, permissionMap.get(permission));
                } else {
                    return (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
                }
            }
        } else {
            return (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
        }
    }

}
