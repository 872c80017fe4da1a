package com.selmelia.weike.android.socket;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.FriendDaoAdapter;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Friend;
import com.selmelia.weike.android.entity.FriendRequest;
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
import com.selmelia.weike.android.model.user.UserModel;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.quatenex.weixinserver.entity.SyncEntity;
import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.ToClientBigBagMsgMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNoticeMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.SplitedMessage;
import net.quatenex.weixinserver.message.httptype.CancelMessage;
import net.quatenex.weixinserver.message.httptype.CircleInfoMessage;
import net.quatenex.weixinserver.message.httptype.CircleUnReadMessage;
import net.quatenex.weixinserver.message.httptype.GroupAtMessage;
import net.quatenex.weixinserver.message.httptype.PublicMsgDetailsMessage;
import net.quatenex.weixinserver.message.httptype.PublicOnlineMsgMessage;
import net.quatenex.weixinserver.message.httptype.SyncCPCMessage;
import net.quatenex.weixinserver.message.httptype.ToClientMsgStatusMessage;
import net.quatenex.weixinserver.message.httptype.resp.CancelRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.GroupAtRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.ToClientMsgStatusRespMessage;
import net.quatenex.weixinserver.message.resp.FileUploadRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientRequestHandledRespMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.session.IoSession;

public class MsgClient {
    
    private static final String TAG;

    /**
     * Volatile so that a reassignment of the client, user or context is seen by the handler
     * callbacks without locking.
     */
    private volatile WpcfClient client;
    private volatile LoginedUser loginedUser;
    private volatile Context context;
    //消息回执队列，messageId与回执消息的对应关系
    private final ConcurrentMap<String, AbstractMessageWrap> messageId2RespMsgMap = new ConcurrentHashMap<String, AbstractMessageWrap>();
    /**
     * Bounded to 100 entries. The offer further down does not block: once 100 entries are waiting,
     * further reminders are dropped without notice.
     */
    private volatile Queue<Integer> queue = new ArrayBlockingQueue<Integer>(100);
  
    
    /**
     * 消息回执 处理用的内部类
     */
    private class AbstractMessageWrap {
        AbstractMessage message;
    }
    /**
     * 客户端消息处理器类
     * 
     * */
    private class WeixinClientHandler implements WpcfClientHandler {

