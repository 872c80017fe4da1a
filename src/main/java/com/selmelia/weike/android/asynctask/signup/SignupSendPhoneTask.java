/*
 * Asks the server to send an auth code to a mobile number and turns the reply into a Results.
 * doHttpRequest reads the phone number and base URL from the Params, posts them with type "1" and
 * no login ticket, and checks the success field. On "1" the message becomes the payload; otherwise
 * the server's message becomes the failure text.
 */
package com.selmelia.weike.android.asynctask.signup;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册 发送手机号码
 * 
 */
public class SignupSendPhoneTask extends AbstractTask {

    public SignupSendPhoneTask(Context context, Boolean isShow) {
        super(context, isShow);

    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // params[0] is the phone number and params[1] the base URL.
        String phoneNum = (String)params[0].getObject();
        String websiteConfig = (String)params[1].getObject();
        String url = websiteConfig + "/message/sendAuthCode2Mobile.htm";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phoneNum);
        paramsMap.put("type", "1");

        String ret = HttpUtils.requestURLPost(url, paramsMap, "");
        Results results = null;
        if (StringUtils.isEmpty(ret)) {
            // A null or empty reply fails before any JSON parsing.
            results = new Results(false, "返回信息为空，连接服务器失败");
        } else {
            LogUtils.debug("debug.out", ret);
            try {
                JSONObject obj = new JSONObject(ret);
                if ("1".equals(obj.getString("success"))) {
                    // On success the message is carried as the payload, not as error text.
                    results = new Results(true, null, obj.get("message"));
                } else {
                    // On failure the server's message is shown to the caller as it is.
                    results = new Results(false, (String)obj.get("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("error.out", "jsonException", e);
                // Unparsable JSON or a missing key gives a generic server-error failure.
                results = new Results(false, "服务器返回错误");
            }
        }
        return results;
    }

}
