/*
 * Opens the add-step screen for task task-d1 with an empty submit object, logged in as a user
 * whose account has an OA user id and an OA domain pointing back at the stub server. It then
 * presses OK without choosing any handler. The assertions check that a toast is shown, the screen
 * stays open, the OA routes logged no request and no further activity was started.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.content.Intent;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.officedoc.OfficePost;
import com.selmelia.weike.android.entity.officedoc.OfficedocSubmitDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.OfficeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a step: a step without a handler is refused before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class AddStepActivityTest {

    private AppServer server;
    private OfficeRoutes office;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        office = new OfficeRoutes(server);
        // The OA id and OA domain are put on the object returned by addUser; the domain is the
        // stub server's own URL, so OA calls come back to the same routes the assertions read.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师")
            .fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aStepWithoutAHandlerIsRefused() throws Exception {
        Session.login("13900000001", "abc123");
        OfficePost post = new OfficePost();
        post.setTaskId("task-d1");
        post.setOfficedocType("2");
        Intent intent = new Intent(AppApplication.getApplication(), AddStepActivity.class)
            .putExtra("param_post", post).putExtra("submit_obj", new OfficedocSubmitDto());
        AddStepActivity activity = Robolectric.buildActivity(AddStepActivity.class, intent).setup().get();

        activity.findViewById(R.id.add_step_ok_btn).performClick();

        assertEquals("请选择至少一个负责人", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // office.received is the OA routes' log of requests; finding it empty shows the refusal
        // came before any call left the app.
        assertTrue(office.received.isEmpty());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
