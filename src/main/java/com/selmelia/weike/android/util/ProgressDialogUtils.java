/*
 * Manages one waiting dialog per Activity. instance returns the cached helper for an Activity.
 * show and dismiss on that helper replace or close its single dialog, and both switch to the main
 * thread through runOnUi. The static overloads act on a dialog the caller owns instead of the
 * cached one.
 */
package com.selmelia.weike.android.util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.selmelia.weike.android.view.NewProgressDialog;

/**
 * 等待框工具类
 */
public class ProgressDialogUtils {

    /**
     * Weak keys let an entry disappear once its Activity is collected; the value holds the
     * Activity only through a WeakReference, so it doesn't keep its own key alive.
     */
    private static final Map<Activity, ProgressDialogUtils> INSTANCES = new WeakHashMap<Activity, ProgressDialogUtils>();

    /**
     * Weak so a cached helper doesn't keep a finished Activity in memory.
     */
    private final WeakReference<Activity> activity;

    /**
     * The dialog this helper currently owns, or null; it is read and written only inside the
     * Runnables passed to runOnUi.
     */
    private NewProgressDialog progressDialog;

    private ProgressDialogUtils(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    /**
     * 每个Activity一个实例
     */
    public static synchronized ProgressDialogUtils instance(Activity activity) {
        // Synchronized so two threads can't create two helpers for the same Activity; WeakHashMap
        // itself is not thread-safe.
        ProgressDialogUtils utils = INSTANCES.get(activity);
        if (utils == null) {
            utils = new ProgressDialogUtils(activity);
            INSTANCES.put(activity, utils);
        }
        return utils;
    }

    public void show(String message) {
        show(message, true);
    }

    /**
     * @param cancelable 点击外部是否可关闭
     */
    public void show(final String message, final boolean cancelable) {
        runOnUi(null, new Runnable() {
            @Override
            public void run() {
                Activity current = activity.get();
                // A collected or finishing Activity can no longer host a dialog, so the request is
                // dropped.
                if (current == null || current.isFinishing()) {
                    return;
                }
                // A dialog still showing is closed before the field is overwritten, so repeated
                // show calls leave one visible dialog rather than one that can no longer be
                // reached.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new NewProgressDialog(current, message);
                progressDialog.setCanceledOnTouchOutside(cancelable);
                progressDialog.show();
            }
        });
    }

    public void dismiss(Activity activity) {
        dismiss(null, activity);
    }

    public void dismiss(Handler handler, Activity activity) {
        runOnUi(handler, new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // 窗口已销毁
                    }
                }
                // Cleared even when dismiss failed, so the next show starts from a clean state.
                progressDialog = null;
            }
        });
    }

    public static void show(String message, NewProgressDialog dialog) {
        // Shows the caller's dialog only if it isn't already showing, so repeated calls are
        // harmless.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(NewProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 窗口已销毁
            }
        }
    }

    public static void dismiss(Handler handler, final NewProgressDialog dialog, Activity activity) {
        runOnUi(handler, new Runnable() {
            @Override
            public void run() {
                dismiss(dialog);
            }
        });
    }

    /**
     * On the main thread the work runs at once and synchronously. Otherwise it is posted to the
     * given handler, which runs it on that handler's own thread, or else to a new Handler on the
     * main looper.
     */
    private static void runOnUi(Handler handler, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (handler != null) {
            handler.post(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
