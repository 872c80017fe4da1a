/*
 * These tests cover WorkDispatchActivity against the office routes of the in-process server. Two
 * documents are seeded, one pending and one done for the user's OA id "oa-t1". The first tab
 * should list only the pending one, with a count of 1 in its label. Clicking that row should start
 * OfficeDocDetailActivity with the document's archId, and that detail screen should load the
 * title. Switching to the second tab should then show only the done document.
 */
package com.selmelia.weike.android.workFragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.officedoc.OfficeDocDetailActivity;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.OfficeRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The outbound documents: the pending and handled lists, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class WorkDispatchActivityTest {

    private AppServer server;
    private OfficeRoutes office;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        office = new OfficeRoutes(server);
        // syncUserId must equal the handler key used in doc(), and oaApiDomain points the OA calls
        // at this same server.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师")
            .fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
        office.documents.add(doc("s1", "关于秋季运动会的通知", "pending"));
        office.documents.add(doc("s2", "教研活动安排", "done"));
    }

    /**
     * JSONObject(true) keeps keys in insertion order. The handlers map goes from OA user id to
     * state, and the test expects "pending" to appear in the first tab and "done" in the second.
     */
    private static JSONObject doc(String id, String title, String state) {
        return new JSONObject(true).fluentPut("archId", id).fluentPut("taskId", "task-" + id)
            .fluentPut("contentTitle", title).fluentPut("urgencyLevel", 3).fluentPut("subApp", "W0401")
            .fluentPut("officedocType", "1").fluentPut("taskName", "核稿")
            .fluentPut("handlers", new JSONObject().fluentPut("oa-t1", state));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // The adapter can be null before the first load; the loop then ends at once and returns an
        // empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh, with a null convertView. Rows without a notice_title
            // view are left out of the result.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.notice_title) != null) {
                titles.add(((TextView) row.findViewById(R.id.notice_title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void listsPendingAndHandledDocumentsAndOpensOne() throws Exception {
        Session.login("13900000001", "abc123");
        // Fragment5's outbound row opens the screen with no extras
        WorkDispatchActivity activity = Robolectric.buildActivity(WorkDispatchActivity.class,
            new Intent(AppApplication.getApplication(), WorkDispatchActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.officialListView)).getRefreshableView();
        TextView pendingTab = (TextView) activity.findViewById(R.id.text1);
        // Both conditions must hold together: the list holds exactly the pending title, and the
        // tab label shows a count of 1 for that single pending document.
        Idle.until(() -> Arrays.asList("关于秋季运动会的通知").equals(titles(list)) && "待处理(1)".equals(pendingTab.getText().toString()));

        // A click on a view built by getView reaches only a listener set on the row itself, not
        // the ListView's item listener, so this checks the row's own handler.
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfficeDocDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("s1", intent.getStringExtra("archId"));
        // The permission is granted before the detail screen is built, so that screen starts with
        // READ_PHONE_STATE already held.
        shadowOf(AppApplication.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        OfficeDocDetailActivity detail = Robolectric.buildActivity(OfficeDocDetailActivity.class, intent).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.officedoc_title_id);
        Idle.until(() -> "关于秋季运动会的通知".equals(title.getText().toString()));

        // The same ListView instance is reused after the tab switch, so the captured list is
        // polled until it holds exactly the done title.
        activity.findViewById(R.id.layoutTab2).performClick();
        Idle.until(() -> Arrays.asList("教研活动安排").equals(titles(list)));
    }
}
