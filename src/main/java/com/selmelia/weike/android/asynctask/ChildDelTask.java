/*
 * Unbinds a child from the logged-in parent by POSTing childId, userId and ticket. params[0] must
 * be the LoginedUser and params[1] the child's id. A success result carries no data. An empty
 * response, a success value other than "1", a JSON parse error and any other exception each map to
 * their own failure message.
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
 * 家长端解除绑定的孩子
 */
public class ChildDelTask extends AbstractTask {

	public ChildDelTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(com.selmelia.weike.android.entity.Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		String childId = (String) params[1].getObject();

		Results result = null;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("childId", childId);
		paramsMap.put("userId", loginedUser.getUserId());
		paramsMap.put("ticket", loginedUser.getTicket());
		try {
			String ret = HttpUtils.requestURLPost(loginedUser
					.getWebsiteConfig().getEtohUrl()
					+ "/family/homework/unbindChild.htm", paramsMap,
					loginedUser.getTicket());
			if (StringUtils.isEmpty(ret)) {
				result = new Results(false, "连接服务器失败");
			} else {
				LogUtils.debug("debug.out", "家长取消绑定孩子接口" + ret);
				try {
					JSONObject obj = new JSONObject(ret);
					// Only the exact string "1" counts as success; a missing success key throws
					// JSONException.
					if ("1".equals(obj.getString("success"))) {
						result = new Results(true, null, null);
					} else {
						result = new Results(false, obj.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("error.out", e);
					result = new Results(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			result = new Results(false, "请求异常");
		}
		return result;
	}

}
