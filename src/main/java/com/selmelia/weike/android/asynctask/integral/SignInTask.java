/*
 * Signs the user in for the day and updates a UserIntegral with the scores returned by the sign-in
 * endpoint. doHttpRequest posts the LoginedUser's id and ticket, and on a reply whose success is
 * "1" it writes the level, score and sign-in fields into the UserIntegral given to the
 * constructor, creating one if that was null. If the reply carries a latest score entry, it is put
 * at the front of that object's detail list. The updated UserIntegral is the payload of a
 * successful Results; other outcomes give a failed Results with a message.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 * 
 */
public class SignInTask extends AbstractTask {

    /**
     * The caller's object is changed in place, so a screen holding it sees the new values even
     * before reading the Results.
     */
    private UserIntegral userIntegral;

    public SignInTask(Context context, boolean isShowProgressDialog, UserIntegral userIntegral) {
        super(context, isShowProgressDialog);
        this.userIntegral = userIntegral;
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // params[0] must wrap a LoginedUser, which supplies the id, ticket and base URL.
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());

        Results results = null;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/signIn.htm", paramsMap, loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                results = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);

                JSONObject obj = new JSONObject(ret);
                // Any success value other than "1" returns the server's own message as the failure
                // text.
                if (!"1".equals(obj.getString("success"))) {
                    results = new Results(false, obj.getString("message"));
                } else {
                    if (userIntegral == null) {
                        userIntegral = new UserIntegral();
                    }
                    // This endpoint uses different keys from the score summary endpoint: maxScore,
                    // signCount and tommorrowScore fill levelMaxScore, signDays and signScore.
                    userIntegral.setLevel(JsonUtils.getInt(obj, "level"));
                    userIntegral.setLevelMaxScore(JsonUtils.getInt(obj, "maxScore"));
                    userIntegral.setSignDays(JsonUtils.getInt(obj, "signCount"));
                    userIntegral.setSignScore(JsonUtils.getInt(obj, "tommorrowScore"));
                    userIntegral.setTotalScore(JsonUtils.getInt(obj, "totalScore"));
                    userIntegral.setUseableScore(JsonUtils.getInt(obj, "useableScore"));

                    // Set to true on every successful reply rather than read from the response.
                    userIntegral.setSignInToday(true);

                    // lastScoreDetail is optional; when it is absent the existing detail list is
                    // left as it was.
                    JSONObject object = JsonUtils.getJSONObject(obj, "lastScoreDetail");
                    List<Integral> integrals = userIntegral.getScoreDetails();
                    if (object != null) {
                        // A null list is replaced by a new one that is attached to userIntegral,
                        // so the insert below is visible through the object.
                        if (integrals == null) {
                            integrals = new ArrayList<Integral>();
                            userIntegral.setScoreDetails(integrals);
                        }

                        Integral integral = new Integral();
                        integral.setName(JsonUtils.getString(object, "remark"));
                        integral.setScore(JsonUtils.getInt(object, "score"));

                        // A zero creation time is replaced with the current date.
                        long time = JsonUtils.getLong(object, "creationTime");
                        if (time != 0) {
                            integral.setTime(new Date(time));
                        } else {
                            integral.setTime(new Date());
                        }

                        integral.setPC((JsonUtils.getInt(object, "source") == 0));

                        // Inserting at index 0 keeps the newest entry first, e.g. a list [A, B]
                        // becomes [new, A, B].
                        integrals.add(0, integral);
                    }

                    results = new Results(true, null, userIntegral);
                }
            }
        } catch (JSONException e) {
            // Parse errors, including a missing success or message key, give a generic
            // server-error failure.
            LogUtils.error("error.out", "", e);
            results = new Results(false, "服务器返回错误");
        }

        return results;
    }

}
