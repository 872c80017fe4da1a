/*
 * Covers the score screens. ScoreManageFaActivity lists a teacher's exams per class and opens
 * ScoreDetailActivity, which ranks students per subject and sends results. ScoreManageActivity
 * lists sent exams per child for a parent, and a home module opens the teacher's list. setUp gives
 * t1 classes g1 and g2 and gives p1 children s1 and s2. It adds exam e1 in g1 with subjects 1 and
 * 2, and exam e2 in g2 with subject 3, each with scores. rows and collect turn list rows into
 * text, which waitRows polls for.
 */
package com.selmelia.weike.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import com.selmelia.weike.android.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.AccountRoutes;
import stubs.server.AppServer;
import stubs.server.HomeRoutes;
import stubs.server.StudyRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Scores: a teacher's exams per class, the rankings per subject, marking as sent, and a parent's reports per child. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    private AppServer server;
    private StudyRoutes study;
    private JSONObject midterm;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new AccountRoutes(server);
        study = new StudyRoutes(server);
        // Clearing the cache first keeps data saved by an earlier test from being shown instead of
        // what the server returns.
        CacheUtils.clearAll();
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").put("groupInfos", new JSONArray(Arrays.asList(
            new JSONObject(true).fluentPut("id", "g1").fluentPut("name", "三年级一班").fluentPut("schoolId", "school1"),
            new JSONObject(true).fluentPut("id", "g2").fluentPut("name", "三年级二班").fluentPut("schoolId", "school1"))));
        server.addUser("p1", "13900000002", "abc123", 3, "李家长").put("chilList", new JSONArray(Arrays.asList(
            new JSONObject(true).fluentPut("userId", "s1").fluentPut("realName", "小明"),
            new JSONObject(true).fluentPut("userId", "s2").fluentPut("realName", "小红"))));
        midterm = study.addExam("e1", "g1", "期中考试", "1,2");
        study.addScore(midterm, "s1", "小明", "1", "95");
        study.addScore(midterm, "s1", "小明", "2", "88");
        study.addScore(midterm, "s2", "小红", "1", "98");
        study.addScore(study.addExam("e2", "g2", "单元测验", "3"), "s3", "小刚", "3", "90");
    }

    @After
    public void tearDown() {
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of each row a list shows (the adapter's views). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Unwrapping a HeaderViewListAdapter leaves header and footer views out of the rows. A
        // null adapter gives an empty list.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
            ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(adapter.getView(i, null, list), text);
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        // getVisibility checks the view itself only. A row built by getView is not attached, so
        // isShown would reject every text in it.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void waitRows(ListView list, String text) throws Exception {
        // Matches against the list's toString, so a match may run across a row boundary. Rows are
        // trimmed, so a trailing space requires more text after the match within the same row.
        Idle.until(() -> rows(list).toString().contains(text));
    }

    @Test
    public void teacherSeesExamsPerClassAndMarksOneSent() throws Exception {
        Session.login("13900000001", "abc123");
        ScoreManageFaActivity scores = open(ScoreManageFaActivity.class, new Intent(AppApplication.getApplication(),
            ScoreManageFaActivity.class));
        scores.findViewById(R.id.cancleScore).performClick();
        ListView list = scores.findViewById(R.id.scoreList);
        waitRows(list, "期中考试");
        // The list opens on g1, so e2 of g2 appears only after its tab is clicked.
        assertFalse(rows(list).toString().contains("单元测验"));
        ViewGroup tabs = scores.findViewById(R.id.groupTabsForScore);
        tabs.getChildAt(1).performClick();
        waitRows(list, "单元测验");
        tabs.getChildAt(0).performClick();
        // After switching back to the first tab, e1 must be the only exam listed, still marked
        // 未发送.
        waitRows(list, "期中考试 ");
        assertEquals(1, rows(list).size());
        assertEquals(true, rows(list).get(0).contains("未发送"));

        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
        // Clicking the row starts the detail screen, and the recorded intent builds it with the
        // exam it carries.
        Intent detail = shadowOf(scores).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        ScoreDetailActivity screen = open(ScoreDetailActivity.class, detail);
        TextView send = screen.findViewById(R.id.sendScoreBtn);
        send.performClick();
        // The send button is disabled once the reply is handled, and the exam's server record must
        // then have state 2.
        Idle.until(() -> !send.isEnabled());
        assertEquals("已发送", send.getText().toString());
        assertEquals(2, midterm.getIntValue("state"));
        // The first space-separated word of scoreDetailClassAndTime is the class name.
        assertEquals("三年级一班", ((TextView) screen.findViewById(R.id.scoreDetailClassAndTime)).getText().toString()
            .split(" ")[0]);

        // the exam sent shows in the parent's reports
        Session.login("13900000002", "abc123");
        ScoreManageActivity reports = open(ScoreManageActivity.class, new Intent(AppApplication.getApplication(),
            ScoreManageActivity.class));
        waitRows(reports.findViewById(R.id.scorelistView), "期中考试");
    }

    @Test
    public void detailListsRankingsPerSubject() throws Exception {
        Session.login("13900000001", "abc123");
        // The Exam passed under PARAM_EXAM is built from the server record, so className is set on
        // that record first.
        midterm.put("className", "三年级一班");
        ScoreDetailActivity screen = open(ScoreDetailActivity.class, new Intent(AppApplication.getApplication(),
            ScoreDetailActivity.class).putExtra(ScoreDetailActivity.PARAM_EXAM, midterm.toJavaObject(
            com.selmelia.weike.android.entity.Exam.class)));
        ListView ranking = screen.findViewById(R.id.paimingList);
        waitRows(ranking, "小明");
        // The first subject ranks s2's 98 above s1's 95. Each row's texts are rank, name and
        // score.
        assertEquals(Arrays.asList("1 小红 98", "2 小明 95"), rows(ranking));
        ViewGroup subjects = screen.findViewById(R.id.subject);
        assertEquals("数学", ((TextView) subjects.getChildAt(1).findViewById(R.id.tabTextView)).getText().toString());
        // Tab 1 is the second subject, where only s1 has a score, 88.
        subjects.getChildAt(1).performClick();
        Idle.until(() -> rows(ranking).size() == 1);
        assertEquals(Arrays.asList("1 小明 88"), rows(ranking));
    }

    @Test
    public void parentSeesEachChildsScores() throws Exception {
        // Giving e1 state 2 and a send time marks it as sent, as the teacher test's send does, so
        // the parent's list includes it.
        midterm.fluentPut("state", 2).put("sendTime", System.currentTimeMillis());
        Session.login("13900000002", "abc123");
        ScoreManageActivity reports = open(ScoreManageActivity.class, new Intent(AppApplication.getApplication(),
            ScoreManageActivity.class));
        ListView list = reports.findViewById(R.id.scorelistView);
        // The first child, s1, has scores in both of e1's subjects, so the row must show the two
        // subject names joined.
        waitRows(list, "语文、数学");
        ViewGroup tabs = reports.findViewById(R.id.childTabs);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        // The second tab is s2, who has a score in subject 1 only, so e1 is listed without the 数学
        // subject.
        Idle.until(() -> rows(list).toString().contains("期中考试") && !rows(list).toString().contains("数学"));
    }

    @Test
    public void theNewHomesSendScoreModuleOpensTheTeachersExams() throws Exception {
        // Module key "2" gets one entry with code "fcj", and clicking that entry must start the
        // teacher's exam list.
        new HomeRoutes(server).modules.put("2", new JSONArray(Arrays.asList(
            new JSONObject(true).fluentPut("code", "fcj").fluentPut("displayOrder", 1))));
        Session.login("13900000001", "abc123");
        com.selmelia.weike.android.tabfragment.MainActivity main = Robolectric.buildActivity(
            com.selmelia.weike.android.tabfragment.MainActivity.class).setup().get();
        // Polls until the module list exists and has an entry, since the list fills only after the
        // home data arrives.
        Idle.until(() -> {
            ListView modules = main.findViewById(R.id.listView);
            return modules != null && modules.getAdapter() != null && modules.getAdapter().getCount() > 0;
        });
        ListView modules = main.findViewById(R.id.listView);
        modules.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreManageFaActivity.class.getName(), next.getComponent().getClassName());
    }
}
