/*
 * Shows a non-cancelable warning about a weak password with two buttons. Each click goes to its
 * optional listener together with the clicked Button view, the dialog and the button constant.
 * Nothing is shown when the activity is null or finishing.
 */
package com.selmelia.weike.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 弱密码提示框
 */
public class WeakPasswordDialogUtils {

    public static abstract class OkOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static abstract class CancelOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static void show(Activity activity, final OkOnclickListner okListener,
            final CancelOnclickListner cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // setCancelable(false) keeps the back key from closing it, so a button is the only way
        // out.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("安全提示")
                .setMessage("您的密码过于简单，存在安全风险，建议立即修改密码。").setCancelable(false).create();
        // Buttons added with setButton dismiss the dialog after the listener returns, so listeners
        // need not close it.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "立即修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (okListener != null) {
                    okListener.onClick(dialog.getButton(which), d, which);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "以后再说", new DialogInterface.OnClickListener() {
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
