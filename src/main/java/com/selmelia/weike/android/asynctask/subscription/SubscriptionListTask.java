/*
 * Loads the list of public accounts for the logged-in user from getPublicInfos. Each entry of the
 * infos array becomes a Subscription carrying id, icon, name, introduction and the cancel flag.
 * Unlike the other subscription tasks, the request runs inside a catch-all. Any exception after
 * the user is read therefore becomes a generic failed result instead of propagating.
 */
package com.selmelia.weike.android.asynctask.subscription;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.subscription.Subscription;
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

public class SubscriptionListTask extends AbstractTask {
	
    public SubscriptionListTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		// Only params[0] is used, and it must wrap the LoginedUser; this cast sits outside the
		// try.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
	    String ticket = loginedUser.getTicket();
	    try{
	        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/getPublicInfos.htm";
	        String ret = HttpUtils.requestURLPost(url, paramsMap, ticket);
	        
	        // set on every path below
	        Results result = null;
	        // A null reply or an empty reply counts as a connection failure.
	        if (StringUtils.isEmpty(ret)) {
	        	result = new Results(false, "连接服务器失败");
	        } else {
	        	LogUtils.debug("debug.out", ret);
				try {
					JSONObject obj = new JSONObject(ret);
					if ("1".equals(obj.getString("success"))) {
						// A success reply without an infos key is still reported as a failure
						// carrying the server's message. If message is also absent, getString
						// throws and the parse-error result is returned.
						if (obj.has("infos")) {
							JSONArray infos = obj.getJSONArray("infos");
					        List<Subscription> subscriptionList = new ArrayList<Subscription>();
					        
				            // Each entry gets only the fields set below; other Subscription
				            // properties, such as attention, are not set here.
				            for (int i = 0; i < infos.length(); i++) {
				                JSONObject info = infos.getJSONObject(i);
				                Subscription sub = new Subscription();
				                sub.setId(JsonUtils.getString(info, "id"));
				                sub.setIconUrl(JsonUtils.getString(info, "iconUrl"));
				                sub.setName(JsonUtils.getString(info, "name"));
				                sub.setIntroduction(JsonUtils.getString(info, "introduction"));
				                // cancelEnable 1 becomes true, and any other value becomes false.
				                sub.setCancelEnable(JsonUtils.getInt(info, "cancelEnable") == 1);
				                sub.setUserId(loginedUser.getUserId());
				                subscriptionList.add(sub);
				            }
				        	
				        	// An empty infos array gives success with an empty list.
				        	result = new Results(true, null, subscriptionList);
						}
				        else {
				        	result = new Results(false, obj.getString("message"));
				        }
			        } else {
			        	result = new Results(false, obj.getString("message"));
			        }
				} catch (JSONException e) {
					LogUtils.error("error.out", e);
					result = new Results(false, "服务器返回数据错误");
				}
	        }
	        
	        return result;
	    }catch(Exception e){
	        // Covers anything thrown inside the try, such as errors from the HTTP call or the URL
	        // lookup, and reports a generic request failure.
	        return new Results(false, "请求异常");
	    }
	}
}
