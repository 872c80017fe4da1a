/*
 * Binds a child account to the logged-in parent. It hashes the child's user name and password with
 * MD5, POSTs them with the parent's id, relationship and ticket, and on success builds a Student
 * with the child's classes. params must hold, in order, the LoginedUser, the child's user name,
 * the password and the relationship type. JSON parse errors give a data-error result; any other
 * exception, including a cast failure on an unexpected value type, gives the generic request-error
 * result. If success is "1" but the response has no "user" object, no Results is built and the
 * method returns null.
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
import com.selmelia.weike.android.util.SecurityUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长端添加孩子
 */
public class ChildAddTask extends AbstractTask{

    public ChildAddTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String userName = (String) params[1].getObject();
        String password = (String) params[2].getObject();
        String parentsType = (String) params[3].getObject();
        Results result = null;
        
        //用户名+密码+HHOO进行md5加密
        StringBuffer bf = new StringBuffer();
        // The digest input is user name, then password, then the fixed suffix; for example, "tom"
        // and "123" give "tom123HHOO". Only its MD5 is sent, in place of the plain password.
        bf.append(userName).append(password).append("HHOO");
        password = SecurityUtils.encodeByMD5(bf.toString());
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userName", userName);
        paramsMap.put("password", password);
        paramsMap.put("userId", loginedUser.getUserId());
        // The parent's relationship to the child is sent under the key relationship.
        paramsMap.put("relationship", parentsType);
        paramsMap.put("ticket", loginedUser.getTicket());
        // Only the base server URL is logged here.
        LogUtils.debug("debug.out","孩子密码"+loginedUser.getWebsiteConfig().getEtohUrl());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/addStudent.htm", paramsMap, loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false,"连接服务器失败");
            } else {
            	LogUtils.debug("debug.out", "家长绑定孩子接口" + ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if (!"1".equals(obj.getString("success"))) {
                        result = new Results(false,obj.getString("message"));
                    } else {
                        Student student = new Student();
                        ArrayList<Clazz> clazzlist = new ArrayList<Clazz>();
                        if(obj.has("user")){
                            // The cast throws ClassCastException if "user" is not a JSON object,
                            // and the outer catch turns that into the generic request error.
                            JSONObject  user = (JSONObject) obj.get("user");    
                            String userId = JsonUtils.getString(user, "id");
                            student.setId(userId);
                            // A missing realName gives an empty name, and a non-string value fails
                            // the cast.
                            student.setName(user.has("realName")?(String) user.get("realName"):"");
                            // Without groupList, setClazzs is never called on the student.
                            if(user.has("groupList")){ 
                                JSONArray groupList = user.getJSONArray("groupList");
                                for(int i = 0 ;i<groupList.length() ; i++){
                                    Clazz clazz = new Clazz();
                                    JSONObject myClazz =groupList.getJSONObject(i);
                                    clazz.setId(JsonUtils.getString(myClazz, "id"));
                                    clazz.setName(JsonUtils.getString(myClazz, "name"));
                                    // The school name is read from the unitName key of each group.
                                    clazz.setSchoolName(JsonUtils.getString(myClazz, "unitName"));
                                    // Each class is tagged with the child's id, not the parent's.
                                    clazz.setUserId(userId);
                                    // A missing icon URL becomes an empty string.
                                    clazz.setClazzIconUrl(myClazz.has("clazzIconUrl")?(String) myClazz.get("clazzIconUrl"):"");
                                    clazzlist.add(clazz);
                                }
                                student.setClazzs(clazzlist);
                            }
                            // The success result is built only inside the "user" branch.
                            result = new Results(true,null,student);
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



}
