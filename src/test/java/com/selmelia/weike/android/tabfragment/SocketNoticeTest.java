package com.selmelia.weike.android.tabfragment;

import android.content.ComponentName;
import android.content.Intent;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.service.MsgClientService;

import net.quatenex.weixinserver.message.SysAndAppNewsMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.server.AppServer;
import stubs.server.ChatServer;
import stubs.server.HomeRoutes;

import static org.robolectric.Shadows.shadowOf;

/** MainActivity's work after the socket logs in runs on a pool thread up to the system/app notice request. */
@RunWith(RobolectricTestRunner.class)
public class SocketNoticeTest {

    private AppServer server;
    private ChatServer chat;
    private MsgClientService service;

    @After
    public void tearDown() {
        if (service != null) {
            service.onDestroy();
        }
        chat.stop();
        server.stop();
        System.clearProperty("weike.weixinServerUrl");
    }

    @Test
    public void afterTheSocketLogsInTheSystemAndAppNoticesAreAskedFor() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        chat = ChatServer.start(server);
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser("b0000000000000000000000000000002", "13900000002", "abc123", 3, "李妈妈");
        Session.login("13900000002", "abc123");
        // 宿主的部分：MainActivity绑定、启动的服务
        ServiceController<MsgClientService> controller = Robolectric.buildService(MsgClientService.class).create();
        service = controller.get();
        shadowOf(AppApplication.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(AppApplication.getApplication(), MsgClientService.class), service.new MBinder());
        Robolectric.buildActivity(MainActivity.class).setup();
        controller.withIntent(shadowOf(AppApplication.getApplication()).getNextStartedService()).startCommand(0, 1);
        service.onBind(new Intent(AppApplication.getApplication(), MsgClientService.class));

        Idle.until(() -> !chat.received(SysAndAppNewsMessage.class).isEmpty());
    }
}
