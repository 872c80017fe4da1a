/*
 * Drives the settings screen against the stub app server, with a teacher account that setUp adds
 * and logs in. One test confirms the logout dialog and captures the result SettingActivity
 * finishes with. It then replays that result into a fresh MainActivity and checks that it opens
 * the login screen, clears the stored login and finishes. The other test follows the feedback row
 * into FeedbackActivity and checks what the server recorded.
 */
package com.selmelia.weike.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.tabfragment.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppServer;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Created in setUp and stopped in tearDown, so each test sees only the user added there.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The view showing a text, inside a view tree. */
    static View withText(View view, String text) {
        // Searches depth-first in child order, so the first match wins when two views share a
        // label. A view matches only when its whole text equals the given string, and null comes
        // back when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void confirmingLogoutReturnsToLoginAndClearsTheStoredUser() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.logoutBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), "退出登录").performClick();
        // The result code is checked only once the activity is finishing, after the confirm action
        // has run.
        Idle.until(setting::isFinishing);
        assertEquals(SettingActivity.RESULT_OUT, shadowOf(setting).getResultCode());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = new Intent(main, SettingActivity.class);
        // The request must be started for result first, because receiveResult matches the intent
        // to a pending request before delivering the code and data to MainActivity.
        main.startActivityForResult(open, SettingActivity.REQUEST_OUT);
        shadowOf(main).receiveResult(open, SettingActivity.RESULT_OUT, shadowOf(setting).getResultIntent());
        Intent next;
        // Each call removes one started intent, so activities MainActivity started during its own
        // setup are skipped until the LoginActivity intent turns up.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertFalse(ApplicationConfigHelper.getLastLoginedUserInfo().isLogin());
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackIsSentWithThePhoneAsContact() throws Exception {
        ProfileRoutes profile = new ProfileRoutes(server);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.feedback_area).performClick();
        Intent open = shadowOf(setting).getNextStartedActivity();
        com.selmelia.weike.android.activity.feedback.FeedbackActivity feedback = Robolectric.buildActivity(
            com.selmelia.weike.android.activity.feedback.FeedbackActivity.class, open).setup().get();
        ((EditText) feedback.findViewById(R.id.me_feedback_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.me_feedback_submit).performClick();
        Idle.until(feedback::isFinishing);
        // The first recorded feedback is this submission; contact and userId are not typed into
        // the form, so they come from the logged-in user.
        assertEquals("希望增加夜间模式", profile.feedbacks.get(0).getString("content"));
        assertEquals("13900000001", profile.feedbacks.get(0).getString("contact"));
        assertEquals("t1", profile.feedbacks.get(0).getString("userId"));
    }
}
