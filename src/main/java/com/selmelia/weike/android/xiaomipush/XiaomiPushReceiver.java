/*
 * Handles the Mi Push registration result. On success it takes the first command argument as the
 * regId and passes it to GetuiPushUtil.bindPush with the Xiaomi push module value. Only after that
 * bind reports success does it set the last logged-in user's ID as the Mi Push alias. A failed
 * registration is only logged, and a failed bind does nothing.
 */
package com.selmelia.weike.android.xiaomipush;

import android.content.Context;

import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.PushModuleEnum;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.getuipush.GetuiPushUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送消息接收：注册成功后把regId上报到服务器(/push/bind.htm，pushType 为小米)，绑定成功后以用户ID设置别名
 */
public class XiaomiPushReceiver extends PushMessageReceiver {
    private static final String TAG = XiaomiPushReceiver.class.getSimpleName();

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // A non-zero result code and a null or empty argument list are all treated as failure, and
        // the list is checked before get(0) so that call cannot throw.
        if (message.getResultCode() != 0 || message.getCommandArguments() == null
                || message.getCommandArguments().isEmpty()) {
            LogUtils.debug(TAG, "小米推送注册失败, code=" + message.getResultCode() + ",msg=" + message.getReason());
            return;
        }
        String regId = message.getCommandArguments().get(0);
        LogUtils.debug(TAG, "小米推送注册成功, regId:" + regId);
        // The callback uses the application context rather than the context passed to this
        // receiver.
        final Context appContext = context.getApplicationContext();
        GetuiPushUtil.bindPush(appContext, regId, PushModuleEnum.XIAOMI.getValue(), new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                LoginedUser user = ApplicationConfigHelper.getLastLoginedUserInfo();
                // With no stored user, the bind still counts as done but no alias is set.
                if (user != null) {
                    MiPushClient.setAlias(appContext, user.getUserId(), null);
                }
            }

            @Override
            public void onFailed(Results results) {
            }
        });
    }
}