        //接收到消息
        @Override
        public void receivedMessage(IoSession session, String addr, String fsId, int msgCode, byte[] msgByte) {
            LogUtils.debug(TAG, "receivedMessage----command=" + msgCode + ",byte[] size = " + msgByte.length);
            LogUtils.debug(TAG + "mytime", "mytime:" + new Date().getTime());

            // A null result means no message could be built from the bytes. It is dropped without
            // any receipt.
            AbstractMessage message = AbstractMessage.fromBytes(msgCode, msgByte);
            if (message == null) {
                return;
            }
            LogUtils.debug(TAG, "MessageType = " + message.getClass());
            // Interned so that equal ids share one String instance.
            String messageId = fsId.intern();
            if (message instanceof SplitedMessage) {
                LogUtils.debug(TAG, "收到分割的消息");
                // A null result means no complete message is available from the split parts yet,
                // so nothing is dispatched.
                message = filterSplitedMessageToRealMessage(messageId, (SplitedMessage) message);
                if (message == null) {
                    return;
                }
            }

            if (message instanceof ToClientMsgMessage) {// 收到在线消息
                if (AreaPackageConfig.isGuanKong()) {
                    LogUtils.debug(TAG, "管控不能收取在线消息");
                    return;
                }
                dealToClientMsgMessage(message);
            } else if (message instanceof ToClientBigBagMsgMessage) {
                if (AreaPackageConfig.isGuanKong()) {
                    LogUtils.debug(TAG, "管控不能收取离线消息");
                    return;
                }
                dealToClientBigBagMsgMessage(message);
            } else if (message instanceof PublicOnlineMsgMessage) {
                dealPublicOnlineMsgMessage(message, messageId);
            } else if (message instanceof PublicMsgDetailsMessage) {
                dealPublicMsgDetailsMessage(message, messageId);
            } else if (message instanceof CircleInfoMessage) {
                dealMyCircleList(message);
            } else if (message instanceof CircleUnReadMessage) {
                if (AreaPackageConfig.isGuanKong()) {
                    LogUtils.debug(TAG, "管控不能收取离线消息");
                    return;
                }
                dealCircleUnreadMessageOffLine(message, messageId);
            } else if (message instanceof ToRequestFriendMessage) {// 申请加好友
                ToRequestFriendMessage toMsg = (ToRequestFriendMessage) message;
                //消息回执
                sendMessage(null, UUIDUtils.createId(), new ToRequestFriendRespMessage(toMsg.getFromUserId()));
                if (AreaPackageConfig.isGuanKong()) {
                    return;
                }

                UserModel userModel = new UserModel(context);
                // Any sender user not yet stored locally is added before the request row is
                // written.
                userModel.addNotExistUserByUserIds(loginedUser, toMsg.getFromUserId());

                FriendRequest friendRequest = new FriendRequest();
                friendRequest.setId(toMsg.getId());
                friendRequest.setUserId(toMsg.getUserId());
                friendRequest.setFromUserId(toMsg.getFromUserId());
                friendRequest.setState(FriendRequestStateType.WAIT4HANDLE.getValue());
                friendRequest.setVerifyMessage(toMsg.getVerifyMessage());
                friendRequest.setCreationTime(toMsg.getCreationTime());
                friendRequest.setIsRead(0);
                // The broadcast below is sent only when this returns true.
                boolean unReadTag = DBManager.getFriendRequestDaoAdapter().addOrModifyFriendRequset(friendRequest);
                updateEtohUserInfo(friendRequest.getFromUserId());
                if (AreaPackageConfig.isShowNewHome()) {
                    HomePageMsg homePageMsg = new HomePageMsg(loginedUser.getUserId(), NewMsgTypeEnum.NEW_FRIEND, "22222222222", toMsg.getCreationTime());
                    // Returns false when a new-friend entry already exists. In that case only its
                    // time is updated.
                    boolean isFirst = DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(homePageMsg);
                    if(!isFirst){//不是第一次好友请求
                        DBManager.getHomePageMsgListDaoAdapter().modifyModifyTime("22222222222", NewMsgTypeEnum.NEW_FRIEND.getValue(), loginedUser.getUserId());
                    }
                }
                
                if (unReadTag) {
                    Intent intent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE);
                    context.sendBroadcast(intent);
                }
            } else if (message instanceof ToClientNoticeMessage) {
                dealToClientNoticeMessage(message, messageId);
            } else if (message instanceof ToClientRequestHandledMessage) {// 加好友被处理了
                //消息回执
                sendMessage(null, UUIDUtils.createId(), new ToClientRequestHandledRespMessage());
                if (AreaPackageConfig.isGuanKong()) {
                    return;
                }
                ToClientRequestHandledMessage toMessage = (ToClientRequestHandledMessage) message;
                // Only handle code 3 changes local state. Other codes are acknowledged and
                // otherwise ignored.
                if (toMessage.getHandleCode() == 3) {// 同意加好友
                    //刷新好友列表
                    Intent intent = new Intent(Constants.ACTION_FRIEND_CHANGE);
                    intent.putExtra("isForceUpdate", true);
                    context.sendBroadcast(intent);

                    DBManager.getNewFriendDao().updateState(loginedUser.getUserId(), toMessage.getFromUserId(), FriendRequestStateType.AGREE.getValue());
                    DBManager.getNewFriendDao().updateOneReaded(loginedUser.getUserId(), toMessage.getFromUserId());

                    FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();
                    // Checked first so that repeated agreement messages do not add a second friend
                    // row.
                    if (!friendDaoAdapter.isFriendByUserIdAndFriendUserId(loginedUser.getUserId(), toMessage.getFromUserId())) {
                        friendDaoAdapter.addFriend(new Friend(loginedUser.getUserId(), toMessage.getFromUserId()));
                    }
                }
            } else if (message instanceof ToClientMsgStatusMessage) {// 消息已读未读状态
                dealToClientMsgStatusMessage(message);
            } else if (message instanceof GroupAtMessage) {
                dealGroupAtMessage(message);
            } else if (message instanceof CancelMessage) {
                dealCancelMessage(message, messageId);
            } else if (message instanceof SyncCPCMessage) {
                if (AreaPackageConfig.isGuanKong()) {
                    LogUtils.debug(TAG, "管控不能收取PC同步消息");
                    return;
                }
                dealSyncMessage(message);
            }
        }

