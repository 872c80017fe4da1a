/*
 * Fetches recommended public accounts for the logged-in user, sending the user's map type, a fixed
 * version of 1 and the page-up event type. Each element of the publicInfos array becomes a
 * Subscription with id, introduction, name, icon, update time and display order. The Results holds
 * that list on success and the server message when success is not "1". For an empty reply or
 * malformed JSON it holds a fixed text instead.
 */
package com.selmelia.weike.android.asynctask.subscription;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.subscription.Subscription;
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

public class SubscriptionRecommedTask extends AbstractTask {
	
	public SubscriptionRecommedTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		// Only params[0] is read, and it must wrap the LoginedUser; a bad cast or an exception
		// from the HTTP call propagates because there is no outer catch.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        // version is always sent as 1, and mapType is sent as the decimal text of getMapType().
        paramsMap.put("version", "1");
        paramsMap.put("mapType", loginedUser.getMapType()+"");
        paramsMap.put("eventType", EventTypeEnum.PAGE_UP.getValue()+"");

        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/getRecommedPublicInfos.htm";
        String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
        
        Results results;
        // A null reply or an empty reply is treated as a connection failure.
        if (StringUtils.isEmpty(ret)) {
        	results = new Results(false, "连接服务器失败");
        } else {
        	LogUtils.debug("debug.out", ret);
			try {
				JSONObject obj = new JSONObject(ret);
				if ("1".equals(obj.getString("success"))) {
					JSONArray jsonArray = JsonUtils.getJSONArray(obj, "publicInfos");
					List<Subscription> subs = new ArrayList<Subscription>();
					for (int i = 0; i < jsonArray.length(); i++) {		
    					JSONObject object = jsonArray.getJSONObject(i);
    					Subscription subscription = new Subscription();
    					subscription.setId(JsonUtils.getString(object, "id"));
    					subscription.setIntroduction(JsonUtils.getString(object, "introduction"));
    					subscription.setName(JsonUtils.getString(object, "name"));
    					subscription.setIconUrl(JsonUtils.getString(object, "iconUrl"));
    					long time = JsonUtils.getLong(object, "creationTime");
    					// The server's creationTime in epoch milliseconds becomes the
    					// subscription's update time; for example, 0 gives the start of the epoch.
    					subscription.setUpdateTime(new Date(time));
    					// displayOrder is stored as given; the list keeps the server's array order
    					// and is not sorted here.
    					subscription.setDisplayOrder(JsonUtils.getInt(object, "displayOrder"));
    					subs.add(subscription);
					}
    					
    				results = new Results(true, null, subs);
		        }
		        else {
		        	results = new Results(false, obj.getString("message"));
		        }
			} catch (JSONException e) {
				// Malformed JSON, a missing success or message key, or a non-object element all
				// become a failed result with a fixed text.
				LogUtils.error("error.out", "", e);
				results = new Results(false, "服务器返回错误");
			}
        }
        
        return results;
	}

}
