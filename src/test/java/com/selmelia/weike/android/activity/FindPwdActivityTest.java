/*
 * Tests the forgotten-password flow against AccountRoutes. The first test reaches FindPwdActivity
 * through the login screen's link, requests a code, reads it from smsCodes, sets a new password,
 * and then logs in with that password through the LoginActivityTest helpers, expecting
 * MainActivity to start. The second test opens the screen directly with a website extra. There, an
 * unknown phone is refused a code, a code that was never sent is rejected, and the stored password
 * stays unchanged.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.widget.EditText;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.tabfragment.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountRoutes;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password, from the login screen's "忘记密码": a code to the phone, a new password, a login with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new AccountRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
    }

    @After
    public void tearDown() {
        // The property is cleared after each test so a value from this run cannot reach the next.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    private static void type(FindPwdActivity find, int id, String text) {
        ((EditText) find.findViewById(id)).setText(text);
    }

    @Test
    public void aResetPasswordIsTheOneThatLogsIn() throws Exception {
        LoginActivity login = LoginActivityTest.open();
        login.findViewById(R.id.wangJiMiMaText).performClick();
        // The intent started by the login link is reused, so whatever extras the login screen
        // passes reach FindPwdActivity.
        Intent intent = shadowOf(login).getNextStartedActivity();
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, intent).setup().get();

        type(find, R.id.textAccount, "13900000001");
        find.findViewById(R.id.btnGetCode).performClick();
        // The code exists only after the server handles the send request, so the test waits for it
        // before typing it.
        Idle.until(() -> server.smsCodes.containsKey("13900000001"));
        type(find, R.id.textAuthCode, server.smsCodes.get("13900000001"));
        type(find, R.id.textPassword, "xyz789");
        type(find, R.id.textConfirmPWord, "xyz789");
        find.findViewById(R.id.btnSubmit).performClick();
        // The screen finishing is the sign that the reset succeeded.
        Idle.until(find::isFinishing);
        assertEquals("xyz789", server.users.get("t1").getString("password"));

        LoginActivity again = LoginActivityTest.open();
        LoginActivityTest.fill(again, "13900000001", "xyz789");
        // loginAndWait returns the intent the login screen starts, which must be MainActivity when
        // the new password works.
        assertEquals(MainActivity.class.getName(),
            LoginActivityTest.loginAndWait(again).getComponent().getClassName());
    }

    @Test
    public void anUnknownPhoneGetsNoCodeAndAResetWantsTheCodeChecked() throws Exception {
        // Opened without the login screen, so the server address goes in the website extra
        // directly.
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class,
            new Intent().putExtra("website", server.url())).setup().get();
        type(find, R.id.textAccount, "13600000006");
        find.findViewById(R.id.btnGetCode).performClick();
        Idle.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

        type(find, R.id.textAccount, "13900000001");
        // No code was requested for this phone in this test, so the typed code cannot match and
        // the check must fail.
        type(find, R.id.textAuthCode, "123456");
        type(find, R.id.textPassword, "xyz789");
        type(find, R.id.textConfirmPWord, "xyz789");
        find.findViewById(R.id.btnSubmit).performClick();
        Idle.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected reset leaves the original password in place.
        assertEquals("abc123", server.users.get("t1").getString("password"));
    }
}
