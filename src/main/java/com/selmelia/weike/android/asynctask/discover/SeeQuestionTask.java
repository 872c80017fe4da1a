/*
 * Loads the question list of one homework for a user from the family overview endpoint. As a side
 * effect, it fills the HomeworkDto or HomeworkFinished object handed to the constructor. Each
 * constructor sets one of those two fields and leaves the other null, and doHttpRequest updates
 * only the non-null one from the matching part of the reply. The reply's detail list becomes
 * HomeworkDetail objects, each holding its own list of QuestionOption objects, and these are
 * returned as the Results payload. The caller reads the summary from its own object and the
 * questions from the result.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.HomeworkDetail;
import com.selmelia.weike.android.entity.HomeworkDto;
import com.selmelia.weike.android.entity.HomeworkFinished;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.QuestionOption;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取作业题目详情数据
 * 
 */
public class SeeQuestionTask extends AbstractTask {
    private String            userId;
    private String            homeworkId;
    private String            groupId;
    /**
     * Set only by the first constructor; it receives title and seeAnswerType from the reply's
     * "homework" object.
     */
    private HomeworkDto       homeworkDto;
    /**
     * Set only by the second constructor; it receives audit status, finished status and score from
     * the reply's "homeworkFinished" object.
     */
    private HomeworkFinished  homeworkFinished;

    public SeeQuestionTask(Context context, boolean isShow, String userId, String homeworkId, String groupId,
            HomeworkDto homeworkDto) {
        super(context);
        this.userId = userId;
        this.homeworkId = homeworkId;
        this.groupId = groupId;
        this.homeworkDto = homeworkDto;
    }

    public SeeQuestionTask(Context context, boolean isShow, String userId, String homeworkId, String groupId,
            HomeworkFinished homeworkFinished) {
        super(context);
        this.userId = userId;
        this.homeworkId = homeworkId;
        this.groupId = groupId;
        this.homeworkFinished = homeworkFinished;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // params[0] must carry a LoginedUser; a missing or wrong argument throws before the try
        // blocks.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        // The server expects the homework id under "wid".
        paramsMap.put("wid", homeworkId);
        paramsMap.put("groupId", groupId);

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/family/homework/overview.htm", paramsMap, loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                return new Results(false, "连接服务器失败");
            }

            LogUtils.debug("debug.out", ret);

            try {
                JSONObject obj = new JSONObject(ret);

                // A missing "success" key throws JSONException, which is caught below as a data
                // error. Any value other than "1" returns the server's "message".
                if ("1".equals(obj.getString("success"))) {

                    if (homeworkDto != null) {
                        // org.json's getJSONObject throws when the key is absent, so a reply
                        // lacking this object fails the whole call as a data error. The holder is
                        // updated before the detail list is read, so if a later step fails, the
                        // caller's object may already hold new values while the result reports
                        // failure.
                        JSONObject jsonObject = obj.getJSONObject("homework");
                        homeworkDto.setTitle(JsonUtils.getString(jsonObject, "title"));
                        homeworkDto.setSeeAnswerType(JsonUtils.getInt(jsonObject, "seeAnswerType"));
                    }
                    if (homeworkFinished != null) {
                        JSONObject jObject = obj.getJSONObject("homeworkFinished");
                        homeworkFinished.setAuditStatus(JsonUtils.getInt(jObject, "auditStatus"));
                        homeworkFinished.setFinishedStatus(JsonUtils.getInt(jObject, "finishedStatus"));
                        // The score is read from "totalScoretr" and kept as a string.
                        homeworkFinished.setTotalScore(JsonUtils.getString(jObject, "totalScoretr"));
                    }
                    List<HomeworkDetail> arrayList = new ArrayList<HomeworkDetail>();
                    // org.json's getJSONArray throws when "homeworkDetailList" is absent, so that
                    // case ends in the data-error result rather than an empty list.
                    JSONArray jsonArray = obj.getJSONArray("homeworkDetailList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerObj = jsonArray.getJSONObject(i);
                            HomeworkDetail homeworkDetail = new HomeworkDetail();
                            homeworkDetail.setAnswer(JsonUtils.getString(innerObj, "answer"));
                            homeworkDetail.setCorrectAnswer(JsonUtils.getString(innerObj, "correctAnswer"));
                            homeworkDetail.setQuestionLibId(JsonUtils.getString(innerObj, "questionLibId"));
                            homeworkDetail.setQuestionType(JsonUtils.getInt(innerObj, "questionType"));
                            // Several fields are renamed: scoreStr goes to score, titleTxt to
                            // title and remark to the SeeparComments setter, while scoreValue is
                            // read as an int.
                            homeworkDetail.setScore(JsonUtils.getString(innerObj, "scoreStr"));
                            homeworkDetail.setScoreValue(JsonUtils.getInt(innerObj, "scoreValue"));
                            homeworkDetail.setSubjectCode(JsonUtils.getString(innerObj, "subjectCode"));
                            homeworkDetail.setTip(JsonUtils.getString(innerObj, "tip"));
                            homeworkDetail.setTitle(JsonUtils.getString(innerObj, "titleTxt"));
                            homeworkDetail.setSoundUrl(JsonUtils.getString(innerObj, "soundUrl"));
                            homeworkDetail.setSoundTimeLength(JsonUtils.getLong(innerObj, "soundTimeLength"));
                            homeworkDetail.setHomeworkId(JsonUtils.getString(innerObj, "homeworkId"));
                            homeworkDetail.setSeeparComments(JsonUtils.getString(innerObj, "remark"));
                            homeworkDetail.setOptionType(JsonUtils.getInt(innerObj, "optionType"));

                            // 设置QuestionOption
                            List<QuestionOption> options = new ArrayList<QuestionOption>();
                            // Every detail gets a non-null options list, which is empty when
                            // "questionOptionList" is absent.
                            if (innerObj.has("questionOptionList")) {
                                JSONArray jArray = innerObj.getJSONArray("questionOptionList");
                                for (int j = 0; j < jArray.length(); j++) {
                                    JSONObject object = jArray.getJSONObject(j);
                                    QuestionOption op = new QuestionOption();
                                    op.setId(JsonUtils.getString(object, "id"));
                                    op.setName(JsonUtils.getString(object, "name"));
                                    op.setQuestionLibId(JsonUtils.getString(object, "questionLibId"));
                                    op.setValue(JsonUtils.getString(object, "value"));
                                    options.add(op);
                                }
                            }
                            homeworkDetail.setQuestionOptionList(options);
                            arrayList.add(homeworkDetail);
                        }
                    }
                    return new Results(true, null, arrayList);
                } else {
                    return new Results(false, obj.getString("message"));
                }
            } catch (JSONException e) {
                // Only JSONException is logged as a data error. Other exceptions while building
                // the objects reach the outer catch and its unlogged request-failure message.
                LogUtils.error("error.out", e);
                return new Results(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            return new Results(false, "请求异常");
        }
    }

}
