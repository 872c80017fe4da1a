package com.selmelia.weike.android.socket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.GroupDetailResponse;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgDetailSub;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.model.weixin.MsgDetailModel;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.ToClientBigBagMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.BagMsgMessage;
import net.quatenex.weixinserver.message.httptype.FromClientMsgReaded;
import net.quatenex.weixinserver.message.resp.ToClientBigBagMsgRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 消息连接
 */
public class MsgClient {
    private static final String TAG;

    /**
     * 全局上下文
     */
    private volatile Context context;
    /**
     * 登录用户
     */
    private volatile LoginedUser loginedUser;

    /**
     * 未处理的响应请求队列
     */
    private volatile Queue<Integer> queue = new ArrayBlockingQueue<Integer>(100);

    /**
     * Key-value store for mute timestamps, conversation counts, the group version and chat drafts.
     */
    private NoticeDB noticeDB;
    /**
     * 消息处理类
     */
    private class WeixinClientHandler implements WpcfClientHandler {
        /**
         * 处理离线打包消息
         * 
         * @param message
         */
        private void dealToClientBigBagMsgMessage(AbstractMessage message) {
            LogUtils.debug(TAG, "收到离线打包消息");

            ToClientBigBagMsgMessage bigBagMsgMessage = (ToClientBigBagMsgMessage) message;
            String toId = bigBagMsgMessage.getToId();
            int toType = bigBagMsgMessage.getToType();

            Set<String> userIds = new HashSet<String>();
            int msgUnSendCount = bigBagMsgMessage.getMsgUnSendCount();// 总共的未接收消息数
            // 本包之后剩余的未接收消息数
            int unSendCount = msgUnSendCount - bigBagMsgMessage.getMsgInBagCount();
            LogUtils.debug(TAG, "bigBagMsgMessage.getMsgUnSendCount()：" + bigBagMsgMessage.getMsgUnSendCount()
                    + "，bigBagMsgMessage.getMsgInBagCount()：" + bigBagMsgMessage.getMsgInBagCount());
            // 离线消息内容
            StringBuilder offlineMsg = new StringBuilder();
            Set<String> needBackMsgids = new HashSet<String>();
            List<BagMsgMessage> bagMsgs = bigBagMsgMessage.getBagMsgs();
            for (BagMsgMessage bagMsgMessage : bagMsgs) {
                userIds.add(bagMsgMessage.getFromUserId());
            }
            boolean isContinue = true;
            boolean needSync = false;
            int groupState = 1;
            if (toType == ToType.GROUP.getValue()) {
                MsgGroup localGroup = DBManager.getMsgGroupDaoAdapter().getGroup(bigBagMsgMessage.getToId(), loginedUser.getUserId());
                // If the local hash and name match the server's, the group is taken as current and
                // no refresh is made. Otherwise the member ids and state come from the refresh,
                // and user sync runs only when the state is 1.
                if (localGroup != null && StringUtils.equals(localGroup.getMemberHash(), bigBagMsgMessage.getGroupMemberHash())
                        && StringUtils.equals(localGroup.getName(), bigBagMsgMessage.getGroupName())) {
                    needSync = true;
                } else {
                    GroupDetailResponse localGroupDetailResponse = updateGroupInfo(bigBagMsgMessage.getToId(),
                            localGroup == null ? "00000000000000000000000000000000" : localGroup.getMemberHash(), userIds);
                    userIds = localGroupDetailResponse.getUserIds();
                    groupState = localGroupDetailResponse.getState();
                    needSync = groupState == 1;
                }
            } else {
                needSync = true;
            }

            if (needSync) {
                // 将 userIds 中，在表ETOHUSER中已存在的删除，剩余未存在的则调查询方法，从网络上取得并存储到表ETOHUSER中
                userIds.removeAll(DBManager.getEtohUserDaoAdapter().getExistUserIds(userIds));
                if (!userIds.isEmpty()) {
                    List<EtohUser> etohUsers = SzxyHttpUtils.queryUsers(loginedUser,
                            userIds.toArray(new String[userIds.size()]));
                    DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(etohUsers);
                }

            }
            boolean isForbidOrRestore = false;
            boolean isUpdateHomeMsg = false;
            // isContinue is cleared only by a dissolution notice.
            for (int i = 0; i < bagMsgs.size() && isContinue; i++) {
                BagMsgMessage bagMsgMessage = bagMsgs.get(i);
                String messageid = bagMsgMessage.getMsgId();
                Date date = bagMsgMessage.getSendTime();

                // 处理消息打包的最后一条消息，记录剩余历史消息数
                if (i == bagMsgs.size() - 1 && unSendCount >= 0 && msgUnSendCount >= 20) {
                    MsgDetailSub msgDetailSub = new MsgDetailSub(loginedUser.getUserId(), toType, toId, messageid, date,
                            unSendCount);
                    DBManager.getMsgDetailSubDaoAdapter().addDetailSubs(msgDetailSub);
                }

                String ext = bagMsgMessage.getExt();
                JSONObject extJson;
                boolean isCancel = false;
                int needBack = 0;
                // Missing or empty ext leaves isCancel false and needBack 0.
                if (!Validators.isEmpty(ext) && (extJson = JSON.parseObject(ext)) != null) {
                    int isCancelInt = extJson.getIntValue("isCancel");
                    isCancel = isCancelInt == 1 ? true : false;
                    needBack = extJson.getIntValue("needBack");
                }
                // 需要回执
                if (needBack == 1 && !isCancel) {
                    needBackMsgids.add(bagMsgMessage.getMsgId());
                }

                // 群已解散或已踢出群
                if (ToType.GROUP.getValue() == toType && groupState == 2) {
                    groupDissolution(toId);

                    Intent intent = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                    intent.putExtra("param.group.dissolution", true);
                    intent.putExtra("param.group.id", toId);
                    context.sendBroadcast(intent);

                    noticeToHomePageForChatMsg();
                    break;
                }

                // A cancelled message is stored with type -1 and empty content, and its ext fields
                // are never parsed.
                if (isCancel) {
                    MsgDetail msgDetail = new MsgDetail(bagMsgMessage.getMsgId(), loginedUser.getUserId(),
                            bagMsgMessage.getFromUserId(), toType, toId, false, -1, "", bagMsgMessage.getSendTime(),
                            VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), needBack, date);
                    DBManager.getMsgDetailDaoAdapter().addDetailForCancelMsg(msgDetail);
                } else {

                    // Content is decoded as UTF-8 before ext parsing, and the raw text is kept for
                    // the offline log.
                    String content = StringUtil.newString(bagMsgMessage.getContent(), "UTF-8");
                    LogUtils.debug(TAG, "离线------" + content);

                    offlineMsg.append(content).append("\n\t");

                    // dealExtJson may replace content, and its six ext values are copied onto the
                    // stored detail.
                    Map<String, String> map = dealExtJson(MsgType.valueOf(bagMsgMessage.getMsgType()), content,
                            bagMsgMessage.getMsgId(), ext);
                    content = map.get("content");
                    String contentExt = map.get("contentExt");
                    String contentExtOne = map.get("contentExtOne");
                    String contentExtTwo = map.get("contentExtTwo");
                    String contentExtThree = map.get("contentExtThree");
                    String contentExtFour = map.get("contentExtFour");
                    String contentExtFive = map.get("contentExtFive");
                    // 收到离线消息，如果是广播消息，则删除 ADDTEL 表中对应的条数，同时更新所有该用户在群里的管理员
                    if (bagMsgMessage.getMsgType() == MsgType.NOTICE.getValue()) {
                        // NOTICE content is '#'-separated, and field 0 selects the kind. Kind "0"
                        // removes the group from the joined table only when field 1 is the
                        // logged-in user. Kind "4" takes the new admin id from the last field.
                        // Kind "5" carries a JSON code in field 1.
                        String[] notices = content.split("#");
                        if (notices[0].equals("0")) {
                            if (notices[1].equals(loginedUser.getUserId())) {
                                DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(loginedUser.getUserId(), toId);
                            }
                        } else if (notices[0].equals("4")) {
                            // 更换管理员
                            int length = notices.length - 1;
                            if (length >= 0) {
                                String creatorId = notices[length];
                                MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(toId,
                                        loginedUser.getUserId());
                                ContentValues values = new ContentValues();
                                values.put("creator_id", creatorId);
                                // An empty string is stored instead of a missing member hash.
                                values.put("member_hash",
                                        Validators.isEmpty(bigBagMsgMessage.getGroupMemberHash()) ? ""
                                                : bigBagMsgMessage.getGroupMemberHash());
                                boolean isAllowTopic = false;
                                boolean isChatForbidden = false;
                                // When the logged-in user becomes admin, topics are enabled if
                                // unset, their own mute is lifted, and group details are
                                // refreshed. This happens before creator_id and member_hash are
                                // written.
                                if (loginedUser.getUserId().equals(creatorId)) {
                                    if (msgGroup == null || msgGroup.getAllowTopic() == 0) {
                                        values.put("allow_topic", 1);
                                        isAllowTopic = true;
                                    }
                                    if (DBManager.getMsgGroupMemberDaoAdapter().getOneMember(toId,
                                            loginedUser.getUserId()).getChatForbidden() == 1) {
                                        DBManager.getMsgGroupMemberDaoAdapter().updateChatForbidden(toId,
                                                loginedUser.getUserId(), 0);
                                        isChatForbidden = true;
                                    }
                                    updateGroupInfoFull(toId, null);
                                }
                                DBManager.getMsgGroupDaoAdapter().updateGroupInfo(toId, loginedUser.getUserId(), values);

                                if (isAllowTopic) {
                                    Intent allowTopic = new Intent(Constants.CIRCLE_ALLOW_TOPIC_UPDATE);
                                    allowTopic.putExtra("param.group.id", toId);
                                    context.sendBroadcast(allowTopic);
                                }
                                if (isChatForbidden) {
                                    Intent allowTopic = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                                    allowTopic.putExtra("param.chat.forbidden", true);
                                    allowTopic.putExtra("param.group.id", toId);
                                    context.sendBroadcast(allowTopic);
                                }

                                Intent intent = new Intent(Constants.CHAT_GROUP_CHANGE_ADMIN);
                                intent.putExtra("param.group.id", toId);
                                intent.putExtra("newAdminId", creatorId);
                                context.sendBroadcast(intent);
                            }
                        } else if (notices[0].equals("5")) {
                            String jsonStr = notices[1];
                            if (Validators.isEmpty(jsonStr)) {
                                // This continue skips storing a type-5 notice whose JSON part is
                                // empty.
                                continue;
                            }
                            JSONObject json = JSON.parseObject(jsonStr);
                            String code = JsonEntityUtils.getNotNullString(json, "code");
                            switch (code) {
                            case "P04":
                                // 群已解散，不再保存此消息并结束处理
                                groupDissolution(toId);
                                isContinue = false;
                                // This continue advances the for loop, not the switch, so the
                                // dissolution notice itself is never stored. isContinue then stops
                                // the loop before the next message.
                                continue;
                            case "P02":
                            case "P03":
                                // Only the first mute or unmute notice in a bag updates the member
                                // flag and broadcasts. The flag also suppresses the refresh after
                                // the loop.
                                if (isForbidOrRestore) {
                                    // 已经处理过
                                    break;
                                }
                                boolean isForbidden = "P02".equals(code) ? true : false;
                                DBManager.getMsgGroupMemberDaoAdapter().updateChatForbidden(toId, loginedUser.getUserId(),
                                        isForbidden ? 1 : 0);
                                // 记录禁言、解禁处理时间戳
                                long timestamp = noticeDB.getLongValue(PreferenceConstants.getChatForbiddenTimestamp(toId));
                                // The stored mute timestamp only moves forward, and 0 means none
                                // is recorded.
                                if (timestamp == 0 || bagMsgMessage.getSendTime().getTime() > timestamp) {
                                    noticeDB.setLongValue(PreferenceConstants.getChatForbiddenTimestamp(toId),
                                            bagMsgMessage.getSendTime().getTime());
                                }
                                Intent intent = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                                intent.putExtra("param.chat.forbidden", true);
                                intent.putExtra("param.group.id", toId);
                                context.sendBroadcast(intent);
                                isForbidOrRestore = true;// 禁言、解禁只保存一条即可
                            default:
                                // 其他不需要处理
                                break;
                            }
                        }
                    }

                    MsgDetail msgDetail = new MsgDetail(bagMsgMessage.getMsgId(), loginedUser.getUserId(),
                            bagMsgMessage.getFromUserId(), toType, toId, false, bagMsgMessage.getMsgType(), content,
                            bagMsgMessage.getSendTime(), VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(),
                            needBack, date);
                    msgDetail.setContentExt(contentExt);
                    msgDetail.setContentExtOne(contentExtOne);
                    msgDetail.setContentExtTwo(contentExtTwo);
                    msgDetail.setContentExtThree(contentExtThree);
                    msgDetail.setContentExtFour(contentExtFour);
                    msgDetail.setContentExtFive(contentExtFive);
                    // The home page list is touched at most once per bag. It is touched only when
                    // addDetails returns false and needSync is set, so removed or failed groups
                    // never reach the list.
                    if (!DBManager.getMsgDetailDaoAdapter().addDetails(msgDetail) && !isUpdateHomeMsg && needSync) {
                        // 更新聊天列表
                        HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
                        // A false result means a row already exists and only its time is updated.
                        // A new row for a group whose isHigher is 1 is also registered in the
                        // joined-groups table on the server.
                        if (!homePageMsgListDaoAdapter.addHomePageMsgList(new HomePageMsg(loginedUser.getUserId(),
                                NewMsgTypeEnum.get(toType), toId, bagMsgMessage.getSendTime()))) {
                            // 更新时间
                            homePageMsgListDaoAdapter.modifyModifyTime(toId, toType, loginedUser.getUserId());
                        } else {// 保存消息列表
                            if (NewMsgTypeEnum.get(toType) == NewMsgTypeEnum.GROUP) {
                                MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(toId,
                                        loginedUser.getUserId());
                                if (msgGroup != null && msgGroup.getIsHigher() == 1) {
                                    saveNewVerToContactChatGroups(msgGroup, true);
                                }
                            }
                        }
                        isUpdateHomeMsg = true;
                    }
                }
            }

