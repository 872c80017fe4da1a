/*
 * Keeps one socket session to the message server for the logged-in user, turns incoming server
 * messages into local database rows, broadcasts and status-bar notifications, and sends requests
 * that can block until the matching reply arrives. Callers must call setContext and setLoginedUser
 * before init, which builds the client, connects, sends the ready message and installs a
 * disconnect listener that retries with a growing delay. Incoming traffic enters
 * WeixinClientHandler: receivedMessage reassembles split fragments and dispatches by message type,
 * while messageResponsed hands replies to threads parked in sendMessage2WaitResponse through a map
 * from message id to a lock object. Handlers mark list changes by offering to a shared queue,
 * which a timer drains every 500 ms into one refresh broadcast, and a background thread prunes
 * stale fragment state. close and closeTimer tear these parts down separately.
 */
package com.selmelia.weike.android.socket;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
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
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.NoticeCategoryActivity;
import com.selmelia.weike.android.activity.ScoreManageActivity;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.weike.android.activity.mycircle.MyCircleActivity;
import com.selmelia.weike.android.activity.subscription.SubscriptionMsgListActivity;
import com.selmelia.weike.android.activity.unitnotice.UnitNoticeActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.FriendDaoAdapter;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.db.chat.MsgDetailSubDaoAdapter;
import com.selmelia.weike.android.entity.CircleMessage;
import com.selmelia.weike.android.entity.CircleShare;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Friend;
import com.selmelia.weike.android.entity.FriendRequest;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.GroupDetailResponse;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgDetailSub;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;
import com.selmelia.weike.android.entity.chat.MsgGroupAt;
import com.selmelia.weike.android.entity.notice.Notice;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategory;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.MessageStatusEnum;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.helper.LocalizationHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.model.GlobalMediaPlayerModel;
import com.selmelia.weike.android.model.user.UserModel;
import com.selmelia.weike.android.model.weixin.MsgDetailModel;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BadgeUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DeviceUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.JsonRespHandleUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.NewTypeSocketUtil;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import com.selmelia.weike.android.util.ThreadUtils;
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
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import net.quatenex.weixinserver.entity.SyncEntity;
import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.LoginReadyMessage;
import net.quatenex.weixinserver.message.ToClientBigBagMsgMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNoticeMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.BagMsgMessage;
import net.quatenex.weixinserver.message.common.SplitedMessage;
import net.quatenex.weixinserver.message.httptype.CancelMessage;
import net.quatenex.weixinserver.message.httptype.CircleInfoMessage;
import net.quatenex.weixinserver.message.httptype.CircleUnReadMessage;
import net.quatenex.weixinserver.message.httptype.FromClientMsgReaded;
import net.quatenex.weixinserver.message.httptype.GroupAtMessage;
import net.quatenex.weixinserver.message.httptype.GroupCreateVerisonII;
import net.quatenex.weixinserver.message.httptype.GroupDetailVersionII;
import net.quatenex.weixinserver.message.httptype.PublicMsgDetailsMessage;
import net.quatenex.weixinserver.message.httptype.PublicOnlineMsgMessage;
import net.quatenex.weixinserver.message.httptype.SyncCPCMessage;
import net.quatenex.weixinserver.message.httptype.ToClientMsgStatusMessage;
import net.quatenex.weixinserver.message.httptype.resp.CancelRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.CircleUnReadRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.GroupAtRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.GroupCreateVerisonIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupDetailVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.PublicMsgDetailsRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicOnlineMsgRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.ToClientMsgStatusRespMessage;
import net.quatenex.weixinserver.message.resp.FileUploadRespMessage;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientBigBagMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientNoticeRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientRequestHandledRespMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

/**
 * Holds the logged-in user's socket state: reassembly of split messages, chat notifications, and
 * group requests that wait for a server reply.
 * 即时通讯客户端
 * 消息连接
 */
public class MsgClient {

    private static final String             TAG            = MsgClient.class.getSimpleName();

    // 等待登录或响应的超时时间
    private static long                     timeOut        = 10 * 1000;
    /**
     * 全局上下文
	 * These fields are read inside handler and async-task callbacks. Being volatile, a replaced
	 * value is visible to those callbacks.
     */
    private volatile Context                context;
    /**
     * 登录用户
     */
    private volatile LoginedUser            loginedUser;

    /**
     * Replaced by every init call that gets past the login check. Sends, connects and network
     * status changes all go through the current instance, and while it is null isLogined is false
     * and sendMessage2WaitResponse returns null.
     */
    private volatile WpcfClient             client;
    /**
     * Built in init. It is also invoked directly by sendMessage2WaitResponse when a login wait
     * times out, and reconnect() does nothing while it is still null.
     */
    private DisconnectedListener            disconnectedListener;

    /**
     * Non-null while the fragment cleanup thread exists. init and the reconnect task start a new
     * thread only when this is null, and close interrupts the thread and clears the field.
     */
    private Thread                          cleanSplitedMessageMapThread;
    private Runnable                        runnable;
    /**
     * Supplied by init. Toasts are shown through it, and refreshCircleList posts its request to
     * it.
     */
    private Handler                         handler;
    /**
     * Delay in seconds before the next reconnect attempt. It steps 3, 6, 9 and then stays at 9. A
     * successful reconnect sets it back to 3, and reconnect() sets it to 0 so that the next retry
     * is scheduled without delay.
     */
    private int                             waitSeconds    = 3;
    /**
     * Per-login key-value store opened in init. The handler keeps conversation counters, mute
     * flags, drafts, ban timestamps and notice state in it.
     */
    private NoticeDB                        noticeDB;

    // 分裂消息集
    private final ConcurrentMap<String, ConcurrentMap<Integer, SplitedMessage>> splitedMessageMap = new ConcurrentHashMap<String, ConcurrentMap<Integer, SplitedMessage>>();
    /**
     * Time the latest fragment arrived for each message id. The cleanup thread drops an id's
     * fragments once this time is more than six minutes old.
     */
    private final ConcurrentMap<String, Date>                                   splitedMessageHelpMap = new ConcurrentHashMap<String, Date>();
    //消息回执队列，messageId与回执消息的对应关系
    private final ConcurrentMap<String, AbstractMessageWrap>                    messageId2RespMsgMap  = new ConcurrentHashMap<String, AbstractMessageWrap>();
    /**
     * Reassembly progress per message id, from 0 to 99. It is written on every fragment and never
     * holds 100.
     */
    private final ConcurrentMap<String, Integer>                                messageId2PercentMap  = new ConcurrentHashMap<String, Integer>();
    /**
     * 未处理的响应请求队列
     * Bounded to 100 entries. The offer further down does not block: once 100 entries are waiting,
     * further reminders are dropped without notice.
     * Only emptiness matters here; capacity 100 bounds how many pending refresh requests can pile
     * up between ticks.
     */
    private volatile Queue<Integer>                                             queue                 = new ArrayBlockingQueue<Integer>(
                                                                                                              100);
    /**
     * Called after the first successful connect in init and again after each successful reconnect.
     */
    private OnLoginSuccessListener          onLoginSuccessListener;
    private TimerTask                       timerTask      = null;
    /**
     * The only timer that drains queue. After closeTimer cancels it this instance cannot schedule
     * on it again, because a cancelled java.util.Timer rejects new tasks.
     */
    private Timer                           timer          = new Timer();
    /**
     * sendMessage2WaitResponse parks on this monitor while the client is not logged in. init and
     * the reconnect task call notifyAll on it after each successful connect.
     */
    private final Object                    loginStateLock = new Object();
    /**
     * Time of the last vibration. doVibration uses it to allow at most one vibration every two
     * minutes.
     */
    private long                            lastVibratTime = 0L;
    /**
     * Set while a disconnect is being handled, so that overlapping onDisconnected calls return
     * early. The finished retry task, an interrupted thread and reconnect() clear it. The
     * kicked-out path returns without clearing it.
     */
    private volatile boolean                isReconnecting = false;

    /**
     * The refresh timer starts at construction, so the queue is drained even before init runs.
     */
    public MsgClient() {
        LogUtils.debug(TAG, "new MsgClient");
        // 每500ms刷新一下列表
        timer.schedule(timerTask = new TimerTask() {
            @Override
            public void run() {
                // First run after 1 s, then every 500 ms. Handlers only offer to the queue, so a
                // burst becomes a single broadcast: forty messages stored within one 500 ms period
                // produce one ACTION_NEW_WEIXIN_MESSAGE.
                if (!queue.isEmpty()) {
                    // 设置首页微信消息条目刷新
                    noticeToHomePageForChatMsg();
                    // Emptying the queue after each broadcast keeps later ticks silent until new
                    // changes are offered.
                    queue.clear();
                }
            }
        }, 1 * 1000, 500);
    }

    // 当网络恢复时需设置client的系统网络状态，即调用下面的方法
    public void notifyNetworkEnabled() {
        // Does nothing before init has created a client.
        if (client != null) {
            client.setSystemNetworkStatus(true);
        }
    }

    /**
     * Synchronized, so two callers cannot build clients at the same time. context and loginedUser
     * must already be set, because NoticeDB, the toasts and readyString read them.
     */
    public synchronized void init(String host, int port, String loginName, String token, Handler handler,
            OnLoginSuccessListener onLoginSuccessListener) {
        LogUtils.debug(TAG, "init msgClient........................................" + host);

        // An existing live login makes init a no-op, so repeated calls keep the current client,
        // listeners and handler.
        if (isLogined()) {
            return;
        }
        this.onLoginSuccessListener = onLoginSuccessListener;

        this.handler = handler;

        runnable = new Runnable() {
            @Override
            public void run() {
                // 设置首页微信消息条目刷新
                Intent intent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE);
                context.sendBroadcast(intent);
            }
        };

