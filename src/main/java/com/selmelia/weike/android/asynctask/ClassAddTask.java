/*
 * Joins the logged-in user to a class identified by infoValue via POST. params must hold the
 * LoginedUser, the content value and a subject code. The subject code "000" works as a marker: it
 * is not sent, and on success the response's groupInfo is flattened into a "name|id|unitName"
 * string. Any other code is sent, and the success data is the server's message. Failure paths
 * match the other tasks: empty response, success not "1", JSON error, any other exception.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长添加班级信息功能
 */
public class ClassAddTask extends AbstractTask {

    public ClassAddTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String contentValue = (String) params[1].getObject();
        String subjectCode = (String) params[2].getObject();
        Results result = null;
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("infoValue", contentValue);
        paramsMap.put("ticket", loginedUser.getTicket());
        // The subject code is sent only when it is not the "000" marker.
        if (!"000".equals(subjectCode)) {
            paramsMap.put("subjectCode", subjectCode);
        }
        LogUtils.debug("debug.out", "绑定班级" + loginedUser.getWebsiteConfig().getEtohUrl());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/intoClass.htm",
                    paramsMap,
                    loginedUser.getTicket());
            if (StringUtils.isEmpty(ret)) {
                result  =new Results(false,"连接服务器失败");
            } else {
            	LogUtils.debug("debug.out", "绑定班级接口" + ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if (!"1".equals(obj.getString("success"))) {
                        result = new Results(false,obj.getString("message"));
                    } else {
                        // With "000" but no groupInfo, the else branch returns the message
                        // instead. A missing message key throws JSONException and yields the
                        // data-error result.
                        if ("000".equals(subjectCode) && obj.has("groupInfo")) {
                            JSONObject groupInfo = (JSONObject) obj.get("groupInfo");
                            // A missing id or name becomes an empty string rather than an error.
                            String id = "";
                            String name = "";
                            if (groupInfo.has("id")) {
                                // A non-string value fails this cast, and the outer catch turns
                                // that into the generic request error.
                                id = (String) groupInfo.get("id");
                            }
                            if (groupInfo.has("name")) {
                                name = (String) groupInfo.get("name");
                            }
                            StringBuilder sb = new StringBuilder();
                            // For example, name "Class 1", id "g7" and no unitName give "Class
                            // 1|g7|"; the trailing separator is always present.
                            sb.append(name).append("|").append(id).append("|");
                            if (groupInfo.has("unitName")) {
                                sb.append((String) groupInfo.get("unitName"));
                            }
                            result = new Results(true,null,sb.toString());
                        } else {
                            result = new Results(true,null,obj.getString("message"));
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
