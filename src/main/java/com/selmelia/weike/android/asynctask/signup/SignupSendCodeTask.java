/*
 * Asks the auth-code validation endpoint about a mobile number with type "1" and converts the
 * reply into a Results. doHttpRequest takes the phone number and base URL from the Params and
 * posts them without a login ticket. A success of "1" passes the server's message through as the
 * payload, while every other answer becomes the same fixed failure message.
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
 * 注册 校验手机验证码
 * 
 */
public class SignupSendCodeTask extends AbstractTask {

    public SignupSendCodeTask(Context context, Boolean isShow) {
        super(context, isShow);

    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // params[0] is the phone number and params[1] the base URL, both as Strings.
        String phoneNum = (String)params[0].getObject();
        String websiteConfig = (String)params[1].getObject();
        String url = websiteConfig + "/user/validateAuthCode.htm";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phoneNum);
        // type is always sent as "1".
        paramsMap.put("type", "1");

        String ret = HttpUtils.requestURLPost(url, paramsMap, "");
        Results results = null;
        if (StringUtils.isEmpty(ret)) {
            results = new Results(false, "连接服务器失败");
        } else {
            LogUtils.debug("debug.out", ret);

            try {
                JSONObject obj = new JSONObject(ret);
                if ("1".equals(obj.getString("success"))) {
                    // The message value is passed as the Results payload with no error text.
                    results = new Results(true, null, obj.get("message"));
                } else {
                    // Any non-"1" success ends in this fixed text, and the server's own message is
                    // ignored.
                    results = new Results(false, "用户已存在");
                }
            } catch (JSONException e) {
                LogUtils.error("error.out", "jsonException", e);
                results = new Results(false, "服务器返回错误");
            }
        }
        return results;
    }

}
