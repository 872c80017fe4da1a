/*
 * Receives Heytap push SDK results. A successful registration binds the OPPO registration ID to
 * the app's push module; every other result is only logged.
 */
package com.selmelia.weike.android.oppo;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.PushModuleEnum;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.getuipush.GetuiPushUtil;

public class OppoPushCallBack implements ICallBackResultService
{

    /**
     * Uses the simple class name, so log entries read "OppoPushCallBack".
     */
    private String TAG = OppoPushCallBack.class.getSimpleName();

    private Context context;

    private LoginedUser loginedUser;

    public OppoPushCallBack(Context context, LoginedUser loginedUser)
    {
        this.context = context;
        this.loginedUser = loginedUser;
    }

    /**
     * A responseCode of 0 is treated as success. On failure the second argument is logged as the
     * error message.
     */
    @Override
    public void onRegister(int responseCode, String registerID)
    {
        if (responseCode == 0)
        {
            LogUtils.debug(TAG, "OPPO推送注册成功, registerId:" + registerID);
            // Binding needs both context and user. Without them the successful registration is
            // logged but the ID is not bound.
            if (context == null || loginedUser == null)
            {
                return;
            }
            // Binds using PushModuleEnum.OPPO's value. Both bind callbacks are empty, so a failed
            // bind is neither logged nor retried here.
            GetuiPushUtil.bindPush(context, registerID, PushModuleEnum.OPPO.getValue(), new CommonCallback() {

                @Override
                public void onSuccess(Results results)
                {
                }

                @Override
                public void onFailed(Results results)
                {
                }
            });
        }
        else
        {
            LogUtils.debug(TAG, "OPPO推送注册失败, code=" + responseCode + ",msg=" + registerID);
        }
    }

    @Override
    public void onUnRegister(int responseCode)
    {
        if (responseCode == 0)
        {
            LogUtils.debug(TAG, "OPPO推送注销成功, code=" + responseCode);
        }
        else
        {
            LogUtils.debug(TAG, "OPPO推送注销失败, code=" + responseCode);
        }
    }

    @Override
    public void onGetPushStatus(int code, int status)
    {
        // Status counts as normal only when code and status are both 0.
        if (code == 0 && status == 0)
        {
            LogUtils.debug(TAG, "OPush状态正常, code=" + code + ",status=" + status);
        }
        else
        {
            LogUtils.debug(TAG, "OPush状态错误, code=" + code + ",status=" + status);

        }
    }

    @Override
    public void onGetNotificationStatus(int code, int status)
    {
        if (code == 0 && status == 0)
        {
            LogUtils.debug(TAG, "OPPO推送通知状态正常, code=" + code + ",status=" + status);
        }
        else
        {
            LogUtils.debug(TAG, "OPPO推送通知状态错误, code=" + code + ",status=" + status);
        }
    }

    @Override
    public void onError(int errorCode, String msg)
    {
    }

    @Override
    public void onSetPushTime(int responseCode, String s)
    {
        LogUtils.debug(TAG, "SetOPushTime, code=" + responseCode + ",result:" + s);
    }

}
