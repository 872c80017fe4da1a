/*
 * Sends a piece of text to the forbidden-word filter and turns the reply into a Result with no
 * data, where success means the server accepted the text.
 */
package com.selmelia.weike.android.asynctask.clazzcircle;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.asynctask.MAbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: QueryForbiddenWordsTask</p>
 * <p>Description:校验禁用词 </p>
 * 
 */
public class QueryForbiddenWordsTask extends MAbstractTask<Object> {

    public QueryForbiddenWordsTask(Context context) {
        super(context);
        this.setProgressDialog(new NewProgressDialog(context));
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        // Params are (LoginedUser, content String).
        final LoginedUser loginedUser = (LoginedUser) params[0];
        final String content = (String) params[1];
        Result<Object> result;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("content", content);
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/forbiddenWords/filtering.htm", paramsMap, loginedUser.getTicket());
            if (!Validators.isEmpty(retStr)) {
                // The raw reply is logged at debug level before parsing.
                LogUtils.debug("debug.out", retStr);
                
                try {
                    JSONObject jSONObject = new JSONObject(retStr);
                    String isSuccess = jSONObject.getString("success");
                    // Success accepts either "1" or "true", which is wider than the other tasks,
                    // which accept only "1".
                    if ("1".equals(isSuccess) || "true".equals(isSuccess)) {
                        // On success, the message is read through JsonUtils.getString. On failure,
                        // getString throws if "message" is missing, and the inner catch reports
                        // that as bad server data.
                        result = new Result<Object>(true, JsonUtils.getString(jSONObject, "message"));
                    }  else {
                        result = new Result<Object>(false, jSONObject.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            } else {
                result = new Result<Object>(false, "连接服务器失败");
            }
        } catch (Exception e) {
            LogUtils.error("error.out", e);
            result = new Result<Object>(false, "请求异常");
        }

        return result;
    }

}
