/*
 * Loads the user's score summary and full score history into a UserIntegral. doHttpRequest posts
 * the LoginedUser's id and ticket to the score endpoint and reads the ScoreDetailDto object from a
 * reply whose success is "1". It fills the level, sign-in and score fields, then builds a fresh
 * list of Integral entries from scoreDetails and sets it on the object. The UserIntegral passed to
 * the constructor is reused when it is not null, otherwise a new one is made, and it becomes the
 * payload of the successful Results.
 */
package com.selmelia.weike.android.asynctask.integral;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.Integral;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UserIntegral;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户加分信息
 * 
 */
public class UserIntegralTask extends AbstractTask {

    /**
     * Updated in place, so callers that hold this object get the new values.
     */
    private UserIntegral userIntegral;

    public UserIntegralTask(Context context, boolean isShowProgressDialog, UserIntegral userIntegral) {
        super(context, isShowProgressDialog);
        this.userIntegral = userIntegral;
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // params[0] must wrap a LoginedUser; its website config gives the base URL.
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());

        Results results = null;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/score/myScore.htm", paramsMap, loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                results = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);

                JSONObject obj = new JSONObject(ret);
                // Any success value other than "1" fails with the message the server sent.
                if (!"1".equals(obj.getString("success"))) {
                    results = new Results(false, obj.getString("message"));
                } else {
                    // Unlike the JsonUtils getters below, getJSONObject throws when ScoreDetailDto
                    // is missing, so that case ends as a server-error failure.
                    JSONObject object = obj.getJSONObject("ScoreDetailDto");
                    if (userIntegral == null) {
                        userIntegral = new UserIntegral();
                    }
                    // The user id comes from the login, not from the response.
                    userIntegral.setUserId(loginedUser.getUserId());

                    userIntegral.setLevel(JsonUtils.getInt(object, "level"));
                    userIntegral.setLevelMaxScore(JsonUtils.getInt(object, "levelMaxScore"));
                    userIntegral.setSignDays(JsonUtils.getInt(object, "signDays"));
                    // Read from the server here, whereas the sign-in task forces this flag to
                    // true.
                    userIntegral.setSignInToday(JsonUtils.getBoolean(object, "signInToday"));
                    userIntegral.setSignScore(JsonUtils.getInt(object, "signScore"));
                    userIntegral.setTotalScore(JsonUtils.getInt(object, "totalScore"));
                    userIntegral.setUseableScore(JsonUtils.getInt(object, "useableScore"));

                    JSONArray jsonArray = JsonUtils.getJSONArray(object, "scoreDetails");
                    // A new list is built on each call and replaces the previous details on the
                    // object, so entries from earlier calls are not kept.
                    List<Integral> integrals = new ArrayList<Integral>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Integral integral = new Integral();
                            JSONObject arrayObj = jsonArray.getJSONObject(i);

                            integral.setName(JsonUtils.getString(arrayObj, "remark"));

                            integral.setScore(JsonUtils.getInt(arrayObj, "score"));

                            // A zero creation time falls back to the current date.
                            long time = JsonUtils.getLong(arrayObj, "creationTime");
                            if (time != 0) {
                                integral.setTime(new Date(time));
                            } else {
                                integral.setTime(new Date());
                            }

                            // PC is true only for source 0.
                            integral.setPC((JsonUtils.getInt(arrayObj, "source") == 0));

                            integrals.add(integral);
                        }
                    }

                    userIntegral.setScoreDetails(integrals);

                    results = new Results(true, null, userIntegral);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key gives a generic server-error failure.
            LogUtils.error("error.out", "", e);
            results = new Results(false, "服务器返回错误");
        }

        return results;
    }

}
