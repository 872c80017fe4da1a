/*
 * These tests cover WorkMainActivity started with a "subApps" extra. With W0501 and W0502, a click
 * on xueXiBaoBtn brings up a WorkFragment2. Its pending and handled tabs list documents from the
 * office routes, each title prefixed with the urgency name in brackets. With only W0503, the first
 * tab's button is expected to be hidden and the tab host to open at index 2.
 */
package com.selmelia.weike.android.workFragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;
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

import stubs.server.AppServer;
import stubs.server.OfficeRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The inbound documents: the read-and-handle tab's pending and handled lists. */
@RunWith(RobolectricTestRunner.class)
public class WorkMainActivityTest {

    private AppServer server;
    private OfficeRoutes office;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        office = new OfficeRoutes(server);
        // syncUserId matches the "oa-t1" handler key in doc(), and oaApiDomain sends the OA
        // requests to this server.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师")
            .fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
        office.documents.add(doc("d1", "关于期末考试的通知", "pending"));
        office.documents.add(doc("d2", "安全检查", "done"));
    }

    /**
     * With urgencyLevelName "平件", the test expects a row title of "[平件]" followed by contentTitle,
     * e.g. "[平件]安全检查". subApp "W0502" is one of the subApps passed in the first test.
     */
    private static JSONObject doc(String id, String title, String state) {
        return new JSONObject(true).fluentPut("archId", id).fluentPut("taskId", "task-" + id)
            .fluentPut("contentTitle", title)
            .fluentPut("urgencyLevel", 0).fluentPut("urgencyLevelName", "平件").fluentPut("subApp", "W0502").fluentPut("officedocType", "2")
            .fluentPut("handlers", new JSONObject().fluentPut("oa-t1", state));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The titles of the rows shown. */
    private static java.util.List<String> titles(ListView list) {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView gets a null convertView, so every row is inflated anew; rows that have no
            // notice_title view are skipped below.
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.notice_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void theReadTabListsPendingThenHandledDocuments() throws Exception {
        Session.login("13900000001", "abc123");
        Intent intent = new Intent(AppApplication.getApplication(), WorkMainActivity.class)
            .putExtra("subApps", new String[] {"W0501", "W0502"});
        WorkMainActivity activity = Robolectric.buildActivity(WorkMainActivity.class, intent).setup().get();
        // Running the main looper until idle lets work posted during setup finish before the test
        // clicks or asserts.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.xueXiBaoBtn).performClick();
        // The fragment is looked up again on every poll. Both it and its view must exist, because
        // the lines below search that view.
        Idle.until(() -> fragment(activity) != null && fragment(activity).getView() != null);
        android.view.View view = fragment(activity).getView();
        TextView pendingTab = (TextView) view.findViewById(R.id.text1);
        ListView list = ((PullToRefreshListView) view.findViewById(R.id.officialListView)).getRefreshableView();
        // Waiting only for a non-empty list and the count label keeps the exact title check in a
        // separate assertEquals, which reports the titles actually shown on failure.
        Idle.until(() -> "待处理(1)".equals(pendingTab.getText().toString()) && !titles(list).isEmpty());
        assertEquals(java.util.Arrays.asList("[平件]关于期末考试的通知"), titles(list));

        view.findViewById(R.id.layoutTab2).performClick();
        // After switching to the handled tab, the same list must come to hold exactly the done
        // document's prefixed title.
        Idle.until(() -> java.util.Arrays.asList("[平件]安全检查").equals(titles(list)));
    }

    @Test
    public void withoutTheFirstSubAppTheFirstShownTabOpens() throws Exception {
        Session.login("13900000001", "abc123");
        Intent intent = new Intent(AppApplication.getApplication(), WorkMainActivity.class)
            .putExtra("subApps", new String[] {"W0503"});
        WorkMainActivity activity = Robolectric.buildActivity(WorkMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With W0501 absent from subApps, messageBtn is expected to be GONE, and the third tab
        // (index 2) to be the current one.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.messageBtn).getVisibility());
        assertEquals(2, ((android.widget.TabHost) activity.findViewById(R.id.tab_host)).getCurrentTab());
    }

    /**
     * Returns the first WorkFragment2 in the support fragment manager, or null while none has been
     * added.
     */
    private static WorkFragment2 fragment(WorkMainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkFragment2) {
                return (WorkFragment2) fragment;
            }
        }
        return null;
    }
}