        // 先把原先的client销毁掉
        if (client != null) {
            // The old client is copied and destroyed on its own thread, so init does not wait for
            // that teardown. The copy is needed because client is reassigned just below.
            final WpcfClient oldClient = client;
            Thread t = new Thread() {
                public void run() {
                    if (oldClient != null) {
                        try {
                            oldClient.destroy();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            };
            t.setName("");
            t.start();
        }
        // Each init builds a fresh client with a new WeixinClientHandler. All pushed messages and
        // replies for this session arrive through that handler instance.
        client = new WpcfClient("weixinserver", host, port, loginName, "", new WeixinClientHandler(), 9, 20,
                host + ":" + port);
        // Opened with the login name given to this init call, so later reads and writes go to that
        // account's store.
        noticeDB = new NoticeDB(context, loginName);
        client.setToken(token);

        // Reads the stored unique_key value. It travels to the server inside the extended
        // information built below and also appears in the debug log line.
        String uniqueKey = ACMForSocketProcess.getString("00000000000000000000000000000000", "unique_key");
        // Wraps the key between two '|' characters before it is appended after the login name.
        String sendData = "|" + uniqueKey + "|";
        // Layout is a zero byte, the UTF-8 login name, the UTF-8 sendData, then a zero byte. The
        // fixed 35 covers the two zero bytes plus 33 bytes of login name, and the buffer expands
        // when a longer name needs more room. Example: a 10-byte name and a 20-byte sendData
        // allocate 55 bytes, of which 32 are written.
        IoBuffer buffer = IoBuffer.allocate(35 + sendData.getBytes().length).setAutoExpand(true);
        buffer.put((byte) 0);
        buffer.put(StringUtil.getBytes(loginName, "UTF-8"));
        buffer.put(StringUtil.getBytes(sendData, "UTF-8"));
        buffer.put((byte) 0);
        // flip sets the limit to the bytes actually written, so remaining() gives the payload
        // length rather than the allocated capacity.
        buffer.flip();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        StringBuilder log = new StringBuilder();
        log.append(loginName).append(":").append(uniqueKey);
        LogUtils.debug(TAG, "----" + log.toString());
        client.setExtendedInformation(bytes);

        // Runs when the client reports a lost connection. sendMessage2WaitResponse also calls it
        // after a login wait times out.
        disconnectedListener = new DisconnectedListener() {

            @Override
            public void onDisconnected() {
                LogUtils.error(TAG + ":dis", "onDisconnected()---是否正在连接：" + isReconnecting);
                if (isReconnecting) {// 防止同一时间重复连接
                    return;
                }
                isReconnecting = true;// socket重连中
                doDisconnected();
            }

            private void doDisconnected() {
                // A kick-out by the server is broadcast as a login elsewhere and is not retried.
                // Otherwise noticeToOthersSocket(false) first shows the home page's connecting
                // spinner.
                if (client.isKickedOutByServer()) {
                    LogUtils.debug(TAG, "异地登陆被踢");
                    // 广播通知用户异地登陆
                    Intent intent = new Intent(Constants.ACTION_WEIXIN_LOGIN_IN_OTHER);
                    context.sendBroadcast(intent);
                    return;
                }
                // 设置首页微信消息转圈圈
                noticeToOthersSocket(false);
                LogUtils.error(TAG, "断开连接，如果存在网络则" + waitSeconds + "S后重新连接");
                // An interrupted calling thread stops here before any retry is scheduled, and
                // isReconnecting is cleared.
                if (Thread.currentThread().isInterrupted()) {
                    LogUtils.debug(TAG, "DisconnectedListener:Thread isInterrupted");
                    isReconnecting = false;// socket重连完毕
                    return;
                }
                // Schedules the retry after waitSeconds. The delay is read before the increment
                // below, so successive drops wait 3 s, then 6 s, then 9 s each time.
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!client.isLogined()) {// 如果当前登录中没有登录成功则再尝试连接
                                LogUtils.error(TAG, "DisconnectedListener:begin to connect");
                                // A false result from connect leaves the state unchanged. The
                                // finally block still clears isReconnecting, so the next
                                // disconnect callback schedules another attempt.
                                if (client.connect()) {
                                    // A successful connect restores the shortest delay for the
                                    // next drop.
                                    waitSeconds = 3;
                                    // Wakes threads parked in sendMessage2WaitResponse that are
                                    // waiting for the login.
                                    synchronized (loginStateLock) {
                                        loginStateLock.notifyAll();// 通知连接成功
                                    }
                                    // close may have cleared the cleanup thread, so it is started
                                    // again here if it is absent.
                                    if (cleanSplitedMessageMapThread == null) {
                                        initAndStartSpliteMsgMap();
                                    }
                                    // The ready message is sent before the success listener runs,
                                    // the same order as the first connect in init.
                                    MsgClient.this.sendMessage(null, null, new LoginReadyMessage(readyString()));
                                    // 重连的时候
                                    if (onLoginSuccessListener != null) {// 重连成功进行相应业务操作
                                        LogUtils.error(TAG, "重连dosomething");
                                        onLoginSuccessListener.doSomething();
                                    }
                                    LogUtils.error(TAG, "DisconnectedListener:connect success");
                                }
                            } else {// 当前已登陆
                                LogUtils.error(TAG, "重连时发现已登录");
                                // Already logged in when the task ran: the spinner is hidden and
                                // the reconnect pass ends.
                                noticeToOthersSocket(true);
                                isReconnecting = false;// 重连成功执行完重连操作了
                            }
                        } catch (WpcfException e) {
                            // Failures are only logged. Nothing is rescheduled from this task, so
                            // the next attempt waits for another disconnect callback or for
                            // reconnect().
                            LogUtils.error(TAG, e);
                        } catch (EntryServerException e) {
                            LogUtils.error(TAG, e);
                        } catch (EntryServerConnectionException e) {
                            LogUtils.error(TAG, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            isReconnecting = false;// 当本次重连连接完毕时
                        }
                    }
                }, waitSeconds * 1000);
                if (waitSeconds < 9)// 重连等待时间最多递增到9秒
                    waitSeconds += 3;
            }
        };
        client.setDisconnectedListener(disconnectedListener);

        try {
            // A false result skips the ready message and the listener without a toast. Only
            // exceptions produce the toasts below.
            if (client.connect()) {
                synchronized (loginStateLock) {
                    loginStateLock.notifyAll();// 通知连接成功
                }
                MsgClient.this.sendMessage(null, null, new LoginReadyMessage(readyString()));
                if (onLoginSuccessListener != null) {// 登陆成功进行相应业务操作
                    LogUtils.error(TAG, "登陆dosomething");
                    onLoginSuccessListener.doSomething();
                }
            }
        } catch (WpcfException e) {
            ToastUtils.displayTextShort2Handler(context, "连接服务器失败，稍后重试...", handler);
            LogUtils.error(TAG, e);
        } catch (EntryServerException e) {
            LogUtils.error(TAG, e);
            ToastUtils.displayTextShort2Handler(context, "查找服务器失败，稍后重试...", handler);
        } catch (EntryServerConnectionException e) {
            LogUtils.error(TAG, e);
            ToastUtils.displayTextShort2Handler(context, "查找服务器失败，稍后重试...", handler);
        } catch (Exception e) {
            ToastUtils.displayTextShort2Handler(context, "连接失败，稍后重试...", handler);
            e.printStackTrace();
        }

        // 新建清除内存线程
        if (cleanSplitedMessageMapThread == null) {
            initAndStartSpliteMsgMap();
        }
    }

    /**
     * Starts the pruning thread. It sleeps 300 s between passes and exits after an interrupt.
     */
    private void initAndStartSpliteMsgMap() {
        cleanSplitedMessageMapThread = new Thread() {

            @Override
            public void run() {
                do {
                    try {
                        TimeUnit.SECONDS.sleep(300);// 静默5分钟
                    } catch (InterruptedException ex) {
                        // Restoring the interrupt flag lets the check below leave the loop.
                        // close() interrupts this thread.
                        Thread.currentThread().interrupt();
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    try {
                        // 清除超时信息
                        for (Map.Entry<String, Date> entry : splitedMessageHelpMap.entrySet()) {
                            // An id whose latest fragment is more than six minutes old is dropped
                            // from all three maps. Example: fragments last seen at 10:00 survive a
                            // pass at 10:05 and are removed by the first pass after 10:06.
                            // Removing while iterating works because the concurrent map's iterator
                            // does not throw ConcurrentModificationException.
                            if (DateUtils.addMinute(entry.getValue(), 6).before(new Date())) {
                                splitedMessageMap.remove(entry.getKey());
                                splitedMessageHelpMap.remove(entry.getKey());
                                messageId2PercentMap.remove(entry.getKey());
                            }
                        }
                    } catch (Exception e) {
                        // A failed pass is logged and the loop goes back to sleep.
                        LogUtils.error(TAG, e);
                    }
                } while (true);
            }
        };
        cleanSplitedMessageMapThread.start();
    }

    // 登录成功进行相应的页面请求操作
    public interface OnLoginSuccessListener {

        /**
         * Runs on whichever thread completed the connect: the caller of init, or the thread that
         * runs the scheduled reconnect task.
         */
        void doSomething();
    }

    /**
     * Builds the LoginReadyMessage body: the user's school id under sId and the app version name
     * under ver. loginedUser must be set.
     */
    private String readyString() {
        JSONObject json = new JSONObject();
        json.put("sId", loginedUser.getSchoolId());
        json.put("ver", AppApplication.getApplication().getResources().getString(R.string.appVerName));// app版本
        return json.toString();
    }

    /**
     * Tells an open chat screen about one message: its id, the conversation id under toId, the
     * sender's id and name, whether the user left the group (GroupkickOut), and whether to show a
     * recall notice (isCancel).
     */
    private void noticeToChatPage(String messageId, String messageTypeId, String userId, String userName, boolean groupKickOut,
            boolean showHeadTips) {
        Intent intent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE_CHAT);
        intent.putExtra("id", messageId);
        intent.putExtra("toId", messageTypeId);
        intent.putExtra("fromUserId", userId);
        intent.putExtra("fromUserName", userName);
        intent.putExtra("GroupkickOut", groupKickOut);
        intent.putExtra("isCancel", showHeadTips);// 是否显示撤回信息
        context.sendBroadcast(intent);
    }

    /**
     * Asks the home page to reload its message list. The timer calls this for queued changes, and
     * handlers call it directly after dissolutions and recalls.
     */
    private void noticeToHomePageForChatMsg() {
        Intent intent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE);
        context.sendBroadcast(intent);
    }

    /**
     * Asks the home page for a local refresh by sending NOTIFICATION_BROADCAST with the
     * LOCAL_REFRESH code.
     */
    private void noticeToHomePageForLocalRefresh() {
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
        context.sendBroadcast(intent);
    }

    // 连接成功或者失败时通知到首页，来转圈圈
    private void noticeToOthersSocket(boolean showOrHide) {
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("socket_no_network", showOrHide);
        // Skipped while no context is set, so a disconnect before setContext does not throw.
        if (context != null) {
            context.sendBroadcast(intent);
            LogUtils.debug(TAG, "通知首页顶部" + (showOrHide ? "隐藏" : "显示") + "socket转圈圈");
        }

    }

    /**
     * Only marks the system network as down on the client. The client, listener and cleanup thread
     * stay in place for reconnect().
     */
    public void disconnect() {
        LogUtils.debug(TAG, "msgClient disconnect");
        if (client != null) {
            client.setSystemNetworkStatus(false);
        }
    }

    /**
     * Needs a prior init. It clears isReconnecting so the next onDisconnected is handled, and
     * zeroes waitSeconds so that attempt runs at once, before marking the network as up.
     */
    public void reconnect() {
        LogUtils.debug(TAG, "msgClient reconnect");
        if (client == null || this.disconnectedListener == null) {
            return;
        }
        // 断网重连时
        isReconnecting = false;// 系统网络连接中
        waitSeconds = 0;
        this.client.setSystemNetworkStatus(true);
    }

    /**
     * Stops the cleanup thread and destroys the client, but the refresh timer keeps running until
     * closeTimer. client is not cleared, so isLogined keeps asking the destroyed instance.
     */
    public void close() {
        LogUtils.debug(TAG, "close msgClient");
        if (cleanSplitedMessageMapThread != null) {
            cleanSplitedMessageMapThread.interrupt();
            cleanSplitedMessageMapThread = null;
        }
        if (client != null) {
            try {
                client.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the refresh timer for good. A cancelled Timer cannot be rescheduled, so draining the
     * queue again needs a new MsgClient.
     */
    public void closeTimer() {
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "close timer error");
        }
    }

    /**
     * False before init. After that it reports whatever the current client says.
     */
    public boolean isLogined() {
        if (client == null) {
            return false;
        }

        return client.isLogined();
    }

    /**
     * Sends a request and blocks the calling thread until the reply arrives or timeOut (10 s) has
     * passed, counted from entry and including any wait for login. The reply is matched by id:
     * messageResponsed finds the wrapper registered under that id, stores the reply and notifies
     * it. Returns null only when there is no client. Timeouts and interrupts are thrown as
     * TimeoutException.
     */
    public AbstractMessage sendMessage2WaitResponse(String messageTypeId, String id, AbstractMessage message, long waitTime)
            throws TimeoutException {

        LogUtils.debug("ThreadId:msgClient",
                Thread.currentThread().getThreadGroup().getName() + ":"
                        + Thread.currentThread().getThreadGroup().toString() + ":"
                        + Thread.currentThread().getThreadGroup().activeCount() + ":"
                        + Thread.currentThread().getThreadGroup().activeGroupCount());
        LogUtils.debug(
                "ThreadId:msgClient",
                "sendForResp : " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName() + ":"
                        + message.getClass().getSimpleName());

        if (client == null) {
            return null;// 此时没有连接
        }

        long startTimeMillis = System.currentTimeMillis();
        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "startTimeMillis = " + startTimeMillis);

        // While the client is not logged in, the thread parks on loginStateLock until a connect
        // notifies it or timeOut elapses.
        synchronized (loginStateLock) {
            if (!client.isLogined()) {
                // 等待再次登录
                try {
                    loginStateLock.wait(timeOut);// 等待timeOut的时间
                    // A wait that used up the whole timeout counts as a failed login: the
                    // disconnect listener is fired to start a retry, a line is written to
                    // respLog.log, and the request is abandoned without being sent.
                    if (System.currentTimeMillis() - startTimeMillis >= timeOut) {// 等待登录超时
                        if (disconnectedListener != null) {
                            disconnectedListener.onDisconnected();
                        }
                        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "loginStateLock wait timeout");
                        saveRespLog(context, message.getClass().getSimpleName() + ":loginStateLock wait timeout-clientLockState:"+client.isLogined());
                        throw new TimeoutException("timeout");
                    }
                } catch (InterruptedException e) {
                    // 当再次登录前出现异常
                    Thread.currentThread().interrupt();
                    LogUtils.debug(TAG + ":sendMessage2WaitResponse", "loginStateLock InterruptedException");
                    saveRespLog(context, message.getClass().getSimpleName() + ":loginStateLock InterruptedException");
                    throw new TimeoutException("timeout");
                }
            }
        }

        // A caller-supplied id lets the reply be matched under a key the caller knows. Otherwise a
        // fresh id is generated.
        if (StringUtils.isEmpty(id)) {
            id = UUIDUtils.createId();
        }

        final AbstractMessageWrap messageWrap = new AbstractMessageWrap();
        // The wrapper is registered before sending, so a reply that arrives quickly still finds it
        // in the map.
        messageId2RespMsgMap.put(id, messageWrap);
        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "start to send Message");
        // The write future is not awaited here. A failed send shows up only as a missing reply and
        // then a timeout.
        client.sendMessage(id, message.getCommand(), message.getBytes(), messageTypeId);
        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "wait for Resp");
        synchronized (messageWrap) {
            try {
                // Waits on the wrapper, which messageResponsed notifies after storing the reply.
                messageWrap.wait(timeOut);// 释放锁，等待响应timeOut的时间
                LogUtils.debug(TAG + ":sendMessage2WaitResponse", "wait timeout or notify");
                // The elapsed time is measured from the start of the whole call. Example: the
                // login wait takes 4 s and the reply comes 7 s later. Elapsed is 11 s, so this
                // branch runs, finds the reply and returns it. A reply after 3 s with no login
                // wait instead falls through to the final remove.
                if (System.currentTimeMillis() - startTimeMillis >= timeOut) {// 等待响应超时
                    final AbstractMessage respMsg = messageId2RespMsgMap.remove(id).message;
                    if (respMsg == null) {
                        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp Null");
                        saveRespLog(context, message.getClass().getSimpleName() + ":resp Null");
                        throw new TimeoutException("timeout");// 等待超时后还不返回，抛出异常
                    } else {// 在等待期间接收响应成功，执行返回成功操作
                        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp message");
                        return respMsg;
                    }
                }
            } catch (InterruptedException e) {
                // On interrupt the wrapper is removed so that a late reply matches nothing, and
                // the interrupt is reported as a timeout.
                messageId2RespMsgMap.remove(id);
                LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp InterruptedException");
                saveRespLog(context, message.getClass().getSimpleName() + ":resp InterruptedException");
                throw new TimeoutException("timeout");// 等待异常时抛出异常
            }
        }
        // Removing the entry returns the reply and also stops messageResponsed from matching this
        // id again.
        return messageId2RespMsgMap.remove(id).message;
    }

    /**
     * Send without waiting for a reply, but it does wait for the socket write. It returns true
     * only if the write future completes and reports the bytes as written. A missing network is
     * only logged, and the send is tried anyway.
     */
    public boolean sendMessage(String messageTypeId, String id, AbstractMessage message) {
        if (!isLogined()) {
            LogUtils.debug(TAG + ":sendMessage", "client closed");
            return false;
        }

        if (!ContextUtils.isNetworkAvailable(context)) {
            // 网络不可用时仍尝试发送
            LogUtils.debug(TAG + ":sendMessage", "network none");
        }

        if (StringUtils.isEmpty(id)) {
            id = UUIDUtils.createId();
        }
        LogUtils.debug(TAG + ":sendMessage", "loginLock");
        // The login state is checked again just before writing, because it can change after the
        // first check.
        if (!client.isLogined()) {
            return false;
        }

        LogUtils.debug(TAG + ":sendMessage", "begin send:" + message.getClass().getSimpleName());
        if (message instanceof LoginReadyMessage) {
            LogUtils.debug(TAG + ":sendMessage", message.getClass().getSimpleName() + ":"
                    + ((LoginReadyMessage) message).getParams());
        }
        WriteFuture writeFuture = client.sendMessage(id, message.getCommand(), message.getBytes(), messageTypeId);
        try {
            // Blocks until the write completes or fails. After an interrupt the flag is restored,
            // and success is decided from the future's state at that moment.
            writeFuture.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        if (!writeFuture.isDone() || !writeFuture.isWritten()) {
            LogUtils.debug(TAG + ":sendMessage", "send failed");
            return false;
        }
        LogUtils.debug(TAG + ":sendMessage", "send success");
        return true;
    }

    /**
     * Sends the fragments in the given order under one shared id, so the receiver can group them.
     * The first failed send or an interrupted thread stops the loop and returns false, which can
     * leave only part of the set sent. Unlike sendMessage, it refuses to start without a network.
     */
    public boolean sendSplitedMessages(String toId, String id, final AbstractMessage... messages) {
        if (!isLogined()) {
            return false;
        }

        if (!com.selmelia.andframe.bigapple.utils.ContextUtils.hasNetwork(context)) {
            return false;
        }

        LogUtils.debug("debug.out", "splitedMessageCount:" + messages.length);

        if (StringUtils.isEmpty(id)) {
            id = UUIDUtils.createId();
        }

        for (final AbstractMessage message : messages) {
            boolean success = sendMessage(toId, id, message);
            if (!success) {
                return false;
            }
            if (Thread.currentThread().isInterrupted()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Must be set before init. init, the broadcasts, the toasts and the notifications all read it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Must be set before init. readyString, the preference lookups and every handler that stores
     * rows under the user's id read it.
     */
    public void setLoginedUser(LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
    }

    // 按消息类型解析扩展json，整理出消息内容及各扩展字段
    private static Map<String, String> dealExtJson(MsgType msgType, String content, String messageId, String extJson) {
        // Turns one message's content and ext JSON into seven strings, keyed content and
        // contentExt through contentExtFive, which the chat row stores. An empty ext becomes an
        // empty JSONObject, so every ext lookup yields null.
        Map<String, String> map = new HashMap<String, String>();
        JSONObject json;
        if (Validators.isEmpty(extJson)) {
            json = new JSONObject();
        } else {
            json = JSON.parseObject(extJson);
        }
        String contentExt = null;
        String contentExtOne = null;
        String contentExtTwo = null;
        String contentExtThree = null;
        String contentExtFour = null;
        String contentExtFive = null;
        switch (msgType) {
            case TEXT:
            case NOTICE:
                break;
            // For images the stored content becomes the MD5 of the URL, the URL moves to
            // contentExt and picsTip goes to contentExtOne. The URL is also handed to
            // FileUtils.loadVoiceUrl with a path under the chat image dir ending in messageId/m.
            case IMAGE: {
                // 下载图片，内容改为图片地址的MD5
                FileUtils.loadVoiceUrl(content, FileUtils.getChatImageDir(AppApplication.getApplication()) + messageId + "/m");
                String md5 = SecurityUtils.encodeByMD5(content);
                contentExtOne = json.getString("picsTip");
                contentExt = content;
                content = md5;
                break;
            }
            // For voice the content becomes the message id, contentExt holds len and contentExtOne
            // holds the URL. The file path is the voice dir plus messageId.amr, so the id links
            // the row to its audio file.
            case VOICE: {
                // 下载语音，内容改为消息id
                FileUtils.loadVoiceUrl(content, FileUtils.getVoiceDir(AppApplication.getApplication()) + messageId + ".amr");
                contentExt = json.getString("len");
                contentExtOne = content;
                content = messageId;
                break;
            }
            // Share messages keep their content and take icon, title, pId, head, name and mark
            // from ext, in that order of fields.
            case SHARE:
                contentExt = json.getString("sIcon");
                contentExtOne = json.getString("sTitle");
                contentExtTwo = json.getString("pId");
                contentExtThree = json.getString("sHead");
                contentExtFour = json.getString("sName");
                contentExtFive = json.getString("smark");
                break;
            case DOC:
                contentExt = json.getString("docName");
                contentExtOne = json.getString("docType");
                contentExtTwo = json.getString("docSize");
                contentExtThree = json.getString("docId");
                break;
            case CIRCLE:
                contentExt = json.getString("cName");
                contentExtOne = json.getString("cIcon");
                contentExtTwo = json.getString("cBrief");
                break;
            // Types not listed end with null content and null extras. TEXT and NOTICE keep the
            // content as received.
            default:
                content = null;
                break;
        }
        map.put("content", content);
        map.put("contentExt", contentExt);
        map.put("contentExtOne", contentExtOne);
        map.put("contentExtTwo", contentExtTwo);
        map.put("contentExtThree", contentExtThree);
        map.put("contentExtFour", contentExtFour);
        map.put("contentExtFive", contentExtFive);
        return map;
    }

    /**
     * Stores one history bag for a conversation and moves its paging marker. lastDetailSub must be
     * non-null: its row is deleted first. A new marker points at the bag's first element, with the
     * unfetched count reduced by the bag size and floored at 0. Example: 25 unfetched and a
     * 20-message bag leave 5, while 10 unfetched leave 0. Returns the new marker, or null for an
     * empty bag.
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
            // Element 0 is the message the new marker points at. The loop below stores every
            // element.
            BagMsgMessage lastMsgMsg = bagMsgMessages.get(0);
            //判断最后一条消息是否存在
            boolean lastMsgIsExist = DBManager.getMsgDetailDaoAdapter().getMsgDetail(lastMsgMsg.getMsgId(), userId) == null ? false : true;

            // No marker is written when nothing was left to fetch and that message already exists
            // locally. The method then returns null.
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
                        isCancel = extJson.getIntValue("isCancel") == 1 ? 1 : 0;
                        needBack = extJson.getIntValue("needBack");
                    }
                }

                // Only messages that ask for a receipt and are not recalls are collected.
                if (needBack == 1 && isCancel == 0) {
                    needBackMsgIds.add(aBagMsgMessage.getMsgId());
                }

                // A recalled message is stored as a recall row with type -1 and empty content, and
                // nothing else is done for it.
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
                // NOTICE content is '#'-separated. A leading 1 turns it into a toast showing the
                // second part, and the message is not stored.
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

            // Read receipts are only broadcast for one-to-one chats. The receiver gets
            // broadcast.type 2, isRead 0, the collected ids and the conversation id under userId.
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
     * All callers pass docash as true. With false and the app in the foreground, nothing happens
     * at all.
     */
    private void notifyToWindow(String content, String title, String chatId,
                                boolean docash, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // In the background the per-chat flag is not consulted, and a badge is allowed.
        if (DeviceUtils.isApplicationBroughtToBackground(context)) {
            LogUtils.debug(TAG, "程序在后台");
            // 在后台的情况下不做细节区分,只要不是关闭新消息提醒，就播放通知
            showNoticeInTop(content, title, chatId, intent, true);
            doVibration();
            playVoice();
        } else if (docash) {
            LogUtils.debug(TAG, "程序在前台");
            // In the foreground the chat_notice:<chatId> flag decides whether a banner appears.
            // Vibration and sound run either way.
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
     * Shows one status-bar notification. The tag is chatId, so each conversation or notice kind
     * keeps a single entry.
     */
    @SuppressWarnings("deprecation")
    private void showNoticeInTop(String content, String title, String chatId,
                                 Intent intent, boolean badgeAble) {
        // 显示系统状态栏通知，设置和添加相关内容
        // 判断是否开启了新消息提醒,

        if (!ACMForSocketProcess.getBoolean(loginedUser.getUserId(),
                "new_msg")) {
            // The new_msg preference switches all banners off. Vibration and sound are decided
            // separately by notifyToWindow.
            return;
        }
        // A random request code keeps each PendingIntent distinct, so one notification's extras do
        // not overwrite another's. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        final String NoticeTitle;

        String appName = LocalizationHelper.getAppName();
        // An empty title falls back to the app name.
        if (Validators.isEmpty(title))
            NoticeTitle = appName;
        else
            NoticeTitle = title;
        int icon = AreaPackageConfig.getLogo(context);

        // Image tags are stripped from the text used for both the content and the ticker.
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
            int iconSmall = 0;
            // From Lollipop a separate notification icon is used as the small icon. Earlier
            // versions reuse the logo.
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
        // Tag chatId plus a fixed id means a new notification for the same chat replaces the
        // previous one, while different chats stack.
        notificationManager.notify(chatId, 1314312973, builder);
        // A badge is set only when requested. It is also skipped for the clazzMessage tag on
        // devices whose manufacturer string contains one specific name.
        if (badgeAble && (!Build.MANUFACTURER.toLowerCase().contains("oppo") || !chatId.equals("clazzMessage"))) {
            BadgeUtils.setBadgeCountInBackground(context, builder, chatId);
        }
    }


    /**
     * Vibrates for 500 ms when new_msg_shake is on, at most once every two minutes. Example: a
     * vibration at 0 s blocks one at 90 s, and one at 130 s goes through. Skipped calls do not
     * move the window.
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
     * Plays the default notification sound on the shared player. It skips when the player is
     * already playing, sound is off, or the notification volume is 0. The player is reset before
     * loading and again on completion, so the next call can load a new source.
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
                    player.reset();

                    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
                            context, RingtoneManager.TYPE_NOTIFICATION);

                    player.setDataSource(context, uri);
                    LogUtils.debug(TAG, uri.toString());
                    // prepare() is synchronous, so the calling thread waits until the ringtone is
                    // loaded.
                    player.prepare();
                    player.start();
                    LogUtils.debug(TAG, "play voice");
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
     * Queries a user over HTTP only when no local row exists, so repeated requests from the same
     * person cost one lookup.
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
     * Appends one line, 'SOCKET:' then the time, '：', a tab and msg, to respLog.log in the log
     * directory. The directory is created first. It is static, so callers need no instance.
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

    /**
     * Same as the three-argument form with isFromQrcode false.
     */
    public GroupDetailResponse updateGroupInfoFull(String groupId, MsgGroup msgGroup) {
        return updateGroupInfoFull(groupId, msgGroup, false);
    }

    /**
     * Fetches group details and then makes sure every user id in the response has a local user
     * row, querying the missing ones in one batch. Without a local group the fixed hash literal is
     * sent; otherwise the group's stored member hash is sent.
     */
    public GroupDetailResponse updateGroupInfoFull(String groupId, MsgGroup msgGroup, boolean isFromQrcode) {
        String memberHash = "00000000000000000000000000000000";
        // An empty set is passed in. The filtering below works on the set that the response
        // carries back.
        HashSet<String> userIds = new HashSet<String>();
        if (msgGroup != null) {
            memberHash = msgGroup.getMemberHash();
        }
        final GroupDetailResponse result = updateGroupInfo(groupId, memberHash, userIds, isFromQrcode);
        final Set<String> responseUserIds = result.getUserIds();
        final Set<String> existedEtohUserIds = DBManager.getEtohUserDaoAdapter().getExistUserIds(responseUserIds);
        // Ids already stored locally are removed, so only unknown users are queried.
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
     * Blocking request for one group's details. The updateTime sent is the per-group value stored
     * under group.nickname.updatetime<groupId>. JsonRespHandleUtils handles the reply, and its
     * result becomes the response state; callers treat 1 as a normal group and 2 as dissolved. A
     * timeout or a reply of another type leaves the state at 0, which matches neither.
     */
    public GroupDetailResponse updateGroupInfo(String groupId, String memberHash, Set<String> relatedUserIds, boolean isFromQrcode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        params.put("memberHash", memberHash);
        long time = ACMForSocketProcess.getLong(loginedUser.getUserId(),
                "group.nickname.updatetime"
                        + groupId);
        LogUtils.debug(TAG, "请求群资料接口时间戳time：" + time + "，memberHash：" + memberHash);
        params.put("updateTime", time);
        // isFromQrcode travels as 1 or 0.
        params.put("isFromQrcode", isFromQrcode ? 1 : 0);
        String content = NewTypeSocketUtil.getJsonStringParams(params);

        GroupDetailVersionII msg = new GroupDetailVersionII(content);

        // A fresh id is generated, so the reply can be matched to this request.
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

        // The set object that was passed in is returned inside the response.
        return new GroupDetailResponse(relatedUserIds, memberType);
    }

    /**
     * Asks the server to add members to an existing group (isNew 0, empty name and master) and
     * blocks while it waits. The result goes out on ACTION_GROUP_PORTRAIT_ADD_UPLOAD: success
     * carries the reply JSON and the member ids, and a timeout carries isSuccess false with
     * isTimeOut true. A reply of another type, or null when there is no client, broadcasts
     * nothing.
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
     * Same pattern for removing one member. A reply broadcast carries the server's own success
     * flag and the new group hash, plus the user and icon passed in. A timeout broadcasts
     * isSuccess false with isTimeOut true.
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

    /**
     * Writes to chatRec.log only in dev mode.
     */
    private void logChatRec(String log) {
        if (ApplicationConfigHelper.isDevMode()) {
            FileUtils.logToFile(com.selmelia.weike.android.util.DateUtils.currentDate2String() + "-------" + log + "\n", FileUtils.getLogDir(context) + "/chatRec.log");
        }
    }

    /**
     * 消息回执 处理用的内部类
     * Serves as both the wait/notify lock and the response holder; message is null until a
     * response fills it.
     */
    private class AbstractMessageWrap {

        AbstractMessage message;
    }


    /**
     * 客户端消息处理器类
     * 消息处理类
     * Receives server messages for the outer MsgClient and works against its context, logged-in
     * user and notice store.
	 * 客户端处理器
     * */
    private class WeixinClientHandler implements WpcfClientHandler {

        //接收到消息
        @Override
        public void receivedMessage(IoSession session, String addr, String fsId, int msgCode, byte[] msgByte) {
            LogUtils.debug(TAG, "receivedMessage----command=" + msgCode + ",byte[] size = " + msgByte.length);
            LogUtils.debug(TAG + "mytime", "mytime:" + new Date().getTime());

            // Bytes are decoded by command code. An unrecognised code yields null, and the message
            // is dropped.
            AbstractMessage message = AbstractMessage.fromBytes(msgCode, msgByte);
            if (message == null) {
                return;
            }
            LogUtils.debug(TAG, "MessageType = " + message.getClass());
            // Interning makes the id one shared String object, which
            // filterSplitedMessageToRealMessage uses as the monitor it notifies on each fragment.
            String messageId = fsId.intern();
            // Fragments are collected until the whole message is present. Until then nothing else
            // runs for it.
            if (message instanceof SplitedMessage) {
                LogUtils.debug(TAG, "收到分割的消息");
                message = filterSplitedMessageToRealMessage(messageId, (SplitedMessage) message);
                if (message == null) {
                    return;
                }
            }

            if (message instanceof ToClientMsgMessage) {// 收到在线消息
                // When isGuanKong holds, online chat, offline bags, circle unread and sync
                // messages are ignored. Friend requests and their results return only after
                // sending their receipts.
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
                // The receipt has already gone out at this point, so the server is acknowledged
                // even when the request is not stored.
                if (AreaPackageConfig.isGuanKong()) {
                    return;
                }

                UserModel userModel = new UserModel(context);
                userModel.addNotExistUserByUserIds(loginedUser, toMsg.getFromUserId());

                FriendRequest friendRequest = new FriendRequest();
                friendRequest.setId(toMsg.getId());
                friendRequest.setUserId(toMsg.getUserId());
                friendRequest.setFromUserId(toMsg.getFromUserId());
                friendRequest.setState(FriendRequestStateType.WAIT4HANDLE.getValue());
                friendRequest.setVerifyMessage(toMsg.getVerifyMessage());
                friendRequest.setCreationTime(toMsg.getCreationTime());
                friendRequest.setIsRead(0);
                // The returned flag decides whether the home list refresh below is broadcast.
                boolean unReadTag = DBManager.getFriendRequestDaoAdapter().addOrModifyFriendRequset(friendRequest);
                updateEtohUserInfo(friendRequest.getFromUserId());
                if (AreaPackageConfig.isShowNewHome()) {
                    // The new-friend home entry uses a fixed id. If it already exists, only its
                    // time is updated.
                    HomePageMsg homePageMsg = new HomePageMsg(loginedUser.getUserId(), NewMsgTypeEnum.NEW_FRIEND, "22222222222", toMsg.getCreationTime());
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
                if (toMessage.getHandleCode() == 3) {// 同意加好友
                    //刷新好友列表
                    Intent intent = new Intent(Constants.ACTION_FRIEND_CHANGE);
                    intent.putExtra("isForceUpdate", true);
                    context.sendBroadcast(intent);

                    // The stored request is marked agreed and read. The friend row is added only
                    // when missing, so repeated results do not duplicate it.
                    DBManager.getNewFriendDao().updateState(loginedUser.getUserId(), toMessage.getFromUserId(), FriendRequestStateType.AGREE.getValue());
                    DBManager.getNewFriendDao().updateOneReaded(loginedUser.getUserId(), toMessage.getFromUserId());

                    FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();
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
            // Replies go through the same decoding and fragment reassembly as pushed messages.
            // fsId is the id the request was sent with.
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
            // No wrapper means no thread is waiting for this id, because the send did not wait or
            // the wait already ended. The reply is then only used for the upload broadcast below.
            AbstractMessageWrap amw = messageId2RespMsgMap.get(fsId);
            if (amw != null) {
                LogUtils.debug(TAG, "messageResponsed:amw = " + amw + ",message = " + message);
                // The reply is stored before notifyAll, so the woken waiter reads it.
                amw.message = message;
                synchronized (amw) {
                    amw.notifyAll();
                }
            }

            // Upload replies are broadcast with the request id whether or not a thread waits for
            // them.
            if (message instanceof FileUploadRespMessage) {
                FileUploadRespMessage uploadMsg = (FileUploadRespMessage) message;
                Intent i = new Intent("action.weixin.message.uploaded");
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

            // Applies the read state the server reports for messages this user sent, and
            // acknowledges the ids it applied.
            ToClientMsgStatusMessage statusMsg = (ToClientMsgStatusMessage) message;
            List<String> msgIds = new ArrayList<String>();
            String paramsJson = statusMsg.getParamsJson();
            LogUtils.debug(TAG, "服务器发送给发起者已读未读状态：" + paramsJson);
            logChatRec("status" + paramsJson);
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

            // isRead 0 maps to UNREAD and 1 to READED. Any other value is stored as it is.
            if (isRead == 0) {
                chatQueueStatusUpdate = ChatSendEnum.UNREAD.getValue();
            } else if (isRead == 1) {
                chatQueueStatusUpdate = ChatSendEnum.READED.getValue();
            } else {
                chatQueueStatusUpdate = isRead;
            }

            // Loads the user's one-to-one messages. Only ids found here are updated and
            // acknowledged.
            List<MsgDetail> msgs = DBManager.getMsgDetailDaoAdapter().getMsgs(loginedUser.getUserId(), ToType.USER.getValue());
            if (!Validators.isEmpty(msgs)) {
                List<String> needUpdateMsgId = new ArrayList<String>();

                for (MsgDetail msg : msgs) {
                    needUpdateMsgId.add(msg.getId());
                }

                // Example: server ids [a, b, c] and local ids [b, c, d] leave [b, c] to update and
                // acknowledge.
                msgIds.retainAll(needUpdateMsgId);

                if (!Validators.isEmpty(msgIds)) {
                    DBManager.getMsgDetailDaoAdapter().modifyMsgSents(msgIds, loginedUser.getUserId(), chatQueueStatusUpdate);

                    //返回给服务器收到已读
                    JSONObject retJson = new JSONObject();
                    retJson.put("isRead", isRead);
                    retJson.put("msgIds", msgIds);
                    String queRejson = retJson.toJSONString();
                    ToClientMsgStatusRespMessage queRe = new ToClientMsgStatusRespMessage(queRejson);
                    // The receipt echoes the original isRead together with the filtered ids.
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
            // Each atMsg entry becomes a MsgGroupAt for this user, and the receipt lists gId and
            // msgId pairs back. An entry missing either key is still stored and acknowledged with
            // the keys it has.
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
                                gAtMsgIdsArray.add(json);
                            }

                        }
                    }

                }

            }

            // Runs even when nothing was parsed. The receipt then carries an empty atMsg array.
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
            // Marks the listed ids as recalled and acknowledges by sending the same JSON back
            // under the incoming message id. An empty payload is neither applied nor acknowledged.
            String paramsJson = ((CancelMessage) message).getParamsJson();
            if (!Validators.isEmpty(paramsJson)) {
                JSONObject jsonObj = JSON.parseObject(paramsJson);
                JSONArray atNotifyArray = jsonObj.getJSONArray("cancelIds");
                List<String> cancelIds = JSON.parseArray(atNotifyArray.toJSONString(), String.class);
                DBManager.getMsgDetailDaoAdapter().batchUpdateCancel(cancelIds);
                CancelRespMessage agrespMessage = new CancelRespMessage(paramsJson);
                sendMessage(null, messageId, agrespMessage);
            }
        }

        /**
         * 客户端同步消息
         */
        private void dealSyncMessage(AbstractMessage message) {

            // Handles a message synced from another client of the same user. It refreshes group
            // data when needed, stores the message and updates the home list and chat page, but
            // raises no banner, vibration or sound.
            SyncCPCMessage syncCPCMessage = ((SyncCPCMessage) message);
            String paramsJson = syncCPCMessage.getParamsJson();

            if (TextUtils.isEmpty(paramsJson)) {
                return;
            }

            SyncEntity entity = JSON.parseObject(paramsJson, SyncEntity.class);

            String extStr = entity.getExt();
            // XXX stays the sender name when ext carries no name.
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

            Date sendTime = new Date(entity.getSendTime());
            String toId = entity.getToId();

            Set<String> userIds = new HashSet<String>();
            userIds.add(entity.getFromUserId());

            boolean needGoHomePage = false;

            // 1：正常，2：已解散
            int groupState = 1;

            //查询群组是否存在的成员列表
            if (entity.getToType() == ToType.GROUP.getValue()) {

                // Group data is re-fetched when the local group is missing, or when its member
                // hash or name differs from the message. Otherwise the local group is used as is.
                MsgGroup oldGroup = DBManager.getMsgGroupDaoAdapter().getGroup(entity.getToId(), loginedUser.getUserId());
                if (oldGroup == null || !StringUtils.equals(oldGroup.getMemberHash(), entity.getGroupMemberHash())
                        || !StringUtils.equals(oldGroup.getName(), entity.getGroupName())) {
                    GroupDetailResponse groupDetailResponse = updateGroupInfo(entity.getToId(), oldGroup == null ? "00000000000000000000000000000000" : oldGroup.getMemberHash(), userIds);
                    userIds = groupDetailResponse.getUserIds();
                    groupState = groupDetailResponse.getState();
                    // Only state 1 lets unknown senders be fetched and the home list be updated.
                    // State 0 from a timeout skips both, but the message is still stored.
                    needGoHomePage = groupState == 1;
                } else {
                    needGoHomePage = true;
                }
            } else {
                needGoHomePage = true;
            }

            if (needGoHomePage) {

                // Only users without a local row are queried.
                userIds.removeAll(DBManager.getEtohUserDaoAdapter().getExistUserIds(userIds));

                if (!userIds.isEmpty()) {
                    String[] needQueryUserIds = userIds.toArray(new String[userIds.size()]);
                    List<EtohUser> etohUsers = SzxyHttpUtils.queryUsers(loginedUser, needQueryUserIds);
                    DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(etohUsers);
                }
            }

            // 群组被解散处理
            if (ToType.GROUP.getValue() == entity.getToType() && groupState == 2) {
                // State 2 drops the group's local data instead of storing the message.
                groupDissolution(toId);
                Intent intent = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                intent.putExtra("param.group.dissolution", true);
                intent.putExtra("param.group.id", toId);
                context.sendBroadcast(intent);
                noticeToHomePageForChatMsg();
            } else {

                if (cancel) {

                    // A recall is stored as a recall row with type -1 and empty content, and the
                    // chat page is told to show the recall notice.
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
                    // The sixth argument is true here, where the other handlers in this file pass
                    // false. The status is UNRECEIVE instead of READED.
                    MsgDetail chatMsg = new MsgDetail(entity.getMsgId(),
                            loginedUser.getUserId(), entity.getFromUserId(), entity.getToType(), toId, true, entity.getMsgType(), messageContent, sendTime,
                            VoiceMsgType.UNREAD, ChatSendEnum.UNRECEIVE.getValue(), needBack, sendTime);
                    chatMsg.setContentExt(contentExt);
                    chatMsg.setContentExtOne(contentExtOne);
                    chatMsg.setContentExtTwo(contentExtTwo);
                    chatMsg.setContentExtThree(contentExtThree);
                    chatMsg.setContentExtFour(contentExtFour);
                    chatMsg.setContentExtFive(contentExtFive);
                    boolean added = DBManager.getMsgDetailDaoAdapter().addDetails(chatMsg);
                    // When addDetails returns true, the home list, chat page and queue are left
                    // untouched.
                    if (added) {
                        return;
                    }

                    if (needGoHomePage) {
                        HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
                        HomePageMsg homePageMsg = new HomePageMsg(loginedUser.getUserId(), NewMsgTypeEnum.get(entity.getToType()), toId, sendTime);
                        boolean isFirst = homePageMsgListDaoAdapter.addHomePageMsgList(homePageMsg);

                        if (!isFirst) {//首页已有该会话，更新时间
                            homePageMsgListDaoAdapter.modifyModifyTime(toId, entity.getToType(), loginedUser.getUserId());
                        }
                    }

                    noticeToChatPage(entity.getMsgId(), toId, entity.getFromUserId(), senderName, false, false);

                    // No queue entry is offered while the chat screen is on top. That screen gets
                    // the chat broadcast above instead.
                    boolean topActivity = ActivityManager.isActivityTop("ChatActivity");

                    // 不在聊天页时记入提醒队列
                    if (!topActivity) {
                        queue.offer(0);
                    }

                }
            }

        }

        /**
         * Handles one online chat message. The order is: receipt first, then group freshness and
         * unknown users, then dissolution, recall and NOTICE handling. Only after the row is
         * stored come the @ receipt, chat broadcast, home list update and banner.
         */
        private void dealToClientMsgMessage(AbstractMessage abstractMessage) {
            LogUtils.debug(TAG, "收到微信息");
            ToClientMsgMessage message = (ToClientMsgMessage) abstractMessage;

            // 给服务器返回此条消息收到
            Date sendDate = message.getSendTime();

            String fromUserId = message.getFromUserId();
            // For one-to-one messages the receipt targets the logged-in user; for group messages
            // it targets the sender.
            String receivedUserId = message.getToType() == ToType.USER.getValue() ? loginedUser
                    .getUserId() : fromUserId;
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
                    // Only an isCancel of exactly 1 counts as a recall.
                    isCancel = extObj.getIntValue("isCancel") == 1 ? 1 : 0;
                    sTitle = extObj.getString("sTitle");
                    cName = extObj.getString("cName");
                    docName = extObj.getString("docName");
                    needBack = extObj.getIntValue("needBack");

                    JSONArray atIdArray = null;
                    if (extObj.containsKey("atIds") && (atIdArray = extObj.getJSONArray("atIds")) != null) {
                        atIds = JSON.parseArray(atIdArray.toJSONString(), String.class);
                    }
                }
            }

            // --------------at标签---------------------
            boolean isAtMe = false;
            if (!Validators.isEmpty(atIds)) {
                // The message mentions this user when its atIds contain the logged-in user id.
                if (atIds.contains(loginedUser.getUserId())) {
                    isAtMe = true;
                }
            }

            // -------------------------------

            String toId = message.getFromUserId();

            // 如果是群聊，修改toId
            if (message.getToType() == ToType.GROUP.getValue()) {
                // Group messages are filed under the group id, one-to-one messages under the
                // sender.
                toId = message.getGroupId();
            }

            boolean threadRunFlag = true;

            // 如果是群聊，判断群是否存在
            Set<String> userIds = new HashSet<String>();
            userIds.add(message.getFromUserId());
            // Stays 0 for one-to-one chats, so the dissolution branch below can only fire for
            // groups.
            int state = 0;
            if (message.getToType() == ToType.GROUP.getValue()) {
                MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(
                        message.getGroupId(), loginedUser.getUserId());
                // Same freshness test as in dealSyncMessage. A timed-out fetch yields state 0,
                // which makes threadRunFlag false.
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

                    // Gates the unknown-user lookup and the home list update below.
                    threadRunFlag = state == 1;
                } else {
                    threadRunFlag = true;
                    state = 1;
                }
            }

            // 如果有新的用户，添加到本地
            if (threadRunFlag) {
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
                        // A pending @ record for this group is marked read only when it points at
                        // the recalled message.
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
                // NOTICE content is '#'-separated with a leading code. 1 shows the second part as
                // a toast and stops. 0 with this user's id removes the group from the added-groups
                // table and flags the chat broadcast as a kick-out. 4 names a new admin in its
                // last part. 5 carries JSON with a code.
                String[] notice = temp.split("#");
                if (notice[0].equals("1")) {
                    ToastUtils.displayTextShort2Handler(context, notice[1], handler);
                    return;
                } else if (notice[0].equals("0")) {
                    if (notice[1].equals(loginedUser.getUserId())) {
                        DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(loginedUser.getUserId(),
                                message.getGroupId());// 删除数据库中用户所有的群中的此群记录
                        exitFlag = true;
                    }
                } else if (notice[0].equals("4")) {
                    // The last segment is the admin id. For content '4#a#u7' that is u7.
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
                        // When this user becomes admin, topic posting is switched on if not yet
                        // allowed, any chat ban is lifted, and the full group details are fetched
                        // again.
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
                        // The group row always takes the new creator and the message's member
                        // hash, or an empty hash when the message has none.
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
						// Adds the group to the home list if it is not there yet.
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
						// P02 bans this user from chatting (1) and P03 lifts the ban (0). The
						// message's send time is kept as the latest ban change.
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
						// P04 means the group was dissolved: local data is removed and the message
						// is not stored.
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
            // When addDetails returns true, nothing below runs: no receipt, no broadcast, no home
            // list update and no banner.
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
                // An @ of this user is saved and acknowledged at once with a one-entry atMsg list.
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

                    GroupAtRespMessage groupAtRespMessage = new GroupAtRespMessage(
                            atJsonObject.toJSONString());
                    sendMessage(loginedUser.getUserId(), UUIDUtils.createId(), groupAtRespMessage);
                }
            }
            // ----------------------------end@--------------

            noticeToChatPage(message.getMsgId(), toId, message.getFromUserId(), name, exitFlag,
                    beSignOutFlag);

            // NOTICE messages update no home list, no counter and no banner.
            if (!isNotice) {
                if (threadRunFlag) {
                    HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager
                            .getHomePageMsgListDaoAdapter();
                    HomePageMsg homePageMsg = new HomePageMsg(loginedUser.getUserId(),
                            NewMsgTypeEnum.get(message.getToType()), toId, message.getSendTime());
                    // A false return means the entry already exists, so only its time is updated.
                    // A newly added group entry with isHigher 1 is also registered among the
                    // contact groups.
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
                // Adds one to this conversation's counter in noticeDB.
                noticeDB.addIntVal("conversation_count:" + toId, 1);
                // The mute key is notice: followed by the conversation id and the type value
                // written together.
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
                    // The banner text depends on the message type. Types not listed here leave the
                    // text empty.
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
            // Every message that reaches this line asks for a home refresh, unless the chat screen
            // is on top.
            if (!ActivityManager.isActivityTop("ChatActivity")) {
                queue.offer(new Integer(0));
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * 处理离线打包消息
         * 
         * @param message
         */
        private void dealToClientBigBagMsgMessage(AbstractMessage message) {
            LogUtils.debug(TAG, "收到离线打包消息");

            // Stores one offline bag for a conversation, with the same group refresh, recall and
            // NOTICE rules as online messages, then acknowledges the bag. Banners, @ handling and
            // per-message chat broadcasts are not produced here.
            ToClientBigBagMsgMessage bigBagMsgMessage = (ToClientBigBagMsgMessage) message;
            String toId = bigBagMsgMessage.getToId();
            int toType = bigBagMsgMessage.getToType();

            Set<String> userIds = new HashSet<String>();
            int msgUnSendCount = bigBagMsgMessage.getMsgUnSendCount();// 总共的未接收消息数
            // 本包之后剩余的未接收消息数
            int unSendCount = msgUnSendCount - bigBagMsgMessage.getMsgInBagCount();
            // Example: 45 unfetched with 20 in this bag leaves 25 for later bags.
            LogUtils.debug(TAG, "bigBagMsgMessage.getMsgUnSendCount()：" + bigBagMsgMessage.getMsgUnSendCount()
                    + "，bigBagMsgMessage.getMsgInBagCount()：" + bigBagMsgMessage.getMsgInBagCount());
            // 离线消息内容
            StringBuilder offlineMsg = new StringBuilder();
            Set<String> needBackMsgids = new HashSet<String>();
            List<BagMsgMessage> bagMsgs = bigBagMsgMessage.getBagMsgs();
            // Every sender in the bag is collected, so unknown users can be fetched in one batch.
            for (BagMsgMessage bagMsgMessage : bagMsgs) {
                userIds.add(bagMsgMessage.getFromUserId());
            }
            boolean isContinue = true;
            boolean needSync = false;
            int groupState = 1;
            if (toType == ToType.GROUP.getValue()) {
                MsgGroup localGroup = DBManager.getMsgGroupDaoAdapter().getGroup(bigBagMsgMessage.getToId(), loginedUser.getUserId());
                // A local group that matches the bag's hash and name is used as is. Otherwise
                // details are fetched, and only state 1 allows syncing.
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
            // isContinue ends the loop after a P04 notice, and a dissolved group ends it with
            // break on the first message.
            for (int i = 0; i < bagMsgs.size() && isContinue; i++) {
                BagMsgMessage bagMsgMessage = bagMsgs.get(i);
                String messageid = bagMsgMessage.getMsgId();
                Date date = bagMsgMessage.getSendTime();

                // 处理消息打包的最后一条消息，记录剩余历史消息数
                if (i == bagMsgs.size() - 1 && unSendCount >= 0 && msgUnSendCount >= 20) {
                    // The bag's last element gets a paging marker holding the remaining count, but
                    // only when the conversation had at least 20 unfetched. Example: 45 total with
                    // 20 in the bag writes a marker with 25. 15 total with 15 in the bag writes
                    // none, because 15 is below 20.
                    MsgDetailSub msgDetailSub = new MsgDetailSub(loginedUser.getUserId(), toType, toId, messageid, date,
                            unSendCount);
                    DBManager.getMsgDetailSubDaoAdapter().addDetailSubs(msgDetailSub);
                }

                String ext = bagMsgMessage.getExt();
                JSONObject extJson;
                boolean isCancel = false;
                int needBack = 0;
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
                    // Group state 2 removes the group data on the first message and stops, so
                    // nothing in the bag is stored.
                    groupDissolution(toId);

                    Intent intent = new Intent(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
                    intent.putExtra("param.group.dissolution", true);
                    intent.putExtra("param.group.id", toId);
                    context.sendBroadcast(intent);

                    noticeToHomePageForChatMsg();
                    break;
                }

                if (isCancel) {
                    MsgDetail msgDetail = new MsgDetail(bagMsgMessage.getMsgId(), loginedUser.getUserId(),
                            bagMsgMessage.getFromUserId(), toType, toId, false, -1, "", bagMsgMessage.getSendTime(),
                            VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), needBack, date);
                    DBManager.getMsgDetailDaoAdapter().addDetailForCancelMsg(msgDetail);
                } else {

                    String content = StringUtil.newString(bagMsgMessage.getContent(), "UTF-8");
                    LogUtils.debug(TAG, "离线------" + content);

                    // The raw text of each non-recalled message goes into the chatRec log line
                    // written after the loop.
                    offlineMsg.append(content).append("\n\t");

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
                        // Same '#' codes as the online path: 0 with this user's id removes the
                        // group from the added table, 4 sets a new creator, 5 carries JSON.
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
                                values.put("member_hash",
                                        Validators.isEmpty(bigBagMsgMessage.getGroupMemberHash()) ? ""
                                                : bigBagMsgMessage.getGroupMemberHash());
                                boolean isAllowTopic = false;
                                boolean isChatForbidden = false;
                                // When this user becomes creator, posting is allowed if needed,
                                // any ban is lifted and the group is fetched again in full.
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
                                continue;
                            }
                            JSONObject json = JSON.parseObject(jsonStr);
                            String code = JsonEntityUtils.getNotNullString(json, "code");
                            switch (code) {
                            // P04 removes the group and stops the loop. The continue skips storing
                            // this message.
                            case "P04":
                                // 群已解散，不再保存此消息并结束处理
                                groupDissolution(toId);
                                isContinue = false;
                                continue;
                            case "P02":
                            case "P03":
                                // Only the first ban or unban notice in a bag is applied. Later
                                // ones are still stored as messages.
                                if (isForbidOrRestore) {
                                    // 已经处理过
                                    break;
                                }
                                boolean isForbidden = "P02".equals(code) ? true : false;
                                DBManager.getMsgGroupMemberDaoAdapter().updateChatForbidden(toId, loginedUser.getUserId(),
                                        isForbidden ? 1 : 0);
                                // 记录禁言、解禁处理时间戳
                                long timestamp = noticeDB.getLongValue(PreferenceConstants.getChatForbiddenTimestamp(toId));
                                // The stored ban timestamp only moves forward: a notice sent at
                                // 500 does not replace a stored 800.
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
                    // The home list is updated at most once per bag, only after addDetails returns
                    // false, and only when syncing was allowed.
                    if (!DBManager.getMsgDetailDaoAdapter().addDetails(msgDetail) && !isUpdateHomeMsg && needSync) {
                        // 更新聊天列表
                        HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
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

            // A bag without a ban notice, while more history is still pending, may leave the
            // stored ban state stale. If the stored timestamp is 0 or older than the bag's last
            // message, the group is fetched again and its ban state refreshed.
            if (!isForbidOrRestore) {
                LogUtils.debug(TAG, "离线中没有禁言、解禁消息");
                if (unSendCount >= 0 && msgUnSendCount >= 20) {
                    LogUtils.debug(TAG, "离线消息收到后，还有历史消息");
                    long timestamp = noticeDB.getLongValue(PreferenceConstants.getChatForbiddenTimestamp(toId));
                    // Time of the bag's final element, which the log line below labels as the
                    // earliest offline time.
                    long lastTimestamp = bagMsgs.get(bagMsgs.size() - 1).getSendTime().getTime();
                    LogUtils.debug(TAG, "禁言、解禁处理时间戳：" + timestamp + "，离线最早时间戳：" + lastTimestamp);
                    if (timestamp == 0 || lastTimestamp > timestamp) {// 重置
                        // Reset to 0 first. If the fetch fails, the value stays 0, so the next
                        // such bag tries again.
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
            // A home refresh is always queued here, even while the chat screen is on top, unlike
            // the online path.
            queue.offer(new Integer(0));
        }

        /**
         * 群被解散
         * 
         * @param toId 群id
         */
        private void groupDissolution(String toId) {
            // Removes everything stored for the group for this user: group row, members, messages,
            // paging marker, @ records and home entry.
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
                // A group that was among the contact groups is removed locally, and the server is
                // told isAdd 0. The MsgGroup built here carries only the id, which is all that
                // call reads when removing.
                DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(loginedUser.getUserId(), toId);// 删除掉
                MsgGroup msgGroup = new MsgGroup();
                msgGroup.setId(toId);
                saveNewVerToContactChatGroups(msgGroup, false);
            }
            // 群解散时，更新version为0
            noticeDB.setLongValue("group.added.version", 0L);
            // 群解散时，删除群草稿
            noticeDB.removeKey("chat_draft" + ToType.GROUP.getValue() + toId);
            // Drafts are keyed by the chat_draft prefixes followed by the group type value and the
            // id.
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
            // Adds a home entry stamped now. Only when the entry is new is the group also
            // registered as an added contact group.
            HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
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
            // Tells the server whether the group is among the user's contact groups. The local
            // added-groups table is changed only from the success callback, so a failed request
            // leaves it untouched.
            BaseHttpTask task = new BaseHttpTask(context, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    if (isAdd) {
                        // The local row takes its name and avatar from msgGroup and the current
                        // time.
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
            // Parameters are passed to the task in the order ticket, URL, form fields.
            Params p1 = new Params(loginedUser.getTicket());
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
            Params p2 = new Params(url);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("userId", loginedUser.getUserId());
            parameters.put("groupId", msgGroup.getId());
            parameters.put("isAdd", isAdd ? "1" : "0");
            Params p3 = new Params(parameters);
            task.execute(p1, p2, p3);
        }

        /**
         * The payload is JSON with isRead, msgIds and the peer id under userId. An isRead of 0
         * returns before anything is built.
         */
        private void sendFromClientMsgReaded(int isRead, java.util.List<String> msgids, String toId) {
            if (isRead == 0) {
                return;
            }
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


        /**
         * 处理服务器通知来的消息提醒
         *
         * @param message
         * @param currentUserId
         */
        private void dealToClientNoticeMessage(AbstractMessage message, String currentUserId) {
            // 先向服务器发送应答消息
            sendMessage(null, currentUserId, new ToClientNoticeRespMessage());

            // The receipt is sent before parsing, so a notice is acknowledged even when a later
            // step fails. currentUserId holds the incoming message id, not a user id.
            ToClientNoticeMessage msg = (ToClientNoticeMessage) message;
            String promptStr = msg.getPromptMessage();
            String targetId = msg.getTargetId();
            LogUtils.debug(TAG, "targetId:" + targetId);
            String extJson = msg.getExt();

            // 是否发送刷新广播
            boolean sendBroadCastRefresh = true;
            Intent intent = new Intent();
            // Unless a case turns sendBroadCastRefresh off or returns, this intent is broadcast at
            // the end. new_msg holds the notice type, or the value a case puts there instead.
            Intent noticeCategoryIntent = new Intent(Constants.NOTIFICATION_BROADCAST);
            noticeCategoryIntent.putExtra("new_msg", msg.getNoticeType());
            LogUtils.debug(TAG, "NEW_MSG." + msg.getNoticeType());
            LogUtils.debug(TAG, "MsgClient--jxhdEnable:" + loginedUser.isJxhdEnable());
            boolean isJxhdEnable;
            // Codes 1, 2 and 7 need isJxhdEnable; without it they neither notify nor broadcast.
            // Code 3 returns at once, and unknown codes only broadcast.
            switch (msg.getNoticeType()) {
                case 1:// 收到班级空间新消息
                    // 精校互動是否開通
                    if (!loginedUser.isJxhdEnable()) {
                        sendBroadCastRefresh = false;
                        break;
                    }
                    Clazz clazz = DBManager.getClazzDaoAdapter().getClazzInfo(loginedUser.getUserId(), targetId);
                    String clazzName = clazz == null ? "" : clazz.getName();

                    // Without a target, a tap opens MainActivity instead of the class page.
                    if (Validators.isEmpty(targetId)) {
                        intent.setClass(context, MainActivity.class);
                    } else {
                        intent.setClass(context, ClassCircleActivity.class);
                    }
                    intent.putExtra("groupId", targetId);
                    intent.putExtra("groupName", clazzName);
                    if (!Validators.isEmpty(promptStr)) {
                        // All class space banners share the tag clazzMessage, so each one replaces
                        // the previous one.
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
                    notifyToWindow("你收到一份在线作业。", "在线作业", "homework", true, intent);
                    break;
                case 9:// 收到新口语消息
                    intent.setClass(context, MainActivity.class);
                    notifyToWindow("你收到一份口语作业。", "口语作业", "homework", true, intent);
                    break;
                case 10:// 收到新的通知公告(含系统通知和APP通知)
                    // ext carries creationTime, categoryId and refreshType. refreshType 1 also
                    // fetches the circle list, and 2 changes the broadcast code to BANJIQUAN.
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
                    if (refreshType == 1) {
                        // The same intent is broadcast at the end of this method and again by
                        // refreshCircleList after its fetch succeeds.
                        refreshCircleList(noticeCategoryIntent);
                    } else if (refreshType == 2) {
                        noticeCategoryIntent.putExtra("new_msg", NewMsgTypeEnum.BANJIQUAN.getValue());
                    }

                    String categoryName = "";
                    int supertype = -1;
                    NoticeCategory noticeCategory = DBManager.getNoticeCategoryDaoAdapter().getNoticeCategory(categoryId, loginedUser.getUserId());

                    if (noticeCategory == null) {
                        // 本地没有该类别，名称和类型保持默认值
                    } else {
                        categoryName = noticeCategory.getName();
                        // 更新通知类别信息
                        noticeCategory.setLastMsg(promptStr);
                        noticeCategory.setLastMsgTime(new Date(creationTime));
                        DBManager.getNoticeCategoryDaoAdapter().updateNoticeCategoryAddOne(noticeCategory);
                        supertype = noticeCategory.getSuperType();

                        // The home entry is keyed by the super type number as a string, so
                        // categories with the same super type share one entry.
                        NewMsgTypeEnum type = NewMsgTypeEnum.get(supertype);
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
                        // Category banners use an empty tag, so a new one replaces the last,
                        // whatever its category.
                        notifyToWindow(promptStr, categoryName, "", true, intent);
                    }
                    break;
                case 11:// 收到圈子新消息提醒
                    try {
                        // Circle notices ask for a local refresh instead of sending their own
                        // code.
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

                            // An unknown circle is created with unread status 1. memberState 2
                            // allows posting; any other value forbids it.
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
                                // For a known circle, time, summary and the unread flag are always
                                // written. Name and icon are written only when present and
                                // changed. Posting permission changes only for memberState 2 or 3;
                                // otherwise the stored value is written back.
                                ContentValues contentValues = new ContentValues();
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

                            newcreationTime = circleMessage.getCreationTime();

                        }// 否则，不处理

                        // The receipt is sent only when a time was found. A newsType outside 0 to
                        // 3 leaves the time at 0.
                        if (newcreationTime != 0) {
                            sendCircleUnReadRespMsg(targetId, newcreationTime, currentUserId);
                        }

                        clazzName = myCircle == null ? "" : myCircle.getName();

                        if (Validators.isEmpty(targetId)) {
                            intent.setClass(context, MainActivity.class);
                        } else {
                            intent.setClass(context, MyCircleActivity.class);
                        }
                        intent.putExtra("circleId", targetId);
                        intent.putExtra("circleName", clazzName);
                        intent.putExtra("messageNum", 1);

                        // The per-circle flag circle_new_msg<targetId>, default true, can mute
                        // banners, except for newsType 1 and 2, which always notify.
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
                    // ext '1' marks a group space permission change; anything else is a circle
                    // permission change. promptStr carries the new value, 1 for allowed and 0 for
                    // forbidden, and must parse as an integer.
                    if (!TextUtils.isEmpty(extJson) && extJson.equals("1")) {// 群权限变动提醒
                        if (!Validators.isEmpty(promptStr) && !Validators.isEmpty(targetId)) {
                            MsgGroup group = DBManager.getMsgGroupDaoAdapter().getGroup(targetId, loginedUser.getUserId());
                            if (group == null) {
                                // A group missing locally is fetched first and then read again.
                                updateGroupInfoFull(targetId, null);
                                group = DBManager.getMsgGroupDaoAdapter().getGroup(targetId, loginedUser.getUserId());
                            }

                            int info = Integer.parseInt(promptStr);
                            if (group.getAllowTopic() != info) {
                                DBManager.getMsgGroupDaoAdapter().updateAllowTopic(info, targetId, loginedUser.getUserId());
                            }

                            String content = "";

                            if (info == 1) {
                                // A local NOTICE row with '2#'-prefixed text is written, so the
                                // chat shows the change. Its id is generated on this device, and
                                // the user is both owner and sender.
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

                            intent = new Intent(Constants.CIRCLE_ALLOW_TOPIC_UPDATE);
                            intent.putExtra("param.group.id", targetId);
                            context.sendBroadcast(intent);
                        }
                    } else {// 圈子权限变动提醒
                        if (!Validators.isEmpty(promptStr) && !Validators.isEmpty(targetId)) {
                            MyCircle myCircle = DBManager.getCircleListDao().getSingleCircle(targetId, loginedUser.getUserId());
                            if (myCircle != null) {
                                int cnt = Integer.parseInt(promptStr);
                                if (cnt == 1) {
                                    myCircle.setAllowSendTopic(1);
                                } else if (cnt == 0) {
                                    myCircle.setAllowSendTopic(0);
                                }
                                DBManager.getCircleListDao().updateAllowSendTopic(targetId, loginedUser.getUserId(),
                                        myCircle.getAllowSendTopic());
                                intent = new Intent(Constants.CIRCLE_ALLOW_TOPIC_UPDATE);
                                context.sendBroadcast(intent);
                            }
                        }
                    }
                    break;
                case 13:// 新公告
                    try {
                        JSONObject object_new = JSON.parseObject(extJson);
                        String deviceType = null;
                        Notice notice = JsonEntityUtils.getLatestNotice(object_new, loginedUser.getUserId());
                        if (notice != null) {
                            if (notice.getId() != null) {
                                deviceType = notice.getDeviceType();
                                // Only notices whose device type is 1 or 1,2 are kept.
                                if ("1".equals(deviceType) || "1,2".equals(deviceType)) {
                                    NoticeDB noticeDB = new NoticeDB(context, loginedUser.getUserId());

                                    Notice lastNotice = ApplicationConfigHelper.getLastNoticeInfo(noticeDB);
                                    if (lastNotice == null || !notice.getId().equals(lastNotice.getId())) {// 先判断是不是重复公告
                                        // A notice with a new id reopens both the notice and the
                                        // advert, then records its id and details.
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
                    if (AreaPackageConfig.isGuanKong()) {
                        LogUtils.debug(TAG, "管控不能收取在线消息");
                        return;
                    }
                    // The broadcast and banner intents are passed on, so group space handling can
                    // set the broadcast code and the banner target.
                    dealGroupSpaceWork(extJson, promptStr, targetId, currentUserId, noticeCategoryIntent, intent);
                    break;
            }

            if (sendBroadCastRefresh) {
                context.sendBroadcast(noticeCategoryIntent);

            }
        }

        /**
         * Builds and stores a CircleMessage from online ext JSON. newsType 1 and 2 become COMMENT
         * with the server's id. 3 becomes PRAISE with id MD5(shareId + userId), for example the
         * MD5 of 's1u9' for share s1 and user u9. This matches getPraiseAndCommentList, so a
         * praise gets the same id whichever way it arrives. Other types return null and store
         * nothing.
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


		/**
		 * 功能描述：请求圈子列表
		 *
		 * @param intent
		 */
		public void refreshCircleList(Intent intent) {
			// Posts the request to handler, with updatestamp 0 and the user's ticket.
			handler.post(new Runnable() {
				public void run() {
					BaseHttpTask task = new BaseHttpTask(context, false);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						@Override
						public void successCallback(Results results) {
							List<MyCircle> data = (List<MyCircle>) results.getObject();
							// An empty, non-null result removes every non-group circle and its
							// details. The list is read before the rows are deleted, because its
							// ids are needed to remove the details.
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
			// Brings the local non-group circle list in line with the server's offline list.
			// Matching ids get name, icon and permission updated, local circles absent from the
			// list are deleted, and new ones are added.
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
						// Every circle takes the list-wide version as its update stamp, or 0 when
						// the version is missing.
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
				// The copy keeps the full local list, because circleList is reduced below before
				// the online list is compared with it.
				List<MyCircle> tempList = new ArrayList<MyCircle>(circleList);

				if (!Validators.isEmpty(circleList)) {
					for (MyCircle localCircle : circleList) {
						for (MyCircle onlineCircle : onlineMyCircleList) {
							if (localCircle.getId().equals(onlineCircle.getId())) {
								DBManager.getCircleListDao().updateNameIconAndAllowTopic(localCircle.getId(), onlineCircle.getName(), onlineCircle.getHeadIcon(), onlineCircle.getAllowSendTopic(), loginedUser.getUserId());
							}
						}
					}
					// removeAll uses MyCircle.equals, so which circles count as the same depends
					// on that method rather than on the id loop above.
					circleList.removeAll(onlineMyCircleList);// circleList:list1--list2
					DBManager.getCircleListDao().deleteBatch(loginedUser.getUserId(), circleList);
				}
				// Leaves only online circles not already held locally; these are inserted.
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
			// isSpace 1 routes to group space handling, and anything else to circle handling.
			// fromUserId carries the incoming message id, which the receipt reuses.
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
			// Circle data is touched only when the payload has a sharer name, a summary or a share
			// time.
			if (!realName.equals("") || !summary.equals("") || shareTime != 0L) {
				if (getCircle != null) {
					// On a first visit, as recorded under isFirstIn_<circleId>, the summary is
					// always updated and marked unread.
					boolean isFirstIn = ACMForSocketProcess.getBoolean(loginedUser.getUserId(), "isFirstIn_" + circleId);
					LogUtils.debug(TAG, "离线-是否是第一次进入圈子："+isFirstIn);
					if(isFirstIn) {// 第一次进入圈子
						updateCircleInfos(getCircle.getId(), getCircle.getOwner_id(), shareTime, realName, summary, 1);
					}else {
						List<CircleShare> circleShareList = DBManager.getCircleShareDao().getCircleListById(circleId, loginedUser.getUserId());
						LogUtils.debug(TAG, "离线-最新动态："+shareUserId);
						// The user's own posts never update the summary. Other posts update it
						// when no shares are stored, or when the post is newer than the first
						// stored share.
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
					// An unknown circle is created with an empty name and posting allowed. Its
					// summary is '<name> ：<summary>' only when both parts exist, and its unread
					// status is 0.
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
			// Comments and praises are stored, and the receipt time becomes the latest of the
			// share time and all their times. Example: share at 1000 with comments at 1500 and
			// 1200 gives a receipt timestamp of 1500.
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
		 * Writes the share time and header text, which is '<name>:<summary>' when both parts exist
		 * and empty otherwise, then sets the unread status to isCircleFirst. An empty id or owner
		 * skips both writes.
		 */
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
			// A group unknown locally is fetched before the share is processed.
			if (msgGroup == null) {
				updateGroupInfoFull(circleId, null);
			}
			if (!realName.equals("") || !summary.equals("") || shareTime != 0L) {
				List<CircleShare> circleShareList = DBManager.getCircleShareDao().getCircleListById(circleId, loginedUser.getUserId());
					// A share newer than the first stored share, or any share when none are
					// stored, adds a fixed-text group space chat message and a home entry stamped
					// with the share time.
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
			// Receipt JSON holds circleId and timestamp. Callers pass the incoming message id as
			// fromUserId, so the receipt is sent under that id.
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
			// The user's own posts add nothing. Other posts add a GROUPSPACE row marked read, with
			// contentExt '0', and raise the conversation counter by one.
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
			// promptStr starts as the raw prompt. For new posts it gets the poster's name in
			// front.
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
					// A changed circle name triggers a full group refresh, a local rename and a
					// name broadcast.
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
					// For the group row, memberState 3 forbids posting and every other value
					// allows it. A new circle row below allows posting only on 2.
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
					// An existing circle keeps its permission unless memberState is 2 or 3.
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
					// The new post is also stored as a group space chat message and announced to
					// the chat page.
					addGroupSpaceChatMsg(shareUserId, groupId, summary,sendTime, shareId);
					noticeToChatPage(shareId, groupId, shareUserId, realName, false, false);
				} else if (1 == newsType || 2 == newsType || 3 == newsType) {
					CircleMessage tempCircleMessage=getCircleCommentOrPraise(jsonObject, newsType, groupId);
					sendTime=tempCircleMessage.getCreationTime();
				}
				// A receipt is sent only with a known time. A newsType outside 0 to 3 leaves
				// sendTime at 0.
				if(sendTime != 0) {
					sendCircleUnReadRespMsg(groupId, sendTime, toUserId);
				}
				// For those unknown types, the home entry below gets time 0.
				Date newCreatetime = new Date(sendTime);
				// A newly added home entry also registers the group as an added contact group.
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
				// The banner obeys the group's mute flag.
				boolean noticeState = noticeDB.getNoticeState("notice:" + groupId + ToType.GROUP.getValue());
				if (!Validators.isEmpty(promptStr) && noticeState) {
					notifyToWindow(promptStr, circleName, groupId, true,windowIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		public void kickedOutByServer() {
		}

		/**
		 * Acknowledges a subscription push. A subscription known locally is answered at once. An
		 * unknown one is fetched over HTTP first and answered only from the success callback, so a
		 * failed fetch sends no receipt.
		 */
		private void dealPublicOnlineMsgMessage(AbstractMessage abstractMessage, final String messageId) {
			String paramsJson = ((PublicOnlineMsgMessage)abstractMessage).getParamsJson();
			final Subscription respJson = JsonRespHandleUtils.handlePublicOnlineMsgMessage(paramsJson, loginedUser.getUserId());
			if(respJson == null) {
				LogUtils.error(TAG, "dealPublicOnlineMsgMessage respJson null");

				return;
			}

			Subscription current = DBManager.getSubscriptionDaoAdapter().getSubscriptionById(respJson.getUserId(), respJson.getId());
			if(current == null) {
				BaseHttpTask task = new BaseHttpTask(context, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

	        			@Override
	        			public void successCallback(Results results) {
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
							return JsonEntityUtils.getSubscription(respJsonTmp, loginedUser);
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

		/**
		 * Sends the receipt, holding publicId and the updateTime as timestamp, under the incoming
		 * message id, then refreshes the home page. A banner appears when the subscription has
		 * content and notice:<publicId> is not muted; all subscription banners share the
		 * publicMessage tag.
		 */
		private void respPublicOnlineMsg(Subscription respJson, String messageId) {
			//返回推送成功
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("publicId", respJson.getId());
			jsonObject.put("timestamp", respJson.getUpdateTime().getTime());
			PublicOnlineMsgRespMessage respMessage = new PublicOnlineMsgRespMessage(jsonObject.toString());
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
			boolean pass = noticeDB.getNoticeState("notice:" + respJson.getId());
			//没有内容或者关闭了提醒，则不通知
			if(!Validators.isEmpty(respJson.getContent()) && pass) {
				notifyToWindow(respJson.getContent(), notifyTitle, "publicMessage", true, intent);
			}
		}

		/**
		 * JsonRespHandleUtils builds the receipt JSON from the payload. An empty result means no
		 * receipt and no refresh.
		 */
		private void dealPublicMsgDetailsMessage(AbstractMessage abstractMessage, String messageId) {
			String paramsJson = ((PublicMsgDetailsMessage)abstractMessage).getParamsJson();
			String respJson = JsonRespHandleUtils.handlePublicMsgDetailsMessage(paramsJson, loginedUser.getUserId());

			if(Validators.isEmpty(respJson)) {
				LogUtils.error(TAG, "dealPublicMsgDetailsMessage respJson null");

				return;
			}

			PublicMsgDetailsRespMessage publicMsgDetailsRespMessage = new PublicMsgDetailsRespMessage(respJson);
			sendMessage(loginedUser.getUserId(), messageId, publicMsgDetailsRespMessage);
			noticeToHomePageForLocalRefresh();
		}

		/**
		 * Parses commentList and praiseList into CircleMessage rows owned by this user and stores
		 * them in one batch when any exist. It returns them so callers can find the latest time.
		 * Praises get id MD5(shareId + userId) and empty words.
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
					 message.setWords("");

					 messages.add(message);
				}
			}

			if(!Validators.isEmpty(messages)) {
				// 添加到数据库
				DBManager.getCircleMessageDao().addBatchMessage(messages, loginedUser.getUserId());
			}

			return messages;
		}


        /**
         * 如果不是一个完整的消息返回null,如果是一个完整的消息返回对应的消息,消息对象属性根据SplitedMessage提供的信息确定
         *
         * @param messageId    id
         * @param eachMessage 一个消息片段
         */
        private AbstractMessage filterSplitedMessageToRealMessage(
                String messageId, SplitedMessage eachMessage) {
            // Interning gives every fragment of one message the same monitor object.
            messageId = messageId.intern();
            ConcurrentMap<Integer, SplitedMessage> messageMap = splitedMessageMap
                    .get(messageId);
            // putIfAbsent settles a race when two fragments of a new message arrive at once: the
            // thread that loses adopts the map that won.
            if (messageMap == null) {
                messageMap = new ConcurrentHashMap<Integer, SplitedMessage>();
                ConcurrentMap<Integer, SplitedMessage> oldValue = splitedMessageMap
                        .putIfAbsent(messageId, messageMap);
                if (oldValue != null) {
                    messageMap = oldValue;
                }
            }

            // Refreshed on every fragment, so the six-minute prune counts from the latest
            // fragment.
            splitedMessageHelpMap.put(messageId, new Date());

            // A repeated sequence number replaces the earlier fragment, so duplicates do not raise
            // the count.
            messageMap.put(eachMessage.getSequence(), eachMessage);

            // Example: 3 of 8 fragments gives 37.5, stored as 37. 8 of 8 gives 100, stored as 99.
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

            // The fragment with sequence 0 supplies the fragment count, the total length, the MD5
            // and the original command. Until it arrives, nothing is assembled.
            SplitedMessage head = messageMap.get(0);
            // 还没有收到第一个消息片段
            if (head == null) {
                return null;
            }
            // The message is complete once the stored count equals the header's fragment count.
            // The entries leave both maps before assembly, so a later duplicate starts a new set.
            if (head.getSplitedNum() == messageMap.size()) {
                splitedMessageMap.remove(messageId);
                splitedMessageHelpMap.remove(messageId);
                List<SplitedMessage> sortMap = new ArrayList<SplitedMessage>(
                        messageMap.values());
                // A ConcurrentHashMap returns its values in no set order, so fragments are sorted
                // by sequence before joining.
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
                // Bodies whose total length differs from the header's length are dropped, and
                // their entries have already been removed.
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
                        // An MD5 mismatch drops the message.
                        LogUtils.error(TAG, "md5不一致");
                        return null;
                    } else {
                        LogUtils.debug(TAG, "bs.length:" + bs.length);
                        // The joined bytes are decoded with the header's original command, which
                        // restores the original message type.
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
