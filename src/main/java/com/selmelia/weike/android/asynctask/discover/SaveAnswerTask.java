/*
 * Submits one answer to a homework question by posting the user, homework, group, question id and
 * answer text, with the logged-in user's ticket, to the student saveAnswer endpoint. doHttpRequest
 * takes the LoginedUser from params[0] and returns a Results whose payload on success is the
 * server's "message" string. The constructor accepts isShow but passes only the context to the
 * parent.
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
import org.json.JSONObject;

public class SaveAnswerTask extends AbstractTask {
    private String userId;
    private String homeworkId;
    private String groupId;
    private String questionLibId;
    private String answer;

    public SaveAnswerTask(Context context, boolean isShow, String userId, String homeworkId, String groupId,
            String questionLibId, String answer) {
        super(context);
        this.userId = userId;
        this.homeworkId = homeworkId;
        this.groupId = groupId;
        this.questionLibId = questionLibId;
        this.answer = answer;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // params[0] must hold a LoginedUser; otherwise the exception is thrown outside the try
        // blocks.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        // The server expects the homework id under "wid" and the question id under "qid".
        paramsMap.put("wid", homeworkId);
        paramsMap.put("groupId", groupId);
        paramsMap.put("qid", questionLibId);
        paramsMap.put("answer", answer);
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/student/homework/saveAnswer.htm", paramsMap, loginedUser.getTicket());
            // A null or empty reply is reported as a connection failure and is not parsed.
            if (StringUtils.isEmpty(ret)) {
                return new Results(false, "连接服务器失败");
            }

            LogUtils.debug("debug.out", ret);

            try {
                JSONObject obj = new JSONObject(ret);

                // A reply whose "success" is present and not "1" returns false with "message" as the
                // error. Otherwise it returns true and carries that message as the result. A reply
                // without "message" ends in the data error.
                if (!"1".equals(obj.optString("success", "1"))) {
                    return new Results(false, obj.getString("message"));
                }
                return new Results(true, null, obj.getString("message"));
            } catch (Exception e) {
                // Parse failures, including a reply without "message", are logged and become the
                // data-error result. Failures of the POST itself reach the outer catch and are not
                // logged.
                LogUtils.error("error.out", e);
                return new Results(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            return new Results(false, "请求异常");
        }
    }

}
