/*
 * Receives push tokens and reports each one to the server as a binding of the Huawei push type.
 * onStartCommand reads a "token" extra from the start intent, passes it to refreshedTokenToServer
 * and then stops the service. The static method can also be called directly from any thread. It
 * posts to the main looper and calls GetuiPushUtil.bindPush with the HUAWEI module value, and only
 * logs whether the call succeeded. The service offers no binding.
 */
package com.selmelia.weike.android.huaweipush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.PushModuleEnum;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.getuipush.GetuiPushUtil;

/**
 * 华为推送服务：推送token刷新后上报到服务器(/push/bind.htm，pushType 为华为)。
 * 华为推送通道不在此实现，服务只承接token上报。
 */
public class HuaweiPushService extends Service {
    private static final String TAG = HuaweiPushService.class.getSimpleName();

    /**
     * 上报华为推送token；可在任意线程调用，请求在主线程发起
     */
    public static void refreshedTokenToServer(final Context context, final String token) {
        LogUtils.debug(TAG, "上报华为推送token");
        // Posting to the main looper lets binder or worker threads call this method. The request
        // starts on a later main-loop pass, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GetuiPushUtil.bindPush(context, token, PushModuleEnum.HUAWEI.getValue(), new CommonCallback() {
                    @Override
                    public void onSuccess(Results results) {
                        LogUtils.debug(TAG, "华为推送token上报成功");
                    }

                    @Override
                    public void onFailed(Results results) {
                        LogUtils.debug(TAG, "华为推送token上报失败");
                    }
                });
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent. A null intent or a missing extra is
        // skipped, so nothing is reported.
        String token = intent == null ? null : intent.getStringExtra("token");
        if (token != null) {
            refreshedTokenToServer(this, token);
        }
        // stopSelf(startId) stops the service only if no later start has arrived. START_NOT_STICKY
        // keeps the system from restarting it without a new token.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
