/*
 * Checks that WebViewActivity, opened through showWebViewPageByUrl, turns a share request from the
 * page's androidInterface bridge into a WeChat session message. The test installs a package named
 * com.tencent.mm before opening the page. It clicks the friend entry of the share popup and reads
 * the result from WXAPIFactory.getSentReqs.
 */
package com.selmelia.weike.android.activity.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.common.JsInterface;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.AppServer;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        // Constructed for its effect on server; no reference is kept.
        new WebRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWeChatShareCarriesThePagesTitleAndUrl() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        String url = server.url() + "/help.htm";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.showWebViewPageByUrl(caller, url, true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        JsInterface bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("androidInterface");

        // A share request with popupType 2; the popup it opens must contain weixin_friend.
        bridge.onReceiveValue("[{\"actionType\":\"share\",\"title\":\"帮助\",\"remark\":\"常见问题\",\"shareUrl\":\""
            + url + "\",\"popupType\":2}]");
        // Counts requests already sent so the wait reacts only to a new one, and the last request
        // in the list is the one checked.
        int sent = WXAPIFactory.getSentReqs().size();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.weixin_friend).performClick();

        Idle.until(() -> WXAPIFactory.getSentReqs().size() > sent);
        List<SendMessageToWX.Req> reqs = WXAPIFactory.getSentReqs();
        SendMessageToWX.Req req = reqs.get(reqs.size() - 1);
        // The friend entry must target the session scene, with the page's title, remark as
        // description, and URL.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("帮助", req.message.title);
        assertEquals("常见问题", req.message.description);
        assertEquals(url, req.message.mediaObject.webpageUrl);
    }
}
