// Replacement of the maker's library (wpcf socket client), written from the app's calls: a chat client over Apache
// MINA speaking the framing of WpcfCodec.
package com.selmelia.base.wpcf;

import android.util.Log;

import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.UUIDUtils;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 聊天服务器客户端。connect()建立TCP连接并发送LOGIN帧（登录名、密码、token、扩展信息），收到LOGIN_OK即为已登录。
 * 之后收到的帧交给WpcfClientHandler（在MINA的执行线程上，不在IO线程上，所以回调里可以同步发送）。
 * 连接断开、连接失败、或网络恢复（setSystemNetworkStatus(true)）而未登录时，在单独线程中调用DisconnectedListener，
 * 由它决定何时重连；被服务器踢下线后仍会调用一次，isKickedOutByServer()为true。destroy()之后不再连接。
 * 帧格式见WpcfCodec。MINA的线程都是守护线程，不会阻止进程退出。
 */
public class WpcfClient {

    private static final String TAG = "WpcfClient";

    private final String serviceName;
    private final String host;
    private final int port;
    private final String loginName;
    private final String password;
    private final WpcfClientHandler handler;
    private final int heartbeatSeconds;
    private final long timeoutMillis;
    private final String serverAddress;

    private String token;
    private byte[] extendedInformation;
    private volatile DisconnectedListener disconnectedListener;

    private NioSocketConnector connector;
    private NioProcessor processor;
    private ExecutorService ioExecutor;
    private volatile IoSession session;
    private volatile boolean logined;
    private volatile boolean kickedOutByServer;
    private volatile boolean destroyed;
    private volatile boolean connecting;
    private volatile boolean systemNetworkStatus = true;
    private volatile long lastReceivedMillis;

    private volatile String loginId;
    private volatile CountDownLatch loginLatch;
    private volatile String loginFailure;

    /**
     * @param serviceName      服务名，放在LOGIN帧的to中
     * @param host             服务器主机
     * @param port             服务器端口
     * @param loginName        登录名（帧的from）
     * @param password         密码
     * @param handler          收消息的回调
     * @param heartbeatSeconds 多少秒没收到数据就发心跳；连续3个周期没有数据则断开
     * @param timeoutSeconds   连接、登录的超时秒数
     * @param serverAddress    服务器地址"host:port"，不为空时优先于host/port
     */
    public WpcfClient(String serviceName, String host, int port, String loginName, String password,
            WpcfClientHandler handler, int heartbeatSeconds, int timeoutSeconds, String serverAddress) {
        this.serviceName = serviceName;
        this.host = host;
        this.port = port;
        this.loginName = loginName;
        this.password = password;
        this.handler = handler;
        this.heartbeatSeconds = heartbeatSeconds > 0 ? heartbeatSeconds : 30;
        this.timeoutMillis = (timeoutSeconds > 0 ? timeoutSeconds : 20) * 1000L;
        this.serverAddress = serverAddress;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this.extendedInformation = extendedInformation;
    }

