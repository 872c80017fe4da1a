/*
 * Checks the sign list of a class notice and the SMS reminder sent from it, using a stub server
 * that holds one teacher, two parents and a group of all three. The notice is created directly on
 * the server with p1 already marked as signed, so the screen must show one signed and one unsigned
 * parent. The test then sends the reminder through the screen's buttons and confirm dialog and
 * reads what the server's SMS route recorded.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Who signed a notice, and an SMS reminder to the parents who did not. */
@RunWith(RobolectricTestRunner.class)
public class ClassShareSignActivityTest {

    private AppServer server;
    private ClassCircleRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new ClassCircleRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        server.addUser("p1", "13900000002", "abc123", 3, "李家长");
        server.addUser("p2", "13900000003", "abc123", 3, "张家长");
        routes.addGroup("g1", "一年级1班", "t1", "p1", "p2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theParentsWhoDidNotSignGetAnSmsReminder() throws Exception {
        JSONObject share = routes.addShare("g1", "t1", "周五开家长会", null);
        // The returned share is the server's live record, so adding p1 here is the same as p1
        // having signed.
        share.getJSONArray("signedBy").add("p1");
        Session.login("13900000001", "abc123");
        Intent intent = new Intent(AppApplication.getApplication(), ClassShareSignActivity.class)
            .putExtra("param.groupid", "g1").putExtra("param.shareid", share.getString("id"))
            .putExtra("param.userid", "t1").putExtra("param.words", "周五开家长会");
        ClassShareSignActivity activity = Robolectric.buildActivity(ClassShareSignActivity.class, intent).setup().get();
        // Waiting on the unsigned row waits for the list to load; the signed row is then checked
        // without waiting.
        Idle.until(() -> Views.texts(activity).contains("张家长  未签收"));
        assertTrue(Views.texts(activity).contains("李家长  已签收"));

        activity.findViewById(R.id.enterClass).performClick();
        activity.findViewById(R.id.quickBtn2).performClick();
        Idle.until(() -> ShadowDialog.getLatestDialog() != null);
        // The reminder is sent only after the dialog's confirm button; the button is found by its
        // shown text.
        Views.withText(ShadowDialog.getLatestDialog(), "确定").performClick();
        Idle.until(() -> !routes.smsSent.isEmpty());
        // Only p2, the parent who had not signed, is a target, and the content is the notice words
        // behind a fixed prefix.
        assertEquals("p2", routes.smsSent.get(0).getString("targetIds"));
        assertEquals("【班级通知】周五开家长会", routes.smsSent.get(0).getString("content"));
    }
}
