/*
 * Fetches a parent's report card of finished homework for one user from the family reportcard
 * endpoint. When paging to older entries, it sends the id of the last shown entry as a cursor.
 * Each item of homeworkFinishedList becomes a map whose keys are renamed for the screen side, for
 * example homeworkName becomes homeworkTitle. The id is stored as a String so a later page request
 * can read it back. Empty replies, unparsable data and request errors each become a failed
 * Results.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家长查看作业成绩单
 */
public class MyHomeworkReportTask extends AbstractTask {
    /**
     * When true, the request is sent without a cursor, so the server decides which entries come
     * first.
     */
    private final boolean   fromHead;
    private final String userId;
    /**
     * Shown entries; only the id of the last one is read, for paging.
     */
    private final List<HashMap<String, Object>>  myHomeworkReportMapList;

    public MyHomeworkReportTask(Context context, boolean isShow, boolean fromHead, String userId, List<HashMap<String, Object>> myHomeworkReportMapList) {
        super(context, isShow);
        this.fromHead = fromHead;
        this.userId = userId;
        this.myHomeworkReportMapList = myHomeworkReportMapList;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // The first Params must wrap a LoginedUser, which supplies the ticket and base URL.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        // A cursor is sent only when paging to older entries and some entries exist; for five
        // shown entries it is the fifth entry's id with getNewer false.
        if (null != myHomeworkReportMapList && !myHomeworkReportMapList.isEmpty() && !fromHead) {
            // The cast relies on id being stored as a String, as the maps built below do.
            paramsMap.put("messageId", (String) myHomeworkReportMapList.get(myHomeworkReportMapList.size() - 1).get("id"));
            paramsMap.put("getNewer", "false");
        }
        
        Results result = null;

        try {

            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/reportcard.htm", paramsMap, loginedUser.getTicket());

            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
                        // A successful reply without homeworkFinishedList returns success with an
                        // empty list.
                        if (obj.has("homeworkFinishedList")) {
                            JSONArray array = obj.getJSONArray("homeworkFinishedList");
                            JSONObject innerObj = null;
                            HashMap<String, Object> map = null;
                            for (int i = 0; i < array.length(); i++) {
                                innerObj = array.getJSONObject(i);
                                map = new HashMap<String, Object>();
                                // The server keys are renamed: homeworkName becomes homeworkTitle,
                                // totalScore becomes homeworkScore and totalUsedSecond becomes
                                // homeworkTime, so readers of these maps must use the new names.
                                map.put("homeworkTitle", JsonUtils.getString(innerObj, "homeworkName"));
                                // The score is kept as a double, and the time both as raw seconds
                                // (int) and as the server's formatted string.
                                map.put("homeworkScore", JsonUtils.getDouble(innerObj, "totalScore"));
                                map.put("homeworkSubject", JsonUtils.getString(innerObj, "subject"));
                                map.put("homeworkTime", JsonUtils.getInt(innerObj, "totalUsedSecond"));
                                map.put("homeworkTimeStr", JsonUtils.getString(innerObj, "totalUsedSecondStr"));
                                map.put("id", JsonUtils.getString(innerObj, "id"));
                                map.put("homeworkId", JsonUtils.getString(innerObj, "homeworkId"));
                                map.put("groupId", JsonUtils.getString(innerObj, "groupId"));
                                map.put("homeworkStatus", JsonUtils.getInt(innerObj, "homeworkStatus"));
                                map.put("rankNum", JsonUtils.getString(innerObj, "rankNum"));
                                mapList.add(map);
                            }
                        }
                        result = new Results(true, null, mapList);
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (Exception e) {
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