            // When this bag had no mute or unmute notice but at least 20 messages were pending and
            // more remain, the mute state may be stale. The timestamp is cleared to 0 before the
            // full group refresh, so a failed refresh leaves 0 and the next bag retries. Only a
            // refresh with state 1 stores the last message's send time.
            if (!isForbidOrRestore) {
                LogUtils.debug(TAG, "离线中没有禁言、解禁消息");
                if (unSendCount >= 0 && msgUnSendCount >= 20) {
                    LogUtils.debug(TAG, "离线消息收到后，还有历史消息");
                    long timestamp = noticeDB.getLongValue(PreferenceConstants.getChatForbiddenTimestamp(toId));
                    long lastTimestamp = bagMsgs.get(bagMsgs.size() - 1).getSendTime().getTime();
                    LogUtils.debug(TAG, "禁言、解禁处理时间戳：" + timestamp + "，离线最早时间戳：" + lastTimestamp);
                    if (timestamp == 0 || lastTimestamp > timestamp) {// 重置
                        noticeDB.setLongValue(PreferenceConstants.getChatForbiddenTimestamp(toId), 0L);
                        GroupDetailResponse response = updateGroupInfoFull(toId, null);
                        if (response != null && response.getState() == 1) {
                            LogUtils.debug(TAG, "----群资料获取成功");
                            noticeDB.setLongValue(PreferenceConstants.getChatForbiddenTimestamp(toId), lastTimestamp);
                            Intent intent = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                            intent.putExtra("param.chat.forbidden", true);
                            intent.putExtra("param.group.id", toId);
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }

            logChatRec("offline:" + offlineMsg.toString());
            // Read receipts are sent only for one-to-one chats, never for groups.
            if (!Validators.isEmpty(needBackMsgids) && toType == ToType.USER.getValue()) {
                List<String> ids = new ArrayList<>();
                ids.addAll(needBackMsgids);
                sendFromClientMsgReaded(0, ids, toId);
            }
            // 记录离线消息总数
            noticeDB.addIntVal("conversation_count:" + toId, msgUnSendCount);
            // 回执，准备接受下一包
            sendMessage(loginedUser.getUserId(), UUIDUtils.createId(),
                    new ToClientBigBagMsgRespMessage(toType, toId, loginedUser.getUserId(), (short) 0));
            // The queue is bounded at 100. offer returns false instead of blocking when it is
            // full, so the token is dropped.
            queue.offer(new Integer(0));
        }

        /**
         * 群被解散
         * 
         * @param toId 群id
         */
        private void groupDissolution(String toId) {
            // Removes every local trace of the group: the row, members, messages, history markers,
            // @ records and the home list entry.
            DBManager.getMsgGroupDaoAdapter().deleteGroup(toId);
            DBManager.getMsgGroupMemberDaoAdapter().deleteMember(toId);
            MsgDetailModel.instance(context).removeMsgsByToIdAndUserId(loginedUser.getUserId(), ToType.GROUP.getValue(),
                    toId);
            DBManager.getMsgDetailSubDaoAdapter().removeMsgDetailSub(loginedUser.getUserId(), ToType.GROUP.getValue(),
                    toId, "");
            DBManager.getMsgGroupAtDao().deleteAt(loginedUser.getUserId(), toId);

            DBManager.getHomePageMsgListDaoAdapter().removeMsgListIfExists(toId, ToType.GROUP.getValue(),
                    loginedUser.getUserId());
            // 加入微信通讯录的群被解散后，处理数据
            if (DBManager.getMsgGroupAddedDaoAdapter().isInTel(loginedUser.getUserId(), toId)) {
                DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(loginedUser.getUserId(), toId);// 删除掉
                MsgGroup msgGroup = new MsgGroup();
                msgGroup.setId(toId);
                saveNewVerToContactChatGroups(msgGroup, false);
            }
            // 群解散时，更新version为0
            noticeDB.setLongValue("group.added.version", 0L);
            // 群解散时，删除群草稿
            noticeDB.removeKey("chat_draft" + ToType.GROUP.getValue() + toId);
            noticeDB.removeKey("chat_draft_atIds" + ToType.GROUP.getValue() + toId);
            noticeDB.removeKey("chat_draft_atSpans" + ToType.GROUP.getValue() + toId);
            // 删除禁言标识
            noticeDB.removeKey(PreferenceConstants.getChatForbiddenTimestamp(toId));
        }

        /**
         * 将更新后的添加到聊天列表中
         * 
         * @param groupId
         * @param msgGroup
         */
        private void addHomepageWithSaveGroup(String groupId, MsgGroup msgGroup) {
            HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
            // The group is registered on the server only when the home page row is newly added,
            // not when it already existed.
            if (homePageMsgListDaoAdapter.addHomePageMsgList(new HomePageMsg(loginedUser.getUserId(), NewMsgTypeEnum
                    .get(ToType.GROUP.getValue()), groupId, new Date()))) {
                saveNewVerToContactChatGroups(msgGroup, true);
            }
        }

        /**
         * 将群保存到加入群表中
         * 
         * @param msgGroup
         * @param isAdd
         */
        private void saveNewVerToContactChatGroups(final MsgGroup msgGroup, final boolean isAdd) {
            // The local joined-groups table changes only after the server call succeeds. A failure
            // leaves it untouched.
            BaseHttpTask task = new BaseHttpTask(context, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    if (isAdd) {
                        MsgGroupAdded groupAdded = new MsgGroupAdded(loginedUser.getUserId(), msgGroup.getId(),
                                msgGroup.getName(), msgGroup.getAvatarUrl(), System.currentTimeMillis());
                        DBManager.getMsgGroupAddedDaoAdapter().addOrModify(groupAdded);
                    } else {
                        DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(loginedUser.getUserId(), msgGroup.getId());
                    }
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                }
            });
            // Parameters are passed in the order ticket, URL, then form fields.
            Params p1 = new Params(loginedUser.getTicket());
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
            Params p2 = new Params(url);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("userId", loginedUser.getUserId());
            parameters.put("groupId", msgGroup.getId());
            // isAdd is sent as "1" or "0".
            parameters.put("isAdd", isAdd ? "1" : "0");
            Params p3 = new Params(parameters);
            task.execute(p1, p2, p3);
        }

        private void sendFromClientMsgReaded(int isRead, java.util.List<String> msgids, String toId) {
            if (isRead == 0) {
                return;
            }
            // The peer id is sent under the key userId, and msgIds holds the whole list.
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("isRead", isRead);
            json.put("msgIds", msgids);
            json.put("userId", toId);
            String msg = json.toJSONString();
            if (isRead == 0) {
                LogUtils.debug("ChatActivity", "MsgClient上传未读状态" + msgids.size());
            } else {
                LogUtils.debug("ChatActivity", "MsgClient上传已读状态" + msgids.size());
            }
            FromClientMsgReaded fromClientMsgReaded = new FromClientMsgReaded(msg);
            sendMessage(loginedUser.getUserId(), UUIDUtils.createId(), fromClientMsgReaded);
        }
    }

}
