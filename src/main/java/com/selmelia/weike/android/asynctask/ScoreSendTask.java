/*
 * Marks an exam's scores as sent on the server and rebuilds the class's exam list from the reply.
 * doHttpRequest posts the exam id, class id and user credentials to updateScoreStatue.htm and maps
 * each returned entry to an Exam. The exam just sent is forced to SEND, whatever status the server
 * reported for it. When a "score.map" cache entry exists, the new list replaces that class's entry
 * and the map is written back with an expiry of 5; the list is also returned in Results.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.Exam;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ExamStateEnum;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreSendTask extends AbstractTask {

    public ScoreSendTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(Params... params) {

        // Index 0 must be a LoginedUser and index 1 an Exam; the Exam supplies both the examId and
        // the groupId sent to the server.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Exam exam = (Exam) params[1].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("examId", exam.getId());
        paramsMap.put("groupId", exam.getClassId());
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", loginedUser.getUserId());

        // Kept as a local so each returned entry can be matched against the exam that was
        // submitted.
        final String EX_ID = exam.getId();
        Results results = null;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/updateScoreStatue.htm", paramsMap, loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                results = new Results(false, "连接服务器失败");
            }
            else {
                LogUtils.debug("debug.out", ret);

                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        ArrayList<Exam> list = new ArrayList<Exam>();
                        // Unlike ScoreReceiveTask, "list" is read with getJSONArray, so a missing
                        // key throws JSONException and yields the data-error result instead of an
                        // empty list.
                        JSONArray array = obj.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            Exam newExam = new Exam();
                            JSONObject examJson = array.getJSONObject(i);
                            newExam.setId(JsonUtils.getString(examJson, "id"));
                            newExam.setName(JsonUtils.getString(examJson, "name"));
                            // sendStatus is read as an int and converted through
                            // ExamStateEnum.valueOf; how unknown codes are handled depends on that
                            // enum.
                            ExamStateEnum state = ExamStateEnum.valueOf(JsonUtils
                                    .getInt(examJson, "sendStatus"));
                            // Entries other than the submitted exam keep the server's state. For
                            // example, with EX_ID "42", entry "42" is set to SEND whatever it
                            // reports, while entry "7" keeps its reported state.
                            if (!EX_ID.equals(newExam.getId())) {
                                newExam.setState(state);
                            }
                            else {
                                LogUtils.debug(
                                        "ScoreSendTask",
                                        "发送成绩后该考试返回:" + "examid:" + EX_ID + "//" + "sendStatus:"
                                                + state);
                                // 刚发送的考试一律标记为已发送
                                newExam.setState(ExamStateEnum.SEND);
                            }
                            newExam.setSubjects(JsonUtils.getString(examJson, "subjectCode"));
                            newExam.setClassId(JsonUtils.getString(examJson, "groupId"));
                            long time = JsonUtils.getLong(examJson, "creationTime");
                            // creationTime is taken as epoch milliseconds.
                            newExam.setCreationTime(new Date(time));

                            list.add(newExam);
                        }
                        // 更新缓存
                        Object scoreMap = CacheUtils.getObjectFromCache("score.map");
                        // The cache is only updated, never created: with no existing map, the list
                        // is returned but not cached.
                        if (scoreMap != null) {
                            @SuppressWarnings("unchecked")
                            Map<String, ArrayList<Exam>> map = (Map<String, ArrayList<Exam>>) scoreMap;
                            // Keyed by the submitted exam's class id, so that class's whole list
                            // is replaced, not merged.
                            map.put(exam.getClassId(), list);
                            CacheUtils.setObjectToCacheExpiryTime("score.map", map, 5);
                        }
                        // On success the server's message is kept, whereas ScoreReceiveTask passes
                        // null.
                        results = new Results(true, obj.getString("message"), list);
                    }
                    else {
                        results = new Results(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    results = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Exceptions outside JSON parsing, such as those from the HTTP call, become a generic
            // request-failure result without logging.
            results = new Results(false, "请求异常");
        }
        return results;
    }

}
