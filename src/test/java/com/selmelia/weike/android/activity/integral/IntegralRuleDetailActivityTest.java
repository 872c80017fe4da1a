/*
 * Checks that the score-rule screen loads its web page from the static domain set as a system
 * property, and that it picks the rule page matching the value 2 given when the logged-in user was
 * added to the stub server. Setup registers that page on the stub server and logs in before the
 * activity is built. Teardown clears the property so it cannot reach later tests.
 */
package com.selmelia.weike.android.activity.integral;

import android.webkit.WebView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegralRuleDetailActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new WebRoutes(server).page("/appstore/static/scorerule/2.html", "积分规则");
        // The activity reads this property for its base address, so it must be set before the
        // activity is built in the test.
        System.setProperty("weike.staticDomain", server.url());
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        System.clearProperty("weike.staticDomain");
        server.stop();
    }

    @Test
    public void theRulePageForTheUsersTypeLoadsFromTheStaticDomain() {
        IntegralRuleDetailActivity activity = Robolectric.buildActivity(IntegralRuleDetailActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.integralRuleDetail);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The activity adds a query string after the page path, so only the part up to the '?' is
        // fixed. The URL itself is the failure message.
        assertTrue(url, url.startsWith(server.url() + "/appstore/static/scorerule/2.html?"));
    }
}
