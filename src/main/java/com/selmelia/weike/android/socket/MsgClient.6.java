package com.selmelia.weike.android.socket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.weike.android.activity.NoticeCategoryActivity;
import com.selmelia.weike.android.activity.ScoreManageActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.weike.android.activity.mycircle.MyCircleActivity;
import com.selmelia.weike.android.activity.unitnotice.UnitNoticeActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.CircleMessage;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.notice.Notice;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategory;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.MessageStatusEnum;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import java.util.Date;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.ToClientNoticeMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ToClientNoticeRespMessage;

public class MsgClient {

    private static final String TAG;

    private volatile WpcfClient client;

    private volatile Context context;

    private volatile LoginedUser loginedUser;

    private NoticeDB noticeDB;

    /**
     * Receives server messages for the outer MsgClient and works against its context, logged-in
     * user and notice store.
     */
    private class WeixinClientHandler implements WpcfClientHandler {

        /**
         * 处理服务器通知来的消息提醒
         *
         * @param message
         * @param currentUserId
         */
        private void dealToClientNoticeMessage(AbstractMessage message, String currentUserId) {
            // 先向服务器发送应答消息
            sendMessage(null, currentUserId, new ToClientNoticeRespMessage());

            // The acknowledgement above goes out before the notice type is looked at, so every
            // type is answered, including type 3 and the type 14 early returns, and including
            // messages whose handling later throws.
            ToClientNoticeMessage msg = (ToClientNoticeMessage) message;
            String promptStr = msg.getPromptMessage();
            String targetId = msg.getTargetId();
            LogUtils.debug(TAG, "targetId:" + targetId);
            String extJson = msg.getExt();

            // 是否发送刷新广播
            boolean sendBroadCastRefresh = true;
            Intent intent = new Intent();
            // The refresh broadcast carries the raw notice type as "new_msg" unless a case
            // overrides it; it is sent at the end for every type, including ones without a case,
            // unless a case clears sendBroadCastRefresh or returns.
            Intent noticeCategoryIntent = new Intent(Constants.NOTIFICATION_BROADCAST);
            noticeCategoryIntent.putExtra("new_msg", msg.getNoticeType());
            LogUtils.debug(TAG, "NEW_MSG." + msg.getNoticeType());
            LogUtils.debug(TAG, "MsgClient--jxhdEnable:" + loginedUser.isJxhdEnable());
            boolean isJxhdEnable;
            switch (msg.getNoticeType()) {
                case 1:// 收到班级空间新消息
                    // 精校互動是否開通
                    if (!loginedUser.isJxhdEnable()) {
                        sendBroadCastRefresh = false;
                        break;
                    }
                    // The class is looked up before targetId is checked; a missing class gives an
                    // empty name, and an empty targetId opens the main page instead.
                    Clazz clazz = DBManager.getClazzDaoAdapter().getClazzInfo(loginedUser.getUserId(), targetId);
                    String clazzName = clazz == null ? "" : clazz.getName();

                    if (Validators.isEmpty(targetId)) {
                        intent.setClass(context, MainActivity.class);
                    } else {
                        intent.setClass(context, ClassCircleActivity.class);
                    }
                    intent.putExtra("groupId", targetId);
                    intent.putExtra("groupName", clazzName);
                    // An empty prompt suppresses only the window notification; the refresh
                    // broadcast below is still sent.
                    if (!Validators.isEmpty(promptStr)) {
                        notifyToWindow(promptStr, clazzName, "clazzMessage", true, intent);
                    }
                    break;
                case 2:// 收到新成绩

                    isJxhdEnable = loginedUser.isJxhdEnable();
                    if (!isJxhdEnable) {
                        sendBroadCastRefresh = false;
                        break;
                    }
                    intent.setClass(context, ScoreManageActivity.class);
                    if (!Validators.isEmpty(targetId)) {
                        intent.putExtra("toId", targetId);
                    }
                    if (!Validators.isEmpty(promptStr)) {
                        notifyToWindow(promptStr, "成绩单", "scoreManager", true, intent);
                    }
                    break;
                case 3:
                    return;
                case 4:// 收到新考勤消息
                    if (!Validators.isEmpty(promptStr)) {
                        intent.setClass(context, MainActivity.class);
                        notifyToWindow(promptStr, "平安考勤", "attendance", true, intent);
                    }
                    break;
                case 7:// 学校通知
                    // 精校互動是否開通
                    isJxhdEnable = loginedUser.isJxhdEnable();
                    if (!isJxhdEnable) {
                        sendBroadCastRefresh = false;
                        break;
                    }

                    intent.setClass(context, UnitNoticeActivity.class);
                    if (!Validators.isEmpty(promptStr)) {
                        intent.putExtra("param.current.tab", 0);
                        intent.putExtra("param.toId", loginedUser.getUserId());
                        notifyToWindow(promptStr, "学校通知", "schoolNotice", true, intent);
                    }
                    break;
                case 8:// 收到新作业消息
                    intent.setClass(context, MainActivity.class);
                    // Online and oral homework notify with fixed text whatever promptStr holds,
                    // and unlike types 1, 2 and 7 they are not gated by isJxhdEnable.
                    notifyToWindow("你收到一份在线作业。", "在线作业", "homework", true, intent);
                    break;
                case 9:// 收到新口语消息
                    intent.setClass(context, MainActivity.class);
                    notifyToWindow("你收到一份口语作业。", "口语作业", "homework", true, intent);
                    break;
                case 10:// 收到新的通知公告(含系统通知和APP通知)
                    // If ext parses to null, the defaults stay: creationTime 0, categoryId "" and
                    // refreshType 0, which means neither refresh branch runs.
                    JSONObject object = JSON.parseObject(extJson);
                    long creationTime = 0;
                    String categoryId = "";
                    int refreshType = 0;
                    LogUtils.debug(TAG, "圈子、班级事物 extJson：" + (object == null ? null : object.toJSONString()));
                    if (object != null) {
                        creationTime = object.getLongValue("creationTime");
                        categoryId = object.getString("categoryId");
                        refreshType = object.getIntValue("refreshType");
                    }
                    // refreshType 1 refreshes the circle list through the broadcast intent, and 2
                    // replaces "new_msg" with the class circle value; other values keep the notice
                    // type.
                    if (refreshType == 1) {
                        refreshCircleList(noticeCategoryIntent);
                    } else if (refreshType == 2) {
                        noticeCategoryIntent.putExtra("new_msg", NewMsgTypeEnum.BANJIQUAN.getValue());
                    }

                    String categoryName = "";
                    // -1 marks a category missing from the local table; it is still passed as
                    // notice_super_type and the notification title stays empty.
                    int supertype = -1;
                    NoticeCategory noticeCategory = DBManager.getNoticeCategoryDaoAdapter().getNoticeCategory(categoryId, loginedUser.getUserId());

                    if (noticeCategory == null) {
                        // 本地没有该类别，名称和类型保持默认值
                    } else {
                        categoryName = noticeCategory.getName();
                        // 更新通知类别信息
                        noticeCategory.setLastMsg(promptStr);
                        // creationTime defaults to 0, so a notice without it records its last
                        // message time as the epoch.
                        noticeCategory.setLastMsgTime(new Date(creationTime));
                        DBManager.getNoticeCategoryDaoAdapter().updateNoticeCategoryAddOne(noticeCategory);
                        supertype = noticeCategory.getSuperType();

                        NewMsgTypeEnum type = NewMsgTypeEnum.get(supertype);
                        // The home page entry is keyed by the super type as text, so super type 3
                        // gives "3"; its own time is now, while the system notice modify time
                        // below uses the server's creationTime.
                        HomePageMsg homePageMsg = new HomePageMsg(loginedUser.getUserId(), type, supertype + "", new Date());
                        homePageMsg.setTitle(type.getNameValue());
                        DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(homePageMsg);
                        DBManager.getHomePageMsgListDaoAdapter().modifyModifyTimeForSysNotice(supertype + "",
                                supertype, loginedUser.getUserId(), new Date(creationTime));
                    }

                    if (!Validators.isEmpty(targetId)) {
                        intent.setClass(context, NoticeCategoryActivity.class);
                    } else {
                        intent.setClass(context, MainActivity.class);
                    }
                    intent.putExtra("notice_super_type", supertype);
                    if (!Validators.isEmpty(promptStr)) {
                        notifyToWindow(promptStr, categoryName, "", true, intent);
                    }
                    break;
                case 11:// 收到圈子新消息提醒
                    try {
                        // LOCAL_REFRESH is set before the ext JSON is parsed, so even when parsing
                        // or the database work below throws and the catch swallows it, the final
                        // refresh broadcast still goes out with this value instead of the raw
                        // notice type.
                        noticeCategoryIntent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());

                        JSONObject extJsonObj = JSON.parseObject(extJson);
                        LogUtils.debug(TAG, "在线-圈子新消息提醒promptStr：" + promptStr);
                        LogUtils.debug(TAG, "在线-圈子新消息提醒targetId：" + targetId);
                        LogUtils.debug(TAG, "在线-圈子新消息提醒extJson：" + extJsonObj.toString());
                        // 0 圈子 1 评论圈主 2 赞圈主 3 赞评论
                        int newsType = extJsonObj.getIntValue("newsType");
                        MyCircle myCircle = DBManager.getCircleListDao().getSingleCircle(targetId, loginedUser.getUserId());
                        long newcreationTime = 0;
                        if (newsType == 0) {// 圈子
                            newcreationTime = extJsonObj.getLongValue("creationTime");
                            String cirlceName = extJsonObj.getString("circleName");
                            String logoPath = extJsonObj.getString("logoPath");
                            int memberState = extJsonObj.getIntValue("memberState");

                            String summary = promptStr;
                            if (Validators.isEmpty(summary)) {
                                summary = "";
                            }

                            if (myCircle == null) {
                                myCircle = new MyCircle();
                                myCircle.setId(targetId);
                                myCircle.setIsSpace(0);
                                myCircle.setOwner_id(loginedUser.getUserId());
                                myCircle.setUpdatestamp(0);

                                myCircle.setShareTime(newcreationTime);
                                myCircle.setSummary(summary);
                                myCircle.setName(cirlceName);
                                myCircle.setHeadIcon(logoPath);
                                // A new circle may post topics only when memberState is 2; 3 and
                                // every other value give 0.
                                if (memberState == 2) {
                                    myCircle.setAllowSendTopic(1);
                                } else if (memberState == 3) {
                                    myCircle.setAllowSendTopic(0);
                                } else {
                                    myCircle.setAllowSendTopic(0);
                                }

                                myCircle.setUnReadStatus(1);
                                DBManager.getCircleListDao().addCircle(myCircle);
                            } else {
                                ContentValues contentValues = new ContentValues();
                                // share_time and summary are always overwritten, but name and
                                // headIcon are written only when the ext gives a non-empty value
                                // that differs from the stored one.
                                contentValues.put("share_time", newcreationTime);
                                contentValues.put("summary", summary);
                                if (!Validators.isEmpty(cirlceName)) {
                                    if (!cirlceName.equals(myCircle.getName())) {
                                        contentValues.put("name", cirlceName);
                                    }
                                }
                                if (!Validators.isEmpty(logoPath)) {
                                    if (!logoPath.equals(myCircle.getHeadIcon())) {
                                        contentValues.put("headIcon", logoPath);
                                    }
                                }
                                // Unlike the insert branch, memberState values other than 2 and 3
                                // leave the stored allowSendTopic as it was, and that value is
                                // written back unchanged.
                                if (memberState == 2) {
                                    myCircle.setAllowSendTopic(1);
                                } else if (memberState == 3) {
                                    myCircle.setAllowSendTopic(0);
                                }
                                contentValues.put("allowSendTopic", myCircle.getAllowSendTopic());

                                contentValues.put("unReadStatus", 1);

                                DBManager.getCircleListDao().updateCircle(contentValues, loginedUser.getUserId(), targetId);
                            }

                        } else if (1 == newsType || 2 == newsType || 3 == newsType) {// 1 评论圈主 2 赞圈主 3 赞评论
                            // 生成CircleMessage对象
                            CircleMessage circleMessage = getCircleCommentOrPraise(extJsonObj, newsType, targetId);

                            // getCircleCommentOrPraise stores the message and returns it non-null
                            // for newsType 1 to 3, the only values passed here.
                            newcreationTime = circleMessage.getCreationTime();

                        }// 否则，不处理

                        // A zero time means no usable timestamp, either because newsType was
                        // outside 0 to 3 or because creationTime was absent and getLongValue
                        // defaulted to 0, so no unread response is sent.
                        if (newcreationTime != 0) {
                            sendCircleUnReadRespMsg(targetId, newcreationTime, currentUserId);
                        }

                        // For an existing circle this is the name read before the update, since
                        // the new circleName went only into the ContentValues; for a circle
                        // inserted above it is the name from the ext.
                        clazzName = myCircle == null ? "" : myCircle.getName();

                        if (Validators.isEmpty(targetId)) {
                            intent.setClass(context, MainActivity.class);
                        } else {
                            intent.setClass(context, MyCircleActivity.class);
                        }
                        intent.putExtra("circleId", targetId);
                        intent.putExtra("circleName", clazzName);
                        intent.putExtra("messageNum", 1);

                        // The per-circle switch is keyed "circle_new_msg" plus the circle id and
                        // defaults to on; comments on the owner (1) and praise of the owner (2)
                        // notify even when it is off, while 0 and 3 respect it.
                        boolean prompt = noticeDB.getBooleanValue("circle_new_msg" + targetId, true);
                        if (!Validators.isEmpty(promptStr)) {
                            if (prompt || (newsType == 2) || (newsType == 1)) {
                                notifyToWindow(promptStr, clazzName, "clazzMessage", true, intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    LogUtils.debug(TAG, "圈子话题管理 promptStr:" + promptStr);
                    LogUtils.debug(TAG, "群空间话题权限提醒extJson：" + extJson);
                    // An ext of exactly "1" marks a group permission change; any other ext,
                    // including an empty one, is treated as a circle permission change.
                    if (!TextUtils.isEmpty(extJson) && extJson.equals("1")) {// 群权限变动提醒
                        if (!Validators.isEmpty(promptStr) && !Validators.isEmpty(targetId)) {
                            MsgGroup group = DBManager.getMsgGroupDaoAdapter().getGroup(targetId, loginedUser.getUserId());
                            if (group == null) {
                                updateGroupInfoFull(targetId, null);
                                group = DBManager.getMsgGroupDaoAdapter().getGroup(targetId, loginedUser.getUserId());
                            }

                            // promptStr carries the new permission as a number; a non-numeric
                            // value throws NumberFormatException, and this case has no catch.
                            // Values other than 0 and 1 are still stored but add no chat line.
                            int info = Integer.parseInt(promptStr);
                            if (group.getAllowTopic() != info) {
                                DBManager.getMsgGroupDaoAdapter().updateAllowTopic(info, targetId, loginedUser.getUserId());
                            }

                            String content = "";

                            if (info == 1) {
                                content = "2#群主已允许你在群空间发动态";
                            } else if (info == 0) {
                                content = "2#群主已禁止你在群空间发动态";
                            }

                            if (!TextUtils.isEmpty(content)) {
                                String msgId = com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils.createId();
                                String ownerId = loginedUser.getUserId();
                                int toType = ToType.GROUP.getValue();
                                String toId = targetId;
                                boolean self = false;
                                int msgType = MsgType.NOTICE.getValue();

                                // 存到本地消息表
                                DBManager.getMsgDetailDaoAdapter().addDetails(
                                        new MsgDetail(msgId, ownerId, ownerId, toType, toId, self, msgType, content,
                                                new Date(), VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0,
                                                new Date()));

                                noticeToChatPage(msgId, targetId, loginedUser.getUserId(), loginedUser.getNickName(),
                                        false, false);

                                addHomepageWithSaveGroup(targetId, group);
                            }

                            // The notification intent is replaced by this broadcast intent, so
                            // this case never opens a window notification.
                            intent = new Intent(Constants.CIRCLE_ALLOW_TOPIC_UPDATE);
                            intent.putExtra("param.group.id", targetId);
                            context.sendBroadcast(intent);
                        }
                    } else {// 圈子权限变动提醒
                        if (!Validators.isEmpty(promptStr) && !Validators.isEmpty(targetId)) {
                            MyCircle myCircle = DBManager.getCircleListDao().getSingleCircle(targetId, loginedUser.getUserId());
                            if (myCircle != null) {
                                // As with groups, only 0 and 1 change the flag; any other number
                                // writes back the current value and still broadcasts.
                                int cnt = Integer.parseInt(promptStr);
                                if (cnt == 1) {
                                    myCircle.setAllowSendTopic(1);
                                } else if (cnt == 0) {
                                    myCircle.setAllowSendTopic(0);
                                }
                                DBManager.getCircleListDao().updateAllowSendTopic(targetId, loginedUser.getUserId(),
                                        myCircle.getAllowSendTopic());
                                // Unlike the group branch above, this broadcast carries no id
                                // extra.
                                intent = new Intent(Constants.CIRCLE_ALLOW_TOPIC_UPDATE);
                                context.sendBroadcast(intent);
                            }
                        }
                    }
                    break;
                case 13:// 新公告
                    try {
                        // Only JSONException is caught here; anything else thrown while building
                        // the notice leaves this method.
                        JSONObject object_new = JSON.parseObject(extJson);
                        String deviceType = null;
                        Notice notice = JsonEntityUtils.getLatestNotice(object_new, loginedUser.getUserId());
                        if (notice != null) {
                            if (notice.getId() != null) {
                                deviceType = notice.getDeviceType();
                                // Only the device types "1" and "1,2" are stored; any other value,
                                // including null, is skipped.
                                if ("1".equals(deviceType) || "1,2".equals(deviceType)) {
                                    // This local NoticeDB is bound to the current user id and is
                                    // separate from the handler's noticeDB field.
                                    NoticeDB noticeDB = new NoticeDB(context, loginedUser.getUserId());

                                    Notice lastNotice = ApplicationConfigHelper.getLastNoticeInfo(noticeDB);
                                    // A notice whose id matches the last stored one is ignored, so
                                    // repeating a notice never reopens a notice or advert the user
                                    // has closed.
                                    if (lastNotice == null || !notice.getId().equals(lastNotice.getId())) {// 先判断是不是重复公告
                                        noticeDB.setNoticeClosed(loginedUser.getUserId(), false);// 重置公告关闭状态
                                        noticeDB.setAdvertClosed(false);
                                        noticeDB.setNoticeId(loginedUser.getUserId(), notice.getId());
                                        ApplicationConfigHelper.setLastNoticeInfo(noticeDB, notice);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 14:// 群空间新消息
                    // Under this package the message is acknowledged but nothing else happens, not
                    // even the refresh broadcast.
                    if (AreaPackageConfig.isGuanKong()) {
                        LogUtils.debug(TAG, "管控不能收取在线消息");
                        return;
                    }
                    dealGroupSpaceWork(extJson, promptStr, targetId, currentUserId, noticeCategoryIntent, intent);
                    break;
            }

            // Cases that return early never reach this broadcast.
            if (sendBroadCastRefresh) {
                context.sendBroadcast(noticeCategoryIntent);

            }
        }

        /**
         * Builds the circle message for a comment or praise notice, stores it and returns it; for
         * any other newsType nothing is stored and null is returned.
         */
        private CircleMessage getCircleCommentOrPraise(JSONObject extJsonObj, int newsType, String circleId) {
            CircleMessage circleMessage = null;
            // 1 评论圈主 2 赞圈主 3 赞评论
            if (1 == newsType || 2 == newsType) {// 评论或赞了发布者
                circleMessage = new CircleMessage();
                circleMessage.setId(extJsonObj.getString("id"));
                circleMessage.setCircleId(circleId);
                circleMessage.setCreationTime(extJsonObj.getLongValue("creationTime"));

                circleMessage.setHeadIconUrl(extJsonObj.getString("avatarUrl"));

                circleMessage.setRealName(extJsonObj.getString("realName"));
                circleMessage.setOwerUserId(loginedUser.getUserId());
                // Both newsType 1 and 2 get the COMMENT share type here; only 3 uses PRAISE.
                circleMessage.setShareType(ShareTypeEnum.COMMENT.getValue());
                circleMessage.setStatus(MessageStatusEnum.RECEIVED.getValue());
                circleMessage.setDocId("");
                circleMessage.setDocName("");
                circleMessage.setDocType(extJsonObj.getIntValue("docType"));
                circleMessage.setSounds("");
                circleMessage.setTimeLength(extJsonObj.getLong("timeLength"));
                circleMessage.setTitle(extJsonObj.getString("shareTitle"));
                circleMessage.setTopId(extJsonObj.getString("shareId"));
                circleMessage.setTopPics(extJsonObj.getString("sharePics"));
                circleMessage.setTopShareType(extJsonObj.getIntValue("shareType"));
                circleMessage.setTopSounds("");
                circleMessage.setTopWords(extJsonObj.getString("shareWords"));
                circleMessage.setUserId(extJsonObj.getString("userId"));

                circleMessage.setWords(extJsonObj.getString("word"));
            } else if (3 == newsType) {// 赞了评论
                String userId = extJsonObj.getString("userId");
                String id = extJsonObj.getString("shareId");
                long creationTime = extJsonObj.getLongValue("creationTime");
                circleMessage = new CircleMessage();
                // A praise on a comment has no server id, so one is derived as the MD5 of shareId
                // followed by userId; shareId "s1" and userId "u9" hash "s1u9", and the same user
                // praising the same share always gets the same id.
                String messageID = SecurityUtils.encodeByMD5(id + userId);
                circleMessage.setId(messageID);
                circleMessage.setCircleId(circleId);
                circleMessage.setCreationTime(creationTime);

                circleMessage.setHeadIconUrl(extJsonObj.getString("avatarUrl"));

                circleMessage.setRealName(extJsonObj.getString("realName"));
                circleMessage.setOwerUserId(loginedUser.getUserId());
                circleMessage.setShareType(ShareTypeEnum.PRAISE.getValue());
                circleMessage.setStatus(MessageStatusEnum.RECEIVED.getValue());
                circleMessage.setDocId("");
                circleMessage.setDocName("");
                circleMessage.setDocType(extJsonObj.getIntValue("docType"));
                circleMessage.setSounds("");
                circleMessage.setTimeLength(extJsonObj.getLongValue("timeLength"));
                circleMessage.setTitle(extJsonObj.getString("shareTitle"));
                circleMessage.setTopId(id);
                circleMessage.setTopPics(extJsonObj.getString("sharePics"));
                circleMessage.setTopShareType(extJsonObj.getIntValue("shareType"));
                circleMessage.setTopSounds("");
                circleMessage.setTopWords(extJsonObj.getString("shareWords"));
                circleMessage.setUserId(userId);

                circleMessage.setWords(extJsonObj.getString("word"));
            }// 否则，不处理

            if (circleMessage != null) {
                DBManager.getCircleMessageDao().addCircleMessage(circleMessage);
            }
            return circleMessage;
        }
    }
}
