/*
 * Robolectric tests for the subscription message list. Messages reach the phone through a stub
 * chat server, started against the app server and announced through the `weike.weixinServerUrl`
 * system property. `setUp` adds account p1 with messages m1 and m2 and logs the teacher in.
 * `connect` plays the host's part: it marks p1 as followed, builds `MsgClientService`, makes
 * binding to it return this instance, starts `MainActivity`, then delivers the start intent and
 * the bind. It waits until the chat server has received one `PublicMsgDetailsRespMessage`. The
 * tests then open the list or the messages tab and check that typed messages open the right
 * screen. `tearDown` destroys the service if one was built, stops both servers and clears the
 * property so it does not leak into other tests.
 */
package com.selmelia.weike.android.activity.subscription;

import com.selmelia.weike.android.activity.clazzcircle.Views;
import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.MyDocumentActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.asynctask.subscription.PublicAttentionTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.db.Pagination;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.tabfragment.MainActivity;

import net.quatenex.weixinserver.message.httptype.resp.PublicMsgDetailsRespMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;

import stubs.server.AppServer;
import stubs.server.ChatServer;
import stubs.server.HomeRoutes;
import stubs.server.ProfileRoutes;
import stubs.server.SubscriptionRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionMsgListActivityTest {

    // 聊天协议中的用户编号是定长32字节
    private static final String TEACHER = "a0000000000000000000000000000001";

    private AppServer server;
    private SubscriptionRoutes routes;
    private ChatServer chat;
    private MsgClientService service;
    private LoginedUser user;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        routes = new SubscriptionRoutes(server);
        chat = ChatServer.start(server);
        // Set before any service is built, so the chat client is pointed at the stub chat server's
        // address.
        System.setProperty("weike.weixinServerUrl", chat.address());
        routes.addAccount("p1", "实验小学校园之声", "学校新闻");
        // m1 has no title or URL; m2 has a title and a link to its article page.
        routes.addMessage("p1", "m1", 1, "", "欢迎关注校园之声", "");
        routes.addMessage("p1", "m2", 3, "春季运动会", "运动会安排", server.url() + "/article.htm?msgId=m2");
        server.addUser(TEACHER, "13900000001", "abc123", 2, "王老师");
        user = Session.login("13900000001", "abc123");
    }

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
    public void aFollowedAccountReachesThePhoneOverTheChatSocketAndListsItsMessages() throws Exception {
        Subscription p1 = new Subscription();
        p1.setId("p1");
        // Follows p1 through the real task, unlike `connect`, which writes the follow straight
        // into the stub.
        new PublicAttentionTask(AppApplication.getApplication(), false).execute(user, p1);
        Idle.until(() -> routes.follows(TEACHER, "p1"));
        routes.menus.put("p1", new JSONObject(true).fluentPut("menuEnable", 1).fluentPut("updatestamp", "1")
            .fluentPut("subMenuList", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("menuName", "本周食谱")
                .fluentPut("eventType", 3).fluentPut("content", "m3"))));
        // 宿主的部分：MainActivity绑定、启动的服务；socket登录后主页面查询关注的公众号，聊天服务器随后推送其消息
        ServiceController<MsgClientService> controller = Robolectric.buildService(MsgClientService.class).create();
        service = controller.get();
        // Binding to `MsgClientService` from any component now yields this instance's binder, so
        // `MainActivity` talks to the service the test controls.
        shadowOf(AppApplication.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(AppApplication.getApplication(), MsgClientService.class), service.new MBinder());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Delivers the start intent `MainActivity` issued to the service the test already created.
        controller.withIntent(shadowOf(AppApplication.getApplication()).getNextStartedService()).startCommand(0, 1);
        service.onBind(new Intent(AppApplication.getApplication(), MsgClientService.class));
        // Waits for both the socket exchange and the subscription row for p1 being written
        // locally.
        Idle.until(() -> chat.received(PublicMsgDetailsRespMessage.class).size() == 1
            && DBManager.getSubscriptionDaoAdapter().getSubscriptionById(TEACHER, "p1") != null);
        // m1 and m2 are stored; a page of 5 is large enough to hold them all.
        assertEquals(2, DBManager.getSubMsgDetailDaoAdapter().getSubMsgDetails("p1", TEACHER,
            new Pagination(0, 5, false)).size());
        routes.addMessage("p1", "m3", 1, "", "周一：红烧鱼", "");

        // 首页的公众号列表打开消息列表的方式（MyGridAdapter）
        Intent intent = new Intent().putExtra("publicId", "p1");
        SubscriptionMsgListActivity activity = Robolectric.buildActivity(SubscriptionMsgListActivity.class, intent)
            .setup().get();
        Idle.until(() -> Views.withText(activity, "本周食谱") != null);
        String texts = Views.texts(activity);
        assertTrue(texts, texts.contains("实验小学校园之声"));
        assertTrue(texts, texts.contains("欢迎关注校园之声"));
        assertTrue(texts, texts.contains("春季运动会"));

        ((android.view.View) Views.withText(activity, "本周食谱").getParent()).performClick();
        Idle.until(() -> Views.texts(activity).contains("周一：红烧鱼"));
        // m3 is now stored as well, making three.
        assertEquals(3, DBManager.getSubMsgDetailDaoAdapter().getSubMsgDetails("p1", TEACHER,
            new Pagination(0, 5, false)).size());
    }

    @Test
    public void anAccountNotFollowedIsRefused() {
        // Nothing is followed or stored for p1 in this test, so the screen refuses with a toast.
        Robolectric.buildActivity(SubscriptionMsgListActivity.class, new Intent().putExtra("publicId", "p1")).setup();
        assertEquals("没有该公众号信息", ShadowToast.getTextOfLatestToast());
    }

    /** The teacher follows p1; the host's part: MainActivity and the message service, whose socket login fetches p1's messages. */
    private MainActivity connect() throws Exception {
        // Writes the follow directly into the stub's map, creating the teacher's set on first use.
        routes.follows.computeIfAbsent(TEACHER, k -> new LinkedHashSet<String>()).add("p1");
        ServiceController<MsgClientService> controller = Robolectric.buildService(MsgClientService.class).create();
        service = controller.get();
        shadowOf(AppApplication.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(AppApplication.getApplication(), MsgClientService.class), service.new MBinder());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        controller.withIntent(shadowOf(AppApplication.getApplication()).getNextStartedService()).startCommand(0, 1);
        service.onBind(new Intent(AppApplication.getApplication(), MsgClientService.class));
        // Exactly one reply is expected; more than one would keep the test waiting until it times
        // out.
        Idle.until(() -> chat.received(PublicMsgDetailsRespMessage.class).size() == 1);
        return main;
    }

    @Test
    public void anAccountsLatestMessageFromTheSocketShowsOnTheMessagesTab() throws Exception {
        MainActivity main = connect();
        main.findViewById(R.id.tabs).findViewById(R.id.messageBtn).performClick();
        // The messages tab shows p1's latest message, m2, by its title.
        Idle.until(() -> Views.withText(main, "春季运动会") != null);
        assertNotNull(Views.withText(main, "实验小学校园之声"));
    }

    @Test
    public void aLinkMessageOpensItsPageWithItsParameters() throws Exception {
        // For this link message the content is JSON: the page URL plus a query string.
        routes.addMessage("p1", "m4", 8, "家长会通知", "周五下午两点", new JSONObject(true)
            .fluentPut("linkUrl", server.url() + "/meeting.htm").fluentPut("param", "id=4").toJSONString());
        connect();
        SubscriptionMsgListActivity activity = Robolectric.buildActivity(SubscriptionMsgListActivity.class,
            new Intent().putExtra("publicId", "p1")).setup().get();
        Idle.until(() -> Views.withText(activity, "家长会通知") != null);
        ((android.view.View) Views.withText(activity, "家长会通知").getParent()).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The screen joins the two with "?": `server.url() + "/meeting.htm"` and "id=4" give
        // `.../meeting.htm?id=4`.
        assertEquals(server.url() + "/meeting.htm?id=4", page.getStringExtra(CommonWebViewActivity.PARAM_URL));
    }

    @Test
    public void anOralHomeworkMessageOpensTheOralWorkScreen() throws Exception {
        // `TOACTIVITY` messages carry the content "2" here; clicking one is expected to open
        // `MySpokenworkActivity`.
        routes.addMessage("p1", "m5", com.selmelia.weike.android.enums.SubscriptionTypeEnum.TOACTIVITY.getValue(),
            "口语作业", "Unit 1 跟读", "2");
        connect();
        SubscriptionMsgListActivity activity = Robolectric.buildActivity(SubscriptionMsgListActivity.class,
            new Intent().putExtra("publicId", "p1")).setup().get();
        Idle.until(() -> Views.withText(activity, "口语作业") != null);
        ((android.view.View) Views.withText(activity, "口语作业").getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.selmelia.weike.android.activity.MySpokenworkActivity.class.getName(),
            next.getComponent().getClassName());
    }

    @Test
    public void aDocumentMessageIsAddedToTheCloudDisk() throws Exception {
        ProfileRoutes profile = new ProfileRoutes(server);
        // The summary "1.2M,3" holds the size first; the cloud disk later shows only that size, as
        // "期末复习资料.pdf  (1.2M)".
        routes.addMessage("p1", "m6", 6, "期末复习资料.pdf", "1.2M,3", server.url() + "/docs/m6.pdf");
        connect();
        SubscriptionMsgListActivity activity = Robolectric.buildActivity(SubscriptionMsgListActivity.class,
            new Intent().putExtra("publicId", "p1")).setup().get();
        Idle.until(() -> Views.withText(activity, "期末复习资料.pdf") != null);
        ((android.view.View) Views.withText(activity, "期末复习资料.pdf").getParent()).performLongClick();
        // A long click opens a dialog, and its "添加到文档" item adds the file to the user's documents.
        Views.withText(ShadowDialog.getLatestDialog(), "添加到文档").performClick();
        Idle.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        MyDocumentActivity disk = Robolectric.buildActivity(MyDocumentActivity.class).setup().get();
        Idle.until(() -> Views.texts(disk).contains("期末复习资料.pdf  (1.2M)"));
        // The stub saves the document under the teacher with the message's URL as its file path.
        assertEquals(server.url() + "/docs/m6.pdf", profile.docs.get(TEACHER).get(0).getString("filePath"));
    }
}
