package com.selmelia.weike.android.socket;

import android.content.Context;
import android.content.Intent;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.weike.android.activity.subscription.SubscriptionMsgListActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.CircleMessage;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.enums.MessageStatusEnum;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.JsonRespHandleUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.PublicMsgDetailsMessage;
import net.quatenex.weixinserver.message.httptype.PublicOnlineMsgMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicMsgDetailsRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicOnlineMsgRespMessage;

public class MsgClient {

	private static final String TAG;
	/**
	 * These fields are read inside handler and async-task callbacks. Being volatile, a replaced
	 * value is visible to those callbacks.
	 */
	private volatile Context context;
	private volatile LoginedUser loginedUser;
	private NoticeDB noticeDB;

	private class WeixinClientHandler implements WpcfClientHandler {

		@Override
		public void kickedOutByServer() {
		}

		private void dealPublicOnlineMsgMessage(AbstractMessage abstractMessage, final String messageId) {
			String paramsJson = ((PublicOnlineMsgMessage)abstractMessage).getParamsJson();
			final Subscription respJson = JsonRespHandleUtils.handlePublicOnlineMsgMessage(paramsJson, loginedUser.getUserId());
			// Returning here sends no acknowledgement for this messageId.
			if(respJson == null) {
				LogUtils.error(TAG, "dealPublicOnlineMsgMessage respJson null");

				return;
			}

			// The acknowledgement needs a subscription. If none is stored locally, it is fetched
			// from the server first, and the acknowledgement is sent only from the success
			// callback. If the fetch fails, nothing is acknowledged.
			Subscription current = DBManager.getSubscriptionDaoAdapter().getSubscriptionById(respJson.getUserId(), respJson.getId());
			if(current == null) {
				BaseHttpTask task = new BaseHttpTask(context, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

	        			@Override
	        			public void successCallback(Results results) {
	        				// The object built by the data callback is given the logged-in user's
	        				// id before its last message is synced with local data.
	        				Subscription subscription = (Subscription)results.getObject();
	        				subscription.setUserId(loginedUser.getUserId());
	        				//同步最后的情况
	        				subscription = JsonRespHandleUtils.updatePublicLastMsgByLocalData(subscription);

	        				respPublicOnlineMsg(subscription, messageId);
	        			}

				});
				task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

						@Override
						public Object dataCallback(JSONObject respJsonTmp) throws JSONException {
							Subscription subscription = JsonEntityUtils.getSubscription(respJsonTmp, loginedUser);
							return subscription;
						}

				});
				Params ticketParams = new Params(loginedUser.getTicket());
				String weikeServiceUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/getPublicInfoById.htm";
				Params urlParams = new Params(weikeServiceUrl);

				HashMap parameterStr = new HashMap();
				parameterStr.put("publicId", respJson.getId());
				parameterStr.put("userId", loginedUser.getUserId());
				Params requestParams = new Params(parameterStr);

