/*
 * Removes the logged-in user's push channel binding on the server. It takes the same four Params
 * in the same order as the bind task and sends the same request fields, but posts them to
 * /push/unBind.htm. Success yields a Results with no payload, while an empty reply, a success flag
 * other than "1", unparsable JSON or any exception yields a failure message.
 */
package com.selmelia.weike.android.asynctask.yunpush;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除通道
 *
 */
public class UnBindBaiduTask extends AbstractTask {

	public UnBindBaiduTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		// params[0] must be the LoginedUser and params[1] to params[3] the puserId, channelId and
		// deviceType strings; these casts run outside the try.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		String puserId = (String) params[1].getObject();
		String channelId = (String) params[2].getObject();
		String deviceType = (String) params[3].getObject();

		Results result;
		HashMap<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("userId", loginedUser.getUserId());
		paramsMap.put("puserId", puserId);
		paramsMap.put("channelId", channelId);
		paramsMap.put("deviceType", deviceType);
		paramsMap.put("ticket", loginedUser.getTicket());

		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/push/unBind.htm", paramsMap, loginedUser.getTicket());
			// A null or empty reply is treated as a connection failure and skips JSON parsing.
			if (StringUtils.isEmpty(ret)) {
				result = new Results(false, "连接服务器失败");
				return result;
			}

			LogUtils.debug("debug.out", "绑定班级接口" + ret);

			try {
				JSONObject obj = new JSONObject(ret);
				// Only the string "1" means the unbind succeeded; otherwise the server's message
				// field is returned as the failure text.
				if ("1".equals(obj.getString("success"))) {
					result = new Results(true, null, null);
				}else{
					result = new Results(false, obj.getString("message"));
				}
			}catch (JSONException e) {
				LogUtils.error("error.out",e);
				result = new Results(false, "服务器返回数据错误");
			}

		} catch (Exception e){
			result = new Results(false, "请求异常");
		}

		return result;
	}
}
