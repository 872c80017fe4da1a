package com.selmelia.weike.android.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.chat.MsgDetailSubDaoAdapter;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.chat.GroupDetailResponse;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgDetailSub;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.helper.LocalizationHelper;
import com.selmelia.weike.android.model.GlobalMediaPlayerModel;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BadgeUtils;
import com.selmelia.weike.android.util.DeviceUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonRespHandleUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.NewTypeSocketUtil;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeoutException;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.ToClientBigBagMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.BagMsgMessage;
import net.quatenex.weixinserver.message.common.SplitedMessage;
import net.quatenex.weixinserver.message.httptype.GroupCreateVerisonII;
import net.quatenex.weixinserver.message.httptype.GroupDetailVersionII;
import net.quatenex.weixinserver.message.httptype.resp.GroupCreateVerisonIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupDetailVersionIIResp;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;

/**
 * Holds the logged-in user's socket state: reassembly of split messages, chat notifications, and
 * group requests that wait for a server reply.
 */
public class MsgClient {

    private static final String TAG;

    private volatile Context context;

    private volatile LoginedUser loginedUser;

    /**
     * Fragments of split messages waiting to be reassembled, keyed by message id and then by
     * fragment sequence. The entry is removed once every fragment has arrived.
     */
    private final ConcurrentMap<String, ConcurrentMap<Integer, SplitedMessage>> splitedMessageMap = new ConcurrentHashMap<>();

    /**
     * Time the latest fragment arrived for each message id still being reassembled.
     */
    private final ConcurrentMap<String, Date> splitedMessageHelpMap = new ConcurrentHashMap<>();

    /**
     * Receive progress (0 to 99) for each split message id. Waiting threads read it after being
     * woken on the interned id.
     */
    private final ConcurrentMap<String, Integer> messageId2PercentMap = new ConcurrentHashMap<>();

