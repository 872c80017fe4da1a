/*
 * Fetches a user's question lists grouped by key from the problem endpoint, parsing the reply with
 * fastjson. Each JSON item is turned into an ErrorQuestionDto with its QuestionOption list. The
 * lists are written into the map the caller passed in, and that same map is returned as the
 * Results payload, so the caller sees one shared object either way.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.ErrorQuestionDto;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.QuestionOption;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ErrorQuestionTask extends AbstractTask {

    private String userId;
    /**
     * Caller-owned map: each key found in the reply has its list replaced here, while keys absent
     * from the reply keep their old lists.
     */
    private Map<String, ArrayList<ErrorQuestionDto>> eMap;

    public ErrorQuestionTask(Context context, boolean isShow, String userId,
            Map<String, ArrayList<ErrorQuestionDto>> eMap) {
        super(context, isShow);
        this.userId = userId;
        this.eMap = eMap;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        Results result;

        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ticket", loginedUser.getTicket());
        map.put("userId", userId);

        try {
            String ret =
                    HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/family/homework/problem.htm", map, loginedUser.getTicket());

            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    // Reply text that is not a JSON object makes this throw, and the broad catch
                    // below turns that into the data-error result.
                    JSONObject obj = JSONObject.parseObject(ret);

                    if ("1".equals(obj.getString("success"))) {

                        // Writing the eMap object back to text and parsing it with JSON.parse
                        // yields a map from each key to its parsed value. If eMap is missing,
                        // getJSONObject returns null and the toJSONString call throws, which the
                        // catch below also handles.
                        Map<String, JSONArray> mapList = (Map<String, JSONArray>) JSON.parse(obj.getJSONObject("eMap").toJSONString());

                        Iterator<String> it = mapList.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            // The value is cast to JSONArray here, so a key whose value is not an
                            // array throws ClassCastException, which is caught below.
                            JSONArray array = mapList.get(key);
                            ArrayList<ErrorQuestionDto> errorQuestionDtos = new ArrayList<ErrorQuestionDto>();
                            for (int i = 0; i < array.size(); i++) {
                                ErrorQuestionDto errorQuestionDto = new ErrorQuestionDto();
                                JSONObject o2 = array.getJSONObject(i);
                                LogUtils.debug("chenc", o2.toJSONString());
                                errorQuestionDto.setCorrectAnswer(o2.getString("correctAnswer"));
                                errorQuestionDto.setSoundUrl(o2.getString("soundUrl"));
                                // fastjson's getLongValue and getIntValue give 0 for a missing or
                                // null field, while getString gives null. Absent numbers therefore
                                // become 0 and absent text becomes null on the DTO.
                                errorQuestionDto.setSoundTimeLength(o2.getLongValue("soundTimeLength"));
                                errorQuestionDto.setCreationTime(o2.getLongValue("creationTime"));
                                errorQuestionDto.setHardnessCode(o2.getIntValue("hardnessCode"));
                                errorQuestionDto.setHomeworkId(o2.getString("homeworkId"));
                                errorQuestionDto.setId(o2.getString("id"));
                                errorQuestionDto.setOptionType(o2.getIntValue("optionType"));
                                errorQuestionDto.setQuestionLibId(o2.getString("questionLibId"));

                                List<QuestionOption> options = new ArrayList<QuestionOption>();
                                // Without questionOptionList the DTO still gets an empty list,
                                // never null.
                                if (o2.containsKey("questionOptionList")) {
                                    JSONArray jArray = o2.getJSONArray("questionOptionList");
                                    for (int j = 0; j < jArray.size(); j++) {
                                        JSONObject jsonObject = jArray.getJSONObject(j);
                                        QuestionOption op = new QuestionOption();
                                        op.setId(jsonObject.getString("id"));
                                        op.setName(jsonObject.getString("name"));
                                        op.setQuestionLibId(jsonObject.getString("questionLibId"));
                                        op.setValue(jsonObject.getString("value"));
                                        options.add(op);
                                    }
                                }
                                errorQuestionDto.setQuestionOptionList(options);
                                errorQuestionDto.setQuestionType(o2.getIntValue("questionType"));
                                errorQuestionDto.setSubjectCode(o2.getString("subjectCode"));
                                errorQuestionDto.setTip(o2.getString("tip"));
                                errorQuestionDto.setTitle(o2.getString("title"));
                                errorQuestionDto.setTitleTxt(o2.getString("titleTxt"));
                                errorQuestionDto.setUserId(o2.getString("userId"));
                                errorQuestionDtos.add(errorQuestionDto);
                            }
                            // eMap is written key by key as the loop runs, so an exception on a
                            // later key leaves the earlier keys already replaced.
                            eMap.put(key, errorQuestionDtos);
                        }
                        // The payload is the caller's own map, not a copy built for this call.
                        result = new Results(true, null, eMap);
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (Exception e) {
                    // Catches any Exception, not only parse errors, so casts and nulls in the
                    // reply all become the data-error result.
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Reached by failures in the request itself.
            result = new Results(false, "请求异常");
        }
        return result;
    }

}
