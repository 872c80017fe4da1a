/*
 * Checks that the about screen shows the upgrade the server offers. Setup logs a user in against a
 * server that has home routes. The test sets verInfo, waits for the update tip text, then taps the
 * update area and reads the alert it raises.
 */
package com.selmelia.weike.android.activity;

import android.app.AlertDialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutWeikeActivityTest {

    private AppServer server;
    private HomeRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new HomeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        // Logging in stores the user that the about screen runs with.
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aboutOffersTheUpgradeTheServerHolds() throws Exception {
        // The very large inner version number is what the test expects the screen to treat as
        // newer than the installed app. The download URL points back at the same server.
        routes.verInfo = new JSONObject().fluentPut("innerVerNo", 99999999).fluentPut("versionNo", "10.0.0")
            .fluentPut("content", "修复问题").fluentPut("downloadUrl", server.url() + "/weike.apk");
        AboutWeikeActivity about = Robolectric.buildActivity(AboutWeikeActivity.class).setup().get();
        TextView tip = about.findViewById(R.id.update_tip);
        Idle.until(() -> "发现新版本".equals(tip.getText().toString()));
        // Finding an update only changes the tip; the dialog waits for the tap.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        about.findViewById(R.id.update_area).performClick();
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is "发现新版本 " followed by versionNo; the message is the content field.
        assertEquals("发现新版本 10.0.0", shadowOf(dialog).getTitle().toString());
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
    }
}
