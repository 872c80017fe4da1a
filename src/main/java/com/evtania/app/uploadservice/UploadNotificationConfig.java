/*
 * Holds fluent notification settings for one upload and shows them through NotificationManager
 * while UploadRequest runs. showProgress posts an ongoing determinate progress notification.
 * showCompleted or showError replace it with a final one, all under the id uploadId.hashCode(), so
 * each upload keeps one notification entry. The private builder applies the shared icon, title and
 * click intent, and on Android 8.0 and later the channel named by UploadService.NAMESPACE.
 */
package com.evtania.app.uploadservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

/**
 * 上传过程中显示的通知设置。
 */
public class UploadNotificationConfig {

    private int icon = android.R.drawable.ic_menu_upload;
    private String title = "";
    private String inProgressMessage = "";
    private String completedMessage = "";
    private String errorMessage = "";
    /**
     * When set, a successful upload removes its notification instead of showing completedMessage.
     */
    private boolean autoClearOnSuccess;
    /**
     * Passed to setAutoCancel on the final notification, so tapping it dismisses it.
     */
    private boolean clearOnAction;
    private boolean ringToneEnabled;
    /**
     * Optional activity intent; it gains FLAG_ACTIVITY_NEW_TASK whenever a notification is built,
     * as it is launched from outside an activity.
     */
    private Intent clickIntent;

    public UploadNotificationConfig setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public UploadNotificationConfig setTitle(String title) {
        // A null title becomes an empty string; the message setters store null as given.
        this.title = title != null ? title : "";
        return this;
    }

    public UploadNotificationConfig setInProgressMessage(String message) {
        this.inProgressMessage = message;
        return this;
    }

    public UploadNotificationConfig setCompletedMessage(String message) {
        this.completedMessage = message;
        return this;
    }

    public UploadNotificationConfig setErrorMessage(String message) {
        this.errorMessage = message;
        return this;
    }

    public UploadNotificationConfig setAutoClearOnSuccess(boolean autoClearOnSuccess) {
        this.autoClearOnSuccess = autoClearOnSuccess;
        return this;
    }

    public UploadNotificationConfig setClearOnAction(boolean clearOnAction) {
        this.clearOnAction = clearOnAction;
        return this;
    }

    public UploadNotificationConfig setRingToneEnabled(boolean ringToneEnabled) {
        this.ringToneEnabled = ringToneEnabled;
        return this;
    }

    public UploadNotificationConfig setClickIntent(Intent clickIntent) {
        this.clickIntent = clickIntent;
        return this;
    }

    // 通知显示 ////////////////////////////////////////////////////////////////////////////////

    void showProgress(Context context, String uploadId, int percent) {
        // Ongoing keeps the notification from being swiped away during the upload; maximum 100
        // with the given percent draws a determinate bar.
        Notification.Builder builder = builder(context)
                .setContentText(inProgressMessage)
                .setOngoing(true)
                .setProgress(100, percent, false);
        notify(context, uploadId, builder.build());
    }

    void showCompleted(Context context, String uploadId) {
        if (autoClearOnSuccess) {
            // Cancelling the same hashCode id removes the progress notification left by
            // showProgress.
            manager(context).cancel(uploadId.hashCode());
            return;
        }
        showFinal(context, uploadId, completedMessage);
    }

    void showError(Context context, String uploadId) {
        showFinal(context, uploadId, errorMessage);
    }

    private void showFinal(Context context, String uploadId, String message) {
        Notification.Builder builder = builder(context)
                .setContentText(message)
                .setOngoing(false)
                .setAutoCancel(clearOnAction);
        // The default notification tone is added only to final notifications, not to progress
        // updates.
        if (ringToneEnabled) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        notify(context, uploadId, builder.build());
    }

    private Notification.Builder builder(Context context) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = manager(context);
            // The channel is created only when missing, so it is registered once with low
            // importance and reused afterwards.
            if (manager.getNotificationChannel(UploadService.NAMESPACE) == null) {
                manager.createNotificationChannel(new NotificationChannel(UploadService.NAMESPACE,
                        "文件上传", NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(context, UploadService.NAMESPACE);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon).setContentTitle(title);
        if (clickIntent != null) {
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take
            // this intent's extras; FLAG_IMMUTABLE stops others from altering it.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }

    private static void notify(Context context, String uploadId, Notification notification) {
        // Using the upload id's hash as notification id ties one upload's progress and final
        // notifications together; ids with equal hashes share an entry.
        manager(context).notify(uploadId.hashCode(), notification);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
