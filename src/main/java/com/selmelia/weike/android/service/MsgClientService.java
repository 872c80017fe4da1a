/*
 * Runs a long-lived Android service that owns one MsgClient socket connection for the logged-in
 * user, starts that connection on a background thread, and exposes it to same-process callers
 * through MBinder and to other processes through an AIDL stub. Receivers registered in onCreate
 * feed it connectivity changes, screen unlocks, minute ticks, login-user changes and app requests
 * such as group updates, read receipts and message forwarding. Forwarding copies a stored
 * MsgDetail for each target and prepares its payload bytes. Each copy is then sent on a worker
 * thread that waits for the server's reply before storing the message and broadcasting a refresh.
 * The loginedUser field is shared by all these paths and is dereferenced by sendMessage,
 * doReadState and the init thread, so it must be set before they run.
 */
package com.selmelia.weike.android.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.NetTypeEnums;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.service.aidl.IMsgClientService;
import com.selmelia.weike.android.service.aidl.SocketResult;
import com.selmelia.weike.android.socket.MsgClient;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.ChatUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.NetWorkUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.FromClientMsgReaded;
import net.quatenex.weixinserver.message.httptype.resp.FromClientMsgReadedResp;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;

public class MsgClientService extends Service {
    /**
     * Intent extra read by msgClientReceiver to pick an action; values 1, 2, 3, 4, 6 and 7 are
     * handled, and any other value is ignored, including the default 0 when the extra is absent.
     */
    public static final String BROADCAST_TYPE = "broadcast.type";
    public static final String FORWORD_REFRESH = "forword_refresh";
    /**
     * Set to true by noticeBack so receivers of the callback action can tell the broadcast came
     * from this service.
     */
    public static final String MSGCLIENT_SERVICE_CALLBACK = "msgclient.service.callback";
    private static final String TAG = "MsgClient.Service";
    /**
     * Extra set to true on NOTIFICATION_BROADCAST both when the socket login completes and when a
     * screen unlock finds the client already logged in.
     */
    public static final String LOGINSUCCESS = "MsgClient.Service.LoginSuccess";

    // 本地绑定
    private MBinder binder = new MBinder();

