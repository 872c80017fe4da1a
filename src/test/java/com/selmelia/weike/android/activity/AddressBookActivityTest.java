/*
 * Checks the contact list screen against a local AppServer and a ChatServer, whose address is
 * placed in weike.weixinServerUrl before any user logs in. Three users with fixed 32-character ids
 * are registered. Each test fills the device's friend and user tables itself through DBManager,
 * then builds AddressBookActivity and reads its rows from the adapter. One test picks two contacts
 * to form a group and checks both the group ChatServer recorded and the chat screen that opens;
 * the other checks that a remark name fetched at login replaces the friend's own name.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.service.MsgClientService;

import net.quatenex.weixinserver.enums.ToType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;

import stubs.server.AccountRoutes;
import stubs.server.AppServer;
import stubs.server.ChatRoutes;
import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookActivityTest {

    // 聊天协议中的用户编号是定长32字节
    private static final String TEACHER = "a0000000000000000000000000000001";
    private static final String PARENT = "b0000000000000000000000000000002";
    private static final String OTHER = "c0000000000000000000000000000003";

    private AppServer server;
    private ChatServer chat;
    /**
     * Only the group test starts a message service; it is kept here so that tearDown can destroy
     * it.
     */
    private MsgClientService service;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new ChatRoutes(server);
        chat = ChatServer.start(server);
        // The property is set before any login, so the message service started later connects to
        // this ChatServer.
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser(TEACHER, "13900000001", "abc123", 2, "王老师");
        server.addUser(PARENT, "13900000002", "abc123", 3, "李妈妈");
        server.addUser(OTHER, "13900000003", "abc123", 3, "张爸爸");
    }

    @After
    public void tearDown() {
        // The field stays null when a test never starts a service.
        if (service != null) {
            service.onDestroy();
        }
        chat.stop();
        server.stop();
        // The service is destroyed before the servers stop, and the property is cleared last.
        System.clearProperty("weike.weixinServerUrl");
    }

    @Test
    public void twoChosenFriendsMakeAGroupChatWithTheChooser() throws Exception {
        // This logs the parent in and starts the parent's message service, which the group request
        // goes through.
        service = Session.messageService("13900000002", "abc123");
        // 本机的好友表
        DBManager.getFriendDaoAdapter().updateFriendListByUserId(PARENT, Arrays.asList(TEACHER, OTHER), "h1");
        // The friend table holds only ids, so these user records supply the names and phones that
        // the rows display.
        DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(new EtohUser(TEACHER, "13900000001", "王老师", 2, "", true),
            new EtohUser(OTHER, "13900000003", "张爸爸", 3, "", true));

        AddressBookActivity activity = Robolectric.buildActivity(AddressBookActivity.class,
            new Intent(AppApplication.getApplication(), AddressBookActivity.class)).setup().get();
        Idle.until(() -> true);
        ListView list = (ListView) activity.findViewById(R.id.contactListView);
        // Rows without a nameText view are skipped by the null check, and contacts are picked by
        // their shown name, so their position in the list does not matter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.nameText);
            if (name != null && Arrays.asList("王老师", "张爸爸").contains(name.getText().toString())) {
                row.performClick();
            }
        }
        activity.findViewById(R.id.addGroupBtn).performClick();

        // Both conditions are awaited: the group stored on ChatServer, and the chat screen the
        // activity starts.
        Idle.until(() -> !chat.groups.isEmpty() && shadowOf(activity).peekNextStartedActivity() != null);
        // Only one group can exist in this test, so the first value is the one just made.
        JSONObject group = chat.groups.values().iterator().next();
        assertEquals(PARENT, group.getString("masterId"));
        // Members are compared as sets, because their order is not fixed; the chooser PARENT must
        // be included along with the two picked contacts.
        assertEquals(new HashSet<String>(Arrays.asList(PARENT, TEACHER, OTHER)),
            new HashSet<String>(group.getJSONArray("memberIds").toJavaList(String.class)));
        Intent chatOpened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatOpened.getComponent().getClassName());
        // A default of -1 makes a missing toType extra fail the check instead of passing
        // unnoticed.
        assertEquals(ToType.GROUP.getValue(), chatOpened.getIntExtra("toType", -1));
        assertEquals(group.getString("groupId"), chatOpened.getStringExtra("toId"));
    }

    @Test
    public void aFriendsRemarkNameShowsInTheContacts() throws Exception {
        // 备注名登录时从应用服务器取来
        new AccountRoutes(server).remarks.put(PARENT, new JSONArray().fluentAdd(new JSONObject()
            .fluentPut("remarkUserId", TEACHER).fluentPut("remarkName", "班主任").fluentPut("modifyTime", 1)));
        // AccountRoutes is created only in this test, so it alone serves remarks, and the login
        // comes after the remark entry keyed by PARENT is stored.
        Session.login("13900000002", "abc123");
        DBManager.getFriendDaoAdapter().updateFriendListByUserId(PARENT, Arrays.asList(TEACHER, OTHER), "h1");
        DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(new EtohUser(TEACHER, "13900000001", "王老师", 2, "", true),
            new EtohUser(OTHER, "13900000003", "张爸爸", 3, "", true));

        AddressBookActivity activity = Robolectric.buildActivity(AddressBookActivity.class,
            new Intent(AppApplication.getApplication(), AddressBookActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.contactListView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nameText);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        // names.toString() is the failure message, so a failed check prints every name the list
        // shows.
        assertTrue(names.toString(), names.contains("班主任"));
        assertTrue(names.contains("张爸爸"));
        // The teacher's own name must be absent, which shows that the remark replaces the name
        // rather than adding a second row.
        assertTrue(!names.contains("王老师"));
    }
}
