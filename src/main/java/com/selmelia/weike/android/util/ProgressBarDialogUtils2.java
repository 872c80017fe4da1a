/*
 * Shows a download progress dialog and runs the download in the background through
 * UpgradeProgressBarUtils. show builds and displays the dialog, then hands it, the URL and the
 * save path to a DownloadTask along with a Runnable that reports success. It ties dismissal of the
 * dialog to the task's cancelled flag, and only then schedules the task.
 */
package com.selmelia.weike.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.selmelia.weike.android.entity.Results;

/**
 * 下载文件的进度框，完成后回调
 */
public class ProgressBarDialogUtils2 {

    /**
     * Redeclares the parent listener's onClick as abstract, so callers must implement it when
     * passing a cancel handler.
     */
    public static abstract class CancelOnclickListner extends UpgradeProgressBarUtils.CancelOnclickListner {
        @Override
        public abstract void onClick(View view, DialogInterface dialog, int which);
    }

    public static abstract class SuccessCallback {
        public abstract void successCallback(Results results);
    }

    /**
     * @param url 下载地址
     * @param savePath 保存路径
     */
    public static void show(Activity activity, String url, final String savePath, CancelOnclickListner cancelListener,
            final SuccessCallback successCallback, boolean cancelable) {
        ProgressDialog dialog = UpgradeProgressBarUtils.createDialog(activity, "正在下载，请稍候...", cancelListener,
                cancelable);
        dialog.show();
        final UpgradeProgressBarUtils.DownloadTask task = new UpgradeProgressBarUtils.DownloadTask(url, savePath,
                dialog, new Runnable() {
                    @Override
                    public void run() {
                        if (successCallback != null) {
                            // Results carries true, a success message and the save path, so the
                            // callback learns where the file was written.
                            successCallback.successCallback(new Results(true, "下载成功", savePath));
                        }
                    }
                }, activity);
        // Set before the task is scheduled, so dismissing the dialog by any means marks the task
        // cancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                task.cancelled = true;
            }
        });
        ThreadUtils.schedule(task);
    }
}
