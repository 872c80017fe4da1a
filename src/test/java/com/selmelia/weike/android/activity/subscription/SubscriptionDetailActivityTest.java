/*
 * Robolectric tests for finding, following, binding and logging in to subscription accounts
 * against a stub server. `setUp` adds `WebRoutes` and two accounts to the stub, logs teacher t1 in
 * and builds a bare `Activity` as `caller`. `caller` is the context tasks and the QR handler run
 * with, and the screens they start are read back from it. The `run` helper executes an
 * `AbstractTask` and waits for either callback; `scan` feeds scanned text to the QR handler and
 * returns the intent it starts. The first test goes from search through the web view's JS bridge
 * to the detail screen and back to the followed list; the second chains a bind scan and a login
 * scan.
 */
package com.selmelia.weike.android.activity.subscription;

import com.selmelia.weike.android.activity.clazzcircle.Views;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.asynctask.subscription.SubscriptionListTask;
import com.selmelia.weike.android.asynctask.subscription.SubscriptionSearchTask;
import com.selmelia.weike.android.common.JsInterface;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.subscription.Subscription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.AppServer;
import stubs.server.MediaRoutes;
import stubs.server.SubscriptionRoutes;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionDetailActivityTest {

    private AppServer server;
    private SubscriptionRoutes routes;
    private LoginedUser user;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new WebRoutes(server);
        routes = new SubscriptionRoutes(server);
        routes.addAccount("p1", "实验小学校园之声", "学校新闻");
        routes.addAccount("p2", "区教育局", "政策通知");
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        user = Session.login("13900000001", "abc123");
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anAccountFoundByNameIsFollowedFromItsDetailScreen() throws Exception {
        // 按名称搜索
        SubscriptionSearchTask search = new SubscriptionSearchTask(caller, false);
        // The keyword "校园" matches only p1's name, not p2's "区教育局", so exactly one result comes
        // back.
        List<Subscription> found = run(search, new Params(user), new Params("校园"), new Params("0"));
        assertEquals(1, found.size());
        assertEquals("p1", found.get(0).getId());

        // 页面通过 JS 桥查看公众号（viewPublicInfo）
        CommonWebViewActivity.showWebViewPageByUrl(caller, server.url() + "/help.htm");
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup().get();
        // Gets the object the web view exposes to page scripts under the name "androidInterface".
        // Calling it directly stands in for the page's own script.
        JsInterface bridge = (JsInterface) shadowOf((WebView) web.findViewById(R.id.webView))
            .getJavascriptInterface("androidInterface");
        // Sends a JSON array with one `viewPublicInfo` action naming p1. The bridge answers by
        // starting the detail screen, read on the next line.
        bridge.onReceiveValue("[{\"actionType\":\"viewPublicInfo\",\"publicId\":\"" + found.get(0).getId() + "\"}]");
        Intent intent = shadowOf(web).getNextStartedActivity();
        SubscriptionDetailActivity detail = Robolectric.buildActivity(SubscriptionDetailActivity.class, intent)
            .setup().get();
        // The follow button appears once the account info has loaded.
        Idle.until(() -> Views.withText(detail, "关注") != null);
        assertTrue(Views.texts(detail).contains("学校新闻"));
        // Before following, there is no way into the account's messages.
        assertNull(Views.withText(detail, "进入公众号"));

        Views.withText(detail, "关注").performClick();
        // The button turning into "取消关注" is the sign the follow request finished. `routes.follows`
        // is checked only after it.
        Idle.until(() -> Views.withText(detail, "取消关注") != null);
        assertTrue(routes.follows("t1", "p1"));
        Views.withText(detail, "进入公众号").performClick();
        assertEquals(SubscriptionMsgListActivity.class.getName(),
            shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // 关注后出现在用户的公众号列表中
        List<Subscription> mine = run(new SubscriptionListTask(caller, false), new Params(user));
        // The list task returns followed accounts only, so p2 is absent and p1 is the one entry.
        assertEquals(1, mine.size());
        assertEquals("实验小学校园之声", mine.get(0).getName());
    }

    @SuppressWarnings("unchecked")
    /** The screen a scanned code opens from the caller. */
    private Intent scan(String text) throws Exception {
        com.selmelia.weike.android.util.BaseActivityUtils.dealQRScanResult(caller, user, text, false, false, "", false);
        Intent[] next = new Intent[1];
        Idle.until(() -> (next[0] = shadowOf(caller).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aScannedAccountIsBoundAndThenLoggedInToByItsLoginCode() throws Exception {
        // `MediaRoutes` records `bindings` per user and `logins` per web login code, which the
        // assertions read.
        MediaRoutes media = new MediaRoutes(server);
        media.addPublic("p9", "实验小学公众号", "");
        com.selmelia.weike.android.activity.BindSubscriptionActivity bind = Robolectric.buildActivity(
            com.selmelia.weike.android.activity.BindSubscriptionActivity.class,
            scan(server.url() + "/qrCode.htm?qrcodeType=7&publicId=p9")).setup().get();
        bind.findViewById(R.id.actionBtn).performClick();
        Idle.until(bind::isFinishing);
        // `bindings` for t1 prints as "[p9]", so p9 is the only account bound to t1.
        assertEquals("[p9]", String.valueOf(media.bindings.get("t1")));

        com.selmelia.weike.android.activity.SubscriptionLoginActivity login = Robolectric.buildActivity(
            com.selmelia.weike.android.activity.SubscriptionLoginActivity.class,
            scan(server.url() + "/qrCode.htm?qrcodeType=6&qrcodeValue=web77")).setup().get();
        android.widget.ListView list = login.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        Idle.until(login::isFinishing);
        // The login is stored under its code, web77, and pairs the chosen account with the
        // logged-in user.
        assertEquals("p9", media.logins.get("web77").getString("publicId"));
        assertEquals("t1", media.logins.get("web77").getString("userId"));
    }

    private static List<Subscription> run(com.selmelia.weike.android.asynctask.AbstractTask task, Params... params)
            throws Exception {
        AtomicReference<Results> result = new AtomicReference<Results>();
        // Both callbacks set the same reference, so a failure also ends the wait. The next
        // assertion then reports the server's message.
        task.setAsyncTaskSuccessCallback(result::set);
        task.setAsyncTaskFailCallback(result::set);
        task.execute(params);
        Idle.until(() -> result.get() != null);
        assertTrue(result.get().getMessage(), result.get().isSuccess());
        assertNotNull(result.get().getObject());
        // The cast relies on search and list tasks putting a `List<Subscription>` in the result
        // object.
        return (List<Subscription>) result.get().getObject();
    }
}
