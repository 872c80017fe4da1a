// Replacement of the maker's library (bigapple utils), written from the app's calls: an alert with one button, shown on the handler's thread.
package com.selmelia.andframe.bigapple.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 对话框工具基类（app的若干对话框工具继承它）。
 */
public class AlertDialogUtils {

    /**
     * 通过handler在其线程上弹出只有一个按钮的提示框，按钮关闭对话框。
     */
    public static void displayAlert2Handler(final Context context, final String title, final String message,
            final String buttonText, Handler handler) {
        Runnable show = new Runnable() {

            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(buttonText, null).show();
            }
        };
        if (handler != null) {
            handler.post(show);
        } else {
            show.run();
        }
    }
}
