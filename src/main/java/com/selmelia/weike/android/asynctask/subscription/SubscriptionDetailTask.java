/*
 * Fetches the profile of a single public account by id and maps the reply's info object into a new
 * Subscription for the logged-in user. Several integer flags from the server become booleans by
 * comparison with 1, while noticeEnable is stored as the integer itself. On success the Results
 * holds that Subscription. An empty reply, a success value other than "1", or malformed JSON
 * yields a failed result with a message.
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

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionDetailTask extends AbstractTask {
	
	public SubscriptionDetailTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		// params[1] carries the account id as a String rather than as a Subscription; the casts
		// have no surrounding catch.
		String publicId = (String) params[1].getObject();
		
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("publicId", publicId);
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/getPublicInfoById.htm";
        String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
        
        Results results;
        // A null reply or an empty reply is reported as a connection failure.
        if (StringUtils.isEmpty(ret)) {
        	results = new Results(false, "连接服务器失败");
        } else {
        	LogUtils.debug("debug.out", ret);
			try {
				JSONObject obj = new JSONObject(ret);
				if ("1".equals(obj.getString("success"))) {
					
					// getJSONObject throws when info is missing or is not an object, so a success
					// reply without info ends as the parse-error result.
					JSONObject object = obj.getJSONObject("info");
					Subscription subscription = new Subscription();
					subscription.setUserId(loginedUser.getUserId());
                    
                    // lookStatus 1 means followed, and any other value, such as 0 or 2, leaves
                    // attention false. cancelEnable and fixedEnable follow the same rule of
                    // comparing with 1.
                    subscription.setAttention(JsonUtils.getInt(object, "lookStatus") == 1);
                    subscription.setIconUrl(JsonUtils.getString(object, "iconUrl"));
                    subscription.setId(JsonUtils.getString(object, "id"));
                    subscription.setIntroduction(JsonUtils.getString(object, "introduction"));
                    subscription.setName(JsonUtils.getString(object, "name"));
                    // Kept as the server's integer instead of being converted to a boolean.
                    subscription.setNoticeEnable(JsonUtils.getInt(object, "noticeEnable"));
                    subscription.setPublicCode(JsonUtils.getString(object, "publicCode"));
                    subscription.setCancelEnable(JsonUtils.getInt(object, "cancelEnable") == 1);
                    subscription.setFixedEnable(JsonUtils.getInt(object, "fixedEnable") == 1);
                    
                    results = new Results(true, null, subscription);
		        }
		        else {
		        	results = new Results(false, obj.getString("message"));
		        }
			} catch (JSONException e) {
				LogUtils.error("error.out", "", e);
				results = new Results(false, "服务器返回错误");
			}
        }
        
        return results;
	}
}
