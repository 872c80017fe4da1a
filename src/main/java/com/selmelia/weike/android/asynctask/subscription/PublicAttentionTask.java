/*
 * Toggles whether the logged-in user follows a public account. It builds a POST form from the
 * user's session and the subscription's current follow flag, then sends it to the
 * changePublicAttention endpoint. When the server reports success, it flips the flag on the same
 * Subscription object that was passed in. The result carries the server's message on success or
 * rejection, or a fixed error text for an empty reply, unparsable JSON or any other exception.
 */
package com.selmelia.weike.android.asynctask.subscription;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicAttentionTask extends AbstractTask<String> {
	
	public PublicAttentionTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<String> doHttpRequest(Object... params) {
		// params must hold a LoginedUser at index 0 and the Subscription at index 1; these casts
		// run before the try, so a wrong type or a too-short array throws out of this method
		// instead of becoming a failed result.
		LoginedUser loginedUser = (LoginedUser) params[0];
		Subscription subscription = (Subscription) params[1];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The type sent depends on the current flag: a followed subscription sends 2 and an
        // unfollowed one sends 1.
        if (subscription.isAttention()) {
        	paramsMap.put("type", "2");
        }
        else {
        	paramsMap.put("type", "1");
        }
        paramsMap.put("publicId", subscription.getId());
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", loginedUser.getUserId());
        try{
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/changePublicAttention.htm";
            String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
            
            Result<String> results;
            // StringUtils.isEmpty is true for both null and "", so either reply is reported as a
            // connection failure.
            if (StringUtils.isEmpty(ret)) {
            	results = new Result<String>(false, "连接服务器失败");
            } else {
            	LogUtils.debug("debug.out", ret);
    			try {
    				JSONObject obj = new JSONObject(ret);
    				if ("1".equals(obj.getString("success"))) {
    					// The flag is flipped only after success "1", so a rejected or unparsable
    					// reply leaves the caller's Subscription unchanged.
    					if (subscription.isAttention()) {
    		        		subscription.setAttention(false);
    		        	}
    		        	else {
    		        		subscription.setAttention(true);
    		        	}
    		        	
    					results = new Result<String>(true, obj.getString("message"));
    		        }
    		        else {
    		        	results = new Result<String>(false, obj.getString("message"));
    		        }
    			} catch (JSONException e) {
    				LogUtils.error("error.out", e);
    				results = new Result<String>(false, "服务器返回数据错误");
    			}
            }
            
            return results;
        }catch(Exception e){
            // Catches anything thrown after the parameters are read, including errors from the
            // HTTP call, and reports a generic request failure.
            return new Result<String>(false, "请求异常");
        }
	}

}
