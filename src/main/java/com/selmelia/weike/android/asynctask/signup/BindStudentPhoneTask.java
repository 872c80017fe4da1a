/*
 * Sends an auth code, mobile number and sequence to the bind-mobile endpoint and reports only
 * failures. doHttpRequest expects four string Params in a fixed order, the last being the base
 * URL. An empty reply, a success value other than "1" or unparsable JSON produce a failed Results
 * with a message.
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
 * 验证和绑定手机号
 * 
 */
public class BindStudentPhoneTask extends AbstractTask {

    public BindStudentPhoneTask(Context context, Boolean isShow) {
        super(context, isShow);

    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        Results result = null;
        // The order is fixed: auth code, phone number, sequence, then base URL; each entry must
        // hold a String.
        String authCode = (String)params[0].getObject();
        String phoneNum = (String)params[1].getObject();
        String sequence = (String)params[2].getObject();
        String websiteConfig = (String)params[3].getObject();
        String url = websiteConfig + "/user/bindMobile.htm";
        Map<String, String> map = new HashMap<String, String>();
        map.put("authCode", authCode);
        map.put("mobile", phoneNum);
        map.put("sequence", sequence);
        // The third argument is an empty string because no login ticket exists at this stage.
        String ret = HttpUtils.requestURLPost(url, map, "");
        if (StringUtils.isEmpty(ret)) {
            result = new Results(false, "连接服务器失败");
        } else {
            LogUtils.debug("debug.out", ret);

            try {
                JSONObject obj = new JSONObject(ret);
                // Only the failure branch builds a Results.
                if (!"1".equals(obj.getString("success"))) {
                    result = new Results(false, obj.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("error.out", "", e);
                result = new Results(false, "服务器返回错误");
            }

        }
        // When success is "1", result was never assigned, so null is returned in that case.
        return result;
    }

}
