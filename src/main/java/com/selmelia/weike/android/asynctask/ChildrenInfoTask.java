/*
 * Loads a user's children and, for each child, the classes they belong to. params[0] must be the
 * LoginedUser, and an optional params[1] replaces the user id to query. Each entry of childList
 * becomes a Student. Its groupList is turned into Clazz objects by getClazzListForJson, with the
 * child's id as owner. A successful response with no childList still gives success with an empty
 * list, and the failure paths match the other tasks: empty response, success not "1", JSON error,
 * any other exception.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取孩子列表信息
 */
public class ChildrenInfoTask extends AbstractTask{

    public ChildrenInfoTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        // Defaults to the logged-in user's own id.
        String userId = loginedUser.getUserId();
        
        // A second param, when present, must be a String id and overrides the default.
        if(params.length > 1) {
            userId = (String) params[1].getObject();
        }
        
        Results result = null;
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("ticket", loginedUser.getTicket());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getChildListByUserId.htm", paramsMap, loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false,"连接服务器失败");
            } else {
            	LogUtils.debug("debug.out", "获取家长孩子信息接口获得JSON字符串" + ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if (!"1".equals(obj.getString("success"))) {
                        result = new Results(false,obj.getString("message"));
                    } else {
                        // The list is created before the childList check, so both success branches
                        // return a non-null list.
                        List<Student> children = new ArrayList<Student>();
                        if(obj.has("childList")){
                            JSONArray jsonArray = obj.getJSONArray("childList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Student student = new Student();
                                JSONObject o2 = jsonArray.getJSONObject(i);
                                student.setId(JsonUtils.getString(o2, "id"));
                                student.setName(JsonUtils.getString(o2, "name"));
                                
                                if(o2.has("groupList")){
                                    // The child's id is read again and passed as the owner id for
                                    // each class.
                                    List<Clazz> clazzs = getClazzListForJson(o2.getJSONArray("groupList"), JsonUtils.getString(o2, "id"));
                                    student.setClazzs(clazzs);
                                }
                                
                                children.add(student);
                            }
                            result = new Results(true,null,children);
                        } else {
                            // No childList key still counts as success, with zero children.
                            result = new Results(true,null,children);
                        }
                    }
                } catch (JSONException e) {
                	LogUtils.error("error.out", e);
                    result = new Results(false,"服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Results(false,"请求异常");
        }
        return result;
    }

    /**
     * Builds one Clazz per array element, each owned by userId. It throws JSONException if an
     * element is not an object, and that exception reaches the caller's data-error catch.
     */
    private ArrayList<Clazz> getClazzListForJson(JSONArray json, String userId) throws JSONException{
        ArrayList<Clazz> clazzList = new ArrayList<Clazz>();
        if(json.length()!=0||json!=null){
	        // An empty array runs the loop zero times and gives an empty list.
	        for(int i = 0 ; i<json.length() ; i++){
	        	Clazz clazz = new Clazz();
	            clazz.setUserId(userId);
	            JSONObject jsonObject =  json.getJSONObject(i);
	            clazz.setId(JsonUtils.getString(jsonObject, "id"));
	            clazz.setName(JsonUtils.getString(jsonObject, "name"));
	            // Here the school name comes from schoolName, whereas ChildAddTask reads unitName.
	            clazz.setSchoolName(JsonUtils.getString(jsonObject, "schoolName"));
	            clazzList.add(clazz);
	        }
        }
       return clazzList;
    }

}
