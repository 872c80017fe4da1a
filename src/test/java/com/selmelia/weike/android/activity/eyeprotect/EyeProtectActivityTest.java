/*
 * Checks that a parent with two children sees the first child, can switch eye protection on for
 * that child, and finds it still on after reopening the screen. setUp registers parent p1 with
 * children s1 and s2 under chilList and logs in. ProfileRoutes keeps per-child settings in eyes,
 * which the test reads to see what the activity sent.
 */
package com.selmelia.weike.android.activity.eyeprotect;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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

import stubs.server.AppServer;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EyeProtectActivityTest {

    private AppServer server;
    private ProfileRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new ProfileRoutes(server);
        JSONArray children = new JSONArray();
        children.add(new JSONObject().fluentPut("userId", "s1").fluentPut("realName", "小明").fluentPut("cardNumber", "1"));
        children.add(new JSONObject().fluentPut("userId", "s2").fluentPut("realName", "小红").fluentPut("cardNumber", "2"));
        server.addUser("p1", "13900000003", "abc123", 3, "李家长").fluentPut("chilList", children);
        Session.login("13900000003", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void turningEyeProtectOnIsKeptForThatChild() throws Exception {
        EyeProtectActivity eye = Robolectric.buildActivity(EyeProtectActivity.class).setup().get();
        // Waits until the stub has seen the request to /eye/getEyesLove.htm before the name and
        // box are checked.
        Idle.until(() -> server.paths().contains("/eye/getEyesLove.htm"));
        Idle.until(() -> true);
        assertEquals("小明", ((TextView) eye.findViewById(R.id.edittext)).getText().toString());
        CheckBox box = eye.findViewById(R.id.cbEyeProtect);
        assertFalse(box.isChecked());

        // Checking the box should save open=1 with parentId p1 for s1, leave s2 untouched and
        // reveal eyeTimeLl.
        box.performClick();
        Idle.until(() -> eye.findViewById(R.id.eyeTimeLl).getVisibility() == View.VISIBLE);
        assertEquals(1, routes.eyes.get("s1").getIntValue("open"));
        assertEquals("p1", routes.eyes.get("s1").getString("parentId"));
        assertFalse(routes.eyes.containsKey("s2"));

        // A second instance must read the saved setting back: box checked and time shown as 15.
        EyeProtectActivity again = Robolectric.buildActivity(EyeProtectActivity.class).setup().get();
        Idle.until(() -> ((CheckBox) again.findViewById(R.id.cbEyeProtect)).isChecked());
        assertEquals("15", ((TextView) again.findViewById(R.id.eyeTimeTv)).getText().toString());
    }
}
