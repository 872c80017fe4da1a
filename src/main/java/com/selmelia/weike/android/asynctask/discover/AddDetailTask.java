/*
 * Posts a user id, homework id, group id, question id (as qid) and score to the saveDetail
 * endpoint and turns the JSON reply into a Results. The constructor only stores the form values.
 * doHttpRequest takes the LoginedUser from params[0], which supplies both the ticket and the base
 * URL, then builds the form, sends it and maps each outcome to a success or failure Results.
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

public class AddDetailTask extends AbstractTask {

    private String userId;
    private String homeworkId;
    private String groupId;
    private String questionLibId;
    private String score;

    public AddDetailTask(Context context, boolean isShow, String userId, String homeworkId,
            String groupId, String questionLibId, String score) {
        super(context, isShow);
        this.userId = userId;
        this.homeworkId = homeworkId;
        this.groupId = groupId;
        this.questionLibId = questionLibId;
        this.score = score;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        Results result;

        // params must hold at least one element whose object is a LoginedUser; this cast and the
        // ticket reads below run outside the try, so a missing or wrong parameter throws out of
        // the method instead of producing a failed Results.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ticket", loginedUser.getTicket());
        map.put("userId", userId);
        map.put("homeworkId", homeworkId);
        map.put("groupId", groupId);
        map.put("qid", questionLibId);
        map.put("score", score);

        try {
            String ret =
                    HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/student/homework/saveDetail.htm", map, loginedUser.getTicket());

            // StringUtils.isEmpty treats both null and "" as no reply, which gives the
            // connection-failure result.
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // The flag is compared as text, so only "1" counts as success and any other
                    // value takes the failure branch with the server's message; a missing success
                    // or message key throws JSONException, handled below.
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
            // Any other exception from the request or parsing ends here, so once the form is built
            // the method always returns a Results.
            result = new Results(false, "请求异常");
        }
        return result;
    }

}
