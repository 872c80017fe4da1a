package com.selmelia.weike.android.socket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.message.LoginReadyMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.SplitedMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;

public class MsgClient {

    private static final String             TAG            = MsgClient.class.getSimpleName();

    // 等待登录或响应的超时时间
    private static long                     timeOut        = 10 * 1000;
    private volatile Context                context;
    private volatile LoginedUser            loginedUser;

    private volatile WpcfClient             client;
    private DisconnectedListener            disconnectedListener;

    private Thread                          cleanSplitedMessageMapThread;
    private Runnable                        runnable;
    private Handler                         handler;
    private int                             waitSeconds    = 3;
    private NoticeDB                        noticeDB;

    // 分裂消息集
    private final ConcurrentMap<String, ConcurrentMap<Integer, SplitedMessage>> splitedMessageMap = new ConcurrentHashMap<String, ConcurrentMap<Integer, SplitedMessage>>();
    private final ConcurrentMap<String, Date>                                   splitedMessageHelpMap = new ConcurrentHashMap<String, Date>();
    private final ConcurrentMap<String, AbstractMessageWrap>                    messageId2RespMsgMap  = new ConcurrentHashMap<String, AbstractMessageWrap>();
    private final ConcurrentMap<String, Integer>                                messageId2PercentMap  = new ConcurrentHashMap<String, Integer>();
    /**
     * Only emptiness matters here; capacity 100 bounds how many pending refresh requests can pile
     * up between ticks.
     */
    private volatile Queue<Integer>                                             queue                 = new ArrayBlockingQueue<Integer>(
                                                                                                              100);
    private OnLoginSuccessListener          onLoginSuccessListener;
    private TimerTask                       timerTask      = null;
    private Timer                           timer          = new Timer();
    private final Object                    loginStateLock = new Object();
    private long                            lastVibratTime = 0L;
    private volatile boolean                isReconnecting = false;

