/*
 * Resets the password for an account. It encodes the new password with SecurityUtils.encodeBySelf
 * and posts it with the account to /user/resetPwd.htm, then maps the JSON reply to a success flag
 * or the server's message. Params are the account, the new password and the base server URL, in
 * that order.
 */
package com.selmelia.weike.android.asynctask.findPwd;

import android.content.Context;

import com.selmelia.base.wpcf.util.SecurityUtils;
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

public class FindPwdResetTask extends AbstractTask {
    public FindPwdResetTask(Context context, Boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        String account = (String) params[0].getObject();
        String pwdStr = (String) params[1].getObject();
        String url = (String) params[2].getObject();
        // The raw password is overwritten here, so only the encoded value reaches the request map.
        pwdStr = SecurityUtils.encodeBySelf(pwdStr);
        String reqUrl = url + "/user/resetPwd.htm";
        Map<String, String> paramMap = new HashMap<String, String>();
        // The account always goes under the "mobile" key, whatever kind of account was entered.
        paramMap.put("mobile", account);
        paramMap.put("pwd", pwdStr);
        // An empty string is passed as the third argument, the same as in the other
        // password-recovery tasks.
        String returnStr = HttpUtils.requestURLPost(reqUrl, paramMap, "");
        Results results = null;
        // A null or empty reply means the server could not be reached.
        if (StringUtils.isEmpty(returnStr)) {
            results = new Results(false, "连接服务器失败");
        } else {
            LogUtils.debug("debug.out", returnStr);
            try {
                JSONObject json = new JSONObject(returnStr);
                // Anything other than "1" in "success" is a failure that carries the server's
                // "message". A JSON parse error or missing key becomes the generic server-error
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
