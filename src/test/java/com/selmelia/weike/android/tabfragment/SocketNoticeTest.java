/*
 * Runs MainActivity with a MsgClientService instance connected to a stub chat server and seeds
 * four notices for one parent on the app server. It then checks the notice request sent over the
 * socket, the unread counts and categories stored through DBManager, the rows on the messages tab,
 * and the read flags the server holds after a row is deleted. The service is created by the test
 * and registered as the binder bindService returns, so MainActivity talks to the same instance
 * that tearDown destroys.
 */
package com.selmelia.weike.android.tabfragment;

import android.content.ComponentName;
import android.content.Intent;

import android.view.View;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.service.MsgClientService;

import net.quatenex.weixinserver.message.SysAndAppNewsMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;
import stubs.server.ChatServer;
import stubs.server.HomeRoutes;
import stubs.server.NoticeRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** After the socket logs in, MainActivity asks for the system/app notices and stores the user's, as the server holds them. */
@RunWith(RobolectricTestRunner.class)
public class SocketNoticeTest {

    private AppServer server;
    private ChatServer chat;
    private MsgClientService service;

    @After
    public void tearDown() {
        // The service field is only set once the test reaches that step, hence the null check
        // before onDestroy.
        if (service != null) {
            service.onDestroy();
        }
        chat.stop();
        server.stop();
        System.clearProperty("weike.weixinServerUrl");
    }

    @Test
    public void afterTheSocketLogsInTheSystemAndAppNoticesReachTheDbAndTheMessagesTab() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        new NoticeRoutes(server);
        chat = ChatServer.start(server);
        // The weixinServerUrl property directs the client to the stub chat server and is cleared
        // in tearDown.
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser("b0000000000000000000000000000002", "13900000002", "abc123", 3, "李妈妈");
        // The notices fall into categories c3, c1 and c2, and only the c2 one has superType. The
        // counts below follow: three system notices in two categories, and one app notice in one
        // category.
        server.addSystemNotice("b0000000000000000000000000000002", "c3", "班级通知", 1, "班级更名", null)
            .put("creationTime", System.currentTimeMillis() - 60000);
        server.addSystemNotice("b0000000000000000000000000000002", "c1", "平台公告", 1, "系统维护通知", null);
        server.addSystemNotice("b0000000000000000000000000000002", "c1", "平台公告", 1, "系统升级通知", null);
        server.addSystemNotice("b0000000000000000000000000000002", "c2", "应用消息", 1, "成绩查询上线", null)
            .put("superType", 9);
        Session.login("13900000002", "abc123");
        // 宿主的部分：MainActivity绑定、启动的服务
        ServiceController<MsgClientService> controller = Robolectric.buildService(MsgClientService.class).create();
        service = controller.get();
        shadowOf(AppApplication.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(AppApplication.getApplication(), MsgClientService.class), service.new MBinder());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity used to start the service is replayed into the controller, so
        // onStartCommand sees its extras.
        controller.withIntent(shadowOf(AppApplication.getApplication()).getNextStartedService()).startCommand(0, 1);
        service.onBind(new Intent(AppApplication.getApplication(), MsgClientService.class));
        activity.findViewById(R.id.tabs).findViewById(R.id.messageBtn).performClick();

        // The chat server recording a SysAndAppNewsMessage shows the notice request went out over
        // the socket.
        Idle.until(() -> !chat.received(SysAndAppNewsMessage.class).isEmpty());
        Idle.until(() -> DBManager.getHomePageMsgListDaoAdapter().getHomePageSingle("b0000000000000000000000000000002",
            NewMsgTypeEnum.SYS_NOTICE.getValue()) != null);
        // The system notices have 3 unread (one c3 plus two c1), and the app notices have 1 unread
        // (the superType one).
        assertEquals(3, DBManager.getHomePageMsgListDaoAdapter().getHomePageSingle("b0000000000000000000000000000002",
            NewMsgTypeEnum.SYS_NOTICE.getValue()).getUnreadedNum());
        assertEquals(1, DBManager.getHomePageMsgListDaoAdapter().getHomePageSingle("b0000000000000000000000000000002",
            NewMsgTypeEnum.APP_NOTICE.getValue()).getUnreadedNum());
        assertEquals(2, DBManager.getNoticeCategoryDaoAdapter().getNoticeCategories(
            "b0000000000000000000000000000002", NewMsgTypeEnum.SYS_NOTICE.getValue()).size());
        assertEquals("应用消息", DBManager.getNoticeCategoryDaoAdapter().getNoticeCategories(
            "b0000000000000000000000000000002", NewMsgTypeEnum.APP_NOTICE.getValue()).get(0).getName());
        View list = activity.findViewById(R.id.contentArea);
        // The rows are found by their text through Fragment1Test helpers; both a system row and an
        // app row must be listed.
        Idle.until(() -> Fragment1Test.row(list, "成绩查询上线") != null && Fragment1Test.row(list, "系统升级通知") != null);

        // 删除系统通知一行：它的两个分类的通知在服务器上都标为已读
        Fragment1Test.item(list, "系统升级通知").performLongClick();
        // Item 1 is the second entry in the latest alert's list, the one picked for deleting the
        // row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // All three notices without superType, from both c3 and c1, reach readed 1, while the app
        // notice stays unread, as the next assertion checks.
        Idle.until(() -> server.systemNotices.stream().filter(notice -> notice.getIntValue("readed") == 1).count() == 3);
        assertEquals(0, server.systemNotices.stream().filter(notice -> notice.containsKey("superType")
            && notice.getIntValue("readed") == 1).count());
    }
}