    /**
     * Stores a batch of fetched messages for one conversation and returns the conversation's new
     * placeholder, or null if none is needed. lastDetailSub must not be null, and it is always
     * deleted first. The first element of the batch is treated as the latest message.
     */
    public static MsgDetailSub dealBagMsgMessageList(Context context, Handler handler, ToClientBigBagMsgMessage message, String userId, MsgDetailSub lastDetailSub) {
        String toId = message.getToId();
        int toType = message.getToType();
        List<BagMsgMessage> bagMsgMessages = message.getBagMsgs();

        //先删除该会话原来的lastDetailSub
        MsgDetailSubDaoAdapter msgDetailSubDaoAdapter = DBManager.getMsgDetailSubDaoAdapter();
        msgDetailSubDaoAdapter.removeMsgDetailSub(userId, toType, toId, lastDetailSub.getMsgId());

        MsgDetailSub newLastDetailSub = null;
        if (!Validators.isEmpty(bagMsgMessages)) {
            Set<String> needBackMsgIds = new HashSet<String>();
            BagMsgMessage lastMsgMsg = bagMsgMessages.get(0);
            //判断最后一条消息是否存在
            boolean lastMsgIsExist = DBManager.getMsgDetailDaoAdapter().getMsgDetail(lastMsgMsg.getMsgId(), userId) == null ? false : true;

            // A new placeholder is written unless nothing was left unfetched and the latest
            // message is already stored. Example: 5 unfetched minus a batch of 3 leaves 2; 2 minus
            // a batch of 5 is clamped to 0.
            if (!(lastDetailSub.getMsgUnget() == 0 && lastMsgIsExist)) {
                int unget = lastDetailSub.getMsgUnget() - bagMsgMessages.size();
                newLastDetailSub = new MsgDetailSub(userId, toType, toId, lastMsgMsg.getMsgId(), lastMsgMsg.getSendTime(), unget < 0 ? 0 : unget);
                msgDetailSubDaoAdapter.addDetailSubs(newLastDetailSub);
            }

            for (BagMsgMessage aBagMsgMessage : bagMsgMessages) {
                //取出消息时间
                Date msgTime = aBagMsgMessage.getSendTime();

                String ext = aBagMsgMessage.getExt();
                int needBack = 0;
                int isCancel = 0;
                if (!Validators.isEmpty(ext)) {
                    JSONObject extJson = JSON.parseObject(ext);
                    if (extJson != null) {
                        // Only an isCancel value of exactly 1 counts as cancelled. Missing keys
                        // read as 0.
                        isCancel = extJson.getIntValue("isCancel") == 1 ? 1 : 0;
                        needBack = extJson.getIntValue("needBack");
                    }
                }

                // A recalled message never asks for a read receipt, even if it is marked needBack.
                if (needBack == 1 && isCancel == 0) {
                    needBackMsgIds.add(aBagMsgMessage.getMsgId());
                }

                // Recalled messages are stored with type -1 and empty content, and the rest of the
                // loop is skipped for them.
                if (isCancel != 0) {
                    MsgDetail msgDetail = new MsgDetail(
                            aBagMsgMessage.getMsgId(),
                            userId,
                            aBagMsgMessage.getFromUserId(),
                            toType,
                            toId,
                            false,
                            -1,
                            "",
                            aBagMsgMessage.getSendTime(),
                            VoiceMsgType.UNREAD,
                            ChatSendEnum.READED.getValue(),
                            needBack,
                            msgTime);
                    DBManager.getMsgDetailDaoAdapter().addDetailForCancelMsg(msgDetail);
                    continue;
                }

                String content = StringUtil.newString(aBagMsgMessage.getContent(), "UTF-8");
                LogUtils.debug(TAG, "------" + content);
                boolean isDownStatus = false;
                if (aBagMsgMessage.getMsgType() == MsgType.NOTICE.getValue()) {
                    isDownStatus = true;
                }
                Map<String, String> resultMap = dealExtJson(MsgType.valueOf(aBagMsgMessage.getMsgType()), content, aBagMsgMessage.getMsgId(), ext);
                content = resultMap.get("content");
                String contentExt = resultMap.get("contentExt");
                String contentExtOne = resultMap.get("contentExtOne");
                String contentExtTwo = resultMap.get("contentExtTwo");
                String contentExtThree = resultMap.get("contentExtThree");
                String contentExtFour = resultMap.get("contentExtFour");
                String contentExtFive = resultMap.get("contentExtFive");

                // Notice content has the form "state#text". State "1" only shows the text as a
                // toast and stores nothing.
                if (isDownStatus) {
                    String[] contentSplits = content.split("#");
                    String state = contentSplits[0];
                    if (state.equals("1")) {
                        ToastUtils.displayTextShort2Handler(context, contentSplits[1], handler);
                        continue;
                    }
                }

                MsgDetail msgDetail = new MsgDetail(
                        aBagMsgMessage.getMsgId(),
                        userId,
                        aBagMsgMessage.getFromUserId(),
                        toType,
                        toId,
                        false,
                        aBagMsgMessage.getMsgType(),
                        content,
                        aBagMsgMessage.getSendTime(),
                        VoiceMsgType.UNREAD,
                        ChatSendEnum.READED.getValue(),
                        needBack,
                        msgTime);
                msgDetail.setContentExt(contentExt);
                msgDetail.setContentExtOne(contentExtOne);
                msgDetail.setContentExtTwo(contentExtTwo);
                msgDetail.setContentExtThree(contentExtThree);
                msgDetail.setContentExtFour(contentExtFour);
                msgDetail.setContentExtFive(contentExtFive);
                DBManager.getMsgDetailDaoAdapter().addDetails(msgDetail);
            }

            // Read receipts are broadcast only for one-to-one chats. The set removes duplicate ids
            // within the batch.
            if (!Validators.isEmpty(needBackMsgIds) && toType == ToType.USER.getValue()) {
                ArrayList<String> msgIds = new ArrayList<>();
                msgIds.addAll(needBackMsgIds);

                //消息的已读回执，发广播
                Intent simpleLoadIntent = new Intent(Constants.MSG_CLIENT_SERVICE_BROADCAST);
                simpleLoadIntent.putExtra("broadcast.type", 2);
                simpleLoadIntent.putExtra("isRead", 0);
                simpleLoadIntent.putStringArrayListExtra("msgIds", msgIds);
                simpleLoadIntent.putExtra("userId", toId);
                context.sendBroadcast(simpleLoadIntent);
            }
        }

        return newLastDetailSub;
    }

