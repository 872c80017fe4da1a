/*
 * Checks that a parent user with attendance turned on and one linked child sees the child's latest
 * attendance record on the messages tab. Setup registers the home and study routes on a stub
 * server and adds a student user and a parent user whose child list points at that student. The
 * test stores two records for the student, logs in as the parent and opens the tab. It then waits
 * for the record to reach the local attendance table before it checks the screen.
 */
package com.selmelia.weike.android.tabfragment;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;
import stubs.server.StudyRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Attendance: a parent's messages tab shows the newest record the server holds for a child. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    private AppServer server;
    private StudyRoutes study;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        study = new StudyRoutes(server);
        server.addUser("s1", "13900000003", "abc123", 1, "小明");
        server.addUser("p1", "13900000002", "abc123", 3, "李家长").fluentPut("openAttendance", 1)
            .put("chilList", new JSONArray(Arrays.asList(
                new JSONObject(true).fluentPut("userId", "s1").fluentPut("realName", "小明"))));
    }

    @After
    public void tearDown() {
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    /**
     * True when at least one view under the list has a visible text match; views that match but
     * are hidden, such as off-screen or collapsed rows, do not count.
     */
    private static boolean shows(View list, String text) {
        ArrayList<View> found = new ArrayList<View>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theMessagesTabShowsTheChildsNewestAttendanceRecord() throws Exception {
        // Both records fall earlier on the same day: the first is 8 hours (28,800,000 ms) before
        // now, the second 3,600,000 ms later, so the second is the newest.
        long morning = System.currentTimeMillis() - 8 * 3600000L;
        study.addAttendance("s1", morning, 1, "小明 07:50 进校");
        study.addAttendance("s1", morning + 3600000L, 2, "小明 08:50 离校");
        Session.login("13900000002", "abc123");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tabs).findViewById(R.id.messageBtn).performClick();
        // The click starts the fetch without blocking, so wait until a last record for the child
        // is stored locally.
        Idle.until(() -> DBManager.getAttendanceHistoryAdapter().getLastHistory("s1") != null);
        // The stored record carries 2, the type given to the later record, which shows the newest
        // of the two was kept rather than the first.
        assertEquals(Long.valueOf(2), DBManager.getAttendanceHistoryAdapter().getLastHistory("s1").getRequestSalt());
        // Pausing and resuming makes the already open tab rebuild its rows from the stored record.
        controller.pause().resume();
        Idle.until(() -> shows(activity.findViewById(R.id.contentArea), "小明 08:50 离校"));
        // Besides the record's own text, the row shows this fixed heading.
        assertTrue(shows(activity.findViewById(R.id.contentArea), "平安考勤消息"));
    }
}
