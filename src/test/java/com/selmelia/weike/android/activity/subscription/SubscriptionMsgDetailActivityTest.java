/*
 * Robolectric tests for the subscription message detail screen, driven through its "more" popup.
 * `setUp` serves the article page, creates class group g1 owned by t1 on the stub, logs t1 in and
 * stores class g1 in the local database. The tests cover sharing to a class and collecting,
 * reporting with a chosen reason, and sharing to WeChat and QQ. Results are read from the stub
 * routes, the local database, or the request lists the SDK classes expose. `popupView` reads views
 * from the latest popup window, and `find` searches a view tree for the first view of a type.
 */
package com.selmelia.weike.android.activity.subscription;

import com.selmelia.weike.android.activity.clazzcircle.Views;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.clazzcircle.SendShareToClassActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.SubscriptionRoutes;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionMsgDetailActivityTest {

    private AppServer server;
    private WebRoutes web;
    private ClassCircleRoutes classCircle;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        web = new WebRoutes(server);
        web.page("/article.htm", "春季运动会");
        classCircle = new ClassCircleRoutes(server);
        classCircle.addGroup("g1", "一年级1班", "t1");
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        // The class is also written to the local DAO, the store the share-to-class screen can list
        // the user's classes from.
        Clazz clazz = new Clazz();
        clazz.setId("g1");
        clazz.setName("一年级1班");
        DBManager.getClazzDaoAdapter().addOrModifyClazz("t1", clazz);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads from the most recently shown popup, so it must be called after the popup is opened.
     */
    private static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void aMessageIsReadSharedToAClassAndCollected() throws Exception {
        String url = server.url() + "/article.htm?msgId=m2";
        Intent intent = new Intent().putExtra("publicId", "p1").putExtra("content.url", url)
            .putExtra("publicMsgId", "m2").putExtra("shareTitle", "春季运动会").putExtra("shareSummary", "运动会安排")
            .putExtra("shareSource", "校园之声");
        SubscriptionMsgDetailActivity activity = Robolectric.buildActivity(SubscriptionMsgDetailActivity.class, intent)
            .setup().get();
        WebView webView = activity.findViewById(R.id.sub_msg_detail);
        // The URL already has a query, so the user id is joined with "&":
        // `.../article.htm?msgId=m2&userId=t1`.
        assertEquals(url + "&userId=t1", shadowOf(webView).getLastLoadedUrl());

        // 更多 → 班级圈：选择班级后发送
        activity.findViewById(R.id.rightBtnArea).performClick();
        assertEquals(View.VISIBLE, popupView(R.id.class_circle).getVisibility());
        popupView(R.id.class_circle).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendShareToClassActivity.class.getName(), share.getComponent().getClassName());
        SendShareToClassActivity send = Robolectric.buildActivity(SendShareToClassActivity.class, share).setup().get();
        Views.texts(send);
        // 未选班级就发送：提示且不提交
        Views.withText(send, "发送").performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assertTrue(classCircle.shares.isEmpty());
        // The class list has no id used here, so `find` takes the first `ListView` in the window;
        // row 0 is g1, the only class stored.
        ListView classes = find(send.getWindow().getDecorView(), ListView.class);
        classes.setItemChecked(0, true);
        Views.withText(send, "发送").performClick();
        // The share is posted asynchronously; the wait ends once the stub records it.
        Idle.until(() -> !classCircle.shares.isEmpty());
        JSONObject posted = classCircle.shares.values().iterator().next();
        assertEquals("g1", posted.getString("groupId"));
        // A message is shared as a web page, so the type is `ShareTypeEnum.WEB`.
        assertEquals(ShareTypeEnum.WEB.getValue(), posted.getIntValue("shareType"));
        assertEquals("春季运动会", posted.getString("docName"));

        // 更多 → 收藏
        activity.findViewById(R.id.rightBtnArea).performClick();
        popupView(R.id.collect_public).performClick();
        Idle.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject collect = web.collects.get(0);
        // The collected content is the original `content.url`, without the "&userId=t1" the web
        // view loaded. `sourceName` comes from the `shareSource` extra.
        assertEquals(url, collect.getString("content"));
        assertEquals("p1", collect.getString("sourceId"));
        assertEquals("校园之声", collect.getString("sourceName"));
        // The collect is also stored locally for t1, with the same content.
        assertEquals(url, DBManager.getCollectShareDao().getAllCollectShareList("t1").get(0).getContent());
    }

    @Test
    public void aMessageIsReportedWithTheChosenReason() throws Exception {
        // Created only so the stub records reports in `routes.reports`.
        SubscriptionRoutes routes = new SubscriptionRoutes(server);
        Intent intent = new Intent().putExtra("publicId", "p1").putExtra("content.url", server.url() + "/article.htm?msgId=m2")
            .putExtra("publicMsgId", "m2").putExtra("shareTitle", "春季运动会");
        SubscriptionMsgDetailActivity activity = Robolectric.buildActivity(SubscriptionMsgDetailActivity.class, intent)
            .setup().get();
        activity.findViewById(R.id.rightBtnArea).performClick();
        popupView(R.id.report).performClick();
        com.selmelia.weike.android.activity.learning.ReportReasonActivity report = Robolectric.buildActivity(
            com.selmelia.weike.android.activity.learning.ReportReasonActivity.class,
            shadowOf(activity).getNextStartedActivity()).setup().get();
        find(report.getWindow().getDecorView(), ListView.class).setItemChecked(2, true);
        Views.withText(report, "提交").performClick();
        Idle.until(report::isFinishing);
        JSONObject sent = routes.reports.get(0);
        assertEquals("m2", sent.getString("contentId"));
        // "GZH" is the source value the screen sends for subscription-account content.
        assertEquals("GZH", sent.getString("source"));
        assertEquals("广告骚扰", sent.getString("reason"));
    }

    @Test
    public void aMessageIsSharedToWeChatAndToQQ() throws Exception {
        // Installs a package named "com.tencent.mm" so the package manager reports WeChat as
        // present for the share.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        String url = server.url() + "/article.htm?msgId=m2";
        Intent intent = new Intent().putExtra("publicId", "p1").putExtra("content.url", url)
            .putExtra("publicMsgId", "m2").putExtra("shareTitle", "春季运动会").putExtra("shareSummary", "运动会安排");
        SubscriptionMsgDetailActivity activity = Robolectric.buildActivity(SubscriptionMsgDetailActivity.class, intent)
            .setup().get();

        // 更多 → 微信好友
        int sent = WXAPIFactory.getSentReqs().size();
        activity.findViewById(R.id.rightBtnArea).performClick();
        popupView(R.id.weixin_friend).performClick();
        Idle.until(() -> WXAPIFactory.getSentReqs().size() > sent);
        SendMessageToWX.Req req = WXAPIFactory.getSentReqs().get(sent);
        // `WXSceneSession` is the WeChat SDK scene for sending to a single chat, matching the "好友"
        // item.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("春季运动会", req.message.title);

        // 更多 → QQ好友
        int shared = Tencent.getShareRequests().size();
        activity.findViewById(R.id.rightBtnArea).performClick();
        popupView(R.id.qq_friend).performClick();
        Idle.until(() -> Tencent.getShareRequests().size() > shared);
        assertEquals("qq", Tencent.getShareRequests().get(shared).getString("share_to"));
        assertEquals("春季运动会", Tencent.getShareRequests().get(shared).getString("title"));
    }

    /**
     * Depth-first, children in order: returns the view itself if it is of the type, otherwise the
     * first match under it. It returns null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
