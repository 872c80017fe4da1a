/*
 * Checks that a scanned computer-login code is confirmed for the logged-in user t1.
 * dealQRScanResult is given a server URL carrying qrcodeValue pc42 and must start PCLoginActivity.
 * That intent then builds the screen, and actionBtn confirms the login. Once the screen finishes,
 * the server's pcLogins map must link pc42 to t1.
 */
package com.selmelia.weike.android.activity;

import android.app.Activity;
import android.content.Intent;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.BaseActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PCLoginActivityTest {

    private AppServer server;
    private WebRoutes web;
    private LoginedUser user;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        web = new WebRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        user = Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aScannedComputerLoginCodeIsConfirmedForTheUser() throws Exception {
        // A plain Activity serves only as the context whose started intents are recorded.
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        BaseActivityUtils.dealQRScanResult(scanner, user, server.url() + "/qrCode.htm?qrcodeType=5&qrcodeValue=pc42",
            false, false, "", false);
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        assertEquals(PCLoginActivity.class.getName(), intent.getComponent().getClassName());

        PCLoginActivity activity = Robolectric.buildActivity(PCLoginActivity.class, intent).setup().get();
        activity.findViewById(R.id.actionBtn).performClick();

        // Waiting for the screen to finish before reading pcLogins gives the confirm request time
        // to reach the server.
        Idle.until(activity::isFinishing);
        assertEquals("t1", web.pcLogins.get("pc42"));
    }
}
