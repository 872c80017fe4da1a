/*
 * Exercises the document detail screen through its action buttons against the stub OA routes.
 * setUp creates two teachers with OA ids oa-t1 and oa-t2, and one document, d1, pending for oa-t1
 * with a next handler, one earlier step to send back to and one step type; some tests add their
 * own documents. Helpers open the detail with the extras of a module and kind, find a step button
 * by its label, walk the contact picker, confirm dialogs and build the activity started last,
 * since Robolectric records started intents without launching them. Assertions read the handler
 * states, steps, collectors and requests the routes keep.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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

/** Handling a document from its detail page: pass, send back, add a step, stop, collect, sign, register and send. */
@RunWith(RobolectricTestRunner.class)
public class OfficeDocDetailActivityTest {

    private AppServer server;
    private OfficeRoutes office;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        office = new OfficeRoutes(server);
        // The first user logs in in every test and carries the OA domain; the second gets only an
        // OA id, enough to be chosen as a handler.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师")
            .fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
        server.addUser("t2", "13900000002", "abc123", 2, "李老师").fluentPut("syncUserId", "oa-t2");
        // In d1, nextUsers gives a pass its handler range, officeBack lists one earlier step with
        // backTaskId bt0, and stepTypeList gives the add-step type dialog its one item, st1.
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
        // Module 2 and kind 2 stand for the read tab's pending list; the wait polls button() until
        // a button labelled 批注 is in a step row.
        OfficeDocDetailActivity activity = show("2", "2", archId).get();
        Idle.until(() -> button(activity, "批注") != null);
        return activity;
    }

    /** Opens the document as the list of that module and kind does and waits for its detail. */
    static ActivityController<OfficeDocDetailActivity> show(String module, String type, String archId) throws Exception {
        // the user has let the app read the phone state (the detail page asks for it first)
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(AppApplication.getApplication(), OfficeDocDetailActivity.class)
            .putExtra("officedocModule", module).putExtra("officedocType", type).putExtra("archId", archId)
            .putExtra("taskId", "task-" + archId).putExtra("subApps", new String[] {"W0501", "W0502"});
        // The controller is returned rather than the activity, so callers can send new intents to
        // the same instance; the wait is for the root view to turn VISIBLE.
        ActivityController<OfficeDocDetailActivity> controller = Robolectric.buildActivity(OfficeDocDetailActivity.class, intent).setup();
        Idle.until(() -> controller.get().findViewById(R.id.officedoc_detail_root).getVisibility() == View.VISIBLE);
        return controller;
    }

    static Button button(Activity activity, String text) {
        // Scans both step rows in order and returns the first child whose text equals the label;
        // every child is treated as a Button, and null means no such button is shown yet, which is
        // what open's wait polls.
        for (int id : new int[] {R.id.curStepLlOne, R.id.curStepLlTwo}) {
            ViewGroup row = (ViewGroup) activity.findViewById(id);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (text.equals(((Button) row.getChildAt(i)).getText().toString())) {
                    return (Button) row.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Searches the picker for a teacher by name and ticks the first one found. */
    static void choose(OfficeDocContactActivity picker, String name) throws Exception {
        ((EditText) picker.findViewById(R.id.keySearch)).setText(name);
        // Searches by keyword, then clicks the select area of the first result; the count comes
        // from the wrapped adapter, so header and footer rows are not counted, and with several
        // matches only the first is picked.
        picker.findViewById(R.id.searchBtn).performClick();
        ListView found = (ListView) picker.findViewById(R.id.searchListView);
        ListAdapter rows = ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
        Idle.until(() -> rows.getCount() > 0);
        rows.getView(0, null, found).findViewById(R.id.selectLayout).performClick();
    }

    /** Clicks the confirm dialog's button. */
    private static void confirm(String okText) {
        // Checks the positive button's label before clicking, so a different dialog fails the test
        // instead of being accepted.
        Button ok = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(okText, ok.getText().toString());
        ok.performClick();
    }

    /** Starts the activity the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the most recent intent the activity started and checks its target class; a new
        // instance is built and set up from it, because Robolectric only records the start.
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
        // Null leaves the text field as it is, which the handwriting test uses when the comment is
        // an image.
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
        // Item 0 of the send-back list is the single officeBack entry, which is why the request
        // carries backTaskId bt0 and oa-t0 becomes pending.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        comment(next(detail, OfficeDetailAuditActivity.class), "请修改");

        JSONObject doc = office.document("d1");
        assertEquals("done", doc.getJSONObject("handlers").getString("oa-t1"));
        assertEquals("pending", doc.getJSONObject("handlers").getString("oa-t0"));
        // The last entry of office.received is the latest request, so path and backTaskId come
        // from the send-back call rather than from the detail loads before it.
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
        // Item 0 of the type dialog is the only step type, st1, later sent as addStepId.
        addStep.findViewById(R.id.add_step_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the handler is chosen in the contact picker: all tab, the school, its department, the teacher
        office.units.add(new JSONObject().fluentPut("id", "school1").fluentPut("name", "实验小学").fluentPut("unitClass", 2));
        office.depts.add(new JSONObject().fluentPut("id", "dep1").fluentPut("name", "教务处").fluentPut("unitId", "school1")
            .fluentPut("userIds", new JSONArray().fluentAdd("oa-t2")));
        GridView leaders = (GridView) addStep.findViewById(R.id.leader_add_area);
        // The first cell of the leader grid opens the picker; the test then goes down from the all
        // tab to the school, the department and the teacher, each level a new picker built from
        // the intent the previous one started.
        leaders.getAdapter().getView(0, null, leaders).findViewById(R.id.iconTou).performClick();
        OfficeDocContactActivity picker = next(addStep, OfficeDocContactActivity.class);
        picker.findViewById(R.id.allTab).performClick();
        row(picker, "实验小学").performClick();
        picker = next(picker, OfficeDocContactActivity.class);
        row(picker, "教务处").performClick();
        picker = next(picker, OfficeDocContactActivity.class);
        row(picker, "李老师").performClick();
        picker.findViewById(R.id.okBtn).performClick();
        // The last picker starts an intent back to the add-step screen instead of returning a
        // result, so it is delivered to the same AddStepActivity through controller.newIntent.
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
        // found is a one-element array because the lambda can capture only effectively final
        // locals; each check rescans every row, and a later row with the same name replaces an
        // earlier one.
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
        // One stroke: down at (10,10) at 0 ms, move to (60,80) at 10 ms, up at (90,40) at 20 ms;
        // the wait then expects exactly one word image in write_pic_area.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 40, 0));
        ViewGroup words = (ViewGroup) audit.findViewById(R.id.write_pic_area);
        Idle.until(() -> words.getChildCount() == 1);
        comment(audit, null);

        // The path stored on the step must equal the dirPath of the second-to-last request plus
        // task-d2.jpg, so the image upload came just before the pass and the file is named after
        // the task id; office.files must hold non-empty bytes under that path.
        JSONObject step = office.document("d2").getJSONArray("steps").getJSONObject(0);
        assertEquals(2, step.getIntValue("commentType"));
        String image = step.getString("downloadPicPath");
        assertEquals(image, office.received.get(office.received.size() - 2).getString("dirPath") + "task-d2.jpg");
        assertTrue(office.files.get(image).length > 0);
        assertEquals("done", office.document("d2").getJSONObject("handlers").getString("oa-t1"));
    }

    @Test
    public void stoppingTheFlowEndsItForEveryHandler() throws Exception {
        // Making oa-t2 pending as well lets the test check that stopping clears another handler's
        // pending item, not only the user's own.
        office.document("d1").fluentPut("canStopFlow", true).getJSONObject("handlers").put("oa-t2", "pending");
        Session.login("13900000001", "abc123");
        OfficeDocDetailActivity detail = open("d1");

        button(detail, "中止流转").performClick();
        confirm("确认");

        Idle.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("done", office.document("d1").getJSONObject("handlers").getString("oa-t1"));
        assertEquals(0, office.pending("oa-t2", "W05"));
    }

    @Test
    public void collectingFlipsTheButtonAndIsKeptForTheUser() throws Exception {
        Session.login("13900000001", "abc123");
        TextView collect = (TextView) open("d1").findViewById(R.id.rightTextView);
        assertEquals("收藏", collect.getText().toString());

        collect.performClick();

        // The label changes only after the server answers; opening d1 again shows the collected
        // state is read back from the collectors rather than kept in the first activity.
        Idle.until(() -> "取消收藏".equals(collect.getText().toString()));
        assertTrue(office.document("d1").getJSONArray("collectors").contains("oa-t1"));
        assertEquals("取消收藏", ((TextView) open("d1").findViewById(R.id.rightTextView)).getText().toString());
    }

    /** A received document waiting for the teacher's signature (收文签收). */
    private void receive(String state) {
        // d4 has officedocType 0 and no taskId; state sets whether oa-t1 still has to sign it
        // (pending) or already has (done).
        office.documents.add(new JSONObject(true).fluentPut("archId", "d4").fluentPut("contentTitle", "上级来文")
            .fluentPut("subApp", "W0503").fluentPut("officedocType", "0").fluentPut("taskName", "签收")
            .fluentPut("handlers", new JSONObject().fluentPut("oa-t1", state)));
    }

    @Test
    public void signingAReceivedDocumentMovesItToTheSignedList() throws Exception {
        receive("pending");
        Session.login("13900000001", "abc123");
        // Module 4 with kind 0 opens d4 as still to sign; the next test uses kind 1 to open it as
        // signed.
        OfficeDocDetailActivity detail = show("4", "0", "d4").get();

        detail.findViewById(R.id.signBtn).performClick();

        // The detail finishes itself after signing, and the first stored step records the sign
        // request's path.
        Idle.until(detail::isFinishing);
        assertEquals("done", office.document("d4").getJSONObject("handlers").getString("oa-t1"));
        assertEquals("remoteSignOfficedoc", office.document("d4").getJSONArray("steps").getJSONObject(0).getString("path"));
    }

    @Test
    public void aSignedDocumentShowsItsDetailAndOffersToRegisterIt() throws Exception {
        receive("done");
        Session.login("13900000001", "abc123");
        OfficeDocDetailActivity detail = show("4", "1", "d4").get();
        assertEquals("上级来文", ((TextView) detail.findViewById(R.id.officedoc_title_id)).getText().toString());

        Button register = (Button) detail.findViewById(R.id.rightBtn2);
        assertEquals("登记", register.getText().toString());
        register.performClick();

        // Only the started intent is checked, for its target class and archId d4; the register
        // screen itself is not built.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(OfficeRegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("d4", intent.getStringExtra("archId"));
    }

    /** A document the teacher is to forward (收文转发). */
    private void forward() {
        office.documents.add(new JSONObject(true).fluentPut("archId", "d3").fluentPut("contentTitle", "课后服务方案")
            .fluentPut("subApp", "W0504").fluentPut("officedocType", "7")
            .fluentPut("handlers", new JSONObject().fluentPut("oa-t1", "pending")));
    }

    /** Picks the main recipient through the picker the detail opens. */
    private static void chooseMainRecipient(ActivityController<OfficeDocDetailActivity> detail, String name) throws Exception {
        detail.get().findViewById(R.id.officedoc_detail_sendMainUser_selectBtn).performClick();
        OfficeDocContactActivity picker = next(detail.get(), OfficeDocContactActivity.class);
        choose(picker, name);
        picker.findViewById(R.id.okBtn).performClick();
        // Android hands the detail a copy of the picked list (Robolectric would pass the detail's own list back)
        Parcel parcel = Parcel.obtain();
        shadowOf(picker).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        detail.newIntent(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void sendingADocumentGivesItToTheChosenPeopleToRead() throws Exception {
        forward();
        Session.login("13900000001", "abc123");
        ActivityController<OfficeDocDetailActivity> detail = show("5", "7", "d3");
        Button send = (Button) detail.get().findViewById(R.id.rightBtn2);
        assertEquals("发送", send.getText().toString());
        chooseMainRecipient(detail, "李");

        send.performClick();
        // The send dialog's positive button must read 是 before it is pressed.
        confirm("是");

        Idle.until(detail.get()::isFinishing);
        JSONObject doc = office.document("d3");
        assertEquals("done", doc.getJSONObject("handlers").getString("oa-t1"));
        assertEquals("pending", doc.getJSONObject("handlers").getString("oa-t2"));
        assertEquals("2", doc.getJSONObject("kinds").getString("oa-t2"));
        // the sender's handled list shows who has not read it yet
        TextView unsigned = (TextView) show("5", "8", "d3").get().findViewById(R.id.officedoc_detail_sendMainSignUn_id);
        assertEquals("李老师", unsigned.getText().toString());
    }

    @Test
    public void savedRecipientsAreShownWhenTheDocumentIsOpenedAgain() throws Exception {
        forward();
        Session.login("13900000001", "abc123");
        ActivityController<OfficeDocDetailActivity> detail = show("5", "7", "d3");
        chooseMainRecipient(detail, "李");

        // Saving, unlike sending, leaves oa-t1 pending; opening d3 again with module 5 and kind 7
        // shows that the chosen main recipient was stored.
        detail.get().findViewById(R.id.saveBtn).performClick();

        Idle.until(detail.get()::isFinishing);
        TextView chosen = (TextView) show("5", "7", "d3").get().findViewById(R.id.officedoc_detail_sendMainUser_id);
        assertEquals("李老师", chosen.getText().toString());
        assertEquals("pending", office.document("d3").getJSONObject("handlers").getString("oa-t1"));
    }
}
