/*
 * Binds a new phone from the profile screen and checks the change everywhere. Row 4 of the profile
 * list opens BindOrChangePhoneActivity. The test asks for an SMS code for the new number, reads
 * that code from AppServer.smsCodes, submits it and waits for the screen to finish. The server
 * record, the logged-in user and a fresh login with the new number must all reflect the change.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AccountRoutes;
import stubs.server.AppServer;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindOrChangePhoneActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new AccountRoutes(server);
        new ProfileRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewPhoneIsBoundWithItsSmsCode() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView list = profile.findViewById(R.id.profileListView);
        // The row at position 4 is the phone entry, and its btn starts the bind screen.
        list.getAdapter().getView(4, null, list).findViewById(R.id.btn).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(BindOrChangePhoneActivity.class.getName(), open.getComponent().getClassName());

        // The captured intent is reused, so any extras the profile screen passes reach the bind
        // screen.
        BindOrChangePhoneActivity bind = Robolectric.buildActivity(BindOrChangePhoneActivity.class, open).setup().get();
        ((EditText) bind.findViewById(R.id.me_phone_input)).setText("13900000009");
        bind.findViewById(R.id.me_phone_send_code).performClick();
        // The code exists only on the server once the send request arrives, so the test waits for
        // it and then types it in.
        Idle.until(() -> server.smsCodes.containsKey("13900000009"));
        ((EditText) bind.findViewById(R.id.me_phone_code)).setText(server.smsCodes.get("13900000009"));
        bind.findViewById(R.id.me_phone_submit).performClick();
        Idle.until(bind::isFinishing);

        assertEquals("13900000009", server.users.get("t1").getString("phone"));
        // The screen's logged-in user is updated as well, not just the server record.
        assertEquals("13900000009", bind.getLoginedUser().getPhone());
        // Logging in with the new phone and the old password must find the same user.
        assertEquals("t1", Session.login("13900000009", "abc123").getUserId());
    }
}
