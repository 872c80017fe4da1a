/*
 * Builds and returns an update prompt whose title carries the version number when one is given.
 * The upgrade button always forwards to okListener. The later button and the back-key cancel exist
 * only for optional updates.
 */
package com.selmelia.weike.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 版本升级提示框
 */
public class WeikeUpgradeDialogUtils {

    public static abstract class OkOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static abstract class CancelOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * @param isCompulsory 强制升级时没有"以后再说"按钮，也不能取消
     */
    public static Dialog show(Activity activity, String versionNo, String content, boolean isCompulsory,
            final OkOnclickListner okListener, final CancelOnclickListner cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本" + (versionNo == null ? "" : " " + versionNo)).setMessage(content)
                .setCancelable(!isCompulsory).create();
        // Touching outside never closes it, even for optional updates; only the back key can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (okListener != null) {
                    okListener.onClick(dialog.getButton(which), d, which);
                }
            }
        });
        if (!isCompulsory) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog.getButton(which), d, which);
                    }
                }
            });
        }
        // The dialog is returned even when the activity is finishing; in that case it is never
        // shown and isShowing stays false.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
