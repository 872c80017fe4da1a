/*
 * Loads one homework for a user and group from the exercise endpoint, using org.json with the
 * JsonUtils helpers. The homework's header fields (title, end time, total used seconds, current
 * question number) are written into the HomeworkDto the caller passed in. The questions are built
 * as HomeworkQlibRefDto objects, each with its QuestionOption list, and that list is returned as
 * the Results payload. The caller therefore reads two outputs: the changed homeworkDto and the
 * list.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.HomeworkDto;
import com.selmelia.weike.android.entity.HomeworkQlibRefDto;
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

public class ExerciseTask extends AbstractTask {
    private String userId;
    private String homeworkId;
    private String groupId;
    /**
     * Caller-owned and expected to be non-null; it is filled in place, never replaced.
     */
    private HomeworkDto homeworkDto;

    public ExerciseTask(Context context, boolean isShow, String userId, String homeworkId,
            String groupId, HomeworkDto homeworkDto) {
        super(context, isShow);
        this.userId = userId;
        this.homeworkId = homeworkId;
        this.groupId = groupId;
        this.homeworkDto = homeworkDto;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        Results result;

        // Read before the try, so params[0] must hold a LoginedUser.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ticket", loginedUser.getTicket());
        map.put("userId", userId);
        map.put("homeworkId", homeworkId);
        map.put("groupId", groupId);

        try {
            String ret =
                    HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/family/homework/exercise.htm", map, loginedUser.getTicket());

            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        // Throws JSONException if homework is missing or not an object, which
                        // gives the data-error result.
                        JSONObject jsonObject = obj.getJSONObject("homework");
                        // These setters run before the question list is read, so a failure further
                        // down still leaves these fields updated on the caller's object.
                        homeworkDto.setTitle(JsonUtils.getString(jsonObject, "title"));
                        homeworkDto.setEndTime(JsonUtils.getLong(jsonObject, "endTime"));
                        homeworkDto.setTotalUsedSecond(JsonUtils.getInt(jsonObject,
                                "totalUsedSecond"));
                        homeworkDto.setCurrentQuestionNum(JsonUtils.getInt(jsonObject,
                                "currentQuestionNum"));
                        // Questions are added in the server's array order.
                        ArrayList<HomeworkQlibRefDto> arrayList = new ArrayList<HomeworkQlibRefDto>();
                        // org.json's getJSONArray throws JSONException when the key is missing, so
                        // a reply without homeworkQuestionList fails as a whole.
                        JSONArray jsonArray = obj.getJSONArray("homeworkQuestionList");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject innerObj = jsonArray.getJSONObject(i);
                                HomeworkQlibRefDto hDto = new HomeworkQlibRefDto();
                                hDto.setTitleTxt(JsonUtils.getString(innerObj, "titleTxt"));
                                hDto.setSoundUrl(JsonUtils.getString(innerObj, "soundUrl"));
                                hDto.setSoundTimeLength(JsonUtils.getLong(innerObj,
                                        "soundTimeLength"));
                                hDto.setTip(JsonUtils.getString(innerObj, "tip"));
                                hDto.setCurrentNum(JsonUtils.getInt(innerObj, "currentNum"));
                                hDto.setAnswer(JsonUtils.getString(innerObj, "answer"));
                                hDto.setCorrectAnswer(JsonUtils.getString(innerObj, "correctAnswer"));
                                hDto.setHomeworkId(JsonUtils.getString(innerObj, "homeworkId"));
                                hDto.setQuestionType(JsonUtils.getInt(innerObj, "questionType"));
                                hDto.setQuestionLibId(JsonUtils.getString(innerObj, "questionLibId"));
                                hDto.setOptionType(JsonUtils.getInt(innerObj, "optionType"));
                                // A question without questionOptionList gets an empty list.
                                // Example: with two questions where only the first has options,
                                // the result holds two DTOs and the second has an empty option
                                // list.
                                List<QuestionOption> options = new ArrayList<QuestionOption>();
                                if (innerObj.has("questionOptionList")) {
                                    JSONArray jArray = innerObj.getJSONArray("questionOptionList");
                                    for (int j = 0; j < jArray.length(); j++) {
                                        JSONObject jObject = jArray.getJSONObject(j);
                                        QuestionOption op = new QuestionOption();
                                        op.setId(JsonUtils.getString(jObject, "id"));
                                        op.setName(JsonUtils.getString(jObject, "name"));
                                        op.setQuestionLibId(JsonUtils.getString(jObject,
                                                "questionLibId"));
                                        op.setValue(JsonUtils.getString(jObject, "value"));
                                        options.add(op);
                                    }
                                }
                                hDto.setQuestionOptionList(options);
                                arrayList.add(hDto);
                            }
                        }
                        // Only the question list travels in the Results; the header data is
                        // available only through homeworkDto.
                        result = new Results(true, null, arrayList);
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; other runtime errors in parsing fall
                    // through to the outer catch.
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Any exception from the request or a non-JSON parsing error becomes the generic
            // failure result.
            result = new Results(false, "请求异常");
        }
        return result;
    }
}
