/*
 * Drives the privacy screen against the AppServer from Session.server(), with profile routes and
 * user t1 logged in before each test and the server stopped after. The test unticks the cb_friend
 * box. It waits until both the server's user record and the cached MobilePrivacy under
 * "mobile_privacyt1" show the box off. It then opens a second screen, which must read the saved
 * state instead of showing the box ticked again.
 */
package com.selmelia.weike.android.activity;

import android.widget.CheckBox;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.MobilePrivacy;
import com.selmelia.weike.android.util.CacheUtils;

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
public class MobilePrivacyActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new ProfileRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aToggledPrivacyBoxIsKeptByTheServerAndShownAgain() throws Exception {
        MobilePrivacyActivity privacy = Robolectric.buildActivity(MobilePrivacyActivity.class).setup().get();
        CheckBox friend = privacy.findViewById(R.id.cb_friend);
        // Idle.until polls until the box is shown, so the assertion runs only after the screen has
        // filled its boxes.
        Idle.until(friend::isShown);
        assertTrue(friend.isChecked());

        friend.performClick();
        Idle.until(() -> "0".equals(server.users.get("t1").getString("friendVisible")));
        // the screen keeps what the server took in its cache once the reply is handled
        Idle.until(() -> !((MobilePrivacy) CacheUtils.getObjectFromCache("mobile_privacyt1")).isFriendVisible());

        MobilePrivacyActivity again = Robolectric.buildActivity(MobilePrivacyActivity.class).setup().get();
        CheckBox friendAgain = again.findViewById(R.id.cb_friend);
        Idle.until(friendAgain::isShown);
        assertFalse(friendAgain.isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_parent)).isChecked());
        // Exactly one modifyPrivacy request is expected: the click saves once, and reopening the
        // screen only reads.
        assertEquals("1", String.valueOf(server.paths().stream().filter("/setting/modifyPrivacy.htm"::equals).count()));
    }
}
