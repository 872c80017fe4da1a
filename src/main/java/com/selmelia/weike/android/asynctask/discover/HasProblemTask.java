/*
 * Posts a user id and a question-library id, with the logged-in user's ticket, to the family
 * hasProblem endpoint. The JSON reply becomes a Results holding either success with the server's
 * message or failure with a message. Empty replies, JSON errors and request errors each map to
 * their own failure message.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HasProblemTask extends AbstractTask {
    private String        userId;
    private String        questionLibId;
    
    public HasProblemTask(Context context, boolean isShow, String userId, String questionLibId) {
        super(context);
        this.userId = userId;
        this.questionLibId = questionLibId;
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // The first Params must wrap a LoginedUser; it provides the ticket and the base URL for
        // the request.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        // The question-library id is sent under the short key qid.
        paramsMap.put("qid", questionLibId);
        
        Results result = null;

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/hasProblem.htm", paramsMap,
                    loginedUser.getTicket());
    
            // A null or empty reply counts as a connection failure and skips parsing.
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        result = new Results(true, null, obj.getString("message"));
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Results(false, "请求异常");
        }

        return result;
    }

}
