/*
 * Fetches score reports for a parent from the server and turns them into ScoreReceive objects.
 * doHttpRequest reads four positional Params: the logged-in user, the teacher id, a type and a
 * salt. It posts them with the user's ticket to getScoreReport.htm, then parses the JSON reply
 * into a list carried by Results. Failures inside the try block end in a Results with success
 * false and a message rather than a thrown exception, so callers only inspect the Results.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.ScoreReceive;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreReceiveTask extends AbstractTask {

    public ScoreReceiveTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // Params positions are fixed: index 0 must hold a LoginedUser, 1 a String, 2 an Integer
        // and 3 a Long. A wrong type or too few entries throws before the try block, so that case
        // is not turned into a Results.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        // 家长选中发送成绩单的老师id
        String userId = (String) params[1].getObject();
        // 家长选中所查看的成绩单记录
        int type = (Integer) params[2].getObject();
        long salt = (Long) params[3].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        // A type of 0 sends neither eventType nor salt, so the request carries only userId,
        // parentId and ticket; any other value, e.g. type 3 with salt 17, adds eventType "3" and
        // salt "17".
        if (type != 0) {
            paramsMap.put("eventType", type + "");
            paramsMap.put("salt", salt + "");
        }
        paramsMap.put("userId", userId);
        paramsMap.put("parentId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());

        Results result;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getScoreReport.htm", paramsMap, loginedUser.getTicket());
            // A null or empty body is treated as a failed connection rather than as JSON to parse.
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            }
            else {
                LogUtils.debug("debug.out", ret);

                try {
                    JSONObject obj = new JSONObject(ret);
                    // The success flag is compared as the string "1"; getString throws
                    // JSONException when the key is missing, which lands in the data-error branch
                    // below.
                    if ("1".equals(obj.getString("success"))) {

                        ArrayList<ScoreReceive> list = new ArrayList<ScoreReceive>();
                        JSONArray array = JsonUtils.getJSONArray(obj, "reportList");
                        // A missing reportList still gives success with an empty list, because the
                        // null check skips the loop.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                ScoreReceive scoreReceive = new ScoreReceive();
                                scoreReceive.setAvgScore(JsonUtils.getString(object, "avgScore"));
                                scoreReceive.setExamName(JsonUtils.getString(object, "examName"));
                                scoreReceive.setRank(JsonUtils.getString(object, "rank"));
                                scoreReceive.setScore(JsonUtils.getString(object, "score"));
                                scoreReceive.setScoreType(JsonUtils.getString(object, "scoreType"));
                                long sendTime = JsonUtils.getLong(object, "sendTime");
                                // sendTime is taken as epoch milliseconds and wrapped in
                                // java.sql.Date.
                                scoreReceive.setSendTime(new Date(sendTime));
                                scoreReceive.setStudentName(JsonUtils.getString(object, "studentName"));
                                scoreReceive.setSubjectName(JsonUtils.getString(object, "subject"));

                                // Each report carries its own teacher fields, so a fresh EtohUser
                                // is built for every entry.
                                EtohUser teacherInfo = new EtohUser();
                                teacherInfo.setUserId(JsonUtils.getString(object, "teacherUserId"));
                                teacherInfo.setName(JsonUtils.getString(object, "teacherName"));
                                teacherInfo.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                                scoreReceive.setTeacherInfo(teacherInfo);

                                list.add(scoreReceive);
                            }
                        }
                        result = new Results(true, null, list);
                    }
                    else {
                        // When the flag is not "1", the server's own message is passed through to
                        // the caller.
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Any other exception, including one from the HTTP call, becomes a generic
            // request-failure result; unlike the JSON branch it is not logged.
            result = new Results(false, "请求异常");
        }

        return result;
    }
}
