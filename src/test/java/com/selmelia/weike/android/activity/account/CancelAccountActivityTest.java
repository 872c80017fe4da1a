/*
 * Checks account cancellation through CancelAccountActivity and CancelAccountVcodeActivity against
 * an AppServer with profile routes. setUp registers teacher t1, logs in with its phone, and seeds
 * the SMS code 2468 the server expects for that phone. Each test opens the code screen, submits a
 * code, and checks both the app's reaction and whether t1 still exists on the server.
 */
package com.selmelia.weike.android.activity.account;

import android.content.Intent;
import android.widget.EditText;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelAccountActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new ProfileRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        // The server compares submitted codes with this map, so 2468 is the only code accepted in
        // these tests and 1357 is refused.
        server.smsCodes.put("13900000001", "2468");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Follows the real navigation: clicking next must start the code screen, which is then built
     * from that very intent.
     */
    private CancelAccountVcodeActivity openCodeScreen() {
        CancelAccountActivity cancel = Robolectric.buildActivity(CancelAccountActivity.class).setup().get();
        cancel.findViewById(R.id.next).performClick();
        Intent next = shadowOf(cancel).getNextStartedActivity();
        assertEquals(CancelAccountVcodeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CancelAccountVcodeActivity.class, next).setup().get();
    }

    private static void submit(CancelAccountVcodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.authCodeEdit)).setText(code);
        screen.findViewById(R.id.cancel_account).performClick();
    }

    @Test
    public void theRightSmsCodeDeletesTheAccount() throws Exception {
        CancelAccountVcodeActivity screen = openCodeScreen();
        submit(screen, "2468");
        // peek leaves the intent queued, so the following getNextStartedActivity still returns it.
        Idle.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(CancelAccountResultActivity.class.getName(), result.getComponent().getClassName());
        // Success reaches the result screen through the CANCEL_SUCCESS extra; if that extra were
        // absent, the default false would fail the check.
        assertTrue(result.getBooleanExtra(CancelAccountResultActivity.CANCEL_SUCCESS, false));
        assertFalse(server.users.containsKey("t1"));
    }

    @Test
    public void anEmptyCodeIsNeverSent() {
        CancelAccountVcodeActivity screen = openCodeScreen();
        submit(screen, "");
        // An empty code is rejected on the device: the toast is checked with no wait, and the
        // server never sees a request on the write-off path.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(server.paths().contains("/user/writtenOff.htm"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        CancelAccountVcodeActivity screen = openCodeScreen();
        submit(screen, "1357");
        Idle.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // With no activity started, the screen stays put after the server's refusal, and t1 is
        // still present.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertTrue(server.users.containsKey("t1"));
    }
}
