/*
 * Fetches the logged-in user's circle list from the server and hands the raw response to
 * MyCircleListHelper, which builds the returned Result. The caller passes the user, an event type
 * and an update stamp as positional params. Any exception thrown while requesting or parsing
 * becomes a failed Result with a fixed message.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.activity.mycircle.MyCircleListHelper;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCircleListTask extends com.selmelia.andframe.bigapple.asynctask.AbstractTask<List<MyCircle>> {

	public GetCircleListTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<List<MyCircle>> doHttpRequest(Object... params) {
		// The params order is fixed: index 0 a LoginedUser, 1 an Integer event type, 2 a Long
		// stamp. A wrong type throws ClassCastException here, outside the try block, so it is not
		// turned into a failed Result.
		LoginedUser loginedUser = (LoginedUser) params[0];
		int eventType = (Integer) params[1];
		long updatestamp = (Long) params[2];

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("ticket", loginedUser.getTicket());
		paramsMap.put("userId", loginedUser.getUserId());
		paramsMap.put("updatestamp", String.valueOf(updatestamp));

		Result<List<MyCircle>> result = null;

		try {
			// The ticket is sent both as a form field and as the request's third argument.
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/circle/my_circle.json", paramsMap, loginedUser.getTicket());
			// eventType is never sent to the server; it only goes to the helper, together with the
			// user id.
			result = MyCircleListHelper.saveCircleJsonStr(ret, eventType, loginedUser.getUserId());
		} catch (Exception e) {
			LogUtils.error("error.out", e);
			result = new Result<List<MyCircle>>(false, "请求异常");
		}

		return result;
	}
}
