/*
 * Logs in two teachers in turn, one with an office account and one without, and builds
 * MainActivity after each login. It then reads colors through the skin library to check that only
 * the skin color follows the account.
 */
package com.selmelia.weike.android.tabfragment;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.LoginedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;

/** The skin an account gets at login (the blue one for a teacher with an office account) is applied by the tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySkinTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        // syncUserId and oaApiDomain are the fields t1 has and t2 lacks, and t2's login yields the
        // default skin.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").fluentPut("syncUserId", "oa1")
            .fluentPut("oaApiDomain", server.url());
        server.addUser("t2", "13900000002", "abc123", 2, "李老师");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBlueSkinIsAppliedForAnOfficeTeacherAndDroppedForOthers() {
        assertEquals(LoginedUser.SKIN_BLUE, Session.login("13900000001", "abc123").getSkinType());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0xff1687f0, SkinResourcesUtils.getColor(R.color.skin_color));
        // color_login_green keeps, under the blue skin, the value that skin_color has under the
        // default skin, so only skin_color is swapped.
        assertEquals(0xff53b53e, SkinResourcesUtils.getColor(R.color.color_login_green));

        assertEquals(LoginedUser.SKIN_DEFAULT, Session.login("13900000002", "abc123").getSkinType());
        // A new MainActivity is built after the second login so that the default skin is applied
        // to the tabs again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0xff53b53e, SkinResourcesUtils.getColor(R.color.skin_color));
    }
}
