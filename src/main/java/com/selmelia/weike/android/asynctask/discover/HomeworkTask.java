/*
 * Loads one page of the homework the logged-in teacher has arranged. It derives a paging cursor
 * from the list already shown, posts to the teacher hasarranged endpoint, and converts each
 * returned homework into a map. Each map holds a list of per-group progress entries, formatted
 * start and end times, and the id, status and title. The maps built here store id as a String,
 * which is exactly what the cursor code reads back on the next page request.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.GroupRef;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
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
 * 老师发布作业任务
 */
public class HomeworkTask extends AbstractTask {
    /**
     * Picks the paging direction: true asks for items newer than the first shown item, false for
     * items older than the last.
     */
    private boolean                 fromHead;
    /**
     * Items already shown; this task only reads the id of the first or last entry.
     */
    private List<HashMap<String, Object>> homeworkMapList;

    public HomeworkTask(Context context, boolean isShow, boolean fromHead, List<HashMap<String, Object>> homeworkMapList) {
        super(context, isShow);
        this.fromHead = fromHead;
        this.homeworkMapList = homeworkMapList;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The teacher id comes from the logged-in user, not from a constructor argument.
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        // With a null or empty list, no messageId or getNewer is sent, which makes this an initial
        // load.
        if (homeworkMapList != null && !homeworkMapList.isEmpty()) {
            // With shown ids [a, b, c], fromHead sends messageId a with getNewer true; otherwise
            // it sends c with getNewer false.
            if (fromHead) {
                // The stored id must be a String or this cast throws; it runs outside the try, so
                // such a failure propagates.
                paramsMap.put("messageId", (String) homeworkMapList.get(0).get("id"));
                paramsMap.put("getNewer", "true");
            } else {
                paramsMap.put("messageId", (String) homeworkMapList.get(homeworkMapList.size() - 1).get("id"));
                paramsMap.put("getNewer", "false");
            }
        }

        Results result = null;
        
        try {

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/hasarranged.htm", paramsMap, loginedUser.getTicket());

        if (StringUtils.isEmpty(ret)) {
            result = new Results(false, "连接服务器失败");
        } else {
            LogUtils.debug("debug.out", ret);
            try {
                JSONObject obj = new JSONObject(ret);
                if ("1".equals(obj.getString("success"))) {
                    List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
                    // A noHomework key ends the call early with its text and an empty list; any
                    // homeworkList in the same reply is ignored.
                    if (obj.has("noHomework")) {
                        String msg = obj.getString("noHomework");
                        result = new Results(true, msg, mapList);
                        return result;
                    }
                    if (obj.has("homeworkList")) {
                        JSONArray array = obj.getJSONArray("homeworkList");
                        if (array != null) {
                            JSONObject innerObj = null;
                            HashMap<String, Object> map = null;
                            List<GroupRef> groupRefList = null;
                            GroupRef groupRef = null;
                            JSONArray object = null;
                            JSONObject objInner = null;
                            Date date;
                            for (int i = 0; i < array.length(); i++) {
                                innerObj = array.getJSONObject(i);
                                map = new HashMap<String, Object>();
                                groupRefList = new ArrayList<GroupRef>();
                                // When this yields null, the homework still gets an empty
                                // groupList rather than no entry.
                                object = JsonUtils.getJSONArray(innerObj, "homeworkGroupRefList");
                                if (object != null) {
                                    
                                    for (int j = 0; j < object.length(); j++) {
                                        objInner = object.getJSONObject(j);
                                        groupRef = new GroupRef();
                                        groupRef.setGroupName(JsonUtils.getString(objInner,"groupName"));
                                        // Each group entry records how many of its members
                                        // finished out of the group total.
                                        groupRef.setFinishedNum(JsonUtils.getInt(objInner,"finishedNum"));
                                        groupRef.setTotalNum(JsonUtils.getInt(objInner,"totalNum"));
                                        groupRefList.add(groupRef);
                                    }
                                }
                                map.put("groupList", groupRefList);
                                // startTime and endTime are read as epoch milliseconds and shown
                                // to the minute in the default time zone.
                                date = new Date(JsonUtils.getLong(innerObj, "startTime"));
                                map.put("startTime", DateUtils.date2String(date, "yyyy-MM-dd HH:mm"));
                                date = new Date(JsonUtils.getLong(innerObj, "endTime"));
                                map.put("endTime", DateUtils.date2String(date, "yyyy-MM-dd HH:mm"));
                                map.put("id", JsonUtils.getString(innerObj, "id"));
                                map.put("status", JsonUtils.getString(innerObj, "status"));
                                map.put("title", JsonUtils.getString(innerObj, "title"));
                                mapList.add(map);
                            }
                        }
                    }
                    // A successful reply without homeworkList still returns success with an empty
                    // list.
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
