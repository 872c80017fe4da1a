package com.selmelia.weike.android.socket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.chat.GroupDetailResponse;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.chat.MsgGroupAt;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import com.selmelia.weike.android.util.ToastUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.resp.GroupAtRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 即时通讯客户端
 */
public class MsgClient {

    private static final String TAG;

    private volatile Context context;

    private volatile WpcfClient client;

    private Handler handler;

    private NoticeDB noticeDB;

    private volatile Queue<Integer> queue = new ArrayBlockingQueue<Integer>(100);

    private volatile LoginedUser loginedUser;

    private class WeixinClientHandler implements WpcfClientHandler {
        /**
         * Handles one incoming chat message. It acknowledges the message first, makes sure the
         * group and its users are known locally, then either removes a group, records a recall,
         * applies a notice, or stores the message and raises notifications. Several branches
         * return early.
         */
        private void dealToClientMsgMessage(AbstractMessage abstractMessage) {
            LogUtils.debug(TAG, "收到微信息");
            ToClientMsgMessage message = (ToClientMsgMessage) abstractMessage;

            // 给服务器返回此条消息收到
            Date sendDate = message.getSendTime();

            String fromUserId = message.getFromUserId();
            // For a one-to-one message the receipt is addressed to the current user's own id; for
            // any other target type it goes to the sender.
            String receivedUserId = message.getToType() == ToType.USER.getValue() ? loginedUser
                    .getUserId() : fromUserId;
            // The receipt is sent before any parsing or database work, so the server gets it even
            // when a later branch returns early or the message turns out to be a duplicate.
            ToClientMsgRespMessage respMessage = new ToClientMsgRespMessage(message.getToType(),
                    message.getMsgId(), loginedUser.getUserId(), message.getSendTime().getTime());
            sendMessage(receivedUserId, UUIDUtils.createId(), respMessage);

            String ext = message.getExt();
            String name = "XXX";
            int isCancel = 0;
            String sTitle = "";
            String cName = "";

            String docName="";
            int needBack = 0;

            List<String> atIds = null;

            if (!Validators.isEmpty(ext)) {
                JSONObject extObj = JSON.parseObject(ext);
                if (extObj != null) {

                    name = extObj.getString("name");
                    // Any isCancel value other than 1, including a missing key, counts as 0.
                    isCancel = extObj.getIntValue("isCancel") == 1 ? 1 : 0;
                    sTitle = extObj.getString("sTitle");
                    cName = extObj.getString("cName");
                    docName = extObj.getString("docName");
                    needBack = extObj.getIntValue("needBack");

                    JSONArray atIdArray = null;
                    // atIds stays null unless the key is present and holds an array, so isAtMe can
                    // only become true for messages that carry an explicit list.
                    if (extObj.containsKey("atIds") && (atIdArray = extObj.getJSONArray("atIds")) != null) {
                        atIds = JSON.parseArray(atIdArray.toJSONString(), String.class);
                    }
                }
            }

            // --------------at标签---------------------
            boolean isAtMe = false;
            if (!Validators.isEmpty(atIds)) {
                if (atIds.contains(loginedUser.getUserId())) {
                    isAtMe = true;
                }
            }

            // -------------------------------

            String toId = message.getFromUserId();

            // 如果是群聊，修改toId
            if (message.getToType() == ToType.GROUP.getValue()) {
                toId = message.getGroupId();
            }

            boolean threadRunFlag = true;

            // 如果是群聊，判断群是否存在
            Set<String> userIds = new HashSet<String>();
            // The sender is always in the set, so an unknown sender is fetched below. For a group
            // whose cached data is stale, the set is replaced by the ids returned from the
            // refresh.
            userIds.add(message.getFromUserId());
            int state = 0;
            if (message.getToType() == ToType.GROUP.getValue()) {
                MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(
                        message.getGroupId(), loginedUser.getUserId());
                if (msgGroup == null
                        || !StringUtils.equals(msgGroup.getMemberHash(),
                                message.getGroupMemberHash())
                        || !StringUtils.equals(msgGroup.getName(), message.getGroupName())) {

                    String memberHash = msgGroup == null ? "00000000000000000000000000000000"
                            : msgGroup.getMemberHash();
                    GroupDetailResponse result = updateGroupInfo(message.getGroupId(), memberHash,
                            userIds);
                    userIds = result.getUserIds();
                    state = result.getState();

                    // Only state 1 lets the user lookup and the home page update run. State 2 is
                    // handled as a dissolved group further down.
                    threadRunFlag = state == 1;
                } else {
                    threadRunFlag = true;
                    state = 1;
                }
            }

            // 如果有新的用户，添加到本地
            if (threadRunFlag) {
                // Only ids missing from the local user table are queried over the network. When
                // every id is known, no request is made.
                userIds.removeAll(DBManager.getEtohUserDaoAdapter().getExistUserIds(userIds));
                if (!userIds.isEmpty()) {
                    List<EtohUser> etohUsers = SzxyHttpUtils.queryUsers(loginedUser,
                            userIds.toArray(new String[userIds.size()]));
                    DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(etohUsers);
                }
            }

            // state等于2时，将该群相关数据删除
            if (ToType.GROUP.getValue() == message.getToType() && state == 2) {
                groupDissolution(toId);
                Intent intentResult = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                intentResult.putExtra("param.group.dissolution", true);
                intentResult.putExtra("param.group.id", toId);
                context.sendBroadcast(intentResult);
                noticeToHomePageForChatMsg();
                return;
            }

            // isCancel = 0 表明这不是一条撤销消息，接着处理
            if (isCancel == 1) {
                // A recall is stored with message type -1 and empty content, and it replaces
                // nothing visible on the home page beyond the refresh below.
                MsgDetail msgDetail = new MsgDetail(message.getMsgId(), loginedUser.getUserId(),
                        message.getFromUserId(), message.getToType(), toId, false, -1, "",
                        message.getSendTime(), VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(),
                        needBack, sendDate);
                DBManager.getMsgDetailDaoAdapter().addDetailForCancelMsg(msgDetail);

                noticeToChatPage(message.getMsgId(), toId, "", "", false, true);

                // 撤销消息，如果消息是群的@信息，将其标记为已读
                if (message.getToType() == ToType.GROUP.getValue()) {
                    MsgGroupAt msgGroupAt = DBManager.getMsgGroupAtDao().findAtMessage(
                            loginedUser.getUserId(), message.getGroupId());
                    if (msgGroupAt != null) {
                        // The pending @ entry is marked read only when it refers to the recalled
                        // message. A recall of any other message leaves it unread.
                        if (msgGroupAt.getMsgId().equals(message.getMsgId())) {
                            DBManager.getMsgGroupAtDao().modifyIsRead(loginedUser.getUserId(),
                                    message.getGroupId(), 1);
                        }
                    }
                }
                noticeToHomePageForChatMsg();
                return;
            }

            // 接着处理
            String content = StringUtil.newString(message.getContent(), "UTF-8");

            LogUtils.debug(TAG, message.getMsgId() + "------" + content);
            logChatRec("online:" + content);

            Map<String, String> contentMap = dealExtJson(MsgType.valueOf(message.getMsgType()),
                    content, message.getMsgId(), ext);
            String temp = contentMap.get("content");

            // 扩展字段
            String contentExt = contentMap.get("contentExt");
            String contentExtOne = contentMap.get("contentExtOne");
            String contentExtTwo = contentMap.get("contentExtTwo");
            String contentExtThree = contentMap.get("contentExtThree");
            String contentExtFour = contentMap.get("contentExtFour");
            String contentExtFive = contentMap.get("contentExtFive");

            // --------------通知标签-------------------
            boolean isNotice = false;
            boolean exitFlag = false;
            boolean beSignOutFlag = false;
            if (message.getMsgType() == MsgType.NOTICE.getValue()) {
                isNotice = true;
                // A notice body is '#'-separated and its first segment selects the action. Codes
                // 1, 0 and 5 read a second segment. Code 4 takes the last segment as the new admin
                // id.
                String[] notice = temp.split("#");
                if (notice[0].equals("1")) {
                    ToastUtils.displayTextShort2Handler(context, notice[1], handler);
                    // Code 1 only shows a toast. Nothing is stored or counted.
                    return;
                } else if (notice[0].equals("0")) {
                    if (notice[1].equals(loginedUser.getUserId())) {
                        DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(loginedUser.getUserId(),
                                message.getGroupId());// 删除数据库中用户所有的群中的此群记录
                        // exitFlag is passed to the chat page only when the removed member is the
                        // current user.
                        exitFlag = true;
                    }
                } else if (notice[0].equals("4")) {
                    int lastIndex = notice.length - 1;
                    if (lastIndex >= 0) {
                        String adminId = notice[lastIndex];

                        MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(
                                message.getGroupId(), loginedUser.getUserId());

                        ContentValues values = new ContentValues();
                        values.put("creator_id", adminId);
                        values.put("member_hash",
                                Validators.isEmpty(message.getGroupMemberHash()) ? ""
                                        : message.getGroupMemberHash());
                        boolean flag = false;
                        boolean refreshDB = false;
                        // Topic permission, lifting a chat ban and the full group refresh apply
                        // only when the current user is the new admin. The creator and member hash
                        // below are written for every admin change.
                        if (loginedUser.getUserId().equals(adminId)) {
                            if (msgGroup == null || msgGroup.getAllowTopic() == 0) {
                                values.put("allow_topic", 1);
                                flag = true;
                            }
                            // 如果被禁言用户提名管理者或创建者则该用户禁言被取消
                            if (DBManager.getMsgGroupMemberDaoAdapter()
                                    .getOneMember(message.getGroupId(), loginedUser.getUserId())
                                    .getChatForbidden() == 1) {
                                DBManager.getMsgGroupMemberDaoAdapter().updateChatForbidden(
                                        message.getGroupId(), loginedUser.getUserId(), 0);
                                refreshDB = true;
                            }

                            MsgClient.this.updateGroupInfoFull(message.getGroupId(), null);
                        }
                        DBManager.getMsgGroupDaoAdapter().updateGroupInfo(message.getGroupId(),
                                loginedUser.getUserId(), values);
                        if (flag) {
                            // 修改圈子allowTopic值并发广播
                            Intent intent = new Intent(Constants.CIRCLE_ALLOW_TOPIC_UPDATE);
                            intent.putExtra("param.group.id", message.getGroupId());
                            context.sendBroadcast(intent);
                        }

                        // 禁言用户提名管理员后被禁言被取消则发送广播更新当前群聊显示
                        if (refreshDB) {
                            Intent intent = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                            intent.putExtra("param.chat.forbidden", true);
                            intent.putExtra("param.group.id", message.getGroupId());
                            context.sendBroadcast(intent);
                        }

                        // 发送广播更换群主
                        Intent intent = new Intent(Constants.CHAT_GROUP_CHANGE_ADMIN);
                        intent.putExtra("param.group.id", message.getGroupId());
                        intent.putExtra("newAdminId", adminId);
                        context.sendBroadcast(intent);
						// msgGroup was read before updateGroupInfo above, so it holds the values
						// from before this change.
						addHomepageWithSaveGroup(toId, msgGroup);
                    }
                } else if (notice[0].equals("5")) {
                	String noticeContent = notice[1];
                	if(Validators.isEmpty(noticeContent)) {
                		return ;
                	}
                	JSONObject jsonObject = JSON.parseObject(noticeContent);
                	String code = JsonEntityUtils.getNotNullString(jsonObject, "code");
                	switch (code) {
					case "P02":
					case "P03":
						// P02 sets the ban and P03 lifts it. Both store the notice send time per
						// group.
						int isForbid = "P02".equals(code) ? 1 : 0;
						DBManager.getMsgGroupMemberDaoAdapter().updateChatForbidden(toId,
								loginedUser.getUserId(), isForbid);
                        Intent intent = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                        intent.putExtra("param.chat.forbidden", true);
                        intent.putExtra("param.group.id", toId);
                        context.sendBroadcast(intent);

                        noticeDB.setLongValue(PreferenceConstants.getChatForbiddenTimestamp(toId), message.getSendTime().getTime());
						break;

					case "P04":
						// P04 follows the same cleanup path as a state 2 refresh and also skips
						// storing the message.
						groupDissolution(toId);
						Intent intentResult = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
						intentResult.putExtra("param.group.dissolution", true);
						intentResult.putExtra("param.group.id", toId);
						context.sendBroadcast(intentResult);
						noticeToHomePageForChatMsg();
						return;

					default:
						break;
					}
                }
            }
            // -------------------------------------------

            MsgDetail msgDetail = new MsgDetail(message.getMsgId(), loginedUser.getUserId(),
                    message.getFromUserId(), message.getToType(), toId, false, message.getMsgType(),
                    temp, message.getSendTime(), VoiceMsgType.UNREAD,
                    ChatSendEnum.READED.getValue(), needBack, sendDate);

            msgDetail.setContentExt(contentExt);
            msgDetail.setContentExtOne(contentExtOne);
            msgDetail.setContentExtTwo(contentExtTwo);
            msgDetail.setContentExtThree(contentExtThree);
            msgDetail.setContentExtFour(contentExtFour);
            msgDetail.setContentExtFive(contentExtFive);
            // A true result from addDetails ends handling here. The read receipt, @ record, chat
            // page refresh and notifications below run only when it returns false.
            if (DBManager.getMsgDetailDaoAdapter().addDetails(msgDetail)) {
                return;
            }

            // 如果需要回执，补发回执
            if (needBack == 1 && message.getToType() == ToType.USER.getValue()) {
                List<String> list = new ArrayList<String>();
                list.add(message.getMsgId());
                sendFromClientMsgReaded(0, list, message.getFromUserId());
            }

            LogUtils.debug(TAG, message.getMsgId() + "------" + content + message.toString());

            LogUtils.debug("ChatActivity", "MsgClient--msgId:" + message.getMsgId() + "--------"
                    + message.toString());
            // ----------------------------@--------------
            if (!isNotice) {
                if (isAtMe) {
                    LogUtils.debug(TAG, "在线@消息");
                    MsgGroupAt msgGroupAt = new MsgGroupAt(message.getMsgId(),
                            loginedUser.getUserId(), message.getGroupId(), content,
                            sendDate.getTime(), 0, 0);
                    DBManager.getMsgGroupAtDao().addOrUpdateAtMessages(msgGroupAt);

                    // 在线@消息回执
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject_ = new JSONObject();
                    jsonObject_.put("gId", message.getGroupId());
                    jsonObject_.put("msgId", message.getMsgId());
                    jsonArray.add(jsonObject_);

                    JSONObject atJsonObject = new JSONObject();
                    atJsonObject.put("atMsg", jsonArray);

                    // The acknowledgement body has the form
                    // {"atMsg":[{"gId":groupId,"msgId":msgId}]} and is addressed to the current
                    // user's own id.
                    GroupAtRespMessage groupAtRespMessage = new GroupAtRespMessage(
                            atJsonObject.toJSONString());
                    sendMessage(loginedUser.getUserId(), UUIDUtils.createId(), groupAtRespMessage);
                }
            }
            // ----------------------------end@--------------

            noticeToChatPage(message.getMsgId(), toId, message.getFromUserId(), name, exitFlag,
                    beSignOutFlag);

            if (!isNotice) {
                if (threadRunFlag) {
                    HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager
                            .getHomePageMsgListDaoAdapter();
                    HomePageMsg homePageMsg = new HomePageMsg(loginedUser.getUserId(),
                            NewMsgTypeEnum.get(message.getToType()), toId, message.getSendTime());
                    // If the add fails, the conversation already has an entry and only its modify
                    // time is refreshed. A pinned group (isHigher 1) is copied into the contact
                    // group list only when its entry is new.
                    if (!homePageMsgListDaoAdapter.addHomePageMsgList(homePageMsg)) {
                        homePageMsgListDaoAdapter.modifyModifyTime(toId, message.getToType(),
                                loginedUser.getUserId());
                    } else {
                        //如果新的会话被添加后该会话为一个置顶群，则将该群放入通讯录与消息界面的群聊中
                        if (NewMsgTypeEnum.get(message.getToType()) == NewMsgTypeEnum.GROUP) {
                            MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(toId, loginedUser.getUserId());
                            if (msgGroup != null && msgGroup.getIsHigher() == 1) {
                                saveNewVerToContactChatGroups(msgGroup, true);
                            }
                        }
                    }
                }

                String value = "";
                // The count goes up for every stored non-notice message, even when notifications
                // for the conversation are muted.
                noticeDB.addIntVal("conversation_count:" + toId, 1);
                // The key joins toId and toType with no separator. For example, toId "g1" with
                // toType 1 gives "notice:g11".
                boolean noticeFlag = noticeDB.getNoticeState("notice:" + toId
                        + message.getToType());

                // 如果收到的@消息，则无论是否屏蔽，都需要通知
                if (isAtMe) {
                    String atMeContent = name + "提到了你";
                    Intent it = new Intent(context, ChatActivity.class);
                    it.putExtra("toType", message.getToType());
                    it.putExtra("toId", toId);

                    // 必须要设置
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (message.getToType() == ToType.GROUP.getValue()) {
                        notifyToWindow(atMeContent, message.getGroupName(), toId, true, it);
                    } else {
                        notifyToWindow(atMeContent, name, toId, true, it);
                    }
                    // 如果没有屏蔽
                } else if (noticeFlag) {
                    // Message types not listed here leave value empty, and the notification is
                    // still posted with an empty text.
                    if (message.getMsgType() == MsgType.TEXT.getValue()) {
                        value = name + ":" + StringUtil.newString(message.getContent(), "UTF-8");
                    } else if (message.getMsgType() == MsgType.IMAGE.getValue()) {
                        value = name + "发来一张图片";
                    } else if (message.getMsgType() == MsgType.VOICE.getValue()) {
                        value = name + "发来一段语音";
                    } else if (message.getMsgType() == MsgType.SHARE.getValue()) {
                        value = name + ":[链接]" + sTitle;
                    } else if (message.getMsgType() == MsgType.DOC.getValue()) {
                        value = name + ":[文档]" + docName;
                    } else if (message.getMsgType() == MsgType.CIRCLE.getValue()) {
                        value = name + ":[圈子]" + cName;
                    }
                    Intent it = new Intent(context, ChatActivity.class);
                    it.putExtra("toType", message.getToType());
                    it.putExtra("toId", toId);
                    it.putExtra("isNotification", true);

                    // 必须要设置
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (message.getToType() == ToType.GROUP.getValue()) {
                        notifyToWindow(value, message.getGroupName(), toId, true, it);
                    } else {
                        notifyToWindow(value, name, toId, true, it);
                    }
                }
            }
            LogUtils.debug(TAG, message.getMsgId() + "------" + content + message.toString());
            if (!ActivityManager.isActivityTop("ChatActivity")) {
                // The queue holds at most 100 entries. offer returns false when the queue is full,
                // so the token is dropped instead of blocking this handler thread.
                queue.offer(new Integer(0));
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }

    }
}
