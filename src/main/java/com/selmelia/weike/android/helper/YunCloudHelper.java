/*
 * Fetches cloud storage settings from the version-info endpoint and stores them in the NoticeDB
 * named "upYun". The data callback narrows the response to verInfo.upYunOption. The success
 * callback then writes yunMode, domain, apiDomain and bucket, sets upYunSuccess to true, and calls
 * onSuccess. A missing option sets upYunSuccess to false and reports onFailed. A request failure
 * also reports onFailed but writes nothing.
 */
package com.selmelia.weike.android.helper;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.util.AreaPackageConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 云存储配置：从版本信息(/getVerInfo.htm 的 verInfo.upYunOption)读取，存入NoticeDB("upYun")：
 * yunMode(0服务器、1又拍云、2七牛；未给出时enable为1)、upYunSuccess、domain 与 apiDomain、bucket。
 */
public final class YunCloudHelper {

    private YunCloudHelper() {
    }

    public static void getUpYunConfig(final Activity activity, LoginedUser loginedUser, boolean showDialog,
                                      final CommonCallback callback) {
        BaseHttpTask task = new BaseHttpTask(activity, showDialog);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) {
                JSONObject verInfo = data.getJSONObject("verInfo");
                // Null when either verInfo or upYunOption is absent, and the success callback
                // treats that as a failure.
                return verInfo == null ? null : verInfo.getJSONObject("upYunOption");
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                JSONObject option = (JSONObject) results.getObject();
                NoticeDB yunDB = new NoticeDB(activity, "upYun");
                // Only upYunSuccess is reset here, so earlier mode and domain values stay in the
                // store.
                if (option == null) {
                    yunDB.setBooleanValue("upYunSuccess", false);
                    if (callback != null) {
                        callback.onFailed(results);
                    }
                    return;
                }
                boolean enable = option.getBooleanValue("enable");
                // An explicit yunMode wins. Otherwise the enable flag decides: true gives 1, and
                // false or missing gives 0.
                int yunMode = option.containsKey("yunMode") ? option.getIntValue("yunMode") : (enable ? 1 : 0);
                yunDB.setIntegerValue("yunMode", yunMode);
                // The server's fileDomain field is saved under the key "domain".
                yunDB.setStringValue("domain", option.getString("fileDomain"));
                yunDB.setStringValue("apiDomain", option.getString("apiDomain"));
                yunDB.setStringValue("bucket", option.getString("bucket"));
                // Set only after the four settings above are written.
                yunDB.setBooleanValue("upYunSuccess", true);
                if (callback != null) {
                    callback.onSuccess(results);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (callback != null) {
                    callback.onFailed(results);
                }
            }
        });
        Map<String, String> paramMap = new HashMap<String, String>();
        // The ticket travels both as the task's first parameter and inside the form data.
        paramMap.put("text", AreaPackageConfig.getUpdateString());
        paramMap.put("ticket", loginedUser.getTicket());
        task.execute(new Params(loginedUser.getTicket()),
                new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/getVerInfo.htm"), new Params(paramMap));
    }
}
