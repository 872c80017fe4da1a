/*
 * Checks through reflection whether an AppOps operation is allowed for this app, treating a null
 * operation or any failure as allowed.
 */
package com.selmelia.weike.android.util;

import java.lang.reflect.Method;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

/**
 * 检查AppOps权限是否被允许
 */
public class AppOpsUtils {

    public static boolean isAllowed(Context context, Integer op) {
        if (op == null) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // Calls checkOpNoThrow with the op, the calling uid and this package; only
            // MODE_ALLOWED counts, so ignored or errored modes return false.
            int result = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }
}
