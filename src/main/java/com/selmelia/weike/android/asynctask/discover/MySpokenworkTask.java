/*
 * Loads a user's finished homework entries from the family homework index endpoint, paging with a
 * creation-time cursor taken from the list the caller already holds. doHttpRequest builds the POST
 * form from the constructor's user and event type plus the ticket of the LoginedUser in params[0].
 * It then parses the reply with fastjson into maps whose times are preformatted strings. Each map
 * stores "creationTime" as a long, and later calls read it back as the cursor, so paging works on
 * lists built from this task's output.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 我的口算加载历史记录 异步获取数据
 * 
 */
public class MySpokenworkTask extends AbstractTask {
    /**
     * The caller's current list; only the "creationTime" of its first or last entry is read.
     */
    private List<HashMap<String, Object>> mySpokenworkMapList;

    private String                        userId;

    /**
     * Compared with EventTypeEnum.PAGE_DOWN to pick which end of the list supplies the cursor, and
     * sent unchanged in the "eventType" field.
     */
    private int                           eventType;

    public MySpokenworkTask(Context context, boolean isShow, int eventType, String userId,
            List<HashMap<String, Object>> mySpokenworkMapList) {
        super(context, isShow);
        this.eventType = eventType;
        this.userId = userId;
        this.mySpokenworkMapList = mySpokenworkMapList;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // params[0] must hold a LoginedUser; a missing or wrong argument throws here, before
        // either try block.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("ticket", loginedUser.getTicket());

        // With no list or an empty one, neither salt nor eventType is sent, so the request carries
        // only userId and ticket.
        if (mySpokenworkMapList != null && !mySpokenworkMapList.isEmpty()) {

            // PAGE_DOWN takes the first entry's creationTime and any other event type takes the
            // last entry's. Concatenating with "" turns a missing value into the text "null".
            if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                paramsMap.put("salt", mySpokenworkMapList.get(0).get("creationTime") + "");
                paramsMap.put("eventType", eventType + "");
            } else {
                paramsMap.put("salt", mySpokenworkMapList.get(mySpokenworkMapList.size() - 1).get("creationTime") + "");
                paramsMap.put("eventType", eventType + "");
            }
        }

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/family/homework/index.htm", paramsMap, loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                return new Results(false, "连接服务器失败");
            }

            LogUtils.debug("debug.out", ret);

            try {
                JSONObject obj = JSON.parseObject(ret);

                // fastjson's getString returns null for an absent key, so a reply without
                // "success" fails with a possibly null message instead of throwing.
                if ("1".equals(obj.getString("success"))) {

                    List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();

                    // fastjson returns null for an absent array, which leaves the result list
                    // empty but still successful.
                    JSONArray array = obj.getJSONArray("finishedDtos");
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject innerObj = array.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            // getLongValue and getIntValue yield 0 for absent fields. A missing
                            // time is therefore formatted from epoch millisecond 0, and a missing
                            // status becomes "0".
                            map.put("creationTime", innerObj.getLongValue("creationTime"));
                            map.put("teacherSrartTime", DateUtils.date2String(new Date(innerObj
                                    .getLongValue("teacherSrartTime")), "yyyy-MM-dd HH:mm:ss"));
                            // The end time is stored twice: a short "MM月dd日 HH:mm" form under
                            // endTime and a full timestamp under teacherEndTime.
                            Date date = new Date(innerObj.getLongValue("teacherEndTime"));
                            map.put("endTime", DateUtils.date2String(date, "MM月dd日 HH:mm"));
                            map.put("teacherEndTime", DateUtils.date2String(date, "yyyy-MM-dd HH:mm:ss"));
                            map.put("id", innerObj.getString("id"));
                            map.put("avatarUrl", innerObj.getString("avatarUrl"));
                            map.put("teacherName", innerObj.getString("teacherName"));
                            map.put("groupName", innerObj.getString("groupName"));
                            map.put("homeworkName", innerObj.getString("homeworkName"));
                            // The lower-case server keys hstatus and fstatus are stored as strings
                            // under hStatus and fStatus.
                            map.put("hStatus", innerObj.getIntValue("hstatus") + "");
                            map.put("fStatus", innerObj.getIntValue("fstatus") + "");
                            map.put("totalScore", innerObj.getString("totalScore"));
                            map.put("homeworkId", innerObj.getString("homeworkId"));
                            map.put("groupId", innerObj.getString("groupId"));
                            mapList.add(map);
                        }
                    }
                    return new Results(true, null, mapList);
                } else {
                    return new Results(false, obj.getString("message"));
                }
            } catch (JSONException e) {
                // Only fastjson's JSONException is logged and reported as a data error. Any other
                // exception while parsing or formatting falls through to the outer catch and the
                // request-failure message.
                LogUtils.error("error.out", e);
                return new Results(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new Results(false, "请求异常");
        }
    }

}