        @Override
        public void messageResponsed(String addr, String fsId, int msgCode, byte[] msgByte) {
            AbstractMessage message = AbstractMessage.fromBytes(msgCode, msgByte);
            if (message == null) {
                return;
            }
            if (message instanceof SplitedMessage) {
                LogUtils.debug(TAG, "收到分割的消息响应");
                message = filterSplitedMessageToRealMessage(fsId, (SplitedMessage) message);
                if (message == null) {
                    return;
                }
            }
            LogUtils.debug(TAG, "messageResponsed:" + message.getClass().getSimpleName());
            // A wrapper exists only if a sender registered this fsId. Replies nobody waits for
            // still reach the upload broadcast below.
            AbstractMessageWrap amw = messageId2RespMsgMap.get(fsId);
            if (amw != null) {
                LogUtils.debug(TAG, "messageResponsed:amw = " + amw + ",message = " + message);
                amw.message = message;
                synchronized (amw) {
                    amw.notifyAll();
                }
            }

            if (message instanceof FileUploadRespMessage) {
                FileUploadRespMessage uploadMsg = (FileUploadRespMessage) message;
                Intent i = new Intent("action.weixin.message.uploaded");
                // Receivers match the upload result to their message through this fsId.
                i.putExtra("messageId", fsId);
                i.putExtra("tip", uploadMsg.getPicsTip());
                i.putExtra("url", uploadMsg.getUrl());
                context.sendBroadcast(i);
            }
        }
        
        
        /*
         * 处理服务器下发的消息已读未读状态并回执
         */
        private void dealToClientMsgStatusMessage(AbstractMessage message) {

            ToClientMsgStatusMessage statusMsg = (ToClientMsgStatusMessage) message;
            List<String> msgIds = new ArrayList<String>();
            String paramsJson = statusMsg.getParamsJson();
            LogUtils.debug(TAG, "服务器发送给发起者已读未读状态：" + paramsJson);
            logChatRec("status" + paramsJson);
            // Stays 0 when paramsJson is empty or unparsable, with msgIds left empty, so that case
            // updates and acknowledges nothing.
            int isRead = 0;
            int chatQueueStatusUpdate;

            if (!Validators.isEmpty(paramsJson)) {
                JSONObject jsonObj = JSON.parseObject(paramsJson);
                if (jsonObj != null) {
                    isRead = jsonObj.getIntValue("isRead");
                    JSONArray msgIdsArray = jsonObj.getJSONArray("msgIds");
                    if (msgIdsArray != null) {
                        msgIds = JSON.parseArray(msgIdsArray.toJSONString(), String.class);
                    }
                }
            }

            // 0 and 1 map to the UNREAD and READED statuses. Any other value is stored as the
            // status unchanged.
            if (isRead == 0) {
                chatQueueStatusUpdate = ChatSendEnum.UNREAD.getValue();
            } else if (isRead == 1) {
                chatQueueStatusUpdate = ChatSendEnum.READED.getValue();
            } else {
                chatQueueStatusUpdate = isRead;
            }

            List<MsgDetail> msgs = DBManager.getMsgDetailDaoAdapter().getMsgs(loginedUser.getUserId(), ToType.USER.getValue());
            if (!Validators.isEmpty(msgs)) {
                List<String> needUpdateMsgId = new ArrayList<String>();

                for (MsgDetail msg : msgs) {
                    needUpdateMsgId.add(msg.getId());
                }

                // Only ids that also belong to locally stored user-chat messages are kept. For
                // example, if the server sends [a, b, c] and local messages are [b, d], only [b]
                // is updated and acknowledged.
                msgIds.retainAll(needUpdateMsgId);

                // If no id matches, nothing is updated and no reply is sent to the server.
                if (!Validators.isEmpty(msgIds)) {
                    DBManager.getMsgDetailDaoAdapter().modifyMsgSents(msgIds, loginedUser.getUserId(), chatQueueStatusUpdate);

                    //返回给服务器收到已读
                    JSONObject retJson = new JSONObject();
                    // The reply carries the raw isRead value from the server, not the mapped
                    // status.
                    retJson.put("isRead", isRead);
                    retJson.put("msgIds", msgIds);
                    String queRejson = retJson.toJSONString();
                    ToClientMsgStatusRespMessage queRe = new ToClientMsgStatusRespMessage(queRejson);
                    sendMessage(loginedUser.getUserId(), UUIDUtils.createId(), queRe);

                    Intent chatqueStatusUpdate = new Intent(Constants.ACTION_REFRESH_CHAT_ADAPTER);
                    chatqueStatusUpdate.putExtra("isRead", chatQueueStatusUpdate);
                    chatqueStatusUpdate.putStringArrayListExtra("msgIds", (ArrayList<String>) msgIds);
                    context.sendBroadcast(chatqueStatusUpdate);
                    //通知首页更新
                    noticeToHomePageForLocalRefresh();
                }


            } else {
                LogUtils.debug(TAG, "本地没有不是已读状态的消息");
            }
        }

