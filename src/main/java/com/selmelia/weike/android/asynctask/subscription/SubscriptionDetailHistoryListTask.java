/*
 * Loads earlier messages of one public account, paging from a given message. The message's
 * creation time is sent as the salt together with the page-up event type. Each entry of the
 * returned msgs array becomes a new SubMsgDetail owned by the logged-in user. On success the
 * Results holds the list and no message; on failure it holds the server's message or a fixed error
 * text.
 */
package com.selmelia.weike.android.asynctask.subscription;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.subscription.SubMsgDetail;
import com.selmelia.weike.android.enums.EventTypeEnum;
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

public class SubscriptionDetailHistoryListTask extends AbstractTask {
	
	public SubscriptionDetailHistoryListTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		// params[0] must wrap the LoginedUser and params[1] the SubMsgDetail to page from; there
		// is no outer catch, so a bad cast or an exception from the HTTP call propagates out of
		// this method.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		SubMsgDetail subMsgDetail = (SubMsgDetail) params[1].getObject();
		
		// With no creation time, the paging point defaults to now. The default is written back
		// into the caller's object, so later reads of that object see this time too.
		if(subMsgDetail.getCreateTime()==null){
			subMsgDetail.setCreateTime(new Date());
		}
		
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        // The salt is the creation time in epoch milliseconds as decimal text; for example, a time
        // of 1500 ms sends "1500".
        paramsMap.put("salt", subMsgDetail.getCreateTime().getTime()+"");
        paramsMap.put("publicId", subMsgDetail.getPublicId());
        paramsMap.put("eventType", EventTypeEnum.PAGE_UP.getValue()+"");

        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/getBeforeMsgs.htm";
        String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
        
        Results results;
        // Both a null reply and an empty reply count as a connection failure.
        if (StringUtils.isEmpty(ret)) {
        	results = new Results(false, "连接服务器失败");
        } else {
        	LogUtils.debug("debug.out", ret);
			try {
				JSONObject obj = new JSONObject(ret);
				// Only the exact string "1" counts as success. A missing success key makes
				// getString throw, which ends in the JSONException branch.
				if ("1".equals(obj.getString("success"))) {
					JSONArray jsonArray = JsonUtils.getJSONArray(obj, "msgs");
					List<SubMsgDetail> msgDetails = new ArrayList<SubMsgDetail>();
					for (int i = 0; i < jsonArray.length(); i++) {		
    					JSONObject object = jsonArray.getJSONObject(i);
    					SubMsgDetail msgDetail = new SubMsgDetail();
    					msgDetail.setUserId(loginedUser.getUserId());
    					msgDetail.setMsgType(JsonUtils.getInt(object, "msgType"));
    					// Entries whose msgType equals the DOC value take their content URL from
    					// docUrl and ignore contentUrl; every other type reads contentUrl.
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
    					// Loaded messages are always marked unread, whatever the server sent.
    					msgDetail.setReaded(false);
    					msgDetail.setRemark(JsonUtils.getString(object, "remark"));
    					msgDetail.setTitle(JsonUtils.getString(object, "title"));
    					msgDetail.setShare(JsonUtils.getBoolean(object, "share", false));
    					msgDetail.setSquareImgUrl(JsonUtils.getString(object, "squareImgUrl"));
    					msgDetail.setPicsTip(JsonUtils.getString(object, "picsTip"));
    					// The nested subMsgList is stored through getString as a string and is not
    					// parsed into objects here.
    					msgDetail.setSubSubMsg(JsonUtils.getString(object,  "subMsgList"));
    					msgDetails.add(msgDetail);
					}
    					
    				// An empty msgs array still gives a successful result with an empty list.
    				results = new Results(true, null, msgDetails);
		        }
		        else {
		        	results = new Results(false, obj.getString("message"));
		        }
			} catch (JSONException e) {
				// Malformed JSON, a missing success or message key, or an array element that is
				// not an object all end here as a failed result.
				LogUtils.error("error.out", "", e);
				results = new Results(false, "服务器返回错误");
			}
        }
        
        return results;
	}
}
