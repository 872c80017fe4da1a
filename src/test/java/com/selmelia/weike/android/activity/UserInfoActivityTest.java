/*
 * Tests UserInfoActivity's friend actions against the stub app server and a ChatServer, whose
 * address the app reads from the weike.weixinServerUrl property. A teacher and a parent exist on
 * the server, and the parent is the one using the app. One test sends a friend request and checks,
 * through a separate teacher device connection, that the message arrives with the parent's id and
 * greeting. The other test starts with the two already friends, on the server and in the local
 * database, and checks that removing the friend clears both.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.widget.TextView;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.service.MsgClientService;

import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.AppServer;
import stubs.server.ChatRoutes;
import stubs.server.ChatServer;
import stubs.server.FriendRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    // 聊天协议中的用户编号是定长32字节
    private static final String TEACHER = "a0000000000000000000000000000001";
    private static final String PARENT = "b0000000000000000000000000000002";

    private AppServer server;
    private ChatServer chat;
    private MsgClientService service;
    private WpcfClient teacher;
    private FriendRoutes friendRoutes;
    /**
     * Filled by the teacher device connection while the test thread reads it; a copy-on-write list
     * lets teacherAsked iterate without a ConcurrentModificationException.
     */
    private final List<AbstractMessage> teacherGot = new CopyOnWriteArrayList<AbstractMessage>();

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new ChatRoutes(server);
        friendRoutes = new FriendRoutes(server);
        chat = ChatServer.start(server);
        // The address is published before any client connects in a test, and tearDown clears it
        // again.
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser(TEACHER, "13900000001", "abc123", 2, "王老师");
        server.addUser(PARENT, "13900000002", "abc123", 3, "李妈妈");
    }

    @After
    public void tearDown() {
        // The service and the device exist only in the test that creates them, so each is closed
        // only when set, before the servers they talk to are stopped.
        if (service != null) {
            service.onDestroy();
        }
        if (teacher != null) {
            teacher.destroy();
        }
        chat.stop();
        server.stop();
        System.clearProperty("weike.weixinServerUrl");
    }

    /**
     * Returns the first friend-request message the teacher got, or null while none has arrived,
     * which is what the wait below polls on.
     */
    private ToRequestFriendMessage teacherAsked() {
        for (AbstractMessage m : teacherGot) {
            if (m instanceof ToRequestFriendMessage) {
                return (ToRequestFriendMessage) m;
            }
        }
        return null;
    }

    @Test
    public void aFriendRequestFromTheUsersPageReachesThatUser() throws Exception {
        // The parent's message client starts before the teacher device connects, so both are
        // online when the request goes out.
        service = Session.messageService("13900000002", "abc123");
        teacher = Session.device(chat, TEACHER, teacherGot);

        EtohUser who = new EtohUser(TEACHER, "", "王老师", 2, "", true);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
            new Intent(AppApplication.getApplication(), UserInfoActivity.class).putExtra("userinfo", who)).setup().get();
        final TextView info = (TextView) activity.findViewById(R.id.infoText);
        // 资料从应用服务器取来
        Idle.until(() -> info.getText().toString().contains("13900000001"));
        // The second action button sends the friend request, pressed only after the profile has
        // loaded.
        activity.findViewById(R.id.actionBtn2).performClick();

        Idle.until(() -> teacherAsked() != null);
        assertEquals(PARENT, teacherAsked().getFromUserId());
        // The greeting is built from the sender's name on the server.
        assertEquals("我是李妈妈", teacherAsked().getVerifyMessage());
        Idle.until(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void removingAFriendDropsItOnBothSides() throws Exception {
        Session.login("13900000002", "abc123");
        // The friendship is set up in both stores: the server's friend lists and the parent's
        // local friend list.
        friendRoutes.befriend(PARENT, TEACHER);
        DBManager.getFriendDaoAdapter().updateFriendListByUserId(PARENT, Arrays.asList(TEACHER), "h1");

        EtohUser who = new EtohUser(TEACHER, "", "王老师", 2, "", true);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
            new Intent(AppApplication.getApplication(), UserInfoActivity.class).putExtra("userinfo", who)).setup().get();
        // The label shows that the page recognized the teacher as a friend before the click.
        assertEquals("删除好友", ((TextView) activity.findViewById(R.id.actionBtn2)).getText().toString());
        activity.findViewById(R.id.actionBtn2).performClick();

        Idle.until(activity::isFinishing);
        assertTrue(DBManager.getFriendDaoAdapter().getFriendUserIdListByUserId(PARENT).isEmpty());
        // Both directions are checked because the server keeps a friend list per user.
        assertTrue(friendRoutes.friends.get(PARENT).isEmpty() && friendRoutes.friends.get(TEACHER).isEmpty());
        assertEquals("已删除好友", ShadowToast.getTextOfLatestToast());
    }
}
