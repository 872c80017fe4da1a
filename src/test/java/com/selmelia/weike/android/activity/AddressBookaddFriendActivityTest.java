/*
 * Covers sending a friend request by phone and accepting it, and searching for a user, against an
 * AppServer with chat and friend routes and a ChatServer set in weike.weixinServerUrl. In the
 * first test both users run message services. The parent's request goes out through
 * ContactsVerifyActivity and arrives in the teacher's request table. The teacher is then logged in
 * again and its service bound to the application, and accepting the request must leave the device
 * tables and ChatServer.friends showing the friendship both ways. The second test checks that an
 * empty search is refused and that a phone search lists exactly one user.
 */
package com.selmelia.weike.android.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.service.MsgClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import stubs.server.AppServer;
import stubs.server.ChatRoutes;
import stubs.server.ChatServer;
import stubs.server.FriendRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookaddFriendActivityTest {

    // 聊天协议中的用户编号是定长32字节
    private static final String TEACHER = "a0000000000000000000000000000001";
    private static final String PARENT = "b0000000000000000000000000000002";

    private AppServer server;
    private ChatServer chat;
    /**
     * Each user's service is kept so tearDown can destroy it; the search test starts only the
     * parent's, leaving the teacher's null.
     */
    private MsgClientService parentService;
    private MsgClientService teacherService;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new ChatRoutes(server);
        new FriendRoutes(server);
        chat = ChatServer.start(server);
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser(TEACHER, "13900000001", "abc123", 2, "王老师");
        server.addUser(PARENT, "13900000002", "abc123", 3, "李妈妈");
    }

    @After
    public void tearDown() {
        // Arrays.asList accepts the null entries, and the check below skips them.
        for (MsgClientService service : Arrays.asList(parentService, teacherService)) {
            if (service != null) {
                service.onDestroy();
            }
        }
        chat.stop();
        server.stop();
        System.clearProperty("weike.weixinServerUrl");
    }

    /** Logs the user in, starts that user's message service (as MainActivity does) and makes it the bound one. */
    private MsgClientService startApp(String phone) throws Exception {
        return Session.messageService(phone, "abc123");
    }

    /**
     * Makes any bind to MsgClientService from the application return this service's binder, so
     * screens built afterwards reach that user's service.
     */
    private static void bind(MsgClientService service) {
        shadowOf(AppApplication.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(AppApplication.getApplication(), MsgClientService.class), service.new MBinder());
    }

    @Test
    public void aRequestSentByPhoneIsAcceptedAndBothBecomeFriends() throws Exception {
        teacherService = startApp("13900000001");
        // The parent is started last so that the parent is the logged-in user when the verify
        // screen opens.
        parentService = startApp("13900000002");
        // 家长按手机号给老师发好友请求
        ContactsVerifyActivity verify = Robolectric.buildActivity(ContactsVerifyActivity.class,
            new Intent(AppApplication.getApplication(), ContactsVerifyActivity.class).putExtra("phone", "13900000001"))
            .setup().get();
        // The request message is prefilled with the sender's own name.
        assertEquals("我是李妈妈", ((EditText) verify.findViewById(R.id.nameEdit)).getText().toString());
        verify.findViewById(R.id.rightBtn).performClick();
        Idle.until(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The request is awaited in the teacher's request table, which is filled by the teacher's
        // running service.
        Idle.until(() -> !DBManager.getFriendRequestDaoAdapter().getFriendRequestList(TEACHER).isEmpty());

        // 老师在“新的朋友”里看到请求并接受
        Session.login("13900000001", "abc123");
        // The login before this makes the teacher the current user again, and the bind routes the
        // accept through the teacher's service rather than the parent's.
        bind(teacherService);
        // The userId extra chooses whose received requests the list shows.
        AddressBookaddFriendActivity activity = Robolectric.buildActivity(AddressBookaddFriendActivity.class,
            new Intent(AppApplication.getApplication(), AddressBookaddFriendActivity.class).putExtra("userId", TEACHER))
            .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李妈妈", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        assertEquals("我是李妈妈", ((TextView) row.findViewById(R.id.subText)).getText().toString());
        // In a request row, the logTimeTV view acts as the accept button, and afterwards it shows
        // the added label.
        row.findViewById(R.id.logTimeTV).performClick();

        // Both directions are awaited, since each side's friend record is written separately.
        Idle.until(() -> DBManager.getFriendDaoAdapter().isFriendByUserIdAndFriendUserId(TEACHER, PARENT)
            && DBManager.getFriendDaoAdapter().isFriendByUserIdAndFriendUserId(PARENT, TEACHER));
        // ChatServer.friends maps a user id to the set of that user's friend ids.
        assertEquals(new HashSet<String>(Arrays.asList(PARENT)), chat.friends.get(TEACHER));
        assertEquals(new HashSet<String>(Arrays.asList(TEACHER)), chat.friends.get(PARENT));
        View shown = list.getAdapter().getView(0, null, list);
        assertEquals("已添加", ((TextView) shown.findViewById(R.id.logTimeTV)).getText().toString());
        // Accepting also marks the stored request as read, with isRead set to 1.
        assertTrue(DBManager.getFriendRequestDaoAdapter().getFriendRequestList(TEACHER).get(0).getIsRead() == 1);
    }

    @Test
    public void aUserIsFoundByPhoneAndAnEmptySearchIsRefused() throws Exception {
        parentService = startApp("13900000002");
        AddressBookaddFriendActivity activity = Robolectric.buildActivity(AddressBookaddFriendActivity.class,
            new Intent(AppApplication.getApplication(), AddressBookaddFriendActivity.class)).setup().get();
        // The search box is still empty here, so the search is refused before any request is made.
        activity.findViewById(R.id.searchBtn).performClick();
        assertEquals("请输入手机号或账号", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.searchEdit)).setText("13900000001");
        activity.findViewById(R.id.searchBtn).performClick();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        Idle.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王老师", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        // The subtitle shows the account sequence from the server's user record, prefixed by the
        // account label.
        assertEquals("账号：" + server.users.get(TEACHER).getString("sequence"),
            ((TextView) row.findViewById(R.id.subText)).getText().toString());
        // Tapping the found row opens that user's info page.
        list.performItemClick(row, 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        // The right button leads to the contact-book matching screen.
        activity.findViewById(R.id.rightBtn).performClick();
        assertEquals(AddressBookAddContactActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
