package com.selmelia.weike.android.activity.officedoc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.OfficeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Handling a pending document from its detail page: the chosen next handler gets it. */
@RunWith(RobolectricTestRunner.class)
public class OfficeDocDetailActivityTest {

    private AppServer server;
    private OfficeRoutes office;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        office = new OfficeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师")
            .fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
        server.addUser("t2", "13900000002", "abc123", 2, "李老师").fluentPut("syncUserId", "oa-t2");
        office.documents.add(new JSONObject(true).fluentPut("archId", "d1").fluentPut("taskId", "task-d1")
            .fluentPut("contentTitle", "关于期末考试的通知").fluentPut("subApp", "W0502").fluentPut("officedocType", "2")
            .fluentPut("taskName", "校长阅批").fluentPut("nextKey", "k2").fluentPut("nextStepId", "s2")
            .fluentPut("nextUsers", new JSONArray().fluentAdd(new JSONObject().fluentPut("id", "oa-t2").fluentPut("name", "李老师")))
            .fluentPut("officeBack", new JSONArray().fluentAdd(new JSONObject().fluentPut("assigneeId", "oa-t0")
                .fluentPut("taskName", "拟稿").fluentPut("taskDefinitionKey", "k0").fluentPut("backTaskId", "bt0")))
            .fluentPut("officePost", new JSONObject().fluentPut("taskId", "task-d1").fluentPut("officedocType", "2")
                .fluentPut("stepTypeList", new JSONArray().fluentAdd(new JSONObject().fluentPut("thisId", "st1").fluentPut("content", "会签"))))
            .fluentPut("handlers", new JSONObject().fluentPut("oa-t1", "pending")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the document as the read tab's pending list does and waits for its current step's buttons. */
    static OfficeDocDetailActivity open(String archId) throws Exception {
        // the user has let the app read the phone state (the detail page asks for it first)
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(AppApplication.getApplication(), OfficeDocDetailActivity.class)
            .putExtra("officedocModule", "2").putExtra("officedocType", "2").putExtra("archId", archId)
            .putExtra("taskId", "task-" + archId).putExtra("subApps", new String[] {"W0501", "W0502"});
        OfficeDocDetailActivity activity = Robolectric.buildActivity(OfficeDocDetailActivity.class, intent).setup().get();
        Idle.until(() -> button(activity, "批注") != null);
        return activity;
    }

    static Button button(Activity activity, String text) {
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.curStepLlOne);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (text.equals(((Button) row.getChildAt(i)).getText().toString())) {
                return (Button) row.getChildAt(i);
            }
        }
        return null;
    }

