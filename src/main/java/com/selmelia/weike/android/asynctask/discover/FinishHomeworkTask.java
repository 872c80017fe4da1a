/*
 * Sends a student's homework completion data to the server and turns the reply into a Results. The
 * constructor captures every request value. doHttpRequest adds the logged-in user's ticket, posts
 * to the student finished endpoint and reduces the JSON reply to success with the server message,
 * or failure with a message. Empty replies, unparsable replies and request errors each end in a
 * failed Results rather than a thrown exception.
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
import org.json.JSONObject;

/**
 * 完成作业任务
 */
public class FinishHomeworkTask extends AbstractTask {
    /**
     * Fixed at construction, so each doHttpRequest call on this task sends the same values.
     */
    private String        userId;
    private String        groupId;
    private String        homeworkId;
    private String        usedTimeStr;
    private int           workStatus;
    private int           currentNum;


    public FinishHomeworkTask(Context context, boolean isShow, String homeworkId, String userId, String groupId, String usedTimeStr, int workStatus, int currentNum) {
        super(context, isShow);
        this.usedTimeStr = usedTimeStr;
        this.userId = userId;
        this.groupId = groupId;
        this.homeworkId = homeworkId;
        this.workStatus = workStatus;
        this.currentNum = currentNum;
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // The first Params must wrap a LoginedUser, which supplies the ticket and base URL; this
        // cast runs before the try, so a bad argument throws instead of producing a failed
        // Results.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        paramsMap.put("wid", homeworkId);
        paramsMap.put("groupId", groupId);
        paramsMap.put("usedTimeStr", usedTimeStr);
        // The ints go out as decimal text, so a workStatus of 2 is sent as "2".
        paramsMap.put("status", workStatus + "");
        paramsMap.put("currentNum", currentNum + "");

        Results result = null;

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/student/homework/finished.htm", paramsMap, loginedUser.getTicket());

            // A null or empty reply is reported as a connection failure and is not parsed.
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Only a success value equal to "1" counts; a missing success or message key
                    // makes getString throw, and the catch below reports that as bad server data.
                    if ("1".equals(obj.getString("success"))) {
                        result = new Results(true, null, obj.getString("message"));
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (Exception e) {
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
