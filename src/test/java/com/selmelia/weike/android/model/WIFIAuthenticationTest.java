/*
 * Runs WIFIAuthentication.checkArea off the test thread against a stub whose home routes list
 * SchoolNet and Library, with the portal address pointed at the stub's /portal. Before each check
 * the shadow WifiManager is given an SSID. The stub's request log shows whether the SSID list was
 * fetched and whether the portal was probed. The second test chains the portal to a link page,
 * then a WISP gateway reply, then a login address, and records each form posted there.
 */
package com.selmelia.weike.android.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.ThreadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi check MainActivity runs at start: the portal is probed only on a network the server lists. */
@RunWith(RobolectricTestRunner.class)
public class WIFIAuthenticationTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        // The network list is stored under key 0 as one comma-separated string.
        new HomeRoutes(server).ssids.put(0, "SchoolNet,Library");
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        System.setProperty("weike.wifiPortalUrl", server.url() + "/portal");
    }

    @After
    public void tearDown() {
        System.clearProperty("weike.wifiPortalUrl");
        server.stop();
    }

    private static void joinNetwork(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) AppApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static void check(final LoginedUser user) {
        // checkArea is handed to ThreadUtils.schedule, so its requests run away from the test
        // thread.
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                WIFIAuthentication.checkArea(AppApplication.getApplication(), user);
            }
        });
    }

    @Test
    public void thePortalIsProbedOnlyOnAListedNetwork() throws Exception {
        LoginedUser user = Session.login("13900000001", "abc123");
        joinNetwork("HomeNet");
        check(user);
        Idle.until(() -> server.paths().contains("/wifi/ssidConfig.json"));
        // After the SSID list arrives, a condition that never holds, given 1000, leaves time for a
        // probe to show up before the test asserts that none did.
        Idle.until(() -> false, 1000);
        assertFalse(server.paths().contains("/portal"));

        joinNetwork("SchoolNet");
        check(user);
        Idle.until(() -> server.paths().contains("/portal"));
    }

    @Test
    public void theCredentialsArePostedOnlyToALoginAddressOnThePortalsHost() throws Exception {
        LoginedUser user = Session.login("13900000001", "abc123");
        int port = URI.create(server.url()).getPort();
        String[] loginHost = {"127.0.0.1"};
        List<Map<String, String>> logins = new CopyOnWriteArrayList<Map<String, String>>();
        // The portal page links to /ac with the user and access-controller addresses as query
        // values. The &amp; is the HTML-escaped ampersand.
        server.route("/portal", form -> new AppServer.Html("<html><body><a href=\"" + server.url()
            + "/ac?wlanuserip=u1&amp;wlanacip=ac1\">登录</a></body></html>"));
        // The login host is read from loginHost on each request, so the test can change it after
        // the first check.
        server.route("/ac", form -> new AppServer.Html("<WISPAccessGatewayParam><Redirect><LoginURL>http://"
            + loginHost[0] + ":" + port + "/login</LoginURL></Redirect></WISPAccessGatewayParam>"));
        server.route("/login", form -> {
            logins.add(form);
            return AppServer.ok();
        });
        joinNetwork("SchoolNet");
        check(user);
        Idle.until(() -> logins.size() == 1);
        // The posted form carries the user's name and password, plus the UserIP u1 taken from the
        // portal link.
        assertEquals(user.getUsername(), logins.get(0).get("UserName"));
        assertEquals(user.getPassword(), logins.get(0).get("Password"));
        assertEquals("u1", logins.get(0).get("UserIP"));

        // The same server under another host name is not the portal that answered.
        loginHost[0] = "localhost";
        check(user);
        // The second check has reached /ac once /ac appears twice in the request log, because its
        // last index then differs from its first.
        Idle.until(() -> server.paths().lastIndexOf("/ac") > server.paths().indexOf("/ac"));
        Idle.until(() -> false, 1000);
        // The count is still 1, which is the login from the first check only.
        assertEquals(1, logins.size());
    }
}
