/*
 * Fetches the current message list of one public account. It posts the user's id and ticket and
 * the subscription's id to the getPublicMsg endpoint. Each entry of the msgs array becomes a
 * SubMsgDetail tagged with the logged-in user. The mapping matches the history task, except that
 * this one reads the preview flag instead of the nested message list. On success the Results holds
 * the list; otherwise it holds an error text.
 */
package com.selmelia.weike.android.asynctask.subscription;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.subscription.SubMsgDetail;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.enums.SubscriptionTypeEnum;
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

public class SubscriptionDetailListTask extends AbstractTask {
	
	public SubscriptionDetailListTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		// params[0] must wrap the LoginedUser and params[1] the Subscription; with no outer catch,
		// a bad cast or an exception from the HTTP call propagates to the caller.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Subscription subscription = (Subscription) params[1].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        // Only the subscription's id is taken from it, and no paging time is sent, unlike the
        // history request.
        paramsMap.put("publicId", subscription.getId());

        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/getPublicMsg.htm";
        String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
        
        Results results;
        // Both a null reply and an empty reply are treated as a connection failure.
        if (StringUtils.isEmpty(ret)) {
        	results = new Results(false, "连接服务器失败");
        } else {
        	LogUtils.debug("debug.out", ret);
			try {
				JSONObject obj = new JSONObject(ret);
				// Success requires the exact string "1". A missing success key throws
				// JSONException and yields the parse-error result.
				if ("1".equals(obj.getString("success"))) {
					JSONArray jsonArray = JsonUtils.getJSONArray(obj, "msgs");
					List<SubMsgDetail> msgDetails = new ArrayList<SubMsgDetail>();
					for (int i = 0; i < jsonArray.length(); i++) {		
    					JSONObject object = jsonArray.getJSONObject(i);
    					SubMsgDetail msgDetail = new SubMsgDetail();
    					msgDetail.setUserId(loginedUser.getUserId());
    					msgDetail.setMsgType(JsonUtils.getInt(object, "msgType"));
    					// A DOC-type entry reads its URL from docUrl, and any other type reads
    					// contentUrl.
    					if(msgDetail.getMsgType()==SubscriptionTypeEnum.DOC.getValue()){
    						msgDetail.setContentUrl(JsonUtils.getString(object, "docUrl"));
    					}else{
    						msgDetail.setContentUrl(JsonUtils.getString(object, "contentUrl"));
    					}
    					
    					long time = JsonUtils.getLong(object, "creationTime");
    					msgDetail.setCreateTime(new Date(time));
    					msgDetail.setId(JsonUtils.getString(object, "id"));
    					msgDetail.setPicsUrl(JsonUtils.getString(object, "picsUrl"));
    					msgDetail.setPublicId(JsonUtils.getString(object, "publicId"));
    					// Every loaded message starts unread.
    					msgDetail.setReaded(false);
    					msgDetail.setRemark(JsonUtils.getString(object, "remark"));
    					msgDetail.setTitle(JsonUtils.getString(object, "title"));
    					// share is read with an explicit false default, while preview below uses
    					// the overload without a default.
    					msgDetail.setShare(JsonUtils.getBoolean(object, "share", false));
    					msgDetail.setSquareImgUrl(JsonUtils.getString(object, "squareImgUrl"));
    					msgDetail.setPicsTip(JsonUtils.getString(object, "picsTip"));
    					msgDetail.setPreview(JsonUtils.getBoolean(object, "preview"));
    					msgDetails.add(msgDetail);
					}
    					
    				// An empty msgs array still yields success with an empty list.
    				results = new Results(true, null, msgDetails);
		        }
		        else {
		        	results = new Results(false, obj.getString("message"));
		        }
			} catch (JSONException e) {
				// Any JSON problem, including a missing message key on a rejected reply, becomes a
				// failed result with a fixed text.
				LogUtils.error("error.out", "", e);
				results = new Results(false, "服务器返回错误");
			}
        }
        
        return results;
	}
}
