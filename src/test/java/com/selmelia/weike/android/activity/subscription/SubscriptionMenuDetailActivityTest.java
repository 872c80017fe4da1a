/*
 * Robolectric tests for the screen that shows a subscription account's menu link in a web view.
 * The first test checks that `menuLink` is loaded and that the popup's copy item puts it on the
 * clipboard. The second downloads a white list that contains the stub server's host, then drives
 * the web view client. Links outside the list leave the app as `ACTION_VIEW` intents; links inside
 * it load in place.
 */
package com.selmelia.weike.android.activity.subscription;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.WhiteListUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionMenuDetailActivityTest {

    private AppServer server;
    private WebRoutes web;
    private LoginedUser user;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        web = new WebRoutes(server);
        // Serves the page the menu link points at, so the web view has something to load.
        web.page("/menu.htm", "校园风采");
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        user = Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMenuLinkLoadsAndItsAddressCanBeCopied() {
        String link = server.url() + "/menu.htm";
        Intent intent = new Intent().putExtra("publicId", "p1").putExtra("menuLink", link);
        SubscriptionMenuDetailActivity activity = Robolectric.buildActivity(SubscriptionMenuDetailActivity.class, intent)
            .setup().get();
        WebView webView = activity.findViewById(R.id.webMenuUrl);
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());

        // The right button opens a popup window; its copy item is found through the application's
        // latest popup.
        activity.findViewById(R.id.rightBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());
    }

    @Test
    public void aLinkOutsideTheWhiteListOpensOutsideTheApp() throws Exception {
        web.whiteList.add("127.0.0.1");
        WhiteListUtils.downloadListData(RuntimeEnvironment.getApplication(), user);
        // The download runs asynchronously. The test waits until the server's own URL passes the
        // check, which shows the list has arrived.
        Idle.until(() -> WhiteListUtils.checkInList(server.url()));
        Intent intent = new Intent().putExtra("publicId", "p1").putExtra("menuLink", server.url() + "/menu.htm");
        SubscriptionMenuDetailActivity activity = Robolectric.buildActivity(SubscriptionMenuDetailActivity.class, intent)
            .setup().get();
        WebView webView = activity.findViewById(R.id.webMenuUrl);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // example.org is not in the list. The client starts an external view intent, and the web
        // view keeps the menu page as its last load.
        client.shouldOverrideUrlLoading(webView, "http://example.org/x");
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.org/x", outside.getDataString());
        assertEquals(server.url() + "/menu.htm", shadowOf(webView).getLastLoadedUrl());

        // A link on the white-listed host loads inside the web view, and no activity is started.
        client.shouldOverrideUrlLoading(webView, server.url() + "/help.htm");
        assertEquals(server.url() + "/help.htm", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
