/*
 * Checks whether a mobile number is already registered, with the result inverted. doHttpRequest
 * posts the number as "text" to the user-exists endpoint. A server success of "1" means the number
 * is taken and gives a failed Results, while any other success value gives a successful Results,
 * so true means the number is still free.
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
 * 验证手机号码是否已被使用 已被使用返回 false 未被使用返回 true
 * 
 */
public class SingupCheckUserExistTask extends AbstractTask {

    public SingupCheckUserExistTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // params[0] is the phone number and params[1] the base URL.
        String phoneNum = (String)params[0].getObject();
        String websiteConfig = (String)params[1].getObject();
        String url = websiteConfig + "/user/existUser.htm";
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The number is sent under the key "text", not "mobile" as in the other sign-up requests.
        paramsMap.put("text", phoneNum);

        String ret = HttpUtils.requestURLPost(url, paramsMap, "");
        Results results = null;
        if (StringUtils.isEmpty(ret)) {
            results = new Results(false, "返回信息为空，连接服务器失败");
        } else {
            LogUtils.debug("debug.out", ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // Inverted: the server reporting the user exists ("1") is a failure for the
                // caller.
                if ("1".equals(obj.getString("success"))) {
                    results = new Results(false, "该手机号码已被使用");
                } else {
                    // Any non-"1" value counts as available, and the server's message goes into
                    // the Results' message argument.
                    results = new Results(true, (String)obj.get("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("error.out", "jsonException", e);
                // Unparsable JSON is reported as a failure, the same way a taken number is, so
                // callers cannot tell the two apart by the success flag alone.
                results = new Results(false, "服务器返回错误");
            }
        }
        return results;
    }

}
