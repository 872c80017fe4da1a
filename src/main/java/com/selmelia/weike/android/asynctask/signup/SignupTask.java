/*
 * Registers a new user by posting user type, real name, password and mobile number to the register
 * endpoint. doHttpRequest takes five string Params in a fixed order, the last being the base URL,
 * and sends them without a login ticket. A success of "1" gives a successful Results, and the
 * payload depends on the user type; any other reply gives a failure carrying the server's message.
 */
package com.selmelia.weike.android.asynctask.signup;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class SignupTask extends AbstractTask {

    public SignupTask(Context context, Boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // The order is fixed: user type, user name, password, phone number, base URL.
        String userType = (String)params[0].getObject();
        String userName = (String)params[1].getObject();
        String password = (String)params[2].getObject();
        String phoneNum = (String)params[3].getObject();
        String websiteConfig = (String)params[4].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The request keys differ from the local names: the type goes out as ownerType and the
        // name as realName.
        paramsMap.put("ownerType", userType);
        paramsMap.put("realName", userName);
        paramsMap.put("pwd", password);
        paramsMap.put("mobile", phoneNum);
        String ret = HttpUtils.requestURLPost(websiteConfig + "/user/register.htm", paramsMap, "");
        Results result = null;

        if (StringUtils.isEmpty(ret)) {
            result = new Results(false, "连接服务器失败");
        } else {
            LogUtils.debug("debug.out", ret);

            try {
                JSONObject obj = new JSONObject(ret);
                if ("1".equals(obj.getString("success"))) {
                    // Only for user type "1" does the server's message field carry data, which is
                    // returned as the payload.
                    if ("1".equals(userType)) {
                        String weikehao = obj.getString("message");
                        result = new Results(true, null, weikehao);
                    } else {
                        // Other user types succeed with no payload.
                        result = new Results(true, null);
                    }
                } else {
                    // The server's message becomes the failure text.
                    result = new Results(false, obj.getString("message"));
                }
            } catch (JSONException e) {
                // Parse errors, including a missing message for type "1", become a generic
                // server-error failure.
                LogUtils.error("error.out", "", e);
                result = new Results(false, "服务器返回错误");
            }
        }
        return result;
    }

}
