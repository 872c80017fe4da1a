/*
 * Feeds scanned texts to BaseActivityUtils.dealQRScanResult from a bare Activity and checks which
 * activity it starts and with which extras, or which toast it shows instead. One test routes a
 * scan through CaptureActivity's result back to MainActivity. The codes are stub-server URLs that
 * carry qrcodeType and, per type, objectId with mapType, qrcodeValue or publicId. HomeRoutes and
 * MediaRoutes are registered on the stub server, and MediaRoutes is kept to add and bind public
 * accounts. The user is logged in once in setUp and passed to every scan.
 */
package com.selmelia.weike.android.tabfragment;

import android.app.Activity;
import android.content.Intent;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.BindSubscriptionActivity;
import com.selmelia.weike.android.activity.SubscriptionLoginActivity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.chat.ChatGroupInfoActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.mycircle.CircleInfoActivity;
import com.selmelia.weike.android.activity.myclass.MyClassSearchAddTwoActivity;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;
import stubs.server.MediaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan result the tab host gets and what each kind of scanned text opens. */
@RunWith(RobolectricTestRunner.class)
public class QRScanTest {

    private AppServer server;
    private MediaRoutes media;
    private LoginedUser user;
    private Activity scanner;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        media = new MediaRoutes(server);
        // The weike.clockUrl property points at the stub server and is cleared in tearDown so it
        // does not carry into other tests.
        System.setProperty("weike.clockUrl", server.url());
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        user = Session.login("13900000001", "abc123");
        // This bare Activity only collects the intents and toasts that scan() reads.
        scanner = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("weike.clockUrl");
        server.stop();
    }

    private Intent scan(String text) throws Exception {
        // Toasts are reset first so a toast left by an earlier scan is not taken as this scan's
        // result.
        ShadowToast.reset();
        BaseActivityUtils.dealQRScanResult(scanner, user, text, false, false, "", false);
        final Intent[] next = new Intent[1];
        // Polls with a 5000 timeout for either outcome. The assignment inside the condition keeps
        // the started intent, so null is returned when only a toast appeared.
        Idle.until(() -> (next[0] = shadowOf(scanner).getNextStartedActivity()) != null
            || ShadowToast.getTextOfLatestToast() != null, 5000);
        return next[0];
    }

    @Test
    public void aCodeScannedFromTheTabHostOpensItsCircle() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default area shows the new home page, which hides the tab's scan button: start the scanner as its
        // click does.
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), Fragment1.RESULT_SAOYISAO);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // The launch intent copies the one the tab host started and adds the scanned text;
        // receiveResult below matches the result to that start through the same scan intent.
        Intent launch = new Intent(scan).putExtra(CaptureActivity.EXTRA_SCAN_TEXT,
            server.url() + "/qrCode.htm?objectId=c9&qrcodeType=4&mapType=0");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, launch).setup().get();
        // The capture activity's result code and data reach MainActivity as if the scanner had
        // returned, and qrcodeType 4 leads to the circle screen with objectId as circleId.
        shadowOf(activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c9", next.getStringExtra("circleId"));
    }

    @Test
    public void classAndUserCodesOpenTheirScreens() throws Exception {
        // qrcodeType 2 opens the class screen with objectId as class_id and the is_qr_scan flag
        // set.
        Intent clazz = scan(server.url() + "/qrCode.htm?objectId=g1&qrcodeType=2&mapType=0");
        assertEquals(MyClassSearchAddTwoActivity.class.getName(), clazz.getComponent().getClassName());
        assertEquals("g1", clazz.getStringExtra("class_id"));
        assertTrue(clazz.getBooleanExtra("is_qr_scan", false));

        // qrcodeType 1 opens the user screen with an EtohUser whose id is the objectId.
        Intent person = scan(server.url() + "/qrCode.htm?objectId=u7&qrcodeType=1&mapType=0");
        assertEquals(UserInfoActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("u7", ((EtohUser) person.getSerializableExtra("userinfo")).getUserId());
    }

    @Test
    public void aGroupChatCodeOpensTheGroupUntilItExpires() throws Exception {
        // getQRUrl builds a group code with an expiry one hour ahead, which opens the group. The
        // same call with an expiry one hour back starts nothing and shows the expired toast.
        Intent group = scan(BaseActivityUtils.getQRUrl(server.url() + "/qrCode.htm", "q1", "3", 0,
            System.currentTimeMillis() + 3600000L));
        assertEquals(ChatGroupInfoActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("q1", group.getStringExtra("chatGroupId"));

        assertNull(scan(BaseActivityUtils.getQRUrl(server.url() + "/qrCode.htm", "q1", "3", 0,
            System.currentTimeMillis() - 3600000L)));
        assertEquals("二维码已过期", ShadowToast.getTextOfLatestToast());

        // The same objectId and qrcodeType written as plain query parameters with mapType 0 are
        // refused as an unsupported type rather than opened.
        assertNull(scan(server.url() + "/qrCode.htm?objectId=q1&qrcodeType=3&mapType=0"));
        assertEquals("暂不支持该类型条码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionCodesOpenTheBoundAccountsOrTheBindScreen() throws Exception {
        media.addPublic("p1", "实验小学公众号", "http://img/p1.png");
        // This qrcodeType 6 code is scanned before and after t1 is bound to p1. Unbound, it gives
        // success false; bound, it gives success true with the code value and the bound accounts.
        String login = server.url() + "/qrCode.htm?qrcodeType=6&qrcodeValue=sub42";

        Intent unbound = scan(login);
        assertEquals(SubscriptionLoginActivity.class.getName(), unbound.getComponent().getClassName());
        assertFalse(unbound.getBooleanExtra("success", true));

        media.bind("t1", "p1");
        Intent bound = scan(login);
        assertTrue(bound.getBooleanExtra("success", false));
        assertEquals("sub42", bound.getStringExtra("qrcodeValue"));
        List<?> publics = (List<?>) bound.getSerializableExtra("publicList");
        assertEquals("实验小学公众号", ((Subscription) publics.get(0)).getName());

        // qrcodeType 7 looks up publicId; p1 exists, so its name and icon URL come back as extras.
        Intent bind = scan(server.url() + "/qrCode.htm?qrcodeType=7&publicId=p1");
        assertEquals(BindSubscriptionActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("p1", bind.getStringExtra("publicId"));
        assertEquals("实验小学公众号", bind.getStringExtra("name"));
        assertEquals("http://img/p1.png", bind.getStringExtra("iconUrl"));

        // p2 was never added, so no screen opens and the not-found toast shows.
        assertNull(scan(server.url() + "/qrCode.htm?qrcodeType=7&publicId=p2"));
        assertEquals("公众号不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownTextOpensAsAWebPageCarryingTheUserToken() throws Exception {
        // The server's URL already has a query, so the token is appended after an &.
        Intent page = scan(server.url() + "/page?a=1");
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/page?a=1&token=" + BaseActivityUtils.getUserToken(user),
            page.getStringExtra(CommonWebViewActivity.PARAM_URL));
        // Only the school's own server gets the token.
        assertEquals("http://example.org/page?a=1",
            scan("http://example.org/page?a=1").getStringExtra(CommonWebViewActivity.PARAM_URL));
    }
}
