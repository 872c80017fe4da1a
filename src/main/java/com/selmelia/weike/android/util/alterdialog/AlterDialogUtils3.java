/*
 * Builds, without showing, a message dialog with a single confirm button that the back key cannot
 * close; the caller must call show() on the returned Dialog.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 只有"确定"按钮的提示框（不自动显示）
 */
public class AlterDialogUtils3 {

    /**
     * @param okListener 点确定时调用，可为空（为空时仅关闭）
     */
    public static Dialog getDialog(Activity activity, String message, final DialogInterface.OnClickListener okListener) {
        // setCancelable(false) here and setCanceledOnTouchOutside(false) below block both back-key
        // and outside-tap cancels, so the button is the only way to close the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (okListener != null) {
                            okListener.onClick(d, which);
                        }
                        // Dismisses after the optional listener has run, so the listener sees the
                        // dialog still open and need not dismiss it itself.
                        d.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
