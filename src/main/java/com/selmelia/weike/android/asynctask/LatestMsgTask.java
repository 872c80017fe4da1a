/*
 * Builds the home-page message list for the logged-in user from one unread-count request. Each
 * group in "latestMsgList" becomes a BANJIQUAN HomePageMsg with unread counts summed per category,
 * and its logo is also written to the class table. An optional score notice adds a REPORT entry
 * and an optional school notice adds a NOTICE entry. On success the list keeps the order groups,
 * then score notice, then school notice. An empty response, a server failure, malformed JSON and
 * other exceptions each give a failed Results with their own message.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级圈通知
 * 
 */
public class LatestMsgTask extends AbstractTask {

	public LatestMsgTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Results doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", loginedUser.getUserId());
		paramsMap.put("ticket", loginedUser.getTicket());
		// ownerType is the numeric value of the user's type enum.
		paramsMap.put("ownerType", Integer.toString(loginedUser.getUserType().getValue()));
		String ticket = loginedUser.getTicket();
		Results result = null;
		try {
			String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/group/2/getUnReadMsgCount.json";
			String ret = HttpUtils.requestURLPost(url, paramsMap, ticket);
			if (StringUtils.isEmpty(ret)) {
				result = new Results(false, "连接服务器失败");
			} else {
				LogUtils.debug("debug.out", ret);
				try {
					JSONObject obj = new JSONObject(ret);
					if ("1".equals(obj.getString("success"))) {
						JSONArray objectMsgList;
						List<HomePageMsg> homePageList = new ArrayList<HomePageMsg>();
						// scoreNotice is read only inside this block, so a response that has
						// scoreNotice but no latestMsgList yields no REPORT entry.
						if (obj.has("latestMsgList")) {
							objectMsgList = obj.getJSONArray("latestMsgList");
							for (int i = 0; i < objectMsgList.length(); i++) {
								JSONObject objectMsg = objectMsgList.getJSONObject(i);
								HomePageMsg msg = new HomePageMsg();
								msg.setUserId(loginedUser.getUserId());
								msg.setType(NewMsgTypeEnum.BANJIQUAN);
								String groupId = JsonUtils.getString(objectMsg, "groupId");
								msg.setContentId(groupId);
								String iconUrl = JsonUtils.getString(objectMsg, "logoPath");
								// The icon is written to the database per group as the loop runs.
								// The write stays even if a later group fails to parse and the
								// whole result becomes a failure.
								DBManager.getClazzDaoAdapter().updateClazzIcon(groupId, iconUrl);
								msg.setHeadIcon(iconUrl);
								msg.setTitle(JsonUtils.getString(objectMsg, "groupName"));
								msg.setContent(JsonUtils.getString(objectMsg, "latestShare"));
								// modifyTime is taken as epoch milliseconds.
								Date date = new Date(JsonUtils.getLong(objectMsg, "modifyTime"));
								msg.setModifyTime(date);
								if (objectMsg.has("messageDetail")) {
									JSONArray msgList = objectMsg.getJSONArray("messageDetail");
									// The counters restart for each group. Types 1, 2, 5 and 6 add
									// to unreadShare, types 3 and 4 add to unreadZanPing, and
									// other types are ignored. For example, details {type 1: 2},
									// {type 3: 1}, {type 6: 4} give unreadShare 6 and
									// unreadZanPing 1.
									int unreadZanPing = 0, unreadShare = 0, unreadTongzhiNum = 0;
									for (int j = 0; j < msgList.length(); j++) {
										JSONObject jsonMsgNum = msgList.getJSONObject(j);
										switch (JsonUtils.getInt(jsonMsgNum, "type")) {
										case 1:
											unreadShare += JsonUtils.getInt(jsonMsgNum, "unReadNum");
											break;
										case 2:
											unreadShare += JsonUtils.getInt(jsonMsgNum, "unReadNum");
											break;
										case 3:
											unreadZanPing += JsonUtils.getInt(jsonMsgNum, "unReadNum");
											break;
										case 4:
											unreadZanPing += JsonUtils.getInt(jsonMsgNum, "unReadNum");
											break;
										case 5:
											unreadShare += JsonUtils.getInt(jsonMsgNum, "unReadNum");
											break;
										case 6:
											unreadShare += JsonUtils.getInt(jsonMsgNum, "unReadNum");
											break;
										default:
											break;
										}
										// The setters run after every entry, so the message ends
										// up holding the final totals. If messageDetail is missing
										// or empty they never run and the message keeps its
										// defaults.
										msg.setUnreadNotice(unreadTongzhiNum);
										msg.setUnreadedNum(unreadZanPing);
										msg.setUnreadState(unreadShare);
									}
								}
								homePageList.add(msg);
							}
							if (obj.has("scoreNotice")) {
								JSONObject scoreNotice = obj.getJSONObject("scoreNotice");
								HomePageMsg scoreMsg = new HomePageMsg();
								scoreMsg.setUserId(loginedUser.getUserId());
								scoreMsg.setType(NewMsgTypeEnum.REPORT);

								// 当前该id存在缓存中
								CacheUtils.setObjectToCache("report.lastest.child.id" + loginedUser.getUserId(),
										JsonUtils.getString(scoreNotice, "childId"));
								scoreMsg.setContentId("11111111111111111111111111111111");
								scoreMsg.setContent(JsonUtils.getString(scoreNotice, "latestShare"));
								scoreMsg.setModifyTime(new Date(JsonUtils.getLong(scoreNotice, "modifyTime")));
								// The score notice's unread count goes only into unreadedNum.
								scoreMsg.setUnreadedNum(JsonUtils.getInt(scoreNotice, "unReadNum"));
								homePageList.add(scoreMsg);
							}
						}
						if (obj.has("latestSchoolNotice")) {
							JSONObject schoolNotice = obj.getJSONObject("latestSchoolNotice");
							int unReadNum = JsonUtils.getInt(schoolNotice, "unReadNum");
							// A school notice is added only when it has unread items; an unReadNum
							// of 0 adds no entry.
							if (unReadNum > 0) {
								HomePageMsg noticeMsg = new HomePageMsg();
								noticeMsg.setUserId(loginedUser.getUserId());
								noticeMsg.setType(NewMsgTypeEnum.NOTICE);
								// The content id is the user's own id.
								noticeMsg.setContentId(loginedUser.getUserId());
								// The title is the school name followed by a fixed suffix.
								noticeMsg.setTitle(JsonUtils.getString(schoolNotice, "schoolName") + "通知");
								noticeMsg.setContent(JsonUtils.getString(schoolNotice, "content"));
								noticeMsg.setModifyTime(new Date(JsonUtils.getLong(schoolNotice, "creationTime")));
								noticeMsg.setUnreadedNum(unReadNum);
								homePageList.add(noticeMsg);
							}
						}
						result = new Results(true, null, homePageList);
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
