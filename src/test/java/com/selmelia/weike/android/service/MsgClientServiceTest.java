/*
 * Exercises MsgClientService against two stubs: the app server with chat routes, and a chat server
 * whose address is published in weike.weixinServerUrl. The parent logs in through Session and runs
 * the service under test. The teacher, or a second parent device, is a separate WpcfClient on the
 * same chat server, and its decoded messages are collected in a list. Tests check the chat
 * server's received frames and messages, the message database, posted notifications and
 * application broadcasts. tearDown destroys the service and each extra client before stopping both
 * servers.
 */
package com.selmelia.weike.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfCodec;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.tabfragment.MainActivity;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.LoginReadyMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.httptype.FromQueryFriendVersionII;
import net.quatenex.weixinserver.message.httptype.GroupDetailVersionII;
import net.quatenex.weixinserver.message.httptype.PublicAttentedInfoMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientBigBagMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientNoticeRespMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.AppServer;
import stubs.server.ChatRoutes;
import stubs.server.ChatServer;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgClientServiceTest {

    // 聊天协议中的用户编号是定长32字节
    private static final String TEACHER = "a0000000000000000000000000000001";
    private static final String PARENT = "b0000000000000000000000000000002";

    private AppServer server;
    private ChatServer chat;
    private MsgClientService service;
    /**
     * Each extra client is recorded here so that tearDown can destroy it even when a test fails
     * partway through.
     */
    private final List<WpcfClient> others = new CopyOnWriteArrayList<WpcfClient>();
    /** What the teacher's own client (another device) received: the decoded messages. */
    private final List<AbstractMessage> teacherGot = new CopyOnWriteArrayList<AbstractMessage>();

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new ChatRoutes(server);
        chat = ChatServer.start(server);
        // This is set after the chat server starts, because its address is only known at that
        // point.
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser(TEACHER, "13900000001", "abc123", 2, "王老师");
        server.addUser(PARENT, "13900000002", "abc123", 3, "李妈妈");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.onDestroy();
        }
        for (WpcfClient c : others) {
            c.destroy();
        }
        chat.stop();
        server.stop();
        System.clearProperty("weike.weixinServerUrl");
    }

    /** The parent logs in through the app and its message service comes up (as MainActivity starts it). */
    private MsgClientService startParent() throws Exception {
        service = Session.messageService("13900000002", "abc123");
        return service;
    }

    /** Another device of a user, on the same chat server. */
    private WpcfClient device(String userId, final List<AbstractMessage> got) throws Exception {
        WpcfClient client = Session.device(chat, userId, got);
        others.add(client);
        return client;
    }

    /**
     * Sends a direct text from the teacher's client to the parent. It returns the message id,
     * which the tests use to look the message up in the parent's database.
     */
    private String teacherSays(WpcfClient teacher, String text) {
        return Session.say(teacher, "王老师", ToType.USER, PARENT, text);
    }

    /**
     * The loop finds a message of the given type among those collected. Because the list is
     * copy-on-write, the client's thread can add to it while this loop reads.
     */
    private boolean teacherGot(Class<? extends AbstractMessage> type) {
        for (AbstractMessage m : teacherGot) {
            if (type.isInstance(m)) {
                return true;
            }
        }
        return false;
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) AppApplication.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static String opens(Notification n) {
        // Returns the class name of the activity that tapping the notification opens, read from
        // its pending intent.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static boolean broadcast(String action, String extra) {
        for (Intent i : shadowOf(AppApplication.getApplication()).getBroadcastIntents()) {
            // A null extra matches on the action alone. Otherwise the named boolean extra must
            // also be true.
            if (action.equals(i.getAction()) && (extra == null || i.getBooleanExtra(extra, false))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theServiceLogsInWithTheStoredUserAndReportsIt() throws Exception {
        Session.login("13900000002", "abc123");
        // 没有LoginUser参数时(如时钟广播重启服务)取本地保存的登录用户
        service = Robolectric.buildService(MsgClientService.class).create().startCommand(0, 1).get();
        // Success is checked in two places: on the client itself and as a NOTIFICATION_BROADCAST
        // flagged with LOGINSUCCESS.
        Idle.until(() -> service.getMsgClient().isLogined()
            && broadcast(Constants.NOTIFICATION_BROADCAST, MsgClientService.LOGINSUCCESS));

        // The first frame the chat server receives is the login, sent under the stored user's id.
        WpcfCodec.Frame login = chat.received.get(0);
        assertEquals(WpcfCodec.TYPE_LOGIN, login.type);
        assertEquals(PARENT, login.from);
        assertTrue(chat.isOnline(PARENT));
        Idle.until(() -> !chat.received(LoginReadyMessage.class).isEmpty());
        // After login the client sends a LoginReadyMessage whose params carry the school id, which
        // here is school1.
        assertEquals("school1", JSONObject.parseObject(chat.received(LoginReadyMessage.class).get(0).getParams())
            .getString("sId"));
    }

    @Test
    public void aMessageFromTheTeacherLandsInTheParentsChatWithANotification() throws Exception {
        startParent();
        WpcfClient teacher = device(TEACHER, teacherGot);
        final String msgId = teacherSays(teacher, "明天带水彩笔");

        Idle.until(() -> DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT) != null
            && !notifications().isEmpty());
        // The teacher's client has received the server's response to its send.
        assertTrue(teacherGot(FromClientMsgRespMessage.class));
        MsgDetail detail = DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT);
        assertEquals("明天带水彩笔", detail.getContent());
        // toId holds the other party of the conversation, which is the teacher, not the parent who
        // received the message.
        assertEquals(TEACHER, detail.getToId());
        Notification n = notifications().get(0);
        // The notification text is the sender's name, a colon, and the message.
        assertEquals("王老师:明天带水彩笔", shadowOf(n).getContentText().toString());
        assertEquals(ChatActivity.class.getName(), opens(n));
        // 收到后回执服务器；发信人的资料从应用服务器取来
        Idle.until(() -> !chat.received(ToClientMsgRespMessage.class).isEmpty());
        // The acknowledgement carries the same message id that was sent.
        assertEquals(msgId, chat.received(ToClientMsgRespMessage.class).get(0).getMsgId());
        assertEquals("王老师", DBManager.getEtohUserDaoAdapter().getEtohUser(TEACHER).getName());
    }

    @Test
    public void theParentsMessageIsAnsweredByIdAndReachesTheTeacher() throws Exception {
        startParent();
        device(TEACHER, teacherGot);
        MsgDetail detail = new MsgDetail(UUIDUtils.createId(), PARENT, "", ToType.USER.getValue(), TEACHER, true,
            MsgType.TEXT.getValue(), "收到，谢谢老师", new Date(), VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(), 0,
            new Date());
        detail.setBs("收到，谢谢老师".getBytes(StandardCharsets.UTF_8));

        // sendMessage returns the server's verdict. Here it is true and the saved row has a
        // receive time. For an unknown receiver it is false and nothing is saved, as a later test
        // shows.
        assertTrue(service.sendMessage(detail));
        MsgDetail saved = DBManager.getMsgDetailDaoAdapter().getMsgDetail(detail.getId(), PARENT);
        assertNotNull(saved.getReceiveTime());
        Idle.until(() -> teacherGot(ToClientMsgMessage.class));
        // The last message collected is taken as the delivered copy.
        ToClientMsgMessage got = (ToClientMsgMessage) teacherGot.get(teacherGot.size() - 1);
        assertEquals(PARENT, got.getFromUserId());
        assertEquals("收到，谢谢老师", new String(got.getContent(), StandardCharsets.UTF_8));
    }

    @Test
    public void messagesSentWhileTheParentIsOfflineComeInTheOfflineBatch() throws Exception {
        WpcfClient teacher = device(TEACHER, teacherGot);
        final String first = teacherSays(teacher, "家长会改到周五");
        final String second = teacherSays(teacher, "请准时参加");
        // Both messages are held for the offline parent, keyed by receiver and then sender, before
        // the parent comes online.
        Idle.until(() -> chat.kept.containsKey(PARENT) && chat.kept.get(PARENT).get(TEACHER).size() == 2);

        startParent();
        // 离线包里最新的消息在前
        Idle.until(() -> DBManager.getMsgDetailDaoAdapter().getMsgDetail(first, PARENT) != null
            && DBManager.getMsgDetailDaoAdapter().getMsgDetail(second, PARENT) != null);
        assertEquals("家长会改到周五", DBManager.getMsgDetailDaoAdapter().getMsgDetail(first, PARENT).getContent());
        // The offline batch is acknowledged with a big-bag response that names the sender. After
        // that the server keeps nothing for the parent.
        Idle.until(() -> !chat.received(ToClientBigBagMsgRespMessage.class).isEmpty());
        assertEquals(TEACHER, chat.received(ToClientBigBagMsgRespMessage.class).get(0).getToId());
        assertTrue(chat.kept.get(PARENT).isEmpty());
    }

    @Test
    public void aLongMessageComesInPartsAndIsPutBackTogether() throws Exception {
        startParent();
        WpcfClient teacher = device(TEACHER, teacherGot);
        StringBuilder text = new StringBuilder();
        // The text grows past SPLIT_SIZE so it must be split. Each step appends the current
        // length, so every part differs and any misordering would change the result.
        while (text.length() < AbstractMessage.SPLIT_SIZE) {
            text.append("第").append(text.length()).append("字；");
        }
        final String msgId = teacherSays(teacher, text.toString());

        Idle.until(() -> DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT) != null);
        // Equality of the whole text shows that every part arrived and was joined in order.
        assertEquals(text.toString(), DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT).getContent());
    }

    @Test
    public void aClassCircleNoticeRaisesANotificationOpeningTheClassCircle() throws Exception {
        startParent();
        // pushNotice sends the parent a notice for the given group id, with the text shown below.
        chat.pushNotice(PARENT, 1, "c0000000000000000000000000000003", "王老师发布了班级通知", "");

        Idle.until(() -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals("王老师发布了班级通知", shadowOf(n).getContentText().toString());
        assertEquals(ClassCircleActivity.class.getName(), opens(n));
        // Tapping the notification opens ClassCircleActivity on that group, which is passed in the
        // groupId extra.
        assertEquals("c0000000000000000000000000000003",
            shadowOf(n.contentIntent).getSavedIntent().getStringExtra("groupId"));
        // 通知的回执带着同一个消息编号
        Idle.until(() -> !chat.frames(new ToClientNoticeRespMessage().getCommand()).isEmpty());
    }

    @Test
    public void aDroppedConnectionIsMadeAgain() throws Exception {
        startParent();
        // The connection is dropped on the server side. The client first notices the loss and then
        // reconnects on its own.
        chat.drop(PARENT);
        Idle.until(() -> !service.getMsgClient().isLogined());

        Idle.until(() -> chat.isOnline(PARENT) && service.getMsgClient().isLogined());
        int logins = 0;
        for (WpcfCodec.Frame f : chat.received) {
            logins += f.type == WpcfCodec.TYPE_LOGIN ? 1 : 0;
        }
        // There are two login frames in total: the first login and one reconnection.
        assertEquals(2, logins);
    }

    @Test
    public void aLoginElsewhereSendsTheKickOutBroadcastAndStaysOut() throws Exception {
        startParent();
        // A second device logging in as the same parent makes the server push the service's
        // connection out.
        device(PARENT, new CopyOnWriteArrayList<AbstractMessage>());

        Idle.until(() -> broadcast(Constants.ACTION_WEIXIN_LOGIN_IN_OTHER, null));
        assertFalse(service.getMsgClient().isLogined());
        // After a further wait the client is still logged out, so unlike a dropped line, a
        // kick-out is not followed by a reconnection.
        Idle.until(() -> false, 4000);
        assertFalse(service.getMsgClient().isLogined());
    }

    @Test
    public void aMessageDeliveredTwiceIsKeptAndAnnouncedOnce() throws Exception {
        startParent();
        WpcfClient teacher = device(TEACHER, teacherGot);
        FromClientMsgMessage message = new FromClientMsgMessage(ToType.USER, PARENT, MsgType.TEXT,
            "请回复".getBytes(StandardCharsets.UTF_8), "", 0);
        final String msgId = UUIDUtils.createId();
        // Both sends use one message id, so the parent receives the same message twice.
        teacher.sendMessage(msgId, message.getCommand(), message.getBytes(), PARENT);
        teacher.sendMessage(msgId, message.getCommand(), message.getBytes(), PARENT);

        // Both copies are acknowledged to the server, yet only one new-message broadcast follows.
        Idle.until(() -> chat.received(ToClientMsgRespMessage.class).size() == 2);
        Idle.until(() -> false, 500);
        int announced = 0;
        for (Intent i : shadowOf(AppApplication.getApplication()).getBroadcastIntents()) {
            announced += Constants.ACTION_NEW_WEIXIN_MESSAGE_CHAT.equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(1, announced);
    }

    @Test
    public void aMessageTheServerCannotDeliverIsReportedUnsent() throws Exception {
        startParent();
        // This is a receiver the chat server does not know.
        String nobody = "d0000000000000000000000000000004";
        MsgDetail detail = new MsgDetail(UUIDUtils.createId(), PARENT, "", ToType.USER.getValue(), nobody, true,
            MsgType.TEXT.getValue(), "在吗", new Date(), VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(), 0,
            new Date());
        detail.setBs("在吗".getBytes(StandardCharsets.UTF_8));

        assertFalse(service.sendMessage(detail));
        // Nothing is saved for a message that was not delivered.
        assertEquals(null, DBManager.getMsgDetailDaoAdapter().getMsgDetail(detail.getId(), PARENT));
    }

    @Test
    public void aFriendRequestIsAcknowledgedAndAnnounced() throws Exception {
        startParent();
        // pushFriendRequest delivers a request from the teacher with a greeting.
        chat.pushFriendRequest(PARENT, TEACHER, "我是王老师");

        Idle.until(() -> !chat.received(ToRequestFriendRespMessage.class).isEmpty()
            && broadcast(Constants.ACTION_NEW_WEIXIN_MESSAGE, null));
        assertEquals(TEACHER, chat.received(ToRequestFriendRespMessage.class).get(0).getFromUserId());
    }

    @Test
    public void aGroupMessageFromAGroupTheAppDoesNotHoldAsksForTheGroupFirst() throws Exception {
        final String groupId = "e0000000000000000000000000000005";
        // The group is known only to the chat server, so the app has to ask for its details before
        // it can name the notification.
        chat.groups.put(groupId, new JSONObject().fluentPut("groupId", groupId).fluentPut("groupName", "三年二班家长群")
            .fluentPut("masterId", TEACHER).fluentPut("memberIds", new JSONArray().fluentAdd(TEACHER).fluentAdd(PARENT)));
        startParent();
        WpcfClient teacher = device(TEACHER, teacherGot);
        final String msgId = Session.say(teacher, "王老师", ToType.GROUP, groupId, "周五春游");

        Idle.until(() -> DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT) != null
            && !notifications().isEmpty());
        assertEquals(groupId, DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT).getToId());
        // The GroupDetailVersionII request names the group that the message came from.
        assertEquals(groupId, JSONObject.parseObject(chat.received(GroupDetailVersionII.class).get(0).getParamsJson())
            .getString("groupId"));
        // The notification title is the group's name, which is known only after the details have
        // been fetched.
        assertEquals("三年二班家长群", shadowOf(notifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void mainActivityAfterALoginBringsTheSocketUp() throws Exception {
        new HomeRoutes(server);
        Session.login("13900000002", "abc123");
        // 宿主的部分：MainActivity绑定、启动的服务
        ServiceController<MsgClientService> controller = Robolectric.buildService(MsgClientService.class).create();
        service = controller.get();
        shadowOf(AppApplication.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(AppApplication.getApplication(), MsgClientService.class), service.new MBinder());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The intent that MainActivity passed to startService is replayed into the service's start
        // command.
        controller.withIntent(shadowOf(AppApplication.getApplication()).getNextStartedService()).startCommand(0, 1);
        // onBind is called directly so that the service's own side of the binding runs too.
        service.onBind(new Intent(AppApplication.getApplication(), MsgClientService.class));

        // 登录成功后主页面通过服务发出的请求都得到了应答
        Idle.until(() -> chat.isOnline(PARENT) && !chat.received(PublicAttentedInfoMessage.class).isEmpty()
            && !chat.received(FromQueryFriendVersionII.class).isEmpty());
    }
}
