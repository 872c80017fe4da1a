/*
 * Checks which URL each web page screen loads. The help and protocol pages come from the stub
 * server, and the login screen's user agreement comes from AreaPackageConfig, whose domain setUp
 * points at the stub server through the weike.staticDomain property. The helper loaded reads the
 * last URL that Robolectric's WebView shadow recorded, and the tests also check that WebRoutes
 * holds each page path.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help and protocol pages: from the app server, and the static pages from the weike.staticDomain setting. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private AppServer server;
    private WebRoutes web;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        web = new WebRoutes(server);
        System.setProperty("weike.staticDomain", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("weike.staticDomain");
        server.stop();
    }

    private static String loaded(android.app.Activity activity, int webViewId) {
        WebView webView = activity.findViewById(webViewId);
        // The shadow records URLs without fetching them, so the tests compare addresses, not page
        // content.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void theHelpPageLoadsFromTheUsersServer() {
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        // Opened as if from settings, so the base URL comes from the logged-in user's server.
        Intent intent = new Intent().putExtra("From", "SettingActivity");
        HelpDocActivity activity = Robolectric.buildActivity(HelpDocActivity.class, intent).setup().get();
        assertEquals(server.url() + "/help.htm?mapType=0", loaded(activity, R.id.helpWebView));
        assertTrue(web.pages.containsKey("/help.htm"));
    }

    @Test
    public void theProtocolPageLoadsFromTheGivenSite() {
        // The base URL comes from the website extra alone, so no login is needed.
        Intent intent = new Intent().putExtra("website", server.url());
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        assertEquals(server.url() + "/protocol.html", loaded(activity, R.id.protocol_webview));
        assertTrue(web.pages.containsKey("/protocol.html"));
    }

    @Test
    public void theLoginScreensAgreementComesFromTheStaticDomainSetting() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.userAgreementText).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra(CommonWebViewActivity.PARAM_URL);
        // The URL is taken from AreaPackageConfig, and the prefix check ties it to the
        // staticDomain value set in setUp, with the URL itself as the failure message.
        assertEquals(AreaPackageConfig.getProtocolUrl(), url);
        assertTrue(url, url.startsWith(server.url() + "/weike/"));
    }
}
