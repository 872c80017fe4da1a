/*
 * Asks the server to delete one group share message for the current user and reports only success
 * or failure, with no payload. The caller passes four Params in this order: the LoginedUser, the
 * group id, the share id, and the share type as a String.
 */
package com.selmelia.weike.android.asynctask.group;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DelClassMessage4MeTask extends AbstractTask {

    public DelClassMessage4MeTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Results doHttpRequest(Params... params) {
    	// Each cast relies on that order; a wrong type throws ClassCastException before any
    	// request is made.
    	LoginedUser loginedUser = (LoginedUser) params[0].getObject();
    	String groupId = (String) params[1].getObject();
    	String shareId = (String) params[2].getObject();
    	String shareType = (String) params[3].getObject();
    	
    	Results result;
    	
    	Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("groupId", groupId);
        paramsMap.put("shareId", shareId);
        paramsMap.put("shareType", shareType);
        paramsMap.put("ticket", loginedUser.getTicket());
        
        try {
        	
        	// Only JSONException is caught below, so an exception raised by the request itself
        	// leaves this method.
        	String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/deleteMessage4Me.htm", paramsMap, loginedUser.getTicket());
        	
        	if (StringUtils.isEmpty(ret)) {
            	result = new Results(false, "连接服务器失败");
            }else{
            	LogUtils.debug("debug.out", ret);
            	JSONObject obj = new JSONObject(ret);
                // The success field must equal the string "1"; otherwise the server's message is
                // passed on in the failure.
                if ("1".equals(obj.getString("success"))) {
                	result = new Results(true, null, null);
                } else {
                    result = new Results(false, obj.getString("message"));
                }
            }
        	
        }catch(JSONException e) {
            LogUtils.error("error.out", "", e);
            result = new Results(false, "服务器返回错误");
        }
        
        return result;
    }
}
