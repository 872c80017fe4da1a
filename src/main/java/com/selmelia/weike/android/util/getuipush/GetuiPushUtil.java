/*
 * Registers and removes this device's push client ID with the server for the logged-in user, and
 * tracks which push channel is in use. bindPush checks the context, login state and client ID,
 * then posts to the user's site URL plus /push/bind.htm through a BaseHttpTask whose callbacks
 * forward to the caller. unBindPush reads the last push type, gathers the channel-specific ID and
 * pushType from the matching push SDK or a stored token, and posts to /push/unBind.htm. The last
 * and current push types are cached in static fields backed by a lazily created PreferenceModel,
 * and fall back to getDefaultPushType when nothing is stored.
 */
package com.selmelia.weike.android.util.getuipush;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.PushModuleEnum;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.OSUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class GetuiPushUtil {
    /**
     * Preference keys under which setCurPushType and setLastPushType persist the chosen type; the
     * matching getters read them back.
     */
    private static final String CURR_PUSH_TYPE_KEY = "cur_push_type";
    private static final String LAST_PUSH_TYPE_KEY = "last_push_type";

    /**
     * Push type identifiers compared against the stored last and current push type;
     * getDefaultPushType returns XIAOMI, HUAWEI, OPPO or GETUI.
     */
    public static final String GETUI = "getui";
    public static final String MEIZU = "meizu";
    public static final String XIAOMI = "xiaomi";
    public static final String HUAWEI = "huawei";
    public static final String OPPO = "oppo";
    public static final String VIVO = "vivo";
    /**
     * Set lazily by getPreferenceModel from the application object; inside unBindPush the
     * PreferenceModel parameter of the same name shadows this field.
     */
    private static PreferenceModel preferenceModel;

    private static final String TAG = "pushUtil";

    /**
     * Each guard returns with only a debug log, so commonCallback hears nothing when the context
     * is null, an Activity context is finishing, no user is logged in or pushClientId is empty.
     * pushType is sent as its decimal string.
     */
    public static void bindPush(Context context, final String pushClientId, final int pushType, final CommonCallback commonCallback) {
        if (context == null) {
            LogUtils.debug(TAG, "context为空，不进行绑定推送");
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                LogUtils.debug(TAG, "页面销毁，不进行绑定推送");
                return;
            }
        }
        LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        if (loginedUser == null) {
            LogUtils.debug(TAG, "登录用户为空，不进行绑定推送");
            return;
        }
        if (Validators.isEmpty(pushClientId)) {
            LogUtils.debug(TAG, "clientId为空，不进行绑定推送");
            return;
        }
        // Both callbacks are attached before execute so the outcome reaches commonCallback; when
        // commonCallback is null the result is only logged.
        BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Results results) {
                LogUtils.debug(TAG, "绑定推送服务器成功");
                if (commonCallback != null) {
                    commonCallback.onSuccess(results);
                }
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            public void failCallback(Results results) {
                LogUtils.debug(TAG, "绑定推送服务器失败");
                if (commonCallback != null) {
                    commonCallback.onFailed(results);
                }
            }
        });
        // execute takes three Params in a fixed order: the user's ticket, the full endpoint URL,
        // then the form fields.
        Params tokenParams = new Params(loginedUser.getTicket());
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/push/bind.htm";
        Params requestParams = new Params(url);
        Map<String, String> params = new HashMap<String, String>();
        // The same client ID fills both puserId and channelId, and deviceType is always "1".
        params.put("deviceType", "1");
        params.put("puserId", pushClientId);
        params.put("channelId", pushClientId);
        params.put("pversion", AreaPackageConfig.getAppGetuiPversion());
        params.put("pushType", String.valueOf(pushType));
        params.put("userId", loginedUser.getUserId());
        Params postPara = new Params(params);
        baseHttpTask.execute(tokenParams, requestParams, postPara);
    }

    /**
     * A request is sent only when the last push type is XIAOMI, HUAWEI or OPPO and that channel is
     * still supported on this device; any other case, GETUI included, returns with no request. Any
     * exception, such as from a null loginedUser, is caught and printed, not thrown.
     */
    public static void unBindPush(final Context context, final LoginedUser loginedUser, PreferenceModel preferenceModel) {

        try {
            BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
            Params tokenParams = new Params(loginedUser.getTicket());
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/push/unBind.htm";
            Params requestParams = new Params(url);
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceType", "1");
            params.put("pversion", AreaPackageConfig.getAppGetuiPversion());
            params.put("userId", loginedUser.getUserId());
            // When nothing was stored this falls back to getDefaultPushType, so the branch then
            // follows current device support.
            String lastPushType = getLastPushType(context);
            LogUtils.debug(TAG, "上一次推送类型：" + lastPushType);
            if (XIAOMI.equals(lastPushType) && GetuiPushUtil.isSupportXiaomi()) {
                Map<String, String> miuiMap = unBindMiui(context, loginedUser);
                params.putAll(miuiMap);
            } else if (HUAWEI.equals(lastPushType) && GetuiPushUtil.isSupportHuawei()) {
                Map<String, String> emuiMap = unBindEmui(preferenceModel);
                params.putAll(emuiMap);
            } else if (OPPO.equals(lastPushType) && GetuiPushUtil.isSupportOppo(context)) {
                LogUtils.debug(TAG, "OPPO推送解绑");
                // The SDK unregister has its own try so that a failure there still lets the unbind
                // request go out with the OPPO registration ID.
                try {
                    HeytapPushManager.unRegister();
                } catch (Exception e) {
                    LogUtils.error("IllegalArgumentException", "OPPO推送解绑失败");
                    e.printStackTrace();
                }
                Map<String, String> oppoMap = unBindOppo(context);
                params.putAll(oppoMap);
            } else {
                //暂不支持的推送类型，不进行解绑
                LogUtils.error(TAG, "暂不支持推送");
                return;
            }

            Params postPara = new Params(params);
            baseHttpTask.execute(tokenParams, requestParams, postPara);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the registration ID from the SDK for puserId and channelId, then clears the user's
     * alias in the SDK; the returned map is merged into the unbind form.
     */
    private static Map<String, String> unBindMiui(Context context, LoginedUser loginedUser) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("puserId", MiPushClient.getRegId(context.getApplicationContext()));
        params.put("channelId", MiPushClient.getRegId(context.getApplicationContext()));
        params.put("pushType", String.valueOf(PushModuleEnum.XIAOMI.getValue()));
        MiPushClient.unsetAlias(context.getApplicationContext(), loginedUser.getUserId(), null);
        return params;
    }

    /**
     * Uses the token stored under huawei_token, or an empty string when none was saved, for both
     * ID fields.
     */
    private static Map<String, String> unBindEmui(PreferenceModel preferenceModel) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("puserId", preferenceModel.getString("huawei_token", ""));
        params.put("channelId", preferenceModel.getString("huawei_token", ""));
        LogUtils.debug("pushUtil", "huaweiPushToken是:" + preferenceModel.getString("huawei_token", ""));
        params.put("pushType", String.valueOf(PushModuleEnum.HUAWEI.getValue()));
        return params;
    }

    private static Map<String, String> unBindOppo(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("puserId", HeytapPushManager.getRegisterID());
        params.put("channelId", HeytapPushManager.getRegisterID());
        params.put("pushType", String.valueOf(PushModuleEnum.OPPO.getValue()));
        return params;
    }

    /**
     * Each isSupport check needs both the package config flag and a matching ROM type from
     * AppConstants.
     */
    public static boolean isSupportXiaomi() {
        return AreaPackageConfig.isSupportXiaomi() && AppConstants.getRomType() == OSUtils.ROM_TYPE.MIUI;
    }

    public static boolean isSupportHuawei() {
        return AreaPackageConfig.isSupportHuawei() && AppConstants.getRomType() == OSUtils.ROM_TYPE.EMUI;
    }

    public static boolean isSupportOppo(Context context) {
        // The SDK check runs and is logged before the config and ROM checks, so the SDK is queried
        // even when those fail.
        boolean isSupport = HeytapPushManager.isSupportPush(context.getApplicationContext());
        LogUtils.debug(TAG, "OPPO sdk是否支持oppo推送：" + isSupport);
        return AreaPackageConfig.isSupportOppo() && AppConstants.getRomType() == OSUtils.ROM_TYPE.OPPO && isSupport;
    }

    /**
     * 获取当前设备所支持的推送类型
     */
    public static String getDefaultPushType(Context context) {
        if (isSupportXiaomi()) {
            return XIAOMI;
        }
        if (isSupportHuawei()) {
            return HUAWEI;
        }
        if (isSupportOppo(context)) {
            return OPPO;
        }
        return GETUI;
    }

    public static String getLastPushType(Context context) {
        // An empty cache means not loaded yet; once loaded, the cached value is returned without
        // reading preferences, so only setLastPushType changes it.
        if (!Validators.isEmpty(lastPushType)) {
            return lastPushType;
        }
        // The default is computed before the lookup even when a stored value exists.
        lastPushType = getPreferenceModel().getString(LAST_PUSH_TYPE_KEY, getDefaultPushType(context));
        return lastPushType;
    }

    public static void setLastPushType(String lastPushType) {
        // Cache and preferences are updated together so later reads, in this process and after a
        // restart, agree.
        GetuiPushUtil.lastPushType = lastPushType;
        getPreferenceModel().putString(LAST_PUSH_TYPE_KEY, lastPushType);
    }

    public static String getCurPushType(Context context) {
        // Same lazy load as getLastPushType, for the current push type key.
        if (!Validators.isEmpty(curPushType)) {
            return curPushType;
        }
        curPushType = getPreferenceModel().getString(CURR_PUSH_TYPE_KEY, getDefaultPushType(context));
        return curPushType;
    }

    public static void setCurPushType(String curPushType) {
        GetuiPushUtil.curPushType = curPushType;
        getPreferenceModel().putString(CURR_PUSH_TYPE_KEY, curPushType);
    }

    /**
     * An empty string marks each cache as not yet loaded for the getters above.
     */
    private static String lastPushType = "";
    private static String curPushType = "";

    /**
     * Built from the application object on first use, so it does not depend on which Context
     * callers pass.
     */
    private static PreferenceModel getPreferenceModel() {
        if (preferenceModel != null) {
            return preferenceModel;
        }
        preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        return preferenceModel;
    }
}