        /*
         * 收到并回执离线@消息
         */
        private void dealGroupAtMessage(AbstractMessage message) {
            LogUtils.debug(TAG, "离线@消息");
            String paramsJson = ((GroupAtMessage) message).getParamsJson();
            List<MsgGroupAt> entitys = new ArrayList<MsgGroupAt>();
            JSONArray gAtMsgIdsArray = new JSONArray();
            if (!Validators.isEmpty(paramsJson)) {
                JSONObject jsonObj = JSON.parseObject(paramsJson);
                if (jsonObj != null && jsonObj.containsKey("atMsg")) {
                    JSONArray atMsgUserIdsArrays = jsonObj.getJSONArray("atMsg");

                    if (atMsgUserIdsArrays != null) {

                        for (int i = 0; i < atMsgUserIdsArrays.size(); i++) {
                            JSONObject ob = atMsgUserIdsArrays.getJSONObject(i);
                            if (ob != null) {
                                JSONObject json = new JSONObject();
                                MsgGroupAt m = new MsgGroupAt();
                                if (ob.containsKey("gId")) {
                                    m.setGroupId(ob.getString("gId"));
                                    json.put("gId", ob.getString("gId"));
                                }

                                if (ob.containsKey("msgId")) {
                                    m.setMsgId(ob.getString("msgId"));
                                    json.put("msgId", ob.getString("msgId"));
                                }

                                if (ob.containsKey("text")) {
                                    m.setContent(ob.getString("text"));
                                }

                                if (ob.containsKey("time")) {
                                    m.setReceiveTime(ob.getLongValue("time"));
                                }
                                m.setUserId(loginedUser.getUserId());
                                entitys.add(m);
                                // Each acknowledged entry echoes only gId and msgId. Entries
                                // lacking either key are still stored, with that field left unset.
                                gAtMsgIdsArray.add(json);
                            }

                        }
                    }

                }

            }

            // The store and the reply run even when no entries were parsed, so an empty atMsg
            // array is still acknowledged.
            DBManager.getMsgGroupAtDao().addOrUpdateAtMessages(entitys.toArray(new MsgGroupAt[entitys.size()]));
            JSONObject retJson = new JSONObject();
            retJson.put("atMsg", gAtMsgIdsArray);
            String atResJson = retJson.toJSONString();
            GroupAtRespMessage agrespMessage = new GroupAtRespMessage(atResJson);
            sendMessage(loginedUser.getUserId(), UUIDUtils.createId(), agrespMessage);
            //通知首页更新 未读提示
            noticeToHomePageForLocalRefresh();
        }