				task.execute(ticketParams, urlParams, requestParams);
			} else {

				respPublicOnlineMsg(current, messageId);
			}
		}

		private void respPublicOnlineMsg(Subscription respJson, String messageId) {
			//返回推送成功
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("publicId", respJson.getId());
			// getUpdateTime() must be non-null here, or the acknowledgement is never sent.
			jsonObject.put("timestamp", respJson.getUpdateTime().getTime());
			PublicOnlineMsgRespMessage respMessage = new PublicOnlineMsgRespMessage(jsonObject.toString());
			// The acknowledgement goes out before the home page refresh and the notification, so a
			// later failure does not withhold it.
			sendMessage(loginedUser.getUserId(), messageId, respMessage);
			noticeToHomePageForLocalRefresh();

			//通知前端
			Intent intent = new Intent();

			intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());

			//有公众号id，则直接进入消息列表
			if (!Validators.isEmpty(respJson.getId())) {
				intent.setClass(context, SubscriptionMsgListActivity.class);
			} else {
				//否则返回首页
				intent.setClass(context, MainActivity.class);
			}
			intent.putExtra("publicId", respJson.getId());

			String notifyTitle = respJson == null? "" : respJson.getName();
			// The per-subscription switch is stored under the key "notice:" + publicId.
			boolean pass = noticeDB.getNoticeState("notice:" + respJson.getId());
			//没有内容或者关闭了提醒，则不通知
			if(!Validators.isEmpty(respJson.getContent()) && pass) {
				notifyToWindow(respJson.getContent(), notifyTitle, "publicMessage", true, intent);
			}
		}

		private void dealPublicMsgDetailsMessage(AbstractMessage abstractMessage, String messageId) {
			String paramsJson = ((PublicMsgDetailsMessage)abstractMessage).getParamsJson();
			String respJson = JsonRespHandleUtils.handlePublicMsgDetailsMessage(paramsJson, loginedUser.getUserId());

			// An empty or null result means there is nothing to acknowledge, so the message gets
			// no reply.
			if(Validators.isEmpty(respJson)) {
				LogUtils.error(TAG, "dealPublicMsgDetailsMessage respJson null");

				return;
			}

			PublicMsgDetailsRespMessage publicMsgDetailsRespMessage = new PublicMsgDetailsRespMessage(respJson);
			sendMessage(loginedUser.getUserId(), messageId, publicMsgDetailsRespMessage);
			// The home page refresh happens only after the reply has been sent.
			noticeToHomePageForLocalRefresh();
		}

		/**
		 * Builds comments first, then praises, from "commentList" and "praiseList". A missing
		 * array is treated as empty. The list is returned even when empty, and it is written to
		 * the database only when it holds at least one entry.
		 */
		private List<CircleMessage> getPraiseAndCommentList(org.json.JSONObject jsonObject) throws org.json.JSONException {
			org.json.JSONArray commentArray = JsonUtils.getJSONArray(jsonObject, "commentList");
			org.json.JSONArray praiseArray = JsonUtils.getJSONArray(jsonObject, "praiseList");

			List<CircleMessage> messages = new ArrayList<CircleMessage>();
			org.json.JSONObject tmp = null;
			CircleMessage message = null;
			if(commentArray != null) {
				for(int i=0; i<commentArray.length(); i++) {
					 tmp = commentArray.getJSONObject(i);

					 message = new CircleMessage();
					 message.setId(JsonUtils.getString(tmp, "id"));
					 message.setCircleId(JsonUtils.getString(tmp, "circleId"));
					 message.setCreationTime(JsonUtils.getLong(tmp, "creationTime"));
					 message.setHeadIconUrl(JsonUtils.getString(tmp, "avatarUrl"));
					 // The owner is the logged-in user, while setUserId holds the author of the
					 // comment or praise.
					 message.setOwerUserId(loginedUser.getUserId());
					 message.setRealName(JsonUtils.getString(tmp, "realName"));
					 message.setShareType(ShareTypeEnum.COMMENT.getValue());
					 message.setStatus(MessageStatusEnum.RECEIVED.getValue());
					 //默认为空
					 message.setDocId("");
					 message.setDocName("");
					 message.setDocType(JsonUtils.getInt(tmp, "docType"));
					 message.setSounds("");
					 message.setTimeLength(JsonUtils.getLong(tmp, "timeLength"));
					 message.setTitle(JsonUtils.getString(tmp, "shareTitle"));
					 message.setTopId(JsonUtils.getString(tmp, "shareId"));
					 message.setTopPics(JsonUtils.getString(tmp, "sharePics"));
					 message.setTopShareType(JsonUtils.getInt(tmp, "shareType"));
					 message.setTopSounds("");
					 message.setTopWords(JsonUtils.getString(tmp, "shareWords"));
					 message.setUserId(JsonUtils.getString(tmp, "userId"));
					 message.setWords(JsonUtils.getString(tmp, "word"));

					 messages.add(message);
				}
			}

			if(praiseArray != null) {
				for(int i=0; i<praiseArray.length(); i++) {
					 tmp = praiseArray.getJSONObject(i);

					 message = new CircleMessage();
					 String shareId = JsonUtils.getString(tmp, "shareId");
					 String userId = JsonUtils.getString(tmp, "userId");

					 // A praise has no id of its own, so one is derived from shareId + userId. The
					 // same user praising the same share always gets the same id. A missing value
					 // is concatenated as "null".
					 message.setId(SecurityUtils.encodeByMD5(shareId + userId));

					 message.setCircleId(JsonUtils.getString(tmp, "circleId"));
					 message.setCreationTime(JsonUtils.getLong(tmp, "creationTime"));
					 message.setHeadIconUrl(JsonUtils.getString(tmp, "avatarUrl"));
					 message.setOwerUserId(loginedUser.getUserId());
					 message.setRealName(JsonUtils.getString(tmp, "realName"));
					 message.setShareType(ShareTypeEnum.PRAISE.getValue());
					 message.setStatus(MessageStatusEnum.RECEIVED.getValue());
					 //默认为空
					 message.setDocId("");
					 message.setDocName("");
					 message.setDocType(JsonUtils.getInt(tmp, "docType"));
					 message.setSounds("");
					 message.setTimeLength(JsonUtils.getLong(tmp, "timeLength"));
					 message.setTitle(JsonUtils.getString(tmp, "shareTitle"));
					 message.setTopId(shareId);
					 message.setTopPics(JsonUtils.getString(tmp, "sharePics"));
					 message.setTopShareType(JsonUtils.getInt(tmp, "shareType"));
					 message.setTopSounds("");
					 message.setTopWords(JsonUtils.getString(tmp, "shareWords"));
					 message.setUserId(userId);
					 // Praises carry no words, unlike comments, which copy "word".
					 message.setWords("");

					 messages.add(message);
				}
			}

			// Skips the batch write when both arrays were absent or empty.
			if(!Validators.isEmpty(messages)) {
				// 添加到数据库
				DBManager.getCircleMessageDao().addBatchMessage(messages, loginedUser.getUserId());
			}

			return messages;
		}

	}
}
