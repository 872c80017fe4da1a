/*
 * Submits an auth code the user received. With type "1" it binds a mobile number to an account
 * identified by a sequence value. Any other type only validates the code for that number. Either
 * way the JSON reply becomes a success flag or the server's message. Params are the account, code,
 * base URL, type and, for binding only, the sequence.
 */
package com.selmelia.weike.android.asynctask.findPwd;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAuthCodeTask extends AbstractTask {
    public SendAuthCodeTask(Context context, Boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // At least four Params are needed. The fifth is read only when type is "1", so validation
        // callers may pass exactly four.
        String account = (String) params[0].getObject();
        String authCode = (String) params[1].getObject();
        String url = (String) params[2].getObject();
        String type = (String) params[3].getObject();
        String reqUrl = null;
        Map<String, String> paramMap = new HashMap<String, String>();
        // "1".equals(type) is false for a null type, so a null type falls through to plain
        // validation.
        if ("1".equals(type)) {
            String weikehao = (String) params[4].getObject();
            reqUrl = url + "/user/bindMobile.htm";
            paramMap.put("authCode", authCode);
            paramMap.put("mobile", account);
            paramMap.put("sequence", weikehao);
        } else {
            // Validation sends only the code and the mobile number, with no sequence.
            reqUrl = url + "/user/validateAuthCode.htm";
            paramMap.put("authCode", authCode);
            paramMap.put("mobile", account);
        }
        String returnStr = HttpUtils.requestURLPost(reqUrl, paramMap, "");
        Results results = null;
        // A null or empty reply means the server could not be reached.
        if (StringUtils.isEmpty(returnStr)) {
            results = new Results(false, "连接服务器失败");
        } else {
            LogUtils.debug("debug.out", returnStr);
            try {
                JSONObject json = new JSONObject(returnStr);
                // Success requires "1" under "success". Otherwise the server's "message" is
                // returned, and a malformed reply gives the server-error result.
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
