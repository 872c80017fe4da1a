/*
 * Adds the current user's praise to a group share by posting topId, userId, a time-based salt and
 * the ticket to /group/praise.htm. On success it returns the share's praise list as a raw JSON
 * string. It extends the framework's AbstractTask<String>, so it takes plain Objects and returns a
 * Result<String>.
 */
package com.selmelia.weike.android.asynctask.group;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassAddPraiseTask extends AbstractTask<String> {

    public ClassAddPraiseTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {

        // Params are the logged-in user and the share's topId. A missing user throws at the
        // getUserId call, before the try block.
        LoginedUser loginedUser = (LoginedUser) params[0];

        String topId = (String) params[1];

        String returnStr = null;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("topId", topId);
        paramsMap.put("userId", loginedUser.getUserId());

        // The salt is the current time in milliseconds, and the ticket also goes as
        // requestURLPost's third argument.
        paramsMap.put("salt", new Date().getTime() + "");
        paramsMap.put("ticket", loginedUser.getTicket());

        try {
            returnStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/praise.htm", paramsMap,
                    loginedUser.getTicket());

            if (StringUtils.isEmpty(returnStr)) {
                return new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", returnStr);
                try {
                    JSONObject json = new JSONObject(returnStr);
                    if ("1".equals(json.getString("success"))) {
                        // The praise list in a reply is optional. When the key is absent, success
                        // carries an empty string, so callers must handle "" as well as a JSON
                        // list.
                        if (json.has("praiseList")) {
                            return new Result<String>(true, JsonUtils.getString(json, "praiseList"));
                        } else {
                            return new Result<String>(true, "");
                        }
                    } else {
                        // On failure the server's "message" becomes the result text. A missing key
                        // throws JSONException and gives the data-error result.
                        String message = json.getString("message");
                        return new Result<String>(false, message);
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    return new Result<String>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Any other exception during the request becomes a generic request-error result.
            return new Result<String>(false, "请求异常");
        }
    }
}
