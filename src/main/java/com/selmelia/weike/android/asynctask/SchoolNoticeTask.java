/*
 * Fetches up to 50 school notices for the logged-in user, paged by event type, and returns them as
 * a SchoolNotice list. A page-up request sends the salt as its paging marker, and a page-down
 * request sends an empty salt. An empty response or a "success" flag other than "1" gives a failed
 * Results. Malformed JSON and other exceptions each map to a fixed message.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SchoolNotice;
import com.selmelia.weike.android.enums.EventTypeEnum;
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

/**
 * 学校通知
 * 
 */
public class SchoolNoticeTask extends AbstractTask {

	/**
	 * Holds the outcome of the last store. It is true when the list was empty or the batch insert
	 * reported success, and it is written only for non-page-up requests.
	 */
	private boolean success;

	public SchoolNoticeTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		// params: index 0 a LoginedUser, 1 an Integer event type, 2 a Long salt. The salt is read
		// even for page-down, where it is not sent.
		int type = (Integer) params[1].getObject();
		long salt = (Long) params[2].getObject();

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// For a type that is neither PAGE_UP nor PAGE_DOWN, neither eventType nor salt is sent.
		if (type == EventTypeEnum.PAGE_UP.getValue()) {
			paramsMap.put("eventType", type + "");
			paramsMap.put("salt", salt + "");
		} else if (type == EventTypeEnum.PAGE_DOWN.getValue()) {
			paramsMap.put("eventType", type + "");
			paramsMap.put("salt", "");
		}
		paramsMap.put("pageSize", "50");
		paramsMap.put("userId", loginedUser.getUserId());
		paramsMap.put("ticket", loginedUser.getTicket());

		Results result = null;
		try {
			String ret =
					HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/schoolNotice/schoolNoticeList.htm", paramsMap,
							loginedUser.getTicket());

			if (StringUtils.isEmpty(ret)) {
				result = new Results(false, "连接服务器失败");
			} else {
				LogUtils.debug("debug.out", ret);
				try {
					JSONObject obj = new JSONObject(ret);
					if ("1".equals(obj.getString("success"))) {
						List<SchoolNotice> noticeList = new ArrayList<SchoolNotice>();
						JSONArray array = JsonUtils.getJSONArray(obj, "schoolNoticeList");
						// When JsonUtils yields null, the result is an empty list rather than a
						// failure.
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								SchoolNotice notice = new SchoolNotice();
								notice.setId(JsonUtils.getString(object, "id"));
								notice.setUserId(loginedUser.getUserId());
								notice.setContent(JsonUtils.getString(object, "content"));
								notice.setSchoolName(JsonUtils.getString(object, "schoolName"));
								notice.setCreationTime(JsonUtils.getLong(object, "creationTime"));
								noticeList.add(notice);
							}
						}
						// Page-up results are returned without being stored. For any other type, the
						// list replaces the user's stored notices: the old ones are deleted first,
						// then a non-empty new list is inserted as a batch.
						if (type != EventTypeEnum.PAGE_UP.getValue()) {
							DBManager.getSchoolNoticeDaoAdapter().deleteNotice(loginedUser.getUserId());
							// Short-circuit: an empty list skips addBatchNotice and counts as
							// success, so an empty page still clears the stored notices.
							success = noticeList.size() == 0 || DBManager.getSchoolNoticeDaoAdapter().addBatchNotice(noticeList);
						}
						// The list is returned whenever the server reports success, even if storing
						// it failed.
						result = new Results(true, null, noticeList);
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