    // 跨进程调用
    private AIDLBinder aidlBinder = new AIDLBinder();
    // 网络变化
    private NetworkBroadcastReceiver networkReceiver;
    private PreferenceModel preferenceModel;
    /**
     * Consumed by the network receiver to skip its first callback; CONNECTIVITY_ACTION is a sticky
     * broadcast, so that first call only reports the state at registration time, not a change.
     */
    private boolean isFirst = true;
    /**
     * Replaced by onStartCommand and loginUserChangeReceiver, and read without null checks by
     * sendMessage, doReadState and the init thread.
     */
    private LoginedUser loginedUser;
    private BroadcastReceiver msgClientReceiver;
    /**
     * Created eagerly; onStartCommand and initMsgClient only build a new one if the field has
     * become null.
     */
    public MsgClient msgClient = new MsgClient();
    private BroadcastReceiver screenLock;
    private BroadcastReceiver timeReceiver;
    /**
     * Created when the service is constructed on the main thread, so it posts to the main looper;
     * worker threads pass it to toasts and MsgClient.init.
     */
    private android.os.Handler handler = new android.os.Handler();
    private BroadcastReceiver loginUserChangeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "onCreate");
        // Receivers are registered once per service instance here and unregistered in onDestroy,
        // so each lives exactly as long as the service.
        initAndRegister();

    }

    private void initAndRegister() {

        preferenceModel = PreferenceModel.instance(AppApplication.getApplication());

        loginUserChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing LoginUser extra or a user with an empty id leaves the current user as
                // it is; a valid user is only handed to the client, and no reconnect is started
                // here.
                if (intent != null && intent.getSerializableExtra("LoginUser") != null) {
                    LoginedUser loginedUser = (LoginedUser) intent.getSerializableExtra("LoginUser");
                    if (Validators.isEmpty(loginedUser.getUserId())) {
                        return;
                    }
                    MsgClientService.this.loginedUser = loginedUser;
                    MsgClientService.this.msgClient.setLoginedUser(MsgClientService.this.loginedUser);
                }

            }
        };

        screenLock = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, intent.getAction());
                if (msgClient != null) {
                    LogUtils.debug(TAG, "解锁 msgClient不为空");
                    ContextUtils.hasNetwork(MsgClientService.this);
                    boolean netWorkFlag = ContextUtils.isNetworkAvailable(MsgClientService.this);
                    LogUtils.debug(TAG, "解锁后，hasNetWork = " + netWorkFlag);
                    // On ACTION_USER_PRESENT a logged-out client reconnects only when the network
                    // is available, while a logged-in one re-sends the login-success broadcast.
                    if (!msgClient.isLogined()) {
                        LogUtils.error(TAG, "解锁后，msgClient isLogin = false");
                        MsgClient.saveRespLog(MsgClientService.this, "解锁后，msgClient isLogin = false");
                        if (netWorkFlag) {
                            msgClient.reconnect();
                        }
                    }
                    else {
                        Intent login = new Intent(Constants.NOTIFICATION_BROADCAST);
                        login.putExtra(LOGINSUCCESS, true);
                        MsgClientService.this.sendBroadcast(login);
                    }
                }
            }
        };

        networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback() {

            @Override
            public void callback(boolean state) {
                LogUtils.debug(TAG, "Receiver:消息页面--网络连接通知:网络状态：" + state + "；isFirst:" + isFirst);
                // Network-type bookkeeping runs only once SHOW_PROTOCOL_DIALOG reads false; the
                // new type is stored in AppConstants.netType, and an old type that fails to parse
                // just leaves its logged name empty.
                if (!preferenceModel.getBoolean(PreferenceConstants.SHOW_PROTOCOL_DIALOG, true)) {
                    String nType = NetWorkUtils.getNetType(MsgClientService.this);
                    String nTypeName = NetTypeEnums.valueOf(Integer.parseInt(nType)).getNetName();
                    String oNType = AppConstants.netType;
                    String oNTypeName = "";
                    try {
                        oNTypeName = NetTypeEnums.valueOf(Integer.parseInt(oNType)).getNetName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.debug(TAG, "之前网络类型：" + oNTypeName + "，当前网络类型：" + nTypeName);
                    AppConstants.netType = nType;
                }
                if (msgClient != null) {
                    LogUtils.debug(TAG, "msgClient不为空");
                    // The first callback only clears the flag and returns, so neither reconnect
                    // nor disconnect happens for the initial state.
                    if (isFirst) {
                        isFirst = false;
                        return;
                    }
                    // A connected state tells the client the network is back; a lost state
                    // disconnects it explicitly instead of waiting for the socket to fail.
                    if (state) {
                        LogUtils.debug(TAG, "msgClient重连连接");
                        msgClient.notifyNetworkEnabled();
                    }
                    else {
                        LogUtils.debug(TAG, "msgClient断开连接");
                        msgClient.disconnect();

                    }
                }

            }
        });

        msgClientReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int type = intent.getIntExtra(BROADCAST_TYPE, 0);
                switch (type) {
                // Receivers run on the main thread, so the full group update runs on its own
                // thread; the callback broadcast is skipped when the update came from a QR code.
                case 1:
                    // 更新群信息
                    Log.d(TAG, "更新群详情");
                    final MsgGroup m = (MsgGroup) intent.getSerializableExtra("msgGroup");
                    final boolean isFromQrCode = intent.getBooleanExtra("isFromQrCode", false);
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            msgClient.updateGroupInfoFull(m.getId(), m, isFromQrCode);
                            if (!isFromQrCode) {
                                noticeBack(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                            }
                        }
                    });
                    thread.setName("msgClientService");
                    thread.start();
                    break;
                case 2:
                    // 更新已读状态
                    doReadState(intent);
                    break;
                case 3:
                    // 单人转发
                    String msgId1 = intent.getStringExtra("msg.id");
                    // Type 3 forwards one stored message to one target, looked up under the given
                    // userId.
                    String userId1 = intent.getStringExtra("userId");
                    int toType1 = intent.getIntExtra("toType", 1);
                    String toId1 = intent.getStringExtra("toId");
                    NoticeDB db1 = new NoticeDB(MsgClientService.this, userId1);
                    int needBack = 0;
                    if (toType1 == 1) { // 仅单聊读取needBack
                        needBack = db1.getIntegerValue("needBack");
                    }
                    MsgDetail msg = DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId1, userId1);
                    // A message missing from the local store for that user is dropped silently,
                    // with no toast.
                    if (msg == null) {
                        return;
                    }
                    // 消息类型-1表示已撤回
                    if (msg != null && msg.getMsgType() == -1) {
                        ToastUtils.displayTextShort(MsgClientService.this, "不能转发已被撤回的消息");
                        return;
                    }
                    // The payload bytes are built here on the main thread; only the send is
                    // scheduled, because sendMessage blocks for up to 5000 ms waiting for the
                    // server.
                    final MsgDetail detail = createForwardMsg(msg, userId1, toType1, toId1, needBack);
                    byte[] bs = sendMessageBefore(detail, db1);
                    detail.setBs(bs);
                    ThreadUtils.schedule(new Runnable() {

                        @Override
                        public void run() {
                            boolean res = sendMessage(detail);
                            String text = res ? "发送成功" : "发送失败";
                            ToastUtils.displayTextLong2Handler(MsgClientService.this, text, handler);
                        }
                    });
                    break;
                case 4:
                    // 多人转发
                    doForwordBatch(intent);
                    break;
                case 7:
                    // Types 7 and 6 hand group membership changes straight to the client on the
                    // receiving thread.
                    ArrayList<String> memberUserIds = intent.getStringArrayListExtra("memberUserIds");
                    String msgGroupId1 = intent.getStringExtra("msgGroupId");
                    msgClient.addGroupMember(memberUserIds, msgGroupId1);
                    break;
                case 6:
                    String toId11 = intent.getStringExtra("toId");
                    EtohUser etohUser = (EtohUser) intent.getSerializableExtra("etohUser");
                    String icon = intent.getStringExtra("icon");
                    msgClient.removeGroupMember(toId11, etohUser, icon);
                    break;
                default:
                    break;
                }
            }
        };

        timeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_TIME_TICK arrives once a minute, so every minute the receiver checks
                // whether this service is listed as running and calls startService on it when it
                // is not.
                if (intent != null && intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    if (isAlive(context)) {
                        LogUtils.debug("keepalive", AreaPackageConfig.getAppShortName() + "君存活中");
                    }
                    else {
                        Intent serviceIntent = new Intent(context, MsgClientService.class);
                        startService(serviceIntent);
                    }
                }

            }
        };
        // The extras named in the filters are the contract for senders:
        // Constants.MSG_CLIENT_SERVICE_BROADCAST intents must carry BROADCAST_TYPE and the extras
        // read by the matching case.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(msgClientReceiver, new IntentFilter(Constants.MSG_CLIENT_SERVICE_BROADCAST));
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        registerReceiver(screenLock, new IntentFilter(Intent.ACTION_USER_PRESENT));
        registerReceiver(loginUserChangeReceiver, new IntentFilter(Constants.LOGINED_USER_CHANGED_BROADCAST));

    }

    /**
     * Reports the read state of a list of message ids to the server on a worker thread and waits
     * up to 10000 ms for the reply. When isRead is 0, nothing is sent. On a timeout, the same ids
     * are broadcast as unReadMsgIds on READ_TIME_OUT_BROADCAST. Any other failure or reply type
     * leaves the local rows unchanged and sends no broadcast.
     */
    private void doReadState(final Intent intent) {
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                // 更新已读状态
                int isRead = intent.getIntExtra("isRead", 0);
                if (isRead == 0) {
                    return;
                }
                List<String> msgIds = intent.getStringArrayListExtra("msgIds");
                String userId = intent.getStringExtra("userId");
                if (isRead == 0) {
                    LogUtils.debug("ChatActivity", "MsgClientService上传未读状态" + msgIds.size());
                }
                else {
                    LogUtils.debug("ChatActivity", "MsgClientService上传已读状态" + msgIds.size());
                }
                String returnJson;
                // 回传通知给服务器
                JSONObject isReadObj = new JSONObject();
                // The request body carries isRead, msgIds and userId; for example, isRead 1 with
                // ids a and b for user u1 yields those three keys holding 1, the two-element list
                // and u1.
                isReadObj.put("isRead", isRead);
                isReadObj.put("msgIds", msgIds);
                isReadObj.put("userId", userId);
                returnJson = isReadObj.toJSONString();
                FromClientMsgReaded reads = new FromClientMsgReaded(returnJson);
                AbstractMessage abstractMessage;
                try {
                    // The logged-in user's id is passed as the target user and a fresh UUID as the
                    // message id, so the reply is matched against that id.
                    abstractMessage = msgClient.sendMessage2WaitResponse(loginedUser.getUserId(), UUIDUtils.createId(), reads, 10000);
                    if (abstractMessage instanceof FromClientMsgReadedResp) {
                        FromClientMsgReadedResp resp = (FromClientMsgReadedResp) abstractMessage;
                        // 上传成功，更改数据库已上传字段
                        String userIdTo = null;
                        int isReadTo = 0;

                        String returnJson2 = resp.getReturnJson();
                        if (!Validators.isEmpty(returnJson2)) {
                            JSONObject isReadToObj = JSON.parseObject(returnJson2);
                            if (isReadToObj != null) {
                                isReadTo = isReadToObj.getIntValue("isRead");
                                userIdTo = isReadToObj.getString("userId");
                            }
                        }
                        // Local rows are marked read only when the server's returned JSON has
                        // isRead 1 and a non-null userId; an empty or differently shaped reply
                        // leaves them unchanged.
                        if (isReadTo == 1 && userIdTo != null) {
                            DBManager.getMsgDetailDaoAdapter().modifyMsgReadedOfMsgs(loginedUser.getUserId(), msgIds.toArray(new String[msgIds.size()]));
                        }
                    }
                } catch (TimeoutException e) {
                    // This local intent shadows the method parameter; msgIds was already read
                    // before the call, so the outgoing broadcast only needs the list.
                    Intent intent = new Intent(Constants.READ_TIME_OUT_BROADCAST);
                    intent.putStringArrayListExtra("unReadMsgIds", (ArrayList) msgIds);
                    sendBroadcast(intent);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards one stored message to every id in PARAM_TO_IDS. The payload bytes are computed once
     * from the original and shared by every copy, while each copy gets its own id. All sends run
     * one after another in a single scheduled task, so n targets can take about 5n seconds before
     * the toast. The toast reports full success, partial failure or total failure; for example, 3
     * targets with 2 successes give the partial-failure text.
     */
    private void doForwordBatch(Intent intent) {
        String msgId = intent.getStringExtra("msg.id");
        String userId = intent.getStringExtra("userId");
        int toType = intent.getIntExtra("toType", 1);
        ArrayList<String> toIds = intent.getStringArrayListExtra(ForwordActivity.PARAM_TO_IDS);
        if (Validators.isEmpty(toIds)) {
            return;
        }
        NoticeDB db = new NoticeDB(this, userId);
        int needBack = 0;
        // needBack is read only when toType is 1, as in the single-forward case; other target
        // types send 0.
        if (toType == 1) {
            needBack = db.getIntegerValue("needBack");
        }
        final MsgDetail msg = DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, userId);
        if (msg == null) {
            return;
        }
        // 消息类型-1表示已撤回
        if (msg != null && msg.getMsgType() == -1) {
            ToastUtils.displayTextShort(MsgClientService.this, "不能转发已被撤回的消息");
            return;
        }
        byte[] bs = sendMessageBefore(msg, db);

        final List<MsgDetail> msgDetails = new ArrayList<MsgDetail>();
        for (String toId : toIds) {
            final MsgDetail detail = createForwardMsg(msg, userId, toType, toId, needBack);
            detail.setBs(bs);
            msgDetails.add(detail);
        }
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                int count = 0;
                for (MsgDetail detail : msgDetails) {
                    boolean res = sendMessage(detail);
                    if (res) {
                        count++;
                    }
                }
                String text = "";
                if (count == msgDetails.size()) {
                    text = "发送成功";
                }
                else if (count != 0) {
                    text = "部分联系人发送失败";
                }
                else {
                    text = "发送失败";
                }
                ToastUtils.displayTextLong2Handler(MsgClientService.this, text, handler);
            }
        });

    }

    /**
     * Builds a fresh outgoing copy with a new UUID, sender userId1, target toType1/toId1 and the
     * original type and content. The copy is marked SENDING and stamped with the current time for
     * both dates. contentExt is copied only for non-text types, while the five numbered ext fields
     * are always copied.
     */
    private MsgDetail createForwardMsg(MsgDetail msg, String userId1, int toType1, String toId1, int needBack) {
        MsgDetail detail = new MsgDetail(UUIDUtils.createId(), userId1, "", toType1, toId1, true, msg.getMsgType(), msg.getContent(), new Date(),
                VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(),
                needBack, new Date());

        if (detail.getMsgType() != MsgType.TEXT.getValue()) {
            detail.setContentExt(msg.getContentExt());
        }

        // 多人语音转发传了多个
        detail.setContentExtOne(msg.getContentExtOne());
        detail.setContentExtTwo(msg.getContentExtTwo());
        detail.setContentExtThree(msg.getContentExtThree());
        detail.setContentExtFour(msg.getContentExtFour());
        detail.setContentExtFive(msg.getContentExtFive());
        return detail;

    }

    private byte[] sendMessageBefore(MsgDetail detail, NoticeDB db) {
        byte[] bs = new byte[] {};
        if (detail.getMsgType() != MsgType.IMAGE.getValue()) {
            bs = StringUtil.getBytes(detail.getContent(), "utf-8");
        }
        else {
            if (!Validators.isEmpty(detail.getContentExt())) {
                // 图片只传去掉域名后的地址
                String imageUrl = detail.getContentExt();
                String domain = db.getStringValue("domain");
                imageUrl = imageUrl.replaceFirst(domain, "");
                bs = StringUtil.getBytes(imageUrl, "utf-8");
            }
        }
        return bs;
    }

    /**
     * Sends a prepared MsgDetail and waits up to 5000 ms for a FromClientMsgRespMessage. It
     * returns false when bs is null, the wait times out, the reply has another type, or a matching
     * reply has a receive time of 0. On a matching reply it records the receive time, stores the
     * message through doSendSuccess and asks the home page to refresh.
     */
    public boolean sendMessage(MsgDetail detail) {
        String msgExJson = ChatUtils.createExtJson(detail, loginedUser.getNickName());
        byte[] bs = detail.getBs();
        if (bs == null) {
            LogUtils.error(TAG, "sendMessage bs is null");
            return false;
        }

        // yunMode is read from the NoticeDB opened with the upYun key and passed to the message
        // unchanged.
        NoticeDB db = new NoticeDB(this, "upYun");
        FromClientMsgMessage message = new FromClientMsgMessage(ToType.valueOf(detail.getToType()), detail.getToId(), MsgType.valueOf(detail.getMsgType()), bs, "",
                db.getIntegerValue("yunMode"));

        message.setExt(msgExJson);
        LogUtils.debug(TAG, "extlength:" + msgExJson.length() + ":" + msgExJson);
        String toUserId = null;
        // Only single-user targets pass their id as toUserId; group and other target types pass
        // null.
        if (detail.getToType() == ToType.USER.getValue()) {
            toUserId = detail.getToId();
        }
        try {
            String messageId = detail.getId();
            AbstractMessage abstractMessage = msgClient.sendMessage2WaitResponse(toUserId, messageId, message, 5000);
            if (abstractMessage instanceof FromClientMsgRespMessage) {
                FromClientMsgRespMessage respMessage = (FromClientMsgRespMessage) abstractMessage;
                LogUtils.error(TAG, "sendSuccess");
                if (respMessage.getMessageId().equals(messageId)) {
                    LogUtils.error(TAG, "doSuccess");
                    // A zero receive time counts as not delivered, so the message is neither
                    // stored nor reported as sent.
                    if (respMessage.getReceiveTime().getTime() == 0) {
                        return false;
                    }
                    LogUtils.debug(TAG, "消息发送成功");
                    // A cancel status of 0 moves the copy to UNRECEIVE; any other status keeps the
                    // SENDING value set in createForwardMsg.
                    if (respMessage.getCancelStatus() == 0) {
                        detail.setIsSent(ChatSendEnum.UNRECEIVE.getValue());
                    }
                    detail.setReceiveTime(respMessage.getReceiveTime());
                    doSendSuccess(detail);
                    ChatUtils.noticeToHomePageForLocalRefresh(MsgClientService.this);
                }
                return true;
            }
        } catch (TimeoutException e) {
            LogUtils.error(TAG, "sendFailed:TimeOut");
            e.printStackTrace();
            return false;
        }
        LogUtils.error(TAG, "sendFailed:return null");
        return false;
    }

    /**
     * Stores the sent message, then tries to add a home-page conversation entry; when the add
     * reports false, the existing entry's modify time is updated instead. A broadcast on
     * ACTION_OTHER_WEIXIN_BUSINESS then carries the target id, the message id and a refresh flag.
     */
    private void doSendSuccess(MsgDetail detail) {
        DBManager.getMsgDetailDaoAdapter().addDetails(detail);
        Boolean success = DBManager.getHomePageMsgListDaoAdapter()
                .addHomePageMsgList(new HomePageMsg(detail.getUserId(), NewMsgTypeEnum.get(detail.getToType()), detail.getToId(), new Date()));
        if (!success) {
            DBManager.getHomePageMsgListDaoAdapter().modifyModifyTime(detail.getToId(), detail.getToType(), detail.getUserId());
        }
        Intent intent = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
        intent.putExtra("toId", detail.getToId());
        intent.putExtra("msg.id", detail.getId());
        // This literal key equals FORWORD_REFRESH, so receivers may use either.
        intent.putExtra("forword_refresh", true);
        sendBroadcast(intent);
    }

    private void noticeBack(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(MSGCLIENT_SERVICE_CALLBACK, true);
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.debug(TAG, "onStartCommand");
        if (msgClient == null) {
            msgClient = new MsgClient();
        }
        if (intent != null && intent.getSerializableExtra("LoginUser") != null) {
            LoginedUser loginedUser = (LoginedUser) intent.getSerializableExtra("LoginUser");
            if (this.loginedUser == null || Validators.isEmpty(this.loginedUser.getUserId())) {
                this.loginedUser = loginedUser;
            }
            else if (this.loginedUser.getUserId().equals(loginedUser.getUserId())) {
                return START_STICKY;
            }
            else {
                this.loginedUser = loginedUser;
                msgClient.close();
            }
        }
        else {
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        }
        LogUtils.error(TAG, msgClient.toString());
        // When checkLoginedUser returns true for the resolved user, the service stays started but
        // no connection is made.
        if (BaseActivityUtils.checkLoginedUser(loginedUser)) {
            return START_STICKY;
        }
        initMsgClient();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        // The socket and its timer are closed before the receivers go away; each receiver
        // registered in initAndRegister is unregistered here, and unregistering one twice would
        // throw IllegalArgumentException.
        msgClient.close();
        msgClient.closeTimer();
        unregisterReceiver(networkReceiver);
        unregisterReceiver(msgClientReceiver);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(screenLock);
        unregisterReceiver(loginUserChangeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug(TAG, "onBind");
        if (msgClient == null || !msgClient.isLogined()) {
            LogUtils.debug(TAG, "onBind---msgClient为空或socket未登录，初始化msgClient");
            initMsgClient();
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug(TAG, "onUnBind");
        // Returning true makes the system call onRebind, not onBind, when a client binds again
        // after all clients had unbound, so that later bind skips the login check in onBind.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.debug(TAG, "onReBind");
        super.onRebind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    /**
     * Hands same-process callers the service instance, through which they reach getMsgClient and
     * sendMessage directly.
     */
    public class MBinder extends Binder {
        /**
         * 获取Service的方法
         */
        public MsgClientService getService() {
            return MsgClientService.this;
        }
    }

    // Aidl接口实现相关代码
    public class AIDLBinder extends IMsgClientService.Stub {

        @Override
        public boolean sendSplitedMessages(String toUserId, String messageId, int command, byte[] bytes) throws RemoteException {
            AbstractMessage message = AbstractMessage.fromBytes(command, bytes);
            AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);
            return msgClient != null && msgClient.isLogined() ? msgClient.sendSplitedMessages(toUserId, messageId, messages) : false;
        }

        @Override
        public boolean sendMessage(String toUserId, String messageId, int command, byte[] bytes) throws RemoteException {
            AbstractMessage message = AbstractMessage.fromBytes(command, bytes);
            return msgClient != null && msgClient.isLogined() ? msgClient.sendMessage(toUserId, messageId, message) : false;
        }

        @Override
        public SocketResult sendMessage2WaitResponse(String toUserId, String messageId, int command, byte[] bytes, long timeoutMillis) throws RemoteException {
            LogUtils.debug("ThreadId:socket", "sendForResp :" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName());
            AbstractMessage message = AbstractMessage.fromBytes(command, bytes);
            SocketResult result = new SocketResult();

            if (!ContextUtils.hasNetwork(MsgClientService.this)) {
                result.setErrorCode(3);
                return result;
            }

            if (msgClient == null || !msgClient.isLogined()) {
                result.setErrorCode(2);
                return result;
            }

            try {
                AbstractMessage responseMessage = msgClient.sendMessage2WaitResponse(toUserId, messageId, message, timeoutMillis);
                if (responseMessage != null) {
                    result = new SocketResult(responseMessage.getCommand(), responseMessage.getBytes());
                }
                else {
                    result.setErrorCode(2);
                }

            } catch (TimeoutException e) {
                e.printStackTrace();
                result.setErrorCode(1);
            }
            return result;
        }

    }

    public MsgClient getMsgClient() {
        return msgClient;
    }

    // 是否存活
    public static boolean isAlive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(Integer.MAX_VALUE);
        if (!Validators.isEmpty(infos)) {
            for (ActivityManager.RunningServiceInfo info : infos) {
                if (info.service.getClassName().equals("com.selmelia.weike.android.service.MsgClientService")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills in a missing client and user, with the user falling back to the last logged-in one,
     * then attaches both and the service context to the client. Connecting happens on a separate
     * thread named msgClientInit, so onStartCommand and onBind return at once on the main thread.
     */
    private void initMsgClient() {
        if (msgClient == null) {
            msgClient = new MsgClient();
        }

        if (loginedUser == null) {
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        }

        msgClient.setLoginedUser(loginedUser);
        msgClient.setContext(this);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String weixinServerUrl = loginedUser.getWebsiteConfig().getWeixinServerUrl();
                String[] array = StringUtils.split(weixinServerUrl, ":");
                String weixinServerIP = array[0];
                int port = Integer.valueOf(array[1]);
                // The user id is the source key and its MD5 hash the target key.
                String sourceKey = loginedUser.getUserId();
                String targetKey = SecurityUtils.encodeByMD5(loginedUser.getUserId());
                msgClient.init(weixinServerIP, port, sourceKey, targetKey, handler, new MsgClient.OnLoginSuccessListener() {

                    @Override
                    public void doSomething() {
                        // Runs once the socket login succeeds and sends the same LOGINSUCCESS
                        // broadcast that a screen unlock sends for an already logged-in client.
                        LogUtils.debug(TAG, "socket初始化完成，发起通知");
                        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
                        intent.putExtra(LOGINSUCCESS, true);
                        sendBroadcast(intent);
                    }
                });
            }
        });
        thread.setName("msgClientInit");
        thread.start();
    }

}
