/*
 * Drives the daily sign-in screen against a stub server: a user starting at 98 points signs in
 * once for a 5-point reward. A second screen opened afterwards must show that sign-in is already
 * done. Points and sign-in state are read back from the server, so the second activity sees only
 * what the first one's click stored there.
 */
package com.selmelia.weike.android.activity.integral;

import android.widget.Button;
import android.widget.TextView;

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
public class SignInActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        // With a 5-point reward, the expected total is 98 + 5 = 103, both on screen and in the
        // stub's user record.
        new ProfileRoutes(server).signInScore = 5;
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").fluentPut("totalScore", 98)
            .fluentPut("useableScore", 98);
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDailySignInAddsPointsOnceADay() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Button button = signIn.findViewById(R.id.buttonQiandao);
        // The button only becomes visible once the screen has loaded, so the score check waits for
        // it first.
        Idle.until(button::isShown);
        TextView points = signIn.findViewById(R.id.jifen_integral);
        assertEquals("98", points.getText().toString());
        assertTrue(button.isEnabled());

        button.performClick();
        Idle.until(() -> "103".equals(points.getText().toString()));
        assertEquals(103, server.users.get("t1").getIntValue("totalScore"));
        // The logged-in user's level still reads 2 after signing in.
        assertEquals(2, signIn.getLoginedUser().getLevel());

        // A fresh screen must take its state from the server rather than from the first activity.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Button againButton = again.findViewById(R.id.buttonQiandao);
        Idle.until(againButton::isShown);
        // The fresh screen shows one day signed and disables the button, so no second sign-in can
        // be made that day. Its label repeats the 5-point reward.
        assertFalse(againButton.isEnabled());
        assertEquals("已签1天,明日续签+5", againButton.getText().toString());
        assertEquals("103", ((TextView) again.findViewById(R.id.jifen_integral)).getText().toString());
    }
}