    /**
     * In the background, a notification with a badge is always attempted. In the foreground,
     * nothing happens unless docash is set. Then the top notification appears only when the
     * "chat_notice:" flag for this chat is true, while vibration and sound still run.
     */
    private void notifyToWindow(String content, String title, String chatId,
                                boolean docash, Intent intent) {
        // CLEAR_TOP brings back an existing copy of the target activity instead of stacking
        // another one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (DeviceUtils.isApplicationBroughtToBackground(context)) {
            LogUtils.debug(TAG, "程序在后台");
            // 在后台的情况下不做细节区分,只要不是关闭新消息提醒，就播放通知
            showNoticeInTop(content, title, chatId, intent, true);
            doVibration();
            playVoice();
        } else if (docash) {
            LogUtils.debug(TAG, "程序在前台");
            if (ACMForSocketProcess.getBoolean(loginedUser.getUserId(),
                    "chat_notice:" + chatId)) {
                LogUtils.debug(TAG, "不在聊天界面");
                showNoticeInTop(content, title, chatId, intent, false);
            } else {
                LogUtils.debug(TAG, "在聊天界面");
            }
            doVibration();
            playVoice();
        }
    }

    /**
     * Shows a status-bar notification unless the user has turned off new-message alerts
     * ("new_msg").
     */
    @SuppressWarnings("deprecation")
    private void showNoticeInTop(String content, String title, String chatId,
                                 Intent intent, boolean badgeAble) {
        // 显示系统状态栏通知，设置和添加相关内容
        // 判断是否开启了新消息提醒,

        if (!ACMForSocketProcess.getBoolean(loginedUser.getUserId(),
                "new_msg")) {
            return;
        }
        // A random request code gives each notice its own PendingIntent, so FLAG_UPDATE_CURRENT
        // never rewrites the extras of an earlier pending notice.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        final String NoticeTitle;

        String appName = LocalizationHelper.getAppName();
        if (Validators.isEmpty(title))
            NoticeTitle = appName;
        else
            NoticeTitle = title;
        // The same resource serves as the small icon and, from Android 8.0, as the decoded large
        // icon.
        int icon = AreaPackageConfig.getLogo(context);

        final String filterImgContent = StringUtil.filterImgTag(content);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 起创建Notification时需要指定channel_id
            String channelId = "msgNotice";
            builder = new NotificationCompat.Builder(context, channelId)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(NoticeTitle)
                    .setContentText(filterImgContent)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                    .setTicker(filterImgContent)
                    .setAutoCancel(true)
                    .setLights(0x00FF00, 1000, 300)
                    .build();
        } else {
            // From Lollipop on, a separate notification icon is used as the small icon. Older
            // versions reuse the logo.
            int iconSmall = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconSmall = AreaPackageConfig.getNotificationIcon(context);
            } else {
                iconSmall = icon;
            }
            builder = new NotificationCompat.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(NoticeTitle)
                    .setContentText(filterImgContent)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(iconSmall)
                    .setTicker(filterImgContent)
                    .setAutoCancel(true)
                    .setLights(0x00FF00, 1000, 300)
                    .build();
        }
        // The tag is chatId and the id is fixed, so each chat keeps a single notification that
        // every new message replaces.
        notificationManager.notify(chatId, 1314312973, builder);
        // The badge is skipped only when both are true: the maker name contains "oppo" and the
        // chat is "clazzMessage".
        if (badgeAble && (!Build.MANUFACTURER.toLowerCase().contains("oppo") || !chatId.equals("clazzMessage"))) {
            BadgeUtils.setBadgeCountInBackground(context, builder, chatId);
        }
    }

    /**
     * Time of the last vibration in epoch milliseconds. 0 allows the first vibration at once.
     */
    private long lastVibratTime = 0L;

    /**
     * Vibrates for 500 ms at most once every 2 minutes (120000 ms) when "new_msg_shake" is on. The
     * timestamp changes only when a vibration actually happens.
     */
    public void doVibration() {
        boolean canVibrate = false;
        if ((System.currentTimeMillis() - lastVibratTime) > 1000 * 60 * 2) {
            canVibrate = true;
        }
        if (ACMForSocketProcess.getBoolean(loginedUser.getUserId(),
                "new_msg_shake") && canVibrate) {
            lastVibratTime = System.currentTimeMillis();
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }
    }

    /**
     * Plays the default notification sound on the shared global player. It is skipped when the
     * sound setting is off, the player is busy, or the notification stream volume is 0. Errors are
     * logged and swallowed.
     */
    public void playVoice() {

        MediaPlayer player = GlobalMediaPlayerModel.getInstance().getPlayer();
        try {
            boolean playVoice = ACMForSocketProcess.getBoolean(
                    loginedUser.getUserId(), "new_msg_sound");
            if (!player.isPlaying() && playVoice) {
                AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                int curStreamVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                if (curStreamVolume != 0) {
                    // The shared player may hold an earlier source. It must be reset before
                    // setDataSource, or that call fails.
                    player.reset();

                    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
                            context, RingtoneManager.TYPE_NOTIFICATION);

                    player.setDataSource(context, uri);
                    LogUtils.debug(TAG, uri.toString());
                    player.prepare();
                    player.start();
                    LogUtils.debug(TAG, "play voice");
                    // Resetting on completion leaves the player idle, ready for the next sound or
                    // for other users of the global player.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.reset();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, e.toString());
        }
    }

    /**
     * Queries the server only when the user is not already stored locally. An existing record is
     * never refreshed here.
     */
    private void updateEtohUserInfo(String userId) {
        EtohUser exsitsEtohUser = DBManager.getEtohUserDaoAdapter().getEtohUser(userId);
        if (exsitsEtohUser != null) {
            return;
        }
        List<EtohUser> users = SzxyHttpUtils.queryUsers(loginedUser, userId);
        DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(users);
    }

    /**
     * Appends a timestamped "SOCKET:" line to respLog.log in the log directory, creating the
     * directory if it is missing.
     */
    public static void saveRespLog(Context context, String msg) {
        String path = FileUtils.getLogDir(context);
        StringBuilder sb = new StringBuilder();
        sb.append("SOCKET:");
        sb.append(DateUtils.date2StringBySecond(new Date())).append("：");
        sb.append("\t").append(msg);
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        FileUtils.writeLogcat(sb.toString(), path + "respLog.log", context);
    }

    public GroupDetailResponse updateGroupInfoFull(String groupId, MsgGroup msgGroup) {
        return updateGroupInfoFull(groupId, msgGroup, false);
    }

    /**
     * Fetches the group detail, then loads from the server only those members who are missing from
     * the local user table.
     */
    public GroupDetailResponse updateGroupInfoFull(String groupId, MsgGroup msgGroup, boolean isFromQrcode) {
        // A fixed default hash is sent when no local group record is given.
        String memberHash = "00000000000000000000000000000000";
        HashSet<String> userIds = new HashSet<String>();
        if (msgGroup != null) {
            memberHash = msgGroup.getMemberHash();
        }
        final GroupDetailResponse result = updateGroupInfo(groupId, memberHash, userIds, isFromQrcode);
        final Set<String> responseUserIds = result.getUserIds();
        final Set<String> existedEtohUserIds = DBManager.getEtohUserDaoAdapter().getExistUserIds(responseUserIds);
        // removeAll works on the set returned by getUserIds, so afterwards that set holds only the
        // ids that were missing locally.
        responseUserIds.removeAll(existedEtohUserIds);
        //如果在etohUser表中不存在，则需要通过【用户信息（批量）】的接口重新获取用户信息
        if (!responseUserIds.isEmpty()) {
            List<EtohUser> users = SzxyHttpUtils.queryUsers(loginedUser, responseUserIds.toArray(new String[responseUserIds.size()]));
            DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(users);
        }
        return result;
    }

    public GroupDetailResponse updateGroupInfo(String groupId, String memberHash, Set<String> userIds) {
        return updateGroupInfo(groupId, memberHash, userIds, false);
    }

    /**
     * Requests the group detail, waiting up to 6 s for the reply. relatedUserIds is passed to the
     * response handler and returned inside the result. On timeout or an unexpected reply type,
     * memberType stays 0 and a result is still returned.
     */
    public GroupDetailResponse updateGroupInfo(String groupId, String memberHash, Set<String> relatedUserIds, boolean isFromQrcode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        params.put("memberHash", memberHash);
        // The last nickname update time is stored per group under a key suffixed with groupId. It
        // is sent as "updateTime".
        long time = ACMForSocketProcess.getLong(loginedUser.getUserId(),
                "group.nickname.updatetime"
                        + groupId);
        LogUtils.debug(TAG, "请求群资料接口时间戳time：" + time + "，memberHash：" + memberHash);
        params.put("updateTime", time);
        params.put("isFromQrcode", isFromQrcode ? 1 : 0);
        String content = NewTypeSocketUtil.getJsonStringParams(params);

        GroupDetailVersionII msg = new GroupDetailVersionII(content);

        String respUniqueId = UUIDUtils.createId();
        int memberType = 0;
        try {
            AbstractMessage abstractMessage = this.sendMessage2WaitResponse(null,
                    respUniqueId, msg, 6000L);
            if (abstractMessage instanceof GroupDetailVersionIIResp) {
                GroupDetailVersionIIResp resp = (GroupDetailVersionIIResp) abstractMessage;
                memberType = JsonRespHandleUtils.handleGroupDetailVersionIIResp(context, resp.getReturnJson(), groupId, relatedUserIds, loginedUser, isFromQrcode);
            }
        } catch (TimeoutException e) {
            LogUtils.error(TAG, "获取群组详情失败！");
        }

        return new GroupDetailResponse(relatedUserIds, memberType);
    }

    /**
     * Sends an add-member request with empty name and master fields and isNew 0. A success
     * broadcast carries the reply JSON, and a timeout broadcast carries isTimeOut. Any other reply
     * type sends no broadcast.
     */
    public void addGroupMember(ArrayList<String> members, String groupId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        params.put("groupName", "");
        params.put("isNew", 0);
        params.put("masterId", "");
        params.put("memberIds", members);
        String payload = NewTypeSocketUtil.getJsonStringParams(params);
        GroupCreateVerisonII msg = new GroupCreateVerisonII(payload);
        try {
            LogUtils.debug("zhouf", "发送加人协议");
            AbstractMessage message = this.sendMessage2WaitResponse(null, null, msg, 6000L);
            if (message instanceof GroupCreateVerisonIIResp) {
                LogUtils.debug("zhouf", "加人协议响应");
                GroupCreateVerisonIIResp groupCreateVerisonIIResp = (GroupCreateVerisonIIResp) message;
                Intent intentTemp = new Intent(Constants.ACTION_GROUP_PORTRAIT_ADD_UPLOAD);
                intentTemp.putExtra("isSuccess", true);
                intentTemp.putExtra("respJson", groupCreateVerisonIIResp.getReturnJson());
                intentTemp.putExtra("memberUserIds", members);
                context.sendBroadcast(intentTemp);
            }
        } catch (TimeoutException e) {
            Intent intentTemp = new Intent(Constants.ACTION_GROUP_PORTRAIT_ADD_UPLOAD);
            intentTemp.putExtra("isSuccess", false);
            intentTemp.putExtra("isTimeOut", true);
            context.sendBroadcast(intentTemp);
        }
    }

    /**
     * Sends a group-exit request for etohUser and broadcasts the result the same way as
     * addGroupMember. "isSuccess" means only that a reply arrived. The server's own outcome is in
     * "responseSuccess".
     */
    public void removeGroupMember(String groupId, EtohUser etohUser, String icon) {
        GroupExitMessage msg = new GroupExitMessage(groupId, etohUser.getUserId());
        try {
            LogUtils.debug("zhouf", "发送删人协议");
            AbstractMessage message = this.sendMessage2WaitResponse(null, null, msg, 6000L);
            if (message instanceof GroupExitRespMessage) {
                LogUtils.debug("zhouf", "删人协议响应");
                GroupExitRespMessage groupExitRespMessage = (GroupExitRespMessage) message;
                Intent intentTemp = new Intent(Constants.ACTION_GROUP_PORTRAIT_DELETE_UPLOAD);
                intentTemp.putExtra("isSuccess", true);
                intentTemp.putExtra("etohUser", etohUser);
                intentTemp.putExtra("responseSuccess", groupExitRespMessage.isSuccess());
                intentTemp.putExtra("groupHash", groupExitRespMessage.getGroupHash());
                intentTemp.putExtra("icon", icon);
                context.sendBroadcast(intentTemp);
            }
        } catch (TimeoutException e) {
            Intent intentTemp = new Intent(Constants.ACTION_GROUP_PORTRAIT_DELETE_UPLOAD);
            intentTemp.putExtra("isSuccess", false);
            intentTemp.putExtra("isTimeOut", true);
            context.sendBroadcast(intentTemp);
        }
    }

    private void logChatRec(String log) {
        // The chat log is written only in dev mode.
        if (ApplicationConfigHelper.isDevMode()) {
            FileUtils.logToFile(com.selmelia.weike.android.util.DateUtils.currentDate2String() + "-------" + log + "\n", FileUtils.getLogDir(context) + "/chatRec.log");
        }
    }

    public static interface OnLoginSuccessListener {

        public void doSomething();
    }

    private class AbstractMessageWrap {

        AbstractMessage message;
    }

    private class WeixinClientHandler implements WpcfClientHandler {

        /**
         * 如果不是一个完整的消息返回null,如果是一个完整的消息返回对应的消息,消息对象属性根据SplitedMessage提供的信息确定
         *
         * @param messageId    id
         * @param eachMessage 一个消息片段
         */
        private AbstractMessage filterSplitedMessageToRealMessage(
                String messageId, SplitedMessage eachMessage) {
            // Interning makes every fragment of the same id share one String object, so that
            // object can serve as the monitor for notifyAll and for waiters.
            messageId = messageId.intern();
            ConcurrentMap<Integer, SplitedMessage> messageMap = splitedMessageMap
                    .get(messageId);
            if (messageMap == null) {
                messageMap = new ConcurrentHashMap<Integer, SplitedMessage>();
                // putIfAbsent keeps a single map when two fragments of a new id arrive at once.
                // The losing thread adopts the map that was already stored.
                ConcurrentMap<Integer, SplitedMessage> oldValue = splitedMessageMap
                        .putIfAbsent(messageId, messageMap);
                if (oldValue != null) {
                    messageMap = oldValue;
                }
            }

            splitedMessageHelpMap.put(messageId, new Date());

            // A repeated sequence replaces the earlier fragment, so the count does not grow.
            messageMap.put(eachMessage.getSequence(), eachMessage);

            // Progress is capped at 99 until assembly succeeds. Example: 3 of 4 fragments gives
            // 75, and 4 of 4 gives 99.
            double percent = messageMap.size() * 100.0 / eachMessage.getSplitedNum();
            int p = (int) percent;
            if (percent >= 100) {
                p = 99;
            }
            messageId2PercentMap.put(messageId, p);

            // 通知等待该消息接收进度的线程
            synchronized (messageId) {
                messageId.notifyAll();
            }

            // The fragment with sequence 0 carries the expected count, length, MD5 and command.
            // Without it, nothing can be assembled.
            SplitedMessage head = messageMap.get(0);
            // 还没有收到第一个消息片段
            if (head == null) {
                return null;
            }
            if (head.getSplitedNum() == messageMap.size()) {
                // The entries are removed before validation. If the length or MD5 check fails, the
                // fragments are discarded and the message is lost.
                splitedMessageMap.remove(messageId);
                splitedMessageHelpMap.remove(messageId);
                List<SplitedMessage> sortMap = new ArrayList<SplitedMessage>(
                        messageMap.values());
                Collections.sort(sortMap, new Comparator<SplitedMessage>() {
                    @Override
                    public int compare(SplitedMessage o1, SplitedMessage o2) {
                        return o1.getSequence() - o2.getSequence();
                    }
                });
                long totalLength = 0L;
                for (SplitedMessage message : sortMap) {
                    totalLength += message.getBody().length;
                }
                // Checking the summed lengths first keeps the puts below inside the buffer, which
                // is sized to the original length.
                if (totalLength != head.getOriginalLength()) {
                    LogUtils.error(TAG, "消息片段长度不一致");
                    return null;
                }
                ByteBuffer bb = ByteBuffer.allocate(head.getOriginalLength());
                for (SplitedMessage message : sortMap) {
                    bb.put(message.getBody());
                }
                bb.flip();
                byte[] bs = new byte[bb.remaining()];
                bb.get(bs);
                if (bs.length != head.getOriginalLength()) {
                    return null;
                } else {
                    // 需要做md5校验
                    if (!SecurityUtils.encodeByMD5(bs).equals(head.getMd5())) {
                        LogUtils.error(TAG, "md5不一致");
                        return null;
                    } else {
                        LogUtils.debug(TAG, "bs.length:" + bs.length);
                        return AbstractMessage.fromBytes(
                                head.getOriginalCommand(), bs);
                    }
                }
            } else {
                return null;
            }
        }

    }
}
