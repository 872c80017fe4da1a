/*
 * Fetches the logged-in user's score detail list from the server and turns it into Integral
 * objects. doHttpRequest reads the LoginedUser from the first Params entry and posts its id,
 * ticket, a fixed eventType and the constructor's time value to the score-details endpoint. A
 * reply whose success field is "1" yields a successful Results holding the list; any other reply,
 * an empty reply or unparsable JSON yields a failed Results with a message.
 */
package com.selmelia.weike.android.asynctask.integral;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.Integral;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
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
 * 加分 详情
 * 
 */
public class IntegralDetailTask extends AbstractTask {

    /**
     * Sent as the "salt" request parameter; it is stored here because doHttpRequest only receives
     * the Params array.
     */
    private long time;

    public IntegralDetailTask(Context context, boolean isShowProgressDialog, long time) {
        super(context, isShowProgressDialog);
        this.time = time;
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // params[0] must wrap a LoginedUser; its user id, ticket and website config supply the
        // request values and the base URL.
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        // Both values go out as decimal strings, e.g. a time of 1500 is sent as "1500".
        paramsMap.put("eventType", "" + EventTypeEnum.PAGE_UP.getValue());
        paramsMap.put("salt", time + "");

        Results results = null;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/score/myScoreDetails.htm", paramsMap, loginedUser.getTicket());
            // A null or empty reply is treated as a connection failure and is never parsed.
            if (StringUtils.isEmpty(ret)) {
                results = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);

                JSONObject obj = new JSONObject(ret);
                // success is compared as the string "1"; if the key is absent getString throws
                // JSONException, which ends in the catch below.
                if (!"1".equals(obj.getString("success"))) {
                    results = new Results(false, obj.getString("message"));
                } else {
                    // If the array is missing, the list stays empty and the call still succeeds
                    // with an empty list.
                    JSONArray jsonArray = JsonUtils.getJSONArray(obj, "scoreDetailList");
                    List<Integral> integrals = new ArrayList<Integral>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Integral integral = new Integral();
                            JSONObject arrayObj = jsonArray.getJSONObject(i);

                            integral.setName(JsonUtils.getString(arrayObj, "remark"));

                            integral.setScore(JsonUtils.getInt(arrayObj, "score"));

                            // This local shadows the field, which was already sent as the salt
                            // above; a zero creation time falls back to the current date.
                            long time = JsonUtils.getLong(arrayObj, "creationTime");
                            if (time != 0) {
                                integral.setTime(new Date(time));
                            } else {
                                integral.setTime(new Date());
                            }

                            // PC is true only when source is 0; any other source value gives
                            // false.
                            integral.setPC((JsonUtils.getInt(arrayObj, "source") == 0));

                            integrals.add(integral);
                        }
                    }

                    results = new Results(true, null, integrals);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or a missing success or message key, becomes a generic server-error
            // failure instead of an exception.
            LogUtils.error("error.out", "", e);
            results = new Results(false, "服务器返回错误");
        }

        return results;
    }

}
