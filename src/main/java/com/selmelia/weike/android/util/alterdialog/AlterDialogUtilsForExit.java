/*
 * Shows an exit confirmation whose body is a message plus a "keep receiving new messages"
 * checkbox, checked by default. show returns without effect when the activity is null or
 * finishing, and uses isEmpty to put default wording in place of any null or empty text. The
 * checkbox is handed to the exit listener, so the caller reads its state at click time. Cancel
 * runs an optional listener and then dismisses.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.util.DisplayUtils;

/**
 * 退出应用确认框，带"退出后仍接收消息"勾选框
 */
public class AlterDialogUtilsForExit {

    /**
     * Callback for the positive button; it receives the content layout and the checkbox so the
     * handler can read isChecked() when exit is confirmed.
     */
    public static abstract class ExitOnclickListner {
        public abstract void onClick(View view, DialogInterface dialog, int which, CheckBox checkBox);
    }

    /**
     * 文字参数为空时使用默认文字
     */
    public static void show(Activity activity, String title, String message, String okText, String cancelText,
            final ExitOnclickListner exitListener, final DialogInterface.OnClickListener cancelListener) {
        // Avoids attaching a dialog to an activity that is missing or already going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 20dp converted to pixels for the current density; the bottom padding is 0 because the
        // button bar follows the content.
        int padding = (int) DisplayUtils.getPxByDp(activity, 20);
        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);
        TextView messageView = new TextView(activity);
        messageView.setText(isEmpty(message) ? "确定要退出吗？" : message);
        messageView.setTextSize(16);
        content.addView(messageView);
        final CheckBox checkBox = new CheckBox(activity);
        checkBox.setText("退出后仍接收新消息");
        // Starts checked, so a user who taps exit without touching the box keeps message delivery
        // on.
        checkBox.setChecked(true);
        content.addView(checkBox);
        new AlertDialog.Builder(activity).setTitle(isEmpty(title) ? "退出" : title).setView(content)
                .setPositiveButton(isEmpty(okText) ? "退出" : okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No explicit dismiss here; an AlertDialog button set through the builder
                        // closes the dialog after its handler returns.
                        if (exitListener != null) {
                            exitListener.onClick(content, dialog, which, checkBox);
                        }
                    }
                }).setNegativeButton(isEmpty(cancelText) ? "取消" : cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Treats null and "" alike; a string of spaces counts as non-empty and is shown as given.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
