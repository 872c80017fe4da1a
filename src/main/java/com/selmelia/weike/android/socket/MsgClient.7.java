package com.selmelia.weike.android.socket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.weike.android.activity.mycircle.MyCircleActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.CircleMessage;
import com.selmelia.weike.android.entity.CircleShare;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.CircleInfoMessage;
import net.quatenex.weixinserver.message.httptype.CircleUnReadMessage;
import net.quatenex.weixinserver.message.httptype.resp.CircleUnReadRespMessage;

public class MsgClient {
	private static final String TAG;

	private volatile Context context;
	private volatile LoginedUser loginedUser;
	private Handler handler;
	private NoticeDB noticeDB;

	/**
	 * 客户端处理器
	 *
	 */
	private class WeixinClientHandler implements WpcfClientHandler {

		/**
		 * 功能描述：请求圈子列表
		 *
		 * @param intent
		 */
		public void refreshCircleList(Intent intent) {
			handler.post(new Runnable() {
				public void run() {
					BaseHttpTask task = new BaseHttpTask(context, false);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						@Override
						public void successCallback(Results results) {
							List<MyCircle> data = (List<MyCircle>) results.getObject();
							if (data != null && data.size() == 0) {
								List<MyCircle> spaceCircleList = DBManager.getCircleListDao().getCircleListOnlySpaceOrNotByUserId(loginedUser.getUserId(), false);// 非群聊圈子列表
								DBManager.getCircleListDao().removeAllNotSpaceCircle(loginedUser.getUserId());// 圈子列表
								for (MyCircle myCircle : spaceCircleList) {
									DBManager.getCircleInfoDao().removeDetailByOwnerId(loginedUser.getUserId(), myCircle.getId());// 圈子详情
								}
							}
							context.sendBroadcast(intent);

						}

					});
					task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

						@Override
						public Object dataCallback(JSONObject jsonObject) throws JSONException {
							return JsonEntityUtils.getCircleList(jsonObject, loginedUser.getUserId(), EventTypeEnum.PAGE_DOWN.getValue());
						}
					});

