/*
 * Drives the work tab end to end against the stub app server. setUp registers a teacher whose
 * office fields point back at that server, plus one office app and two pending documents. The test
 * then logs in, opens MainActivity, switches to the work tab, and checks the listed count and the
 * activity that a row click starts. OfficeRoutes is kept in a field because setup fills its apps
 * and documents and the assertions read its log of received requests.
 */
package com.selmelia.weike.android.tabfragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.workFragment.WorkMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;
import stubs.server.OfficeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work tab of a teacher bound to the cloud office: its apps, the pending count and the inbound documents. */
@RunWith(RobolectricTestRunner.class)
public class Fragment5Test {

    private AppServer server;
    private OfficeRoutes office;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        office = new OfficeRoutes(server);
        // oaApiDomain is the stub server's own URL, so the office requests the app makes land on
        // the same server and are recorded by OfficeRoutes.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师")
            .fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
        office.apps.add(new JSONObject(true).fluentPut("appId", "a1").fluentPut("appName", "收文")
            .fluentPut("code", "W05").fluentPut("subApps", new String[] {"W0501", "W0502"}));
        // Both documents name oa-t1 as a pending handler, one under each sub app code of the app.
        // That is why its row reads 收文（2）: one pending in W0501 plus one in W0502.
        office.documents.add(new JSONObject(true).fluentPut("id", "d1").fluentPut("title", "关于期末考试的通知")
            .fluentPut("subApp", "W0501").fluentPut("handlers", new JSONObject().fluentPut("oa-t1", "pending")));
        office.documents.add(new JSONObject(true).fluentPut("id", "d2").fluentPut("title", "安全检查")
            .fluentPut("subApp", "W0502").fluentPut("handlers", new JSONObject().fluentPut("oa-t1", "pending")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null while the fragment has not been added yet, so callers must poll for it rather
     * than expect it right after the tab click.
     */
    private static Fragment5 work(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Fragment5) {
                return (Fragment5) fragment;
            }
        }
        return null;
    }

    @Test
    public void aTeacherWithOfficeRightsSeesTheWorkTabAndThePendingCount() throws Exception {
        Session.login("13900000001", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that setup posted to the main looper before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        View dot = main.findViewById(R.id.newWorkImagePoint);
        // The dot turns visible asynchronously, so it is polled instead of checked once before the
        // tab is clicked.
        Idle.until(() -> dot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.workBtn).performClick();
        Idle.until(() -> work(main) != null && work(main).getView() != null);
        Fragment5 work = work(main);
        ListView list = (ListView) work.getView().findViewById(R.id.listView);
        // the apps officeAuth gave were saved; the tab lists them with their pending count
        Idle.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("收文（2）", list.getAdapter().getItem(2));

        // The office app is the third row, at position 2, so the click passes 2 as both position
        // and id.
        list.performItemClick(list, 2, 2);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkMainActivity.class.getName(), opened.getComponent().getClassName());
        // The started activity carries the app's subApps array in order, so index 1 is the second
        // code given in setUp.
        assertEquals("W0502", opened.getStringArrayExtra("subApps")[1]);
        // office.received keeps each request body with its path, so this proves the count was
        // asked for with the office user id oa-t1 rather than the account id t1.
        assertTrue(office.received.stream().anyMatch(p -> "weikeOfficeCount".equals(p.getString("path"))
            && "oa-t1".equals(p.getString("userId"))));
    }
}
