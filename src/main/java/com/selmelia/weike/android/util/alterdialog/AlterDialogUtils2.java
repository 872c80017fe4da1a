/*
 * Shows a message whose confirm and cancel buttons carry caller-chosen texts. Each click goes to
 * its optional listener with the clicked Button, the dialog and the button constant. Nothing
 * happens when the activity is null or finishing.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认框：提示内容 + 确定/取消
 */
public class AlterDialogUtils2 {

    public static abstract class OkOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static abstract class CancelOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static void show(Activity activity, final OkOnclickListner okListener,
            final CancelOnclickListner cancelListener, String message, String okText, String cancelText) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Left cancelable by default, so the back key can close it without calling either
        // listener.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).create();
        // Each button dismisses the dialog after its listener returns, and also when the listener
        // is null.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (okListener != null) {
                    okListener.onClick(dialog.getButton(which), d, which);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog.getButton(which), d, which);
                }
            }
        });
        dialog.show();
    }
}
