/*
 * Checks the contacts tab, which lists the user's classes and, grouped under index letters, the
 * friends stored in the local tables. The tab also filters that list by a search key. The first
 * test writes two friends straight into the user and friend tables and checks the listing and the
 * search. The second test lets the message service connect to a stub chat server, which makes the
 * app fetch the friend list from the app server. It then checks that the fetched friend appears in
 * the tab.
 */
package com.selmelia.weike.android.tabfragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.service.MsgClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import stubs.server.AppServer;
import stubs.server.ChatRoutes;
import stubs.server.ChatServer;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab: the user's classes and friends, and the search over them. */
@RunWith(RobolectricTestRunner.class)
public class Fragment3Test {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").fluentPut("groupInfos", new JSONArray(Arrays.asList(
            new JSONObject(true).fluentPut("id", "g1").fluentPut("name", "三年级一班").fluentPut("schoolId", "school1")
                .fluentPut("schoolName", "实验小学"))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts visible views whose text contains the given text, so a test can tell one match from
     * several or none.
     */
    private static int shown(View list, String text) {
        ArrayList<View> found = new ArrayList<View>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        int visible = 0;
        for (View view : found) {
            if (view.isShown()) {
                visible++;
            }
        }
        return visible;
    }

    @Test
    public void theClassesAndFriendsAreListedAndSearchNarrowsThem() throws Exception {
        Session.login("13900000001", "abc123");
        // the friends as the friend sync leaves them in the local tables
        EtohUser zhang = new EtohUser();
        zhang.setUserId("f1");
        zhang.setName("张老师");
        EtohUser li = new EtohUser();
        li.setUserId("f2");
        li.setName("李老师");
        DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(zhang, li);
        // Links both friend ids to the teacher's account; the friend rows come from these two
        // tables, not from the server.
        DBManager.getFriendDaoAdapter().updateFriendListByUserId("t1", Arrays.asList("f1", "f2"), "");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's queued tasks so the activity finishes its startup work before the
        // tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tabs).findViewById(R.id.contactsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.findViewById(R.id.contactListView);
        // the class, then the friends under their initials (张 is below the fold of the small screen)
        Idle.until(() -> shown(list, "三年级一班") == 1 && shown(list, "李老师") == 1);
        // findViewsWithText matches text containing the query ignoring case, so the only visible L
        // is the single index heading.
        assertEquals(1, shown(list, "L"));
        assertEquals(0, shown(list, "LAOSHI"));

        ((EditText) activity.findViewById(R.id.keySearch)).setText("张");
        // Setting the text triggers the filter; waiting for the hidden friend to disappear shows
        // the filter has run.
        Idle.until(() -> shown(list, "李老师") == 0);
        assertEquals(1, shown(list, "张老师"));
        assertEquals(0, shown(list, "李老师"));
        // The search narrows the class list as well, so the class row is hidden too.
        assertEquals(0, shown(list, "三年级一班"));
    }

    @Test
    public void theFriendsTheServerHoldsShowInTheContacts() throws Exception {
        new ChatRoutes(server);
        ChatServer chat = ChatServer.start(server);
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser("f1", "13900000002", "abc123", 2, "张老师");
        // Friendship is stored both ways on the server, one entry for each user.
        server.friends.put("t1", new HashSet<String>(Arrays.asList("f1")));
        server.friends.put("f1", new HashSet<String>(Arrays.asList("t1")));
        Session.login("13900000001", "abc123");
        // 宿主的部分：MainActivity绑定、启动的服务
        ServiceController<MsgClientService> controller = Robolectric.buildService(MsgClientService.class).create();
        // The binder is registered before MainActivity is built, so the bindService call it makes
        // during setup is answered with this service's binder.
        shadowOf(AppApplication.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(AppApplication.getApplication(), MsgClientService.class), controller.get().new MBinder());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers the start intent MainActivity sent to the service that was created by hand, so
        // the service's start logic runs as it would on a device.
        controller.withIntent(shadowOf(AppApplication.getApplication()).getNextStartedService()).startCommand(0, 1);
        controller.get().onBind(new Intent(AppApplication.getApplication(), MsgClientService.class));
        try {
            // 登录聊天服务器后好友有变化，从应用服务器取来好友列表
            Idle.until(() -> server.paths().contains("/user/getMyFriendList.htm")
                && DBManager.getEtohUserDaoAdapter().getEtohUser("f1") != null);
            activity.findViewById(R.id.tabs).findViewById(R.id.contactsBtn).performClick();
            Idle.until(() -> activity.findViewById(R.id.contactListView) != null
                && shown(activity.findViewById(R.id.contactListView), "张老师") == 1);
        } finally {
            // Destroys the service before the chat server stops, and clears the property even if a
            // wait fails.
            controller.get().onDestroy();
            chat.stop();
            System.clearProperty("weike.weixinServerUrl");
        }
    }
}
