/*
 * Loads one page of homework arranged by the logged-in teacher and turns it into display-ready
 * maps. The current list is read only as a paging cursor. Its first item's id is sent when asking
 * for newer entries, and its last item's id when asking for older ones. Each homework in the
 * response becomes a HashMap with formatted start and end times, id, status, title and a list of
 * GroupRef completion counts. The new page is returned as the Results payload.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.GroupRef;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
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

public class SpokenworkTask extends AbstractTask {
    
    /**
     * True when fetching entries newer than the head of the list, false when fetching older ones
     * after its tail.
     */
    private boolean fromHead;
    /**
     * Owned by the caller; only the id of its first or last map is read, and it is never modified
     * here.
     */
    private List < HashMap < String, Object >> spokenworkMapList;
    
    public SpokenworkTask(Context context, boolean isShow, boolean fromHead, List < HashMap < String, Object >> spokenworkMapList) {
        super(context, isShow);
        this.fromHead = fromHead;
        this.spokenworkMapList = spokenworkMapList;
    }
    
    @Override
    protected Results doHttpRequest(Params... params) {
        Results result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        
        HashMap < String, String > paramsMap = new HashMap < String, String > ();
        // Unlike the other tasks, userId comes from the logged-in user rather than from a
        // constructor argument.
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        
        // Example: with ids [c, b, a] and fromHead true, messageId=c and getNewer=true are sent;
        // with fromHead false, messageId=a and getNewer=false are sent. A null or empty list sends
        // neither key, so the request carries no cursor.
        if (spokenworkMapList != null && !spokenworkMapList.isEmpty()) {
            if (fromHead) {
                // The cast assumes each map stores a String under "id"; maps built below satisfy
                // this because their id comes from JsonUtils.getString.
                paramsMap.put("messageId", (String)spokenworkMapList.get(0).get("id"));
                paramsMap.put("getNewer", "true");
            } else {
                paramsMap.put("messageId", (String)spokenworkMapList.get(spokenworkMapList.size() - 1).get("id"));
                paramsMap.put("getNewer", "false");
            }
        }
        
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/hasArrangedEng.htm", paramsMap, loginedUser.getTicket());
            if (org.apache.commons.lang.StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {// 成功
                        // A fresh list is returned; merging it into spokenworkMapList is left to
                        // the caller.
                        List < HashMap < String, Object >> mapList = new ArrayList < HashMap < String, Object >> ();
                        
                        // A successful response without homeworkList still succeeds, with an empty
                        // list as payload.
                        if (obj.has("homeworkList")) {
                            JSONArray array = obj.getJSONArray("homeworkList");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject innerObj = array.getJSONObject(i);
                                    HashMap < String, Object > map = new HashMap < String, Object > ();
                                    /**小组信息*/
                                    List < GroupRef > groupRefList = new ArrayList < GroupRef > ();
                                    // With no homeworkGroupRefList the lookup gives null, and the
                                    // homework then gets an empty groupList rather than none.
                                    JSONArray object = JsonUtils.getJSONArray(innerObj, "homeworkGroupRefList");
                                    if (object != null) {
                                        for (int j = 0; j < object.length(); j++) {
                                            GroupRef groupRef = new GroupRef();
                                            JSONObject objInner = object.getJSONObject(j);
                                            groupRef.setGroupName(JsonUtils.getString(objInner, "groupName"));
                                            groupRef.setFinishedNum(JsonUtils.getInt(objInner, "finishedNum"));
                                            groupRef.setTotalNum(JsonUtils.getInt(objInner, "totalNum"));
                                            groupRefList.add(groupRef);
                                        }
                                    }
                                    map.put("groupList", groupRefList);
                                    // startTime and endTime are read as longs and passed to
                                    // Date(long), which treats them as milliseconds since the
                                    // epoch. Each is then formatted as a yyyy-MM-dd HH:mm string.
                                    Date date = new Date(JsonUtils.getLong(innerObj, "startTime"));
                                    map.put("startTime", DateUtils.date2String(date, "yyyy-MM-dd HH:mm"));
                                    Date date1 = new Date(JsonUtils.getLong(innerObj, "endTime"));
                                    map.put("endTime", DateUtils.date2String(date1, "yyyy-MM-dd HH:mm"));
                                    // This id is what the cursor logic above reads on the next
                                    // page request.
                                    map.put("id", JsonUtils.getString(innerObj, "id"));
                                    map.put("status", JsonUtils.getString(innerObj, "status"));
                                    map.put("title", JsonUtils.getString(innerObj, "title"));
                                    mapList.add(map);
                                }
                            }
                        }
                        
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
