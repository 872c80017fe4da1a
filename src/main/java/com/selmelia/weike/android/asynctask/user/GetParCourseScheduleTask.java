/*
 * Loads the current week's course schedule for a parent or student in one group and returns it as
 * a list of CourseInfo entries. The Params carry the LoginedUser first and then the group id.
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

public class GetParCourseScheduleTask extends AbstractTask {

    public GetParCourseScheduleTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
    	LoginedUser user = (LoginedUser) params[0].getObject();
    	String groupId = (String) params[1].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", user.getTicket());
        paramsMap.put("userId", user.getUserId());
        paramsMap.put("groupId", groupId);

        // The request runs outside the try, so only failures while reading the reply become a
        // failure Results here.
        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/courseSchedule/getParStuCurrentWeekCourseSchedule.htm", paramsMap, user.getTicket());
        Results results;

        if(StringUtils.isEmpty(ret)){
            results = new Results(false, "连接服务器失败");
        }else{
            LogUtils.debug("debug.out", ret);
            
            try {
            	JSONObject obj = new JSONObject(ret);
            	if ("1".equals(obj.getString("success"))){
                    ArrayList<CourseInfo> parCourseList = new ArrayList<CourseInfo>();
                    CourseInfo parCourse;
                    // The array is read from a second parse of the same reply text.
                    JSONObject preobj = new JSONObject(ret);
                    JSONArray objectList = preobj.getJSONArray("objectList"); 
                            
                    int n = objectList.length();
                    for(int i = 0; i < n; i ++){ 
                        JSONObject object = (JSONObject)objectList.get(i);
                        // dayOfWeek, section and subjectName are required and throw if absent;
                        // teacherName is optional and defaults to an empty string, and the fourth
                        // argument is always empty for this task.
                        parCourse = new CourseInfo(object.getInt("dayOfWeek"), object.getInt("section"), 
                                                   object.getString("subjectName"), "", object.has("teacherName")?object.getString("teacherName"):"");
                        // Only entries with dayOfWeek below 6 are kept: an entry with 5 is added,
                        // while one with 6 or 7 is dropped.
                        if(parCourse.getDayOfWeek() < 6){
                        	parCourseList.add(parCourse);
                        }
                    }      
                    results = new Results(true,null,parCourseList);
                }else{
                    results = new Results(false, obj.getString("message"));
                }
   
            } catch (Exception e) {
                // Any exception during parsing, including a missing key or an array element that
                // is not an object, gives a failure and no partial list.
                LogUtils.error("error.out", "", e);
                results = new Results(false, "服务器返回错误");
            }
        }

        return results;
    }
}
