/*
 * Loads the current week's course schedule of the logged-in teacher and returns it as a list of
 * CourseInfo entries. Only the LoginedUser is taken from the Params, and no group id is sent.
 */
package com.selmelia.weike.android.asynctask.user;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.CourseInfo;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetTeaCourseScheduleTask extends AbstractTask {

    public GetTeaCourseScheduleTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
    	LoginedUser user = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", user.getUserId());
        paramsMap.put("ticket", user.getTicket());

        // As in the parent schedule task, the request runs outside the try, so an exception raised
        // there is not turned into a failure Results.
        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/courseSchedule/getTeaCurrentWeekCourseSchedule.htm", paramsMap, user.getTicket());
        Results results;

        if(StringUtils.isEmpty(ret)){
            results = new Results(false, "连接服务器失败");
        }else{
            LogUtils.debug("debug.out", ret);
            try {
            	JSONObject obj = new JSONObject(ret);
                if ("1".equals(obj.getString("success"))) {
                	ArrayList<CourseInfo> teaCourseList = new ArrayList<CourseInfo>();
                    CourseInfo teaCourse;
                    
                    JSONObject preobj = new JSONObject(ret);
                    JSONArray objectList = preobj.getJSONArray("objectList");          
                    int n = objectList.length();
                    for(int i = 0; i < n; i ++){ 
                        JSONObject object = (JSONObject)objectList.get(i);
                        // groupName is required here and fills the slot that the parent task
                        // leaves empty; the teacher name slot is always empty.
                        teaCourse = new CourseInfo(object.getInt("dayOfWeek"), object.getInt("section"), 
                                                   object.getString("subjectName"), object.getString("groupName"), "");                        
                        // Only days below 6 are kept: dayOfWeek 3 is added, 6 is dropped.
                        if(teaCourse.getDayOfWeek() < 6){
                        	teaCourseList.add(teaCourse);
                        }
                    }                     
                    // Entries keep the server's order after filtering.
                    results = new Results(true,null,teaCourseList);
                } else {
                    results = new Results(false, obj.getString("message"));
                }
            }catch(Exception e) {
                // A missing key or an element that is not an object discards the whole list with a
                // failure.
                LogUtils.error("error.out", "", e);
                results = new Results(false, "服务器返回错误");
            }
        }
        
        return results;
    }
}