    /**
     * Refresh requests collapse: any number of queued entries produce one home-page broadcast per
     * 500 ms tick, with the first tick after 1 s.
     */
    public MsgClient() {
        LogUtils.debug(TAG, "new MsgClient");
        // 每500ms刷新一下列表
        timer.schedule(timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!queue.isEmpty()) {
                    // 设置首页微信消息条目刷新
                    noticeToHomePageForChatMsg();
                    queue.clear();
                }
            }
        }, 1 * 1000, 500);
    }

    // 当网络恢复时需设置client的系统网络状态，即调用下面的方法
    public void notifyNetworkEnabled() {
        if (client != null) {
            client.setSystemNetworkStatus(true);
        }
    }

    /**
     * Does nothing if already logged in. Otherwise it replaces the client. setContext and
     * setLoginedUser must come first, because broadcasts use context and readyString dereferences
     * loginedUser after connect.
     */
    public synchronized void init(String host, int port, String loginName, String token, Handler handler,
            OnLoginSuccessListener onLoginSuccessListener) {
        LogUtils.debug(TAG, "init msgClient........................................" + host);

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
            // Held in a local so the assignment below does not change which client is destroyed.
            // Destruction runs on its own thread so init does not block on it.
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
        client = new WpcfClient("weixinserver", host, port, loginName, "", new WeixinClientHandler(), 9, 20,
                host + ":" + port);
        noticeDB = new NoticeDB(context, loginName);
        client.setToken(token);

        String uniqueKey = ACMForSocketProcess.getString("00000000000000000000000000000000", "unique_key");
        String sendData = "|" + uniqueKey + "|";
        // Layout is a zero byte, the UTF-8 login name, the UTF-8 sendData, then a zero byte. The
        // fixed 35 covers the two zero bytes plus 33 bytes of login name, so a longer name
        // overflows this fixed-size buffer. Example: a 10-byte name and a 20-byte sendData
        // allocate 55 bytes, of which 32 are written.
        IoBuffer buffer = IoBuffer.allocate(35 + sendData.getBytes().length);
        buffer.put((byte) 0);
        buffer.put(StringUtil.getBytes(loginName, "UTF-8"));
        buffer.put(StringUtil.getBytes(sendData, "UTF-8"));
        buffer.put((byte) 0);
        // flip sets the limit to the bytes actually written, so the copied array holds 32 bytes in
        // the example above, not the allocated 55.
        buffer.flip();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        StringBuilder log = new StringBuilder();
        log.append(loginName).append(":").append(uniqueKey);
        LogUtils.debug(TAG, "----" + log.toString());
        client.setExtendedInformation(bytes);

        // isReconnecting lets only one reconnect run at a time. When the server kicks the client
        // out, the flag stays true and no retry is scheduled, so later disconnects are ignored
        // until reconnect() clears it.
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
                // An interrupted thread clears the flag and schedules no retry.
                if (Thread.currentThread().isInterrupted()) {
                    LogUtils.debug(TAG, "DisconnectedListener:Thread isInterrupted");
                    isReconnecting = false;// socket重连完毕
                    return;
                }
                // Retry delays grow 3 s, 6 s, 9 s, then stay at 9 s, because waitSeconds is raised
                // only after this schedule call. After reconnect() sets it to 0, the next retry
                // runs at once.
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!client.isLogined()) {// 如果当前登录中没有登录成功则再尝试连接
                                LogUtils.error(TAG, "DisconnectedListener:begin to connect");
                                if (client.connect()) {
                                    waitSeconds = 3;
                                    // Wakes threads in sendMessage2WaitResponse that are waiting
                                    // for login on this lock.
                                    synchronized (loginStateLock) {
                                        loginStateLock.notifyAll();// 通知连接成功
                                    }
                                    if (cleanSplitedMessageMapThread == null) {
                                        initAndStartSpliteMsgMap();
                                    }
                                    // LoginReadyMessage is sent after every successful connect,
                                    // before the success listener runs.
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
                                noticeToOthersSocket(true);
                                isReconnecting = false;// 重连成功执行完重连操作了
                            }
                        } catch (WpcfException e) {
                            LogUtils.error(TAG, e);
                        } catch (EntryServerException e) {
                            LogUtils.error(TAG, e);
                        } catch (EntryServerConnectionException e) {
                            LogUtils.error(TAG, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Cleared on every outcome, including exceptions and a failed connect,
                            // so the next disconnect can schedule another retry.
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

    private void initAndStartSpliteMsgMap() {
        // Sweeps every 300 s. Entries whose timestamp is older than 6 minutes are dropped from all
        // three maps under the same key, so an entry lives 6 to about 11 minutes. Interrupting the
        // thread ends the loop.
        cleanSplitedMessageMapThread = new Thread() {

            @Override
            public void run() {
                do {
                    try {
                        TimeUnit.SECONDS.sleep(300);// 静默5分钟
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag so the check below ends the loop instead of
                        // sweeping again.
                        Thread.currentThread().interrupt();
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    try {
                        // 清除超时信息
                        for (Map.Entry<String, Date> entry : splitedMessageHelpMap.entrySet()) {
                            if (DateUtils.addMinute(entry.getValue(), 6).before(new Date())) {
                                splitedMessageMap.remove(entry.getKey());
                                splitedMessageHelpMap.remove(entry.getKey());
                                messageId2PercentMap.remove(entry.getKey());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error(TAG, e);
                    }
                } while (true);
            }
        };
        cleanSplitedMessageMapThread.start();
    }

    // 登录成功进行相应的页面请求操作
    public interface OnLoginSuccessListener {

        void doSomething();
    }

    /**
     * Requires loginedUser to be set.
     */
    private String readyString() {
        JSONObject json = new JSONObject();
        json.put("sId", loginedUser.getSchoolId());
        json.put("ver", AppApplication.getApplication().getResources().getString(R.string.appVerName));// app版本
        return json.toString();
    }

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

    private void noticeToHomePageForChatMsg() {
        Intent intent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE);
        context.sendBroadcast(intent);
    }

    private void noticeToHomePageForLocalRefresh() {
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
        context.sendBroadcast(intent);
    }

    // 连接成功或者失败时通知到首页，来转圈圈
    private void noticeToOthersSocket(boolean showOrHide) {
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("socket_no_network", showOrHide);
        if (context != null) {
            context.sendBroadcast(intent);
            LogUtils.debug(TAG, "通知首页顶部" + (showOrHide ? "隐藏" : "显示") + "socket转圈圈");
        }

    }

    /**
     * Only marks the network as down; the client is kept for a later reconnect.
     */
    public void disconnect() {
        LogUtils.debug(TAG, "msgClient disconnect");
        if (client != null) {
            client.setSystemNetworkStatus(false);
        }
    }

    /**
     * Clears the reconnect flag so the next disconnect is not dropped, and zeroes the delay so the
     * next retry runs without waiting.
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
     * Leaves the refresh timer running; closeTimer stops it separately. The client field stays
     * non-null after destroy.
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
     * A cancelled Timer cannot take new tasks, and the refresh task is scheduled only in the
     * constructor, so this instance never refreshes again.
     */
    public void closeTimer() {
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "close timer error");
        }
    }

    public boolean isLogined() {
        if (client == null) {
            return false;
        }

        return client.isLogined();
    }

    /**
     * Both waits are measured from startTimeMillis, but each wait may itself last up to timeOut.
     * Example: if the login wait ends after 4 s and the response arrives 7 s later, the elapsed 11
     * s takes the timeout branch, which still returns the response because it is set. Returns null
     * without waiting when there is no client.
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

        synchronized (loginStateLock) {
            if (!client.isLogined()) {
                // 等待再次登录
                try {
                    // Woken by notifyAll after a successful connect, or by the timeout. Only a
                    // full timeOut elapsed counts as failure, and that case also triggers the
                    // reconnect path before throwing.
                    loginStateLock.wait(timeOut);// 等待timeOut的时间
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

        // An empty id gets a new UUID; a given id is reused so callers can match the response.
        if (StringUtils.isEmpty(id)) {
            id = UUIDUtils.createId();
        }

        final AbstractMessageWrap messageWrap = new AbstractMessageWrap();
        // Registered before sending so a response that arrives before the wait starts can still be
        // stored in the wrapper.
        messageId2RespMsgMap.put(id, messageWrap);
        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "start to send Message");
        client.sendMessage(id, message.getCommand(), message.getBytes(), messageTypeId);
        LogUtils.debug(TAG + ":sendMessage2WaitResponse", "wait for Resp");
        synchronized (messageWrap) {
            try {
                messageWrap.wait(timeOut);// 释放锁，等待响应timeOut的时间
                LogUtils.debug(TAG + ":sendMessage2WaitResponse", "wait timeout or notify");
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
                messageId2RespMsgMap.remove(id);
                LogUtils.debug(TAG + ":sendMessage2WaitResponse", "resp InterruptedException");
                saveRespLog(context, message.getClass().getSimpleName() + ":resp InterruptedException");
                throw new TimeoutException("timeout");// 等待异常时抛出异常
            }
        }
        // Reached when woken before timeOut; the returned message can still be null if the wrapper
        // was never filled.
        return messageId2RespMsgMap.remove(id).message;
    }

    /**
     * Returns false when not logged in, but still sends when the network check fails. Blocks until
     * the write completes.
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
        // Checked again because the login may drop between the first check and sending.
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
            writeFuture.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the result then depends on whether the write had
            // already finished.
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
     * Every part goes out under one shared id. Sending stops at the first failure or interrupt,
     * and parts already sent are not recalled. An empty array returns true. Unlike sendMessage,
     * this refuses when there is no network.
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

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLoginedUser(LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
    }

    // 按消息类型解析扩展json，整理出消息内容及各扩展字段
    private static Map<String, String> dealExtJson(MsgType msgType, String content, String messageId, String extJson) {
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
            case IMAGE: {
                // 下载图片，内容改为图片地址的MD5
                FileUtils.loadVoiceUrl(content, FileUtils.getChatImageDir(AppApplication.getApplication()) + messageId + "/m");
                // Content becomes the MD5 of the image URL, and the URL moves to contentExt.
                String md5 = SecurityUtils.encodeByMD5(content);
                contentExtOne = json.getString("picsTip");
                contentExt = content;
                content = md5;
                break;
            }
            case VOICE: {
                // 下载语音，内容改为消息id
                FileUtils.loadVoiceUrl(content, FileUtils.getVoiceDir(AppApplication.getApplication()) + messageId + ".amr");
                contentExt = json.getString("len");
                contentExtOne = content;
                // Content becomes the message id, the URL moves to contentExtOne, and the length
                // goes to contentExt.
                content = messageId;
                break;
            }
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
     * Serves as both the wait/notify lock and the response holder; message is null until a
     * response fills it.
     */
    private class AbstractMessageWrap {

        AbstractMessage message;
    }

}
