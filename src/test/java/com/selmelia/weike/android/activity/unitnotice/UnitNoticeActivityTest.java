/*
 * Tests the unit notice list against a stub server that keeps notices in memory. setUp logs in
 * user t1 with notice rights. Each test writes one notice straight into the server's store with
 * written, opens the list on the matching tab and acts on the first row. Actions go through the
 * row's own click areas and the confirm dialog, and the test reads results back from both the list
 * and the server's maps. Idle.until polls wherever the list or the server changes after a step.
 */
package com.selmelia.weike.android.activity.unitnotice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.NoticeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The unit notice lists: a draft sent now, a sent notice deleted, the SMS reminder. */
@RunWith(RobolectricTestRunner.class)
public class UnitNoticeActivityTest {

    private AppServer server;
    /**
     * The route set whose notices map and smsSent list the tests inspect and fill directly.
     */
    private NoticeRoutes notices;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        notices = new NoticeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        server.addUser("t2", "13900000002", "abc123", 2, "李老师");
        notices.grant("t1", "4", "自定义", "5", "写通知", "6", "删除通知");
        Session.login("13900000001", "abc123");
        // Waits until t1's local NoticeDB holds a non-empty school.notice.auth value, so no test
        // opens the list before that value is set.
        NoticeDB noticeDB = new NoticeDB(AppApplication.getApplication(), "t1");
        Idle.until(() -> StringUtils.isNotEmpty(noticeDB.getStringValue("school.notice.auth")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A notice t1 wrote to t2, as the send page posts it; timed ones wait in t1's unsent list. */
    private JSONObject written(String id, boolean timed, int showSendSms) {
        long now = System.currentTimeMillis();
        // Timed notices get sendType 1, a sendTime one hour ahead (3,600,000 ms) and sent false;
        // others get sendType 0, the current time and sent true. t2 is the only receiver and
        // readers is empty, so nobody has read it.
        JSONObject notice = new JSONObject(true).fluentPut("id", id).fluentPut("userId", "t1")
            .fluentPut("content", "明天开会 " + id).fluentPut("sendType", timed ? 1 : 0)
            .fluentPut("sendTime", timed ? now + 3600000L : now).fluentPut("creationTime", now)
            .fluentPut("showSendSms", showSendSms).fluentPut("sent", !timed)
            .fluentPut("receivers", new JSONArray().fluentAdd("t2")).fluentPut("readers", new JSONArray());
        // Stored in the server's map under its id without any request, so the list sees it on its
        // next load.
        notices.notices.put(id, notice);
        return notice;
    }

    /** Opens the list as Fragment1's "+" menu does, and switches to a tab the way a user taps it. */
    private UnitNoticeActivity open(int tabId) throws Exception {
        Intent intent = new Intent(AppApplication.getApplication(), UnitNoticeActivity.class)
            .putExtra("param.current.tab", 0).putExtra("param.toId", "t1");
        UnitNoticeActivity activity = Robolectric.buildActivity(UnitNoticeActivity.class, intent).setup().get();
        // After the tab click, the method waits for at least one row, so the tab must already hold
        // a notice, as each test arranges with written first.
        activity.findViewById(tabId).performClick();
        Idle.until(() -> rows(activity) > 0);
        return activity;
    }

    private static ListView list(UnitNoticeActivity activity) {
        return (ListView) ((PullToRefreshListView) activity.findViewById(R.id.noticeListView)).getRefreshableView();
    }

    private static int rows(UnitNoticeActivity activity) {
        ListView list = list(activity);
        // A null adapter counts as 0 rows; with, say, one header view, one notice and no footer,
        // the adapter count is 2, giving 2 - 1 - 0 = 1.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
            - list.getFooterViewsCount();
    }

    private static View row(UnitNoticeActivity activity) {
        ListView list = list(activity);
        // The position equal to the header count is the first notice; a null convertView makes the
        // adapter build a fresh row with whatever click handlers it sets.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static void confirm() {
        // Presses the positive button of the newest AlertDialog, the confirmation the send and
        // delete areas lead to.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aDraftIsSentNowAndReachesItsReceiver() throws Exception {
        JSONObject draft = written("n1", true, 0);
        UnitNoticeActivity activity = open(R.id.unSendTab);

        row(activity).findViewById(R.id.sendArea).performClick();
        confirm();

        // Sending moves the notice out of the unsent tab, so that list empties.
        Idle.until(() -> rows(activity) == 0);
        // The server changes the stored object itself, so the draft reference held by the test
        // shows sent as true.
        assertTrue(draft.getBooleanValue("sent"));
        assertEquals(1, notices.noticesOf("t2", "received").size());
        assertTrue(notices.noticesOf("t1", "unsend").isEmpty());
    }

    @Test
    public void deletingASentNoticeRemovesIt() throws Exception {
        written("n2", false, 0);
        UnitNoticeActivity activity = open(R.id.sendTab);

        row(activity).findViewById(R.id.deleteArea).performClick();
        confirm();

        // Deleting removes the notice from the server's map and from t2's received list.
        Idle.until(() -> rows(activity) == 0);
        assertNull(notices.notices.get("n2"));
        assertTrue(notices.noticesOf("t2", "received").isEmpty());
    }

    @Test
    public void theSmsReminderGoesToWhoHasNotRead() throws Exception {
        JSONObject notice = written("n3", false, 2);
        UnitNoticeActivity activity = open(R.id.sendTab);

        // The notice starts with showSendSms 2, and the server sets it to 1 once the reminder goes
        // out.
        row(activity).findViewById(R.id.sendSmsArea).performClick();

        Idle.until(() -> !notices.smsSent.isEmpty());
        assertEquals("n3", notices.smsSent.get(0).getString("noticeId"));
        // The reminder goes only to t2, the one receiver with no read record.
        assertEquals(new JSONArray().fluentAdd("t2"), notices.smsSent.get(0).getJSONArray("to"));
        assertEquals(1, notice.getIntValue("showSendSms"));
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);

        // 已发过短信：再点只提示，不再请求
        int requests = server.paths().size();
        row(activity).findViewById(R.id.sendSmsArea).performClick();
        assertEquals("已给未读家长和老师下发短信", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.paths().size());
        assertFalse(notices.smsSent.size() > 1);
    }
}
