/*
 * Posts a user id and a question id (sent as qid) to the delProblem endpoint and reports the
 * outcome as a Results. The LoginedUser in params[0] supplies the ticket and base URL. An empty
 * reply, a success flag other than "1", a malformed reply and any other exception each map to a
 * failure Results.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DelProblemTask extends AbstractTask {

    private String userId;
    private String questionLibId;

    public DelProblemTask(Context context, Boolean isShow, String userId, String questionLibId) {
        super(context, isShow);
        this.userId = userId;
        this.questionLibId = questionLibId;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        Results result;

        // Runs outside the try, so params[0] must hold a LoginedUser or the method throws instead
        // of returning a failed Results.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ticket", loginedUser.getTicket());
        map.put("userId", userId);
        map.put("qid", questionLibId);

        try {
            String ret =
                    HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/family/homework/delProblem.htm", map, loginedUser.getTicket());

            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Only the text "1" is success; the server's message is passed as the third
                    // argument on success and as the failure text otherwise, and a missing key
                    // falls into the JSONException branch.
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
            // Any other failure from the request becomes the generic failure result.
            result = new Results(false, "请求异常");
        }
        return result;
    }

}
