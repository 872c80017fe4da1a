/*
 * Loads a page of a user's homework for one subject from the family myHomework endpoint. The
 * cursor, sent as salt, is the creationTime of the first or last shown item, depending on the
 * event type. Each item of finishedDtos becomes a map of ids, names, statuses, score and times.
 * The raw creationTime is kept in each map so later requests can page from it. Start and end times
 * are also formatted as text for display. Empty replies, JSON errors and request errors each
 * become a failed Results.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长查的到我的作业列表
 */
public class MyHomeworkTask extends AbstractTask {
    /**
     * Compared with PAGE_DOWN's value to choose which end of the shown list gives the cursor; it
     * is also sent as the eventType parameter.
     */
    private final int                            eventType;
    private final String                         userId;
    private final String                         subjectCode;
    /**
     * Shown items; only the creationTime of the first or last entry is read.
     */
    private final List<HashMap<String, Object>>  myHomeworkMapList;

    public MyHomeworkTask(Context context, boolean isShow, int eventType, String userId, String subjectCode, List<HashMap<String, Object>> myHomeworkMapList) {
        super(context, isShow);
        this.eventType = eventType;
        this.userId = userId;
        this.subjectCode = subjectCode;
        this.myHomeworkMapList = myHomeworkMapList;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // The first Params must wrap a LoginedUser, which supplies the ticket and base URL.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("subjectCode",subjectCode);
        paramsMap.put("ticket", loginedUser.getTicket());
        // With no shown items, neither salt nor eventType is sent, so the request is an initial
        // load.
        if (null != myHomeworkMapList && !myHomeworkMapList.isEmpty()) {
            // For shown creationTimes [300, 200, 100], PAGE_DOWN sends salt "300"; any other event
            // type sends "100".
            if(eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                // The creationTime stored below is a long, so concatenating it with an empty
                // string yields its decimal text.
                paramsMap.put("salt", myHomeworkMapList.get(0).get("creationTime")+"");
                paramsMap.put("eventType", eventType+"");
            }else {
                paramsMap.put("salt", myHomeworkMapList.get(myHomeworkMapList.size() - 1).get("creationTime")+"");
                paramsMap.put("eventType", eventType+"");
            }
        }
        
        Results result = null;

        try {

            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/myHomework.htm", paramsMap, loginedUser.getTicket());

            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
                        if (obj.has("finishedDtos")) {
                            JSONArray array = obj.getJSONArray("finishedDtos");
                            if (array!=null) {
                                JSONObject innerObj = null;
                                HashMap<String, Object> map = null;
                                for (int i = 0; i < array.length(); i++) {
                                    innerObj = array.getJSONObject(i);
                                    map = new HashMap<String, Object>();
                                    // Kept as the raw long, not formatted, because it is read back
                                    // as the paging salt.
                                    map.put("creationTime", JsonUtils.getLong(innerObj, "creationTime"));
                                    // The key teacherSrartTime is used as spelled, both in the
                                    // reply and in the map.
                                    map.put("teacherSrartTime", DateUtils.date2String(new Date(JsonUtils.getLong(innerObj, "teacherSrartTime")), "yyyy-MM-dd HH:mm:ss"));
                                    // A single end Date is formatted twice: a short month-day form
                                    // under endTime for display, and a full date-time under
                                    // teacherEndTime.
                                    Date date =new Date(JsonUtils.getLong(innerObj, "teacherEndTime"));
                                    map.put("endTime",DateUtils.date2String(date, "MM月dd日 HH:mm"));
                                    map.put("teacherEndTime", DateUtils.date2String(date, "yyyy-MM-dd HH:mm:ss"));
                                    map.put("id", JsonUtils.getString(innerObj, "id"));
                                    map.put("avatarUrl", JsonUtils.getString(innerObj, "avatarUrl")); 
                                    map.put("teacherName", JsonUtils.getString(innerObj, "teacherName"));
                                    map.put("groupName", JsonUtils.getString(innerObj, "groupName"));
                                    map.put("homeworkName", JsonUtils.getString(innerObj, "homeworkName"));
                                    // The server's hstatus and fstatus ints are stored as strings
                                    // under the keys hStatus and fStatus.
                                    map.put("hStatus", JsonUtils.getInt(innerObj, "hstatus")+"");
                                    map.put("fStatus", JsonUtils.getInt(innerObj, "fstatus")+"");
                                    map.put("totalScore", JsonUtils.getString(innerObj, "totalScore"));
                                    map.put("homeworkId", JsonUtils.getString(innerObj, "homeworkId"));
                                    map.put("groupId", JsonUtils.getString(innerObj,"groupId"));
                                    mapList.add(map);
                                }
                            }
                        }
                        // A successful reply without finishedDtos still returns success with an
                        // empty list.
                        result = new Results(true, null, mapList);
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Results(false, "请求异常");
        }

        return result;
    }

}