    public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
        this.disconnectedListener = disconnectedListener;
    }

    public boolean isLogined() {
        IoSession s = session;
        return logined && s != null && s.isConnected();
    }

    public boolean isKickedOutByServer() {
        return kickedOutByServer;
    }

    /**
     * 系统网络状态：false时断开连接且connect()不再尝试；true时若未登录则通知DisconnectedListener以便重连。
     */
    public void setSystemNetworkStatus(boolean available) {
        systemNetworkStatus = available;
        if (!available) {
            IoSession s = session;
            if (s != null) {
                s.closeNow();
            }
        } else if (!isLogined() && !connecting) {
            fireDisconnected(0);
        }
    }

    private InetSocketAddress resolveAddress() throws EntryServerException {
        String h = host;
        int p = port;
        if (serverAddress != null && serverAddress.trim().length() > 0) {
            String a = serverAddress.trim();
            int colon = a.lastIndexOf(':');
            try {
                h = a.substring(0, colon);
                p = Integer.parseInt(a.substring(colon + 1));
            } catch (RuntimeException e) {
                throw new EntryServerException("无效的服务器地址: " + a);
            }
        }
        if (h == null || h.length() == 0 || p <= 0 || p > 65535) {
            throw new EntryServerException("无效的服务器地址: " + h + ":" + p);
        }
        return new InetSocketAddress(h, p);
    }

    private synchronized NioSocketConnector connector() {
        if (connector == null) {
            ThreadFactory daemon = new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "WpcfClient-" + loginName);
                    t.setDaemon(true);
                    return t;
                }
            };
            ioExecutor = Executors.newCachedThreadPool(daemon);
            processor = new NioProcessor(ioExecutor);
            connector = new NioSocketConnector(ioExecutor, processor);
            connector.setConnectTimeoutMillis(timeoutMillis);
            connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, heartbeatSeconds);
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(WpcfCodec.codecFactory()));
            // 应答不排在本会话的消息之后：处理消息时同步等待的应答(如群详情)才能到达
            connector.getFilterChain().addLast("response", new IoFilterAdapter() {
                @Override
                public void messageReceived(NextFilter next, IoSession s, Object message) throws Exception {
                    if (((WpcfCodec.Frame) message).type == WpcfCodec.TYPE_RESPONSE) {
                        connector.getHandler().messageReceived(s, message);
                    } else {
                        next.messageReceived(s, message);
                    }
                }
            });
            connector.getFilterChain().addLast("executor",
                    new ExecutorFilter(0, 16, 30, TimeUnit.SECONDS, daemon));
            connector.setHandler(new ClientIoHandler());
        }
        return connector;
    }

    /**
     * 连接并登录。已登录返回true；已destroy或系统网络不可用时返回false。
     *
     * @throws EntryServerException           服务器地址缺失或无效
     * @throws EntryServerConnectionException TCP连接失败或超时
     * @throws WpcfException                  登录被拒绝、超时或连接在登录时断开
     */
    public synchronized boolean connect() throws WpcfException, EntryServerException,
            EntryServerConnectionException {
        if (destroyed || !systemNetworkStatus) {
            return false;
        }
        if (isLogined()) {
            return true;
        }
        InetSocketAddress address = resolveAddress();
        connecting = true;
        kickedOutByServer = false;
        boolean ok = false;
        IoSession s = null;
        try {
            ConnectFuture cf = connector().connect(address);
            if (!cf.awaitUninterruptibly(timeoutMillis)) {
                cf.cancel();
                throw new EntryServerConnectionException("连接" + address + "超时");
            }
            if (!cf.isConnected()) {
                throw new EntryServerConnectionException("连接" + address + "失败", cf.getException());
            }
            s = cf.getSession();
            CountDownLatch latch = new CountDownLatch(1);
            loginFailure = null;
            loginLatch = latch;
            loginId = UUIDUtils.createId();
            session = s;
            lastReceivedMillis = System.currentTimeMillis();
            s.write(new WpcfCodec.Frame(WpcfCodec.TYPE_LOGIN, loginName, serviceName, loginId, 0,
                    new WpcfCodec.LoginBody(password, token, extendedInformation).toBytes()));
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new WpcfException("登录超时");
            }
            if (loginFailure != null) {
                throw new WpcfException("登录失败: " + loginFailure);
            }
            ok = true;
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new WpcfException("连接被中断", e);
        } finally {
            loginLatch = null;
            if (!ok) {
                logined = false;
                session = null;
                if (s != null) {
                    s.closeNow();
                }
            }
            connecting = false;
            if (!ok) {
                fireDisconnected(1000);
            }
        }
    }

    /**
     * 发送一帧：command带RESPONSE_FLAG时作为RESPONSE，否则作为MESSAGE。未连接时返回未写出的WriteFuture。
     *
     * @param id      消息id
     * @param command 命令字
     * @param body    消息体
     * @param toId    目标地址，可为null
     */
    public WriteFuture sendMessage(String id, int command, byte[] body, String toId) {
        IoSession s = session;
        if (s == null || !s.isConnected() || !logined) {
            return DefaultWriteFuture.newNotWrittenFuture(s, new WpcfException("未登录"));
        }
        byte type = (command & WpcfCodec.RESPONSE_FLAG) != 0 ? WpcfCodec.TYPE_RESPONSE : WpcfCodec.TYPE_MESSAGE;
        return s.write(new WpcfCodec.Frame(type, loginName, toId, id, command, body));
    }

    /**
     * 断开并释放连接器，此后不再连接、不再通知DisconnectedListener。
     */
    public void destroy() {
        destroyed = true;
        logined = false;
        IoSession s = session;
        session = null;
        if (s != null) {
            s.closeNow();
        }
        NioSocketConnector c;
        NioProcessor p;
        ExecutorService e;
        synchronized (this) {
            c = connector;
            p = processor;
            e = ioExecutor;
            connector = null;
            processor = null;
            ioExecutor = null;
        }
        if (c != null) {
            c.dispose();
        }
        if (p != null) {
            p.dispose();
        }
        if (e != null) {
            e.shutdown();
        }
    }

    private void fireDisconnected(final long delayMillis) {
        final DisconnectedListener listener = disconnectedListener;
        if (listener == null || destroyed) {
            return;
        }
        Thread t = new Thread("WpcfClient-disconnected") {

            @Override
            public void run() {
                try {
                    if (delayMillis > 0) {
                        Thread.sleep(delayMillis);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (!destroyed && !isLogined() && !connecting) {
                    listener.onDisconnected();
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private class ClientIoHandler extends IoHandlerAdapter {

        @Override
        public void messageReceived(IoSession s, Object message) {
            lastReceivedMillis = System.currentTimeMillis();
            WpcfCodec.Frame frame = (WpcfCodec.Frame) message;
            switch (frame.type) {
                case WpcfCodec.TYPE_LOGIN_OK:
                case WpcfCodec.TYPE_LOGIN_FAIL:
                    CountDownLatch latch = loginLatch;
                    if (latch != null && frame.id.equals(loginId)) {
                        if (frame.type == WpcfCodec.TYPE_LOGIN_OK) {
                            logined = true;
                        } else {
                            loginFailure = new String(frame.body, java.nio.charset.Charset.forName("UTF-8"));
                        }
                        latch.countDown();
                    }
                    break;
                case WpcfCodec.TYPE_MESSAGE:
                    handler.receivedMessage(s, frame.from, frame.id, frame.command, frame.body);
                    break;
                case WpcfCodec.TYPE_RESPONSE:
                    handler.messageResponsed(frame.from, frame.id, frame.command, frame.body);
                    break;
                case WpcfCodec.TYPE_KICK_OUT:
                    kickedOutByServer = true;
                    logined = false;
                    handler.kickedOutByServer();
                    s.closeNow();
                    break;
                default:
                    // HEARTBEAT: 只用于刷新lastReceivedMillis
                    break;
            }
        }

        @Override
        public void sessionIdle(IoSession s, IdleStatus status) {
            if (System.currentTimeMillis() - lastReceivedMillis >= heartbeatSeconds * 3000L) {
                Log.d(TAG, "no data for " + heartbeatSeconds * 3 + "s, closing");
                s.closeNow();
                return;
            }
            s.write(new WpcfCodec.Frame(WpcfCodec.TYPE_HEARTBEAT, loginName, serviceName, "", 0, null));
        }

        @Override
        public void sessionClosed(IoSession s) {
            if (s != session) {
                return;
            }
            logined = false;
            session = null;
            CountDownLatch latch = loginLatch;
            if (latch != null) {
                loginFailure = "连接已关闭";
                latch.countDown();
            }
            if (!connecting) {
                fireDisconnected(0);
            }
        }

        @Override
        public void exceptionCaught(IoSession s, Throwable cause) {
            Log.e(TAG, "session error", cause);
            s.closeNow();
        }
    }
}
