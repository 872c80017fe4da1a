/*
 * Requests the ranking for one homework by posting the user, group and homework ids with the
 * ticket to the family fetchRank endpoint. A success Results carries only the reply's message
 * string; no other field of the reply is read. Empty replies, bad JSON and request errors each
 * produce a failed Results with its own message.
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
 * 家长查得到作业排名
 */
public class HomeworkRankingTask extends AbstractTask {
    private String        userId;
    private String        groupId;
    private String        homeworkId;

    public HomeworkRankingTask(Context context, boolean isShow, String userId, String groupId, String homeworkId) {
        super(context, isShow);
        this.userId = userId;
        this.groupId = groupId;
        this.homeworkId = homeworkId;
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // The first Params must wrap a LoginedUser, which supplies both the ticket and the base
        // URL.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        // Sent under the key homeworkId, whereas the finish request uses wid for the same kind of
        // value.
        paramsMap.put("homeworkId", homeworkId);
        paramsMap.put("groupId", groupId);

        Results result = null;
        
        try {  

            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/fetchRank.htm", paramsMap,
                    loginedUser.getTicket());
    
            // A null or empty reply is reported as a connection failure without parsing.
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Success needs the success field to equal "1"; a missing success or message
                    // key throws and lands in the bad-data catch.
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
