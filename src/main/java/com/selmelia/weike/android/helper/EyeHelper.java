/*
 * Supplies the fixed list of eye-care usage durations in minutes and fetches a student's eye-care
 * setting from the server. getEyeInterval sends the user id and ticket through BaseHttpTask. On
 * success it saves the interval, or 0 when the setting is off, under EYE_INTERVAL in the user's
 * own NoticeDB, then passes the result to the optional callback. On failure it only passes the
 * result on.
 */
package com.selmelia.weike.android.helper;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.EyeInterval;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 护眼模式：可选的使用时长(分钟)，以及从服务器取学生的护眼设置并存入用户的NoticeDB(EYE_INTERVAL，关闭时为0)
 */
public final class EyeHelper {

    /**
     * Durations offered, in minutes. Their order here becomes the order of INTERVAL_LIST.
     */
    private static final int[] INTERVALS = {15, 20, 30, 40, 45, 60};

    public static final List<EyeInterval> INTERVAL_LIST;

    static {
        List<EyeInterval> list = new ArrayList<EyeInterval>();
        for (int interval : INTERVALS) {
            // Builds each EyeInterval by parsing a tiny JSON object such as {"interval":15}, so
            // fastjson fills the entity's interval property.
            list.add(JSON.parseObject("{\"interval\":" + interval + "}", EyeInterval.class));
        }
        // A read-only list, so a caller's add or remove throws UnsupportedOperationException.
        INTERVAL_LIST = Collections.unmodifiableList(list);
    }

    private EyeHelper() {
    }

    public static void getEyeInterval(final Activity activity, final LoginedUser loginedUser, boolean showDialog,
                                      final CommonCallback callback) {
        BaseHttpTask task = new BaseHttpTask(activity, showDialog);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) {
                // Passes the whole data object through unchanged, so results.getObject() in
                // successCallback is that JSONObject.
                return data;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                JSONObject data = (JSONObject) results.getObject();
                // Open when the field reads as integer 1 or as the string "true", and otherwise
                // the saved value is 0. For example, open 1 with interval 30 stores 30, while open
                // 0 or a missing field stores 0.
                boolean open = data.getIntValue("open") == 1 || "true".equals(data.getString("open"));
                int interval = data.getIntValue("interval");
                new NoticeDB(activity, loginedUser.getUserId()).setIntegerValue(PreferenceConstants.EYE_INTERVAL,
                        open ? interval : 0);
                if (callback != null) {
                    callback.onSuccess(results);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (callback != null) {
                    callback.onFailed(results);
                }
            }
        });
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("studentId", loginedUser.getUserId());
        task.execute(new Params(loginedUser.getTicket()),
                new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/eye/getEyesLove.htm"), new Params(paramMap));
    }
}
