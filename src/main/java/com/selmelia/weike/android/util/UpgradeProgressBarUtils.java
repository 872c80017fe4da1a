/*
 * Downloads an installer file on the ThreadUtils pool while a horizontal progress dialog shows the
 * percent done, then opens the system install screen for it. DownloadTask writes to savePath plus
 * ".tmp" and renames it only after a full, uncancelled read, so a partial file never sits at
 * savePath. The dialog and the task share the volatile cancelled flag: dismissing the dialog sets
 * it, which stops the read loop.
 */
package com.selmelia.weike.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * 下载升级包的进度框，下载完成后安装
 */
public class UpgradeProgressBarUtils {

    private static final String TAG = UpgradeProgressBarUtils.class.getSimpleName();

    public static abstract class CancelOnclickListner {
        public abstract void onClick(android.view.View view, DialogInterface dialog, int which);
    }

    /**
     * 下载应用升级包
     *
     * @param isCompulsory 强制升级时不能取消
     */
    public static Dialog show(final Activity activity, boolean isCompulsory, String apkUrl, String savePath,
            CancelOnclickListner cancelListener, boolean cancelable) {
        // A compulsory update drops the cancel button and forces cancelable to false, whatever the
        // caller passed.
        return show(activity, apkUrl, savePath, isCompulsory ? null : cancelListener, cancelable && !isCompulsory,
                "正在下载新版本，请稍候...");
    }

    /**
     * 下载安装包并安装
     */
    public static Dialog show(final Activity activity, String url, final String savePath,
            final CancelOnclickListner cancelListener, boolean cancelable, String message) {
        final ProgressDialog dialog = createDialog(activity, message, cancelListener, cancelable);
        dialog.show();
        final DownloadTask task = new DownloadTask(url, savePath, dialog, new Runnable() {
            @Override
            public void run() {
                installApk(activity, new File(savePath));
            }
        }, activity);
        // Any dismissal, whether by button, back key or the task itself, raises the flag that the
        // download loop polls.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                task.cancelled = true;
            }
        });
        ThreadUtils.schedule(task);
        return dialog;
    }

    /**
     * 调起系统安装界面
     */
    private static void installApk(Activity activity, File file) {
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is handed to the installer through FileProvider7 with the package-archive MIME
        // type.
        FileProvider7.setIntentDataAndType(activity, intent, "application/vnd.android.package-archive", file, true);
        activity.startActivity(intent);
    }

    static ProgressDialog createDialog(Activity activity, String message, final CancelOnclickListner cancelListener,
            boolean cancelable) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(message);
        // Progress is counted in whole percent, so the maximum is 100.
        dialog.setMax(100);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (cancelListener != null) {
            // The button is added only when a listener is given. The listener receives the
            // negative Button view, and the dialog closes after the listener returns.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    cancelListener.onClick(dialog.getButton(which), d, which);
                }
            });
        }
        return dialog;
    }

    /**
     * 下载文件，更新进度框，完成后关闭进度框并执行onSuccess
     */
    static class DownloadTask implements Runnable {

        private final String url;

        private final String savePath;

        private final ProgressDialog dialog;

        private final Runnable onSuccess;

        private final Activity activity;

        /**
         * Volatile because the main thread writes it through the dismiss listener while the pool
         * thread reads it on each loop pass.
         */
        volatile boolean cancelled;

        /**
         * Bound to the main looper, so dialog updates made from the pool thread run on the UI
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        DownloadTask(String url, String savePath, ProgressDialog dialog, Runnable onSuccess, Activity activity) {
            this.url = url;
            this.savePath = savePath;
            this.dialog = dialog;
            this.onSuccess = onSuccess;
            this.activity = activity;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            File tmp = new File(savePath + ".tmp");
            boolean success = false;
            try {
                if (tmp.getParentFile() != null) {
                    tmp.getParentFile().mkdirs();
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Any status other than 200 is treated as a failure and goes to the catch block.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                // Is -1 when the server sends no length; then no progress is posted and the bar
                // stays at 0.
                final long total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    int lastPercent = -1;
                    // A cancel takes effect before the next read, so at most the chunk already
                    // read is still written.
                    while (!cancelled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // Multiplying before dividing keeps precision: 4096 bytes of 8192 give
                            // 409600 / 8192 = 50. Posting only when the whole percent changes caps
                            // the main-thread posts at about 101.
                            final int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setProgress(percent);
                                    }
                                });
                            }
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!cancelled) {
                    File target = new File(savePath);
                    // An older file at savePath is deleted first because File.renameTo may not
                    // replace an existing target on every platform.
                    target.delete();
                    success = tmp.renameTo(target);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "下载失败：" + url, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // A cancelled, failed or unrenamed download leaves no temporary file behind.
                if (!success) {
                    tmp.delete();
                }
            }
            final boolean ok = success;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A user cancel with no finished file ends quietly. If the file was finished
                    // before the dismiss, installation still goes ahead.
                    if (cancelled && !ok) {
                        return;
                    }
                    // The flag is set before dismiss, which fires the dismiss listener that sets
                    // it again.
                    cancelled = true;
                    if (dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            // 窗口已销毁
                        }
                    }
                    // Installs on success; any other path without a user cancel shows a failure
                    // toast.
                    if (ok) {
                        onSuccess.run();
                    } else {
                        ToastUtils.displayTextShort(activity, "下载失败，请稍后重试");
                    }
                }
            });
        }
    }
}