					Params params = new Params(loginedUser.getTicket());
					String uri = "/circle/my_circle.json";
					String url = loginedUser.getWebsiteConfig().getEtohUrl() + uri;
					Params etohParam = new Params(url);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userId", loginedUser.getUserId());
					map.put("updatestamp", "0");
					Params iterableParams = new Params(map);
					task.execute(params, etohParam, iterableParams);
				}
			});
		}

		/**
		 * 功能描述：离线圈子列表处理
		 *
		 * @param abstractMessage
		 */
		public void dealMyCircleList(AbstractMessage abstractMessage) {
			CircleInfoMessage circleInfoMessage = (CircleInfoMessage) abstractMessage;
			List<MyCircle> circleList = DBManager.getCircleListDao().getCircleListOnlySpaceOrNotByUserId(loginedUser.getUserId(), false);// 非群聊圈子列表
			List<MyCircle> onlineMyCircleList = new ArrayList<MyCircle>();
			try {
				org.json.JSONObject jsonObj = new org.json.JSONObject(circleInfoMessage.getParamsJson());
				LogUtils.debug(TAG, "离线-个人已加入的圈子列表:" + jsonObj.toString());
				org.json.JSONArray circleArray = JsonUtils.getJSONArray(jsonObj, "circleList");
				String version = JsonUtils.getString(jsonObj, "version");
				if (circleArray != null) {
					for (int i = 0; i < circleArray.length(); i++) {
						org.json.JSONObject circleInfo = circleArray.getJSONObject(i);
						MyCircle myCircle = new MyCircle();
						myCircle.setId(JsonUtils.getString(circleInfo, "id"));
						myCircle.setName(JsonUtils.getString(circleInfo, "name"));
						myCircle.setHeadIcon(JsonUtils.getString(circleInfo, "logoPath"));
						myCircle.setUpdatestamp(Validators.isEmpty(version) ? 0 : Long.parseLong(version));
						myCircle.setOwner_id(loginedUser.getUserId());
						myCircle.setIsSpace(0);
						myCircle.setShareTime(0L);
						myCircle.setSummary("");
						myCircle.setUnReadStatus(0);
						int memberStatus = JsonUtils.getInt(circleInfo, "memberState");
						// 先判断是否禁止发布话题
						if (memberStatus == 2) {
							myCircle.setAllowSendTopic(1);
						} else {
							if (memberStatus == 3) {
								myCircle.setAllowSendTopic(0);
							} else {
								myCircle.setAllowSendTopic(0);
							}
						}
						onlineMyCircleList.add(myCircle);
					}
				}
				List<MyCircle> tempList = new ArrayList<MyCircle>(circleList);

				if (!Validators.isEmpty(circleList)) {
					for (MyCircle localCircle : circleList) {
						for (MyCircle onlineCircle : onlineMyCircleList) {
							if (localCircle.getId().equals(onlineCircle.getId())) {
								DBManager.getCircleListDao().updateNameIconAndAllowTopic(localCircle.getId(), onlineCircle.getName(), onlineCircle.getHeadIcon(), onlineCircle.getAllowSendTopic(), loginedUser.getUserId());
							}
						}
					}
					circleList.removeAll(onlineMyCircleList);// circleList:list1--list2
					DBManager.getCircleListDao().deleteBatch(loginedUser.getUserId(), circleList);
				}
				onlineMyCircleList.removeAll(tempList);// onlineCircleList:list2--list1
				DBManager.getCircleListDao().addBatchCircle(onlineMyCircleList);
				Intent intent = new Intent(Constants.CIRCLE_ALLOW_TOPIC_UPDATE);
				context.sendBroadcast(intent);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 功能描述：离线未读消息处理
		 *
		 * @param abstractMessage
		 * @param fromUserId
		 */
		public void dealCircleUnreadMessageOffLine(AbstractMessage abstractMessage, String fromUserId) {
			CircleUnReadMessage circleUnReadMessage = (CircleUnReadMessage) abstractMessage;
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(circleUnReadMessage.getParamsJson());
				LogUtils.debug(TAG, "离线-未读消息："+jsonObject.toString());
				int isSpace = JsonUtils.getInt(jsonObject, "isSpace");
				if(isSpace == 1) { // 群聊圈子
					dealGroupSpaceOffLine(jsonObject, fromUserId);
				}else {
					dealCircleOffLine(jsonObject, fromUserId);
				}
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 功能描述：离线圈子处理
		 *
		 * @param jsonObject
		 * @param fromUserId
		 * @throws org.json.JSONException
		 */
		private void dealCircleOffLine(org.json.JSONObject jsonObject, String fromUserId) throws org.json.JSONException {
			long sendTime = 0L;
			String circleId = JsonUtils.getString(jsonObject, "circleId");
			MyCircle getCircle = DBManager.getCircleListDao().getSingleCircle(circleId, loginedUser.getUserId());
			String shareUserId = JsonUtils.getString(jsonObject, "shareUserId");
			String realName = JsonUtils.getString(jsonObject, "realName");
			String summary = JsonUtils.getString(jsonObject, "summary");
			long shareTime = JsonUtils.getLong(jsonObject, "shareTime");
			LogUtils.debug(TAG, "离线-最新动态时间：" + shareTime);
			if (!realName.equals("") || !summary.equals("") || shareTime != 0L) {
				if (getCircle != null) {
					boolean isFirstIn = ACMForSocketProcess.getBoolean(loginedUser.getUserId(), "isFirstIn_" + circleId);
					LogUtils.debug(TAG, "离线-是否是第一次进入圈子："+isFirstIn);
					if(isFirstIn) {// 第一次进入圈子
						updateCircleInfos(getCircle.getId(), getCircle.getOwner_id(), shareTime, realName, summary, 1);
					}else {
						List<CircleShare> circleShareList = DBManager.getCircleShareDao().getCircleListById(circleId, loginedUser.getUserId());
						LogUtils.debug(TAG, "离线-最新动态："+shareUserId);
						if (!shareUserId.equals(loginedUser.getUserId())) {
							if (!Validators.isEmpty(circleShareList)) {
								if (shareTime > circleShareList.get(0).getCreationTime()) {
									updateCircleInfos(getCircle.getId(), getCircle.getOwner_id(), shareTime, realName, summary, 1);
								}
							}else {
								updateCircleInfos(getCircle.getId(), getCircle.getOwner_id(), shareTime, realName, summary, 1);
							}
						}
					}
				} else {// 本地没有该圈子
					MyCircle circle = new MyCircle();
					circle.setId(circleId);
					circle.setName("");
					circle.setOwner_id(loginedUser.getUserId());
					circle.setUpdatestamp(0L);
					circle.setShareTime(shareTime);
					circle.setAllowSendTopic(1);
					if (!Validators.isEmpty(realName) && !Validators.isEmpty(summary)) {
						circle.setSummary(realName + " ：" + summary);
					} else {
						circle.setSummary("");
					}
					circle.setUnReadStatus(0);
					DBManager.getCircleListDao().addCircle(circle);
				}
			}
			List<CircleMessage> circleMessageList = getPraiseAndCommentList(jsonObject);
			if (!Validators.isEmpty(circleMessageList)) {
				for (int i=0;i<circleMessageList.size();i++) {
					CircleMessage message = circleMessageList.get(i);
					if (shareTime < message.getCreationTime()) {
						shareTime = message.getCreationTime();
					}
				}
			}
			noticeToHomePageForLocalRefresh();
			sendTime = shareTime;
			LogUtils.debug(TAG, "离线-最新赞评论时间："+sendTime);
			sendCircleUnReadRespMsg(circleId, sendTime, fromUserId);
		}

		private void updateCircleInfos(String id, String ower_id, long shareTime, String realName, String summary, int isCircleFirst) {
			if(Validators.isEmpty(id) || Validators.isEmpty(ower_id)) {
				return;
			}
			String headMessage="";
			if(!Validators.isEmpty(realName) && !Validators.isEmpty(summary)) {
				headMessage = realName + ":" + summary;
			}
			DBManager.getCircleListDao().updateCircle(id, ower_id, shareTime, headMessage);
			DBManager.getCircleListDao().updateUnReadStatus(id, ower_id, isCircleFirst);
		}

		/**
		 * 功能描述：离线群空间处理
		 *
		 * @param jsonObject
		 * @param fromUserId
		 * @throws org.json.JSONException
		 */
		private void dealGroupSpaceOffLine(org.json.JSONObject jsonObject,String fromUserId) throws org.json.JSONException{
			long sendTime = 0;
			String circleId = JsonUtils.getString(jsonObject, "circleId");
			String shareUserId = JsonUtils.getString(jsonObject, "shareUserId");
			String realName = JsonUtils.getString(jsonObject, "realName");
			String summary = JsonUtils.getString(jsonObject, "summary");
			long shareTime = JsonUtils.getLong(jsonObject, "shareTime");
			LogUtils.debug(TAG, "离线-最新动态时间："+shareTime);
			MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(circleId, loginedUser.getUserId());
			if (msgGroup == null) {
				updateGroupInfoFull(circleId, null);
			}
			if (!realName.equals("") || !summary.equals("") || shareTime != 0L) {
				List<CircleShare> circleShareList = DBManager.getCircleShareDao().getCircleListById(circleId, loginedUser.getUserId());
					if (Validators.isEmpty(circleShareList) || circleShareList.get(0).getCreationTime() < shareTime) {
						addGroupSpaceChatMsg(shareUserId, circleId, "我在群空间发了一条新动态",shareTime, JsonUtils.getString(jsonObject, "shareId"));
					HomePageMsg homePageMsg = new HomePageMsg(loginedUser.getUserId(), NewMsgTypeEnum.get(ToType.GROUP.getValue()), circleId, new Date(shareTime));
					DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(homePageMsg);
				}
			}
			List<CircleMessage> circleMessageList = getPraiseAndCommentList(jsonObject);
			if (!Validators.isEmpty(circleMessageList)) {
				for (int i=0;i<circleMessageList.size();i++) {
					CircleMessage message = circleMessageList.get(i);
					if (shareTime < message.getCreationTime()) {
						shareTime = message.getCreationTime();
					}
				}
			}
			noticeToHomePageForLocalRefresh();
			sendTime = shareTime;
			LogUtils.debug(TAG, "离线-最新赞评论时间："+sendTime);
			sendCircleUnReadRespMsg(circleId, sendTime, fromUserId);
		}

		/**
		 * 功能描述：离线未读消息---发送已读
		 *
		 * @param circleId
		 * @param shareTime
		 * @param fromUserId
		 */
		private void sendCircleUnReadRespMsg(String circleId, long shareTime, String fromUserId) {
			com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
			json.put("circleId", circleId);
			json.put("timestamp", shareTime);
			CircleUnReadRespMessage unReadRespMessage = new CircleUnReadRespMessage(json.toJSONString());
			sendMessage(null, fromUserId, unReadRespMessage);
		}

		/**
		 * 功能描述：向群空间消息表中添加群空间新消息
		 *
		 * @param fromUserId
		 * @param groupId
		 * @param content
		 * @param creationTime
		 * @param msgId
		 */
		private void addGroupSpaceChatMsg(String fromUserId, String groupId, String content, long creationTime, String msgId) {
			if(loginedUser.getUserId().equals(fromUserId)) {
				return;
			}
			Date sendTime = new Date(creationTime);
			MsgDetail msgDetail = new MsgDetail(msgId, loginedUser.getUserId(), fromUserId, ToType.GROUP.getValue(), groupId, false, MsgType.GROUPSPACE.getValue(), content, sendTime, VoiceMsgType.READED, ChatSendEnum.READED.getValue(), 0, sendTime);
			msgDetail.setContentExt(Integer.toString(0));
			DBManager.getMsgDetailDaoAdapter().addDetails(msgDetail);
			noticeDB.addIntVal("conversation_count:" + groupId, 1);
		}

		/**
		 * 功能描述：处理群空间新消息
		 *
		 * @param content
		 * @param prompt
		 * @param groupId
		 * @param toUserId
		 * @param localBroardIntent
		 * @param windowIntent
		 */
		private void dealGroupSpaceWork(String content,String prompt,String groupId,String toUserId,Intent localBroardIntent,Intent windowIntent) {
			String promptStr = prompt;// 显示在通知栏原内容
			try {
				localBroardIntent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
				JSONObject jsonObject = JSON.parseObject(content); // 动态内容
				LogUtils.debug(TAG,"在线-群空间新消息提醒promptStr："+prompt);
				LogUtils.debug(TAG,"在线-群空间新消息提醒targetId："+groupId);
				LogUtils.debug(TAG, "在线-群空间新消息提醒extJson："+jsonObject.toString());
				int newsType = jsonObject.getIntValue("newsType");// 标识消息类型
				String realName = jsonObject.getString("realName");// 姓名
				long sendTime=0;
				String circleName=jsonObject.getString("circleName");// 圈子名称
				MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(groupId, loginedUser.getUserId());
				if(msgGroup == null) {
					updateGroupInfoFull(groupId, null);
					msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(groupId, loginedUser.getUserId());
				}else {
					if(!Validators.isEmpty(circleName)&&!circleName.equals(msgGroup.getName())){
						updateGroupInfoFull(groupId, msgGroup);
						msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(groupId, loginedUser.getUserId());
						DBManager.getMsgGroupDaoAdapter().updateGroupName(circleName, groupId);
						Intent updateNameBroadIntent = new Intent(Constants.CHAT_GROUP_NAME_UPDATE);
						updateNameBroadIntent.putExtra("name_update", circleName);
						context.sendBroadcast(updateNameBroadIntent);
					}
				}
				if (0 == newsType) {
					promptStr = realName + prompt;
					sendTime = jsonObject.getLongValue("creationTime");
					String summary = jsonObject.getString("content");
					String shareId = jsonObject.getString("shareId");
					String shareUserId=jsonObject.getString("shareUserId");
					if (TextUtils.isEmpty(summary)) {
						summary = "";
					}
					int allowSendTopic=1;
					int memberState=jsonObject.getIntValue("memberState");//先判断是否禁止发布话题
					if(memberState==2){
						allowSendTopic=1;
					}else{
						if(memberState==3){
							allowSendTopic=0;
						}else{
							allowSendTopic=1;
						}
					}
					if(msgGroup.getAllowTopic() != allowSendTopic) {
						DBManager.getMsgGroupDaoAdapter().updateAllowTopic(allowSendTopic, groupId, loginedUser.getUserId());
					}
					MyCircle tempCircle=DBManager.getCircleListDao().getSingleCircle(groupId, loginedUser.getUserId());
					if(tempCircle!=null){
						LogUtils.debug(TAG, "群空间---圈子不为空");
						ContentValues cv = new ContentValues();
						cv.put("share_time", sendTime);
						cv.put("summary", summary);
						if(!Validators.isEmpty(circleName)&&!circleName.equals(tempCircle.getName())){
							cv.put("name", circleName);
						}
						if(memberState==2){
							tempCircle.setAllowSendTopic(1);
						}else{
							if(memberState==3){
								tempCircle.setAllowSendTopic(0);
							}
						}
						cv.put("allowSendTopic", tempCircle.getAllowSendTopic());
						cv.put("unReadStatus", 1);
						DBManager.getCircleListDao().updateCircle(cv, loginedUser.getUserId(), groupId);
					}else{
						LogUtils.debug(TAG, "群空间---圈子为空");
						MyCircle circle = new MyCircle();
						circle.setId(groupId);
						circle.setName(JsonEntityUtils.getNotNullString(jsonObject, "circleName"));
						circle.setOwner_id(loginedUser.getUserId());
						circle.setIsSpace(1);
						if(memberState==2){
							circle.setAllowSendTopic(1);
						}else{
							if(memberState==3){
								circle.setAllowSendTopic(0);
							}else{
								circle.setAllowSendTopic(0);
							}
						}
						circle.setHeadIcon("");
						circle.setShareTime(sendTime);
						circle.setSummary(summary);
						circle.setUpdatestamp(0L);
						circle.setUnReadStatus(1);
						DBManager.getCircleListDao().addCircle(circle);
					}
					addGroupSpaceChatMsg(shareUserId, groupId, summary,sendTime, shareId);
					noticeToChatPage(shareId, groupId, shareUserId, realName, false, false);
				} else if (1 == newsType || 2 == newsType || 3 == newsType) {
					CircleMessage tempCircleMessage=getCircleCommentOrPraise(jsonObject, newsType, groupId);
					sendTime=tempCircleMessage.getCreationTime();
				}
				if(sendTime != 0) {
					sendCircleUnReadRespMsg(groupId, sendTime, toUserId);
				}
				Date newCreatetime = new Date(sendTime);
				if (DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(
						new HomePageMsg(loginedUser.getUserId(), NewMsgTypeEnum.get(ToType.GROUP.getValue()), groupId, newCreatetime))) {
					saveNewVerToContactChatGroups(msgGroup, true);
				}
				context.sendBroadcast(new Intent(Constants.CHAT_SPACE_NOTICE_UPDATE));
				if (Validators.isEmpty(groupId)) {
					windowIntent.setClass(context, MainActivity.class);
				} else {
					windowIntent.setClass(context, MyCircleActivity.class);
				}
				windowIntent.putExtra("circleId", groupId);
				windowIntent.putExtra("circleName", circleName);
				windowIntent.putExtra("is_space", true);
				windowIntent.putExtra("messageNum", 1);
				boolean noticeState = noticeDB.getNoticeState("notice:" + groupId + ToType.GROUP.getValue());
				if (!Validators.isEmpty(promptStr) && noticeState) {
					notifyToWindow(promptStr, circleName, groupId, true,windowIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
