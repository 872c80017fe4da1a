/*
 * Checks ScheduleActivity's grid for the current week against the courses held by StudyRoutes.
 * setUp puts t1 and s1 in class g1 and adds three courses, each given a teacher, a day, a section
 * and a subject. A teacher's cells show subject and class, for that teacher's own courses only. A
 * student's cells show every course of the class by subject. A parent is shown the schedule of the
 * child in chilList. cell reads one grid cell, and open starts the screen.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.widget.GridView;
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

import java.util.Arrays;

import stubs.server.AccountRoutes;
import stubs.server.AppServer;
import stubs.server.StudyRoutes;

import static org.junit.Assert.assertEquals;

/** The course schedule: this week's held courses by day and section, a teacher's with their class. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private AppServer server;
    private StudyRoutes study;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        study = new StudyRoutes(server);
        JSONArray groups = new JSONArray(Arrays.asList(
            new JSONObject(true).fluentPut("id", "g1").fluentPut("name", "三年级一班").fluentPut("schoolId", "school1")));
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").put("groupInfos", groups);
        server.addUser("s1", "13900000003", "abc123", 1, "小明").put("groupInfos", groups);
        study.addCourse("g1", "三年级一班", "t1", "王老师", 2, 3, "数学");
        study.addCourse("g1", "三年级一班", "t2", "李老师", 1, 1, "语文");
        study.addCourse("g1", "三年级一班", "t1", "王老师", 6, 1, "兴趣课");
    }

    @After
    public void tearDown() {
        // The weike.etohUrl system property is cleared so no value outlives the test.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    /** The two texts of the cell for a day (1 Monday) and section. */
    private static String cell(ScheduleActivity screen, int day, int section) throws Exception {
        GridView grid = screen.findViewById(R.id.me_grid);
        Idle.until(() -> grid.getAdapter() != null);
        // The grid has five columns, one per day, and one row per section. For example, day 2 in
        // section 3 is index (3-1)*5 + 2-1 = 11.
        android.view.View view = grid.getAdapter().getView((section - 1) * 5 + day - 1, null, grid);
        return (((TextView) view.findViewById(R.id.gridTextview1)).getText() + " "
            + ((TextView) view.findViewById(R.id.gridTextview2)).getText()).trim();
    }

    private static ScheduleActivity open() {
        return Robolectric.buildActivity(ScheduleActivity.class,
            new Intent(AppApplication.getApplication(), ScheduleActivity.class)).setup().get();
    }

    @Test
    public void showsHeldCoursesByDayAndSection() throws Exception {
        Session.login("13900000001", "abc123");
        ScheduleActivity teacher = open();
        assertEquals("数学 三年级一班", cell(teacher, 2, 3));
        // Day 1, section 1 holds t2's course, so t1's grid leaves that cell empty.
        assertEquals("", cell(teacher, 1, 1));

        Session.login("13900000003", "abc123");
        ScheduleActivity student = open();
        // The student's cells carry only the subject, with the empty class text trimmed away.
        assertEquals("数学", cell(student, 2, 3));
        assertEquals("语文", cell(student, 1, 1));
    }

    @Test
    public void aParentSeesTheScheduleOfTheChildsClass() throws Exception {
        new AccountRoutes(server);
        server.addUser("p1", "13900000002", "abc123", 3, "李家长").put("chilList", new JSONArray(Arrays.asList(
            new JSONObject(true).fluentPut("userId", "s1").fluentPut("realName", "小明"))));
        Session.login("13900000002", "abc123");
        ScheduleActivity parent = open();
        // Waits for the parent-specific schedule request, so the cells are read from that reply.
        Idle.until(() -> server.paths().contains("/courseSchedule/getParStuCurrentWeekCourseSchedule.htm"));
        assertEquals("数学", cell(parent, 2, 3));
        assertEquals("语文", cell(parent, 1, 1));
    }
}
