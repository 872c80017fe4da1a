/*
 * Service that uploads the last logged-in user's chat log once per start and then asks to stop.
 */
package com.selmelia.weike.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.util.LogUploadUtils;
import com.selmelia.weike.android.util.LogUtils;

/**
 * 日志上传服务：启动时上传当前用户的聊天日志(LogUploadUtils.chatLog)后结束；主页注销广播时一并停止
 */
public class LogPushService extends Service {
    private static final String TAG = LogPushService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        // Without a logged-in user or a user id nothing is uploaded, but the service still stops.
        if (loginedUser != null && loginedUser.getUserId() != null) {
            LogUtils.debug(TAG, "上传聊天日志");
            LogUploadUtils.chatLog(loginedUser.getUserId(), getApplicationContext());
        }
        // stopSelf(startId) stops the service only if no later start has arrived, so a second
        // start keeps it running for its own upload.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
