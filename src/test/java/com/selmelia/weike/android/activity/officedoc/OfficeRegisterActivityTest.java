/*
 * Robolectric tests for registering and forwarding office documents, run against an in-process
 * stub server. `setUp` starts the server, attaches `OfficeRoutes` to it and adds teacher t1 with
 * an OA sync id and an OA domain equal to `server.url()`. Each test seeds `office.documents` or
 * `office.registerOptions`, logs in, starts the screen from an intent and polls with `Idle.until`
 * for the asynchronous outcome. It then checks what the routes recorded: the last request, the
 * stored register record, or the handler and kind maps keyed by OA user id. `tearDown` stops the
 * server after each test.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.OfficeRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Registering a document: what the OA server refuses is shown with its result_str. */
@RunWith(RobolectricTestRunner.class)
public class OfficeRegisterActivityTest {

    private AppServer server;
    private OfficeRoutes office;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        office = new OfficeRoutes(server);
        // "oa-t1" is the key the tests later use in a document's `handlers` map. `oaApiDomain` is
        // `server.url()`, so the OA requests the tests expect in `office.received` go to the same
        // stub.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师")
            .fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anOaFailureReplyShowsItsResultStr() throws Exception {
        Session.login("13900000001", "abc123");
        // the document the detail page would register is no longer on the OA server
        Intent intent = new Intent(AppApplication.getApplication(), OfficeRegisterActivity.class)
            .putExtra("archId", "gone").putExtra("subApps", new String[] {"W0502"});
        // No document "gone" is added to `office.documents`, so the OA routes have nothing to
        // register and refuse the request.
        Robolectric.buildActivity(OfficeRegisterActivity.class, intent).setup();

        // Waits until the latest toast carries the refusal text. The wait ends only when that
        // exact string is shown, so a generic error toast keeps the test polling.
        Idle.until(() -> "公文不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the last entry of `office.received`, proving the refused request was sent with the
        // archId from the intent.
        assertEquals("gone", office.received.get(office.received.size() - 1).getString("archId"));
    }

    @Test
    public void startingTheDefaultFlowRegistersTheDocumentForTheFlowsFirstHandler() throws Exception {
        // t1 is a pending handler of d1, which is the state the register screen is opened in.
        office.documents.add(new JSONObject(true).fluentPut("archId", "d1").fluentPut("contentTitle", "上级来文")
            .fluentPut("subApp", "W0503").fluentPut("officedocType", "0")
            .fluentPut("handlers", new JSONObject().fluentPut("oa-t1", "pending")));
        // Offers one flow, f1, which is also the default and names oa-t2 as its handler, plus a
        // single save period, p1. With one period offered, the test never has to pick one.
        office.registerOptions.fluentPut("defaultId", "f1")
            .fluentPut("flowList", new JSONArray().fluentAdd(new JSONObject().fluentPut("thisId", "f1")
                .fluentPut("content", "收文流程").fluentPut("userIds", "oa-t2")))
            .fluentPut("savePeriods", new JSONArray().fluentAdd(new JSONObject().fluentPut("thisId", "p1").fluentPut("content", "永久")));
        Session.login("13900000001", "abc123");
        Intent intent = new Intent(AppApplication.getApplication(), OfficeRegisterActivity.class)
            .putExtra("archId", "d1").putExtra("subApps", new String[] {"W0503"});
        OfficeRegisterActivity activity = Robolectric.buildActivity(OfficeRegisterActivity.class, intent).setup().get();
        // The root view becomes visible only after the options have loaded, so `flowType` is not
        // read before that.
        Idle.until(() -> activity.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
        assertEquals("收文流程", ((TextView) activity.findViewById(R.id.flowType)).getText().toString());

        ((EditText) activity.findViewById(R.id.suggest)).setText("请各位老师阅办");
        activity.findViewById(R.id.flowBtn).performClick();

        // Finishing the activity marks a successful submit; the register record is only read after
        // it.
        Idle.until(activity::isFinishing);
        JSONObject register = office.document("d1").getJSONObject("register");
        assertEquals("f1", register.getString("flowId"));
        // p1 was never chosen in the UI, so this shows the only offered period being sent.
        assertEquals("p1", register.getString("savePeriod"));
        assertEquals("请各位老师阅办", register.getString("receiveAnnotations"));
        // Registration hands d1 to the flow's user, oa-t2, as a new pending handler.
        assertEquals("pending", office.document("d1").getJSONObject("handlers").getString("oa-t2"));
    }

    @Test
    public void forwardingARegisteredDocumentGivesItToTheChosenPeopleToRead() throws Exception {
        // t2 needs the sync id "oa-t2" so the stored kinds and handlers can be keyed by it once
        // 李老师 is picked.
        server.addUser("t2", "13900000002", "abc123", 2, "李老师").fluentPut("syncUserId", "oa-t2");
        office.documents.add(new JSONObject(true).fluentPut("archId", "d1").fluentPut("contentTitle", "上级来文")
            .fluentPut("subApp", "W0503").fluentPut("officedocType", "0")
            .fluentPut("handlers", new JSONObject().fluentPut("oa-t1", "done")));
        Session.login("13900000001", "abc123");
        Intent intent = new Intent(AppApplication.getApplication(), OfficeDocTransmitActivity.class)
            .putExtra(OfficeRegisterActivity.ARCH_ID, "d1");
        ActivityController<OfficeDocTransmitActivity> controller = Robolectric.buildActivity(OfficeDocTransmitActivity.class, intent).setup();
        OfficeDocTransmitActivity transmit = controller.get();
        // Opens the contact picker; the `next` and `choose` helpers are shared with
        // `OfficeDocDetailActivityTest`.
        transmit.findViewById(R.id.transmitMainUser).performClick();
        OfficeDocContactActivity picker = OfficeDocDetailActivityTest.next(transmit, OfficeDocContactActivity.class);
        OfficeDocDetailActivityTest.choose(picker, "李");
        picker.findViewById(R.id.okBtn).performClick();
        // The picker answers by starting an activity, not by returning a result. Passing that
        // intent to `newIntent` delivers it to the running transmit screen.
        controller.newIntent(shadowOf(picker).getNextStartedActivity());
        assertEquals("主送：李老师", ((TextView) transmit.findViewById(R.id.transmitMainUser)).getText().toString());

        transmit.findViewById(R.id.transmitSendBtn).performClick();

        Idle.until(transmit::isFinishing);
        assertEquals("pending", office.document("d1").getJSONObject("handlers").getString("oa-t2"));
        assertEquals("2", office.document("d1").getJSONObject("kinds").getString("oa-t2"));
    }
}