        /*
         * 收到并回执撤销消息
         */
        private void dealCancelMessage(AbstractMessage message, String messageId) {
            String paramsJson = ((CancelMessage) message).getParamsJson();
            if (!Validators.isEmpty(paramsJson)) {
                JSONObject jsonObj = JSON.parseObject(paramsJson);
                JSONArray atNotifyArray = jsonObj.getJSONArray("cancelIds");
                List<String> cancelIds = JSON.parseArray(atNotifyArray.toJSONString(), String.class);
                DBManager.getMsgDetailDaoAdapter().batchUpdateCancel(cancelIds);
                CancelRespMessage agrespMessage = new CancelRespMessage(paramsJson);
                // The reply reuses the incoming messageId and echoes paramsJson unchanged. An
                // empty paramsJson gets no reply.
                sendMessage(null, messageId, agrespMessage);
            }
        }

        /**
         * 客户端同步消息
         */
        private void dealSyncMessage(AbstractMessage message) {

            SyncCPCMessage syncCPCMessage = ((SyncCPCMessage) message);
            String paramsJson = syncCPCMessage.getParamsJson();

            if (TextUtils.isEmpty(paramsJson)) {
                return;
            }

            SyncEntity entity = JSON.parseObject(paramsJson, SyncEntity.class);

            String extStr = entity.getExt();
            // Used as the sender name only when ext is empty or unparsable. If ext parses but has
            // no name, senderName becomes null.
            String senderName = "XXX";
            boolean cancel = false;
            int needBack = 0;
            if (!Validators.isEmpty(extStr)) {
                JSONObject jsonObject = JSON.parseObject(extStr);

                if (jsonObject != null) {
                    senderName = jsonObject.getString("name");
                    cancel = jsonObject.getIntValue("isCancel") == 1;
                    needBack = jsonObject.getIntValue("needBack");
                }
            }

            // sendTime is used both as the send time and as the second time argument of the stored
            // message.
            Date sendTime = new Date(entity.getSendTime());
            String toId = entity.getToId();

            Set<String> userIds = new HashSet<String>();
            userIds.add(entity.getFromUserId());

            boolean needGoHomePage = false;

            // 1：正常，2：已解散
            int groupState = 1;

            //查询群组是否存在的成员列表
            if (entity.getToType() == ToType.GROUP.getValue()) {

                MsgGroup oldGroup = DBManager.getMsgGroupDaoAdapter().getGroup(entity.getToId(), loginedUser.getUserId());
                // Group details are fetched again only when the group is not stored locally, or
                // when its member hash or name differs from the one in the sync entity.
                if (oldGroup == null || !StringUtils.equals(oldGroup.getMemberHash(), entity.getGroupMemberHash())
                        || !StringUtils.equals(oldGroup.getName(), entity.getGroupName())) {
                    GroupDetailResponse groupDetailResponse = updateGroupInfo(entity.getToId(), oldGroup == null ? "00000000000000000000000000000000" : oldGroup.getMemberHash(), userIds);
                    // The returned member ids replace the set, so the sender id added above is
                    // kept only if the response includes it.
                    userIds = groupDetailResponse.getUserIds();
                    groupState = groupDetailResponse.getState();
                    needGoHomePage = groupState == 1;
                } else {
                    needGoHomePage = true;
                }
            } else {
                needGoHomePage = true;
            }

            if (needGoHomePage) {

                // Only ids with no local user record are queried over HTTP. Nothing is requested
                // when all are already stored.
                userIds.removeAll(DBManager.getEtohUserDaoAdapter().getExistUserIds(userIds));

                if (!userIds.isEmpty()) {
                    String[] needQueryUserIds = userIds.toArray(new String[userIds.size()]);
                    List<EtohUser> etohUsers = SzxyHttpUtils.queryUsers(loginedUser, needQueryUserIds);
                    DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(etohUsers);
                }
            }

            // 群组被解散处理
            if (ToType.GROUP.getValue() == entity.getToType() && groupState == 2) {
                groupDissolution(toId);
                Intent intent = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                intent.putExtra("param.group.dissolution", true);
                intent.putExtra("param.group.id", toId);
                context.sendBroadcast(intent);
                noticeToHomePageForChatMsg();
            } else {

                if (cancel) {

                    // A cancelled message is stored with type -1 and empty content, and the chat
                    // notice is sent with no sender id or name.
                    MsgDetail chatMsg = new MsgDetail(entity.getMsgId(),
                            loginedUser.getUserId(), entity.getFromUserId(), entity.getToType(), toId, false, -1, "", sendTime,
                            VoiceMsgType.UNREAD, ChatSendEnum.UNRECEIVE.getValue(), needBack, sendTime);

                    DBManager.getMsgDetailDaoAdapter().addDetailForCancelMsg(chatMsg);
                    noticeToChatPage(entity.getMsgId(), toId, "", "", false, true);
                    noticeToHomePageForChatMsg();
                } else {

                    String messageContent = entity.getContent();

                    LogUtils.debug(TAG, entity.getMsgId() + "++++++" + messageContent);

                    String contentExt;
                    String contentExtOne;
                    String contentExtTwo;
                    String contentExtThree;
                    String contentExtFour;
                    String contentExtFive;

                    Map<String, String> dealextjson = MsgClient.dealExtJson(MsgType.valueOf(entity.getMsgType()), messageContent, entity.getMsgId(), extStr);
                    messageContent = dealextjson.get("content");
                    contentExt = dealextjson.get("contentExt");
                    contentExtOne = dealextjson.get("contentExtOne");
                    contentExtTwo = dealextjson.get("contentExtTwo");
                    contentExtThree = dealextjson.get("contentExtThree");
                    contentExtFour = dealextjson.get("contentExtFour");
                    contentExtFive = dealextjson.get("contentExtFive");
                    MsgDetail chatMsg = new MsgDetail(entity.getMsgId(),
                            loginedUser.getUserId(), entity.getFromUserId(), entity.getToType(), toId, true, entity.getMsgType(), messageContent, sendTime,
                            VoiceMsgType.UNREAD, ChatSendEnum.UNRECEIVE.getValue(), needBack, sendTime);
                    chatMsg.setContentExt(contentExt);
                    chatMsg.setContentExtOne(contentExtOne);
                    chatMsg.setContentExtTwo(contentExtTwo);
                    chatMsg.setContentExtThree(contentExtThree);
                    chatMsg.setContentExtFour(contentExtFour);
                    chatMsg.setContentExtFive(contentExtFive);
                    // When addDetails returns true, no home page entry, chat notice or reminder
                    // follows for this message.
                    boolean added = DBManager.getMsgDetailDaoAdapter().addDetails(chatMsg);
                    if (added) {
                        return;
                    }

                    // False when the group refresh reported a state other than 1, so no home page
                    // entry is added or moved in that case.
                    if (needGoHomePage) {
                        HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
                        HomePageMsg homePageMsg = new HomePageMsg(loginedUser.getUserId(), NewMsgTypeEnum.get(entity.getToType()), toId, sendTime);
                        boolean isFirst = homePageMsgListDaoAdapter.addHomePageMsgList(homePageMsg);

                        // addHomePageMsgList returns false when the conversation already has an
                        // entry, so the entry's time is updated instead.
                        if (!isFirst) {//首页已有该会话，更新时间
                            homePageMsgListDaoAdapter.modifyModifyTime(toId, entity.getToType(), loginedUser.getUserId());
                        }
                    }

                    noticeToChatPage(entity.getMsgId(), toId, entity.getFromUserId(), senderName, false, false);

                    // The reminder entry is queued only when ChatActivity is not the top activity.
                    boolean topActivity = ActivityManager.isActivityTop("ChatActivity");

                    // 不在聊天页时记入提醒队列
                    if (!topActivity) {
                        queue.offer(0);
                    }

                }
            }

        }

    }

}