    /** Starts the activity the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void passingMovesTheDocumentToTheChosenHandler() throws Exception {
        Session.login("13900000001", "abc123");
        OfficeDocDetailActivity detail = open("d1");

        button(detail, "批注").performClick();
        OfficeDetailAuditActivity audit = next(detail, OfficeDetailAuditActivity.class);
        ((EditText) audit.findViewById(R.id.audit_edit)).setText("同意");
        audit.findViewById(R.id.audit_ok_btn).performClick();

        // the next step's handlers are chosen from the range the document offers
        ShadowActivity.IntentForResult pick = shadowOf(audit).getNextStartedActivityForResult();
        OfficeDocContactActivity contacts = Robolectric.buildActivity(OfficeDocContactActivity.class, pick.intent).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.contactListView);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.selectLayout).performClick();
        contacts.findViewById(R.id.okBtn).performClick();
        shadowOf(audit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

        Idle.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject doc = office.document("d1");
        assertEquals("done", doc.getJSONObject("handlers").getString("oa-t1"));
        assertEquals("pending", doc.getJSONObject("handlers").getString("oa-t2"));
        assertEquals(1, office.pending("oa-t2", "W05"));
        assertEquals("同意", doc.getJSONArray("steps").getJSONObject(0).getString("textComment"));
    }

    /** Comments on the audit screen and submits; waits for the server's answer. */
    private static void comment(OfficeDetailAuditActivity audit, String text) throws Exception {
        if (text != null) {
            ((EditText) audit.findViewById(R.id.audit_edit)).setText(text);
        }
        audit.findViewById(R.id.audit_ok_btn).performClick();
        Idle.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendingBackGivesTheDocumentToTheChosenEarlierHandler() throws Exception {
        Session.login("13900000001", "abc123");
        OfficeDocDetailActivity detail = open("d1");

        button(detail, "退回+批注").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        comment(next(detail, OfficeDetailAuditActivity.class), "请修改");

        JSONObject doc = office.document("d1");
        assertEquals("done", doc.getJSONObject("handlers").getString("oa-t1"));
        assertEquals("pending", doc.getJSONObject("handlers").getString("oa-t0"));
        JSONObject sent = office.received.get(office.received.size() - 1);
        assertEquals("remoteBackOfficedoc", sent.getString("path"));
        assertEquals("bt0", sent.getString("backTaskId"));
    }

    @Test
    public void addingAStepGivesTheDocumentToItsHandlers() throws Exception {
        Session.login("13900000001", "abc123");
        OfficeDocDetailActivity detail = open("d1");

        button(detail, "加签+批注").performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ActivityController<AddStepActivity> controller = Robolectric.buildActivity(AddStepActivity.class, intent).setup();
        AddStepActivity addStep = controller.get();
        addStep.findViewById(R.id.add_step_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the handler is chosen in the contact picker: all tab, the school, its department, the teacher
        office.units.add(new JSONObject().fluentPut("id", "school1").fluentPut("name", "实验小学").fluentPut("unitClass", 2));
        office.depts.add(new JSONObject().fluentPut("id", "dep1").fluentPut("name", "教务处").fluentPut("unitId", "school1")
            .fluentPut("userIds", new JSONArray().fluentAdd("oa-t2")));
        GridView leaders = (GridView) addStep.findViewById(R.id.leader_add_area);
        leaders.getAdapter().getView(0, null, leaders).findViewById(R.id.iconTou).performClick();
        OfficeDocContactActivity picker = next(addStep, OfficeDocContactActivity.class);
        picker.findViewById(R.id.allTab).performClick();
        row(picker, "实验小学").performClick();
        picker = next(picker, OfficeDocContactActivity.class);
        row(picker, "教务处").performClick();
        picker = next(picker, OfficeDocContactActivity.class);
        row(picker, "李老师").performClick();
        picker.findViewById(R.id.okBtn).performClick();
        controller.newIntent(shadowOf(picker).getNextStartedActivity());
        addStep.findViewById(R.id.add_step_ok_btn).performClick();
        comment(next(addStep, OfficeDetailAuditActivity.class), "请李老师会签");

        JSONObject sent = office.received.get(office.received.size() - 1);
        assertEquals("remotePassWithAddStepOfficedoc", sent.getString("path"));
        assertEquals("st1", sent.getString("addStepId"));
        assertEquals("pending", office.document("d1").getJSONObject("handlers").getString("oa-t2"));
        assertEquals("done", office.document("d1").getJSONObject("handlers").getString("oa-t1"));
    }

    /** Waits for the picker's row of that name; a click on it opens its next level or selects it. */
    private static View row(OfficeDocContactActivity picker, String name) throws Exception {
        ListView list = (ListView) picker.findViewById(R.id.contactListView);
        View[] found = new View[1];
        Idle.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.nameTitle)).getText().toString())) {
                    found[0] = row.findViewById(R.id.contactItem);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aHandwrittenCommentIsUploadedAsAnImageAndSentWithThePass() throws Exception {
        office.documents.add(new JSONObject(true).fluentPut("archId", "d2").fluentPut("taskId", "task-d2")
            .fluentPut("contentTitle", "安全检查").fluentPut("subApp", "W0502").fluentPut("officedocType", "2")
            .fluentPut("taskName", "校长阅批").fluentPut("handlers", new JSONObject().fluentPut("oa-t1", "pending")));
        Session.login("13900000001", "abc123");
        OfficeDocDetailActivity detail = open("d2");
        button(detail, "批注").performClick();
        OfficeDetailAuditActivity audit = next(detail, OfficeDetailAuditActivity.class);

        // switch to handwriting and write one stroke; the pad turns it into a word image after a pause
        audit.findViewById(R.id.rightBtnArea).performClick();
        View pad = audit.findViewById(R.id.handtouch);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 40, 0));
        ViewGroup words = (ViewGroup) audit.findViewById(R.id.write_pic_area);
        Idle.until(() -> words.getChildCount() == 1);
        comment(audit, null);

        JSONObject step = office.document("d2").getJSONArray("steps").getJSONObject(0);
        assertEquals(2, step.getIntValue("commentType"));
        String image = step.getString("downloadPicPath");
        assertEquals(image, office.received.get(office.received.size() - 2).getString("dirPath") + "task-d2.jpg");
        assertTrue(office.files.get(image).length > 0);
        assertEquals("done", office.document("d2").getJSONObject("handlers").getString("oa-t1"));
    }
}
