/*
 * Fetches a user's attendance records from the server over POST and turns each one into an
 * Attendance object. The constructor fixes the event type and salt for the request. The
 * doHttpRequest hook expects params[0] to be the LoginedUser and params[1] the target user id. It
 * returns a failure Results with a message when the response is empty, when success is not "1", or
 * when the JSON is malformed; otherwise the Results carries a List<Attendance>.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.Attendance;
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
 * 考勤timeline
 */
public class AttendanceTask extends AbstractTask{
    
    /**
     * Sent as the eventType form field through getValue().
     */
    private EventTypeEnum typeEnum;
    /**
     * Sent unchanged as the decimal string in the salt field.
     */
    private long salt;

    public AttendanceTask(Context context, boolean isShowProgressDialog, EventTypeEnum typeEnum, long salt) {
        super(context, isShowProgressDialog);
        this.typeEnum = typeEnum;
        this.salt = salt;
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        // The caller must pass params in this order: LoginedUser first, then the user id string.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String userId = (String) params[1].getObject();
        
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("eventType", typeEnum.getValue() + "");
        paramsMap.put("salt", salt + "");
        
        Results results = null;
        try {
            // The ticket is sent both as a form field and as the separate ticket argument of
            // requestURLPost.
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getAttendRecord.htm", paramsMap, loginedUser.getTicket());
            // A null or empty body is treated as a connection failure.
            if(StringUtils.isEmpty(ret)) {
            	results = new Results(false,"连接服务器失败");
            } else {
            	LogUtils.debug("debug.out", ret);
                JSONObject obj = new JSONObject(ret);
                // success is compared as the string "1". If the key is missing, getString throws
                // JSONException, which leads to the server-error result below.
                if (!"1".equals(obj.getString("success"))) {
                    results = new Results(false,obj.getString("message"));
                } else {
                    JSONArray jsonArray = JsonUtils.getJSONArray(obj, "records");
                    List<Attendance> attendanceList = new ArrayList<Attendance>();
                    for(int i=0 ; i<jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Attendance attendance = new Attendance();
                        attendance.setUserId(userId);
                        // Both timestamps are treated as milliseconds since the epoch; for
                        // example, 0 gives the epoch instant.
                        long time = JsonUtils.getLong(object, "recordDate");
                        long date = JsonUtils.getLong(object, "date");
                        attendance.setAttTime(new Date(time));
                        attendance.setDate(new Date(date));
                        attendance.setAttType(JsonUtils.getInt(object, "recordFlag"));
                        attendance.setDescription(JsonUtils.getString(object, "content"));
                        // The user id comes from the request, not from the record, and every
                        // parsed record starts unread.
                        attendance.setRead(false);
                        attendanceList.add(attendance);
                    }
                    results = new Results(true,null,attendanceList);
                }
            }
        } catch (JSONException e) {
            LogUtils.error("error.out", "", e);
            results = new Results(false,"服务器返回错误");
        } 
        return results;
    }

}
