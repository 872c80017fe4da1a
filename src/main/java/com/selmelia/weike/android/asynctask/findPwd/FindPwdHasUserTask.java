/*
 * Asks the server to send a password-reset auth code to an email address or mobile number, and
 * turns the JSON reply into a Results. The account type picks both the endpoint and the parameter
 * name. The outcome is a success flag, plus the server's message on failure. Positional Params
 * hold the type, the account and the base server URL, in that order.
 */
package com.selmelia.weike.android.asynctask.findPwd;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.LoginTypeEnum;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdHasUserTask extends AbstractTask {
    public FindPwdHasUserTask(Context context, Boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // All three Params must be present and hold Strings. The type is compared with the values
        // of LoginTypeEnum.EMAIL and LoginTypeEnum.MOBILE.
        String userType = (String) params[0].getObject();
        String account = (String) params[1].getObject();
        String url = (String) params[2].getObject();

        String reqUrl = null;
        String returnStr = null;
        Map<String, String> paramMap = new HashMap<String, String>();
        // A type that matches neither value leaves reqUrl null. No request is sent, returnStr
        // stays null, and the result is the connection-failure message.
        if (LoginTypeEnum.EMAIL.getValue().equals(userType)) {
            reqUrl = url + "/message/sendAuthCode2Email.htm";
            paramMap.put("email", account);
        } else if (LoginTypeEnum.MOBILE.getValue().equals(userType)) {
            reqUrl = url + "/message/sendAuthCode2Mobile.htm";
            paramMap.put("mobile", account);
            // Only the mobile endpoint gets the extra "type" parameter, fixed at "0".
            paramMap.put("type", "0");
        }
        if (!StringUtils.isEmpty(reqUrl)) {
            returnStr = HttpUtils.requestURLPost(reqUrl, paramMap, "");
        }
        Results results = null;
        // A null or empty reply is treated as a failed connection rather than a server error.
        if (StringUtils.isEmpty(returnStr)) {
            results = new Results(false, "连接服务器失败");
        } else {
            LogUtils.debug("debug.out", returnStr);
            try {
                JSONObject json = new JSONObject(returnStr);
                // Success requires the string "1" under "success". A reply missing "success", or
                // missing "message" on failure, throws JSONException and yields the server-error
                // result.
                if ("1".equals(json.getString("success"))) {
                    results = new Results(true, null);
                } else {
                    String message = json.getString("message");
                    results = new Results(false, message);
                }
            } catch (JSONException e) {
                LogUtils.error("error.out", "jsonException", e);
                results = new Results(false, "服务器返回错误");
            }
        }

        return results;
    }

}
