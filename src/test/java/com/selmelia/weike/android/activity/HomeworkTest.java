/*
 * Runs the student's homework and oral-work screens against a stub server whose routes keep
 * homeworks, questions and handed-in answers as JSON objects the tests read back. setUp logs in
 * student s1, who belongs to class g1. Each test seeds work through StudyRoutes, opens a screen
 * with Robolectric and drives its buttons, then checks the views or what the routes stored.
 * openFirst and confirm wrap the two recurring steps: opening the first homework's exercise from
 * the list, and pressing a dialog's positive button.
 */
package com.selmelia.weike.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.asynctask.discover.SeeQuestionTask;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.helper.YunCloudHelper;
import com.selmelia.weike.android.entity.HomeworkDetail;
import com.selmelia.weike.android.entity.HomeworkFinished;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.view.AutoListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.HomeRoutes;
import stubs.server.StudyRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homework: a student answers, saves and hands in a homework; an empty homework is refused. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    private AppServer server;
    private StudyRoutes study;
    private LoginedUser student;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        study = new StudyRoutes(server);
        // The student's groupInfos name class g1, the group every seeded homework is given;
        // JSONObject(true) keeps keys in insertion order.
        server.addUser("s1", "13900000003", "abc123", 1, "小明").put("groupInfos", new JSONArray(Arrays.asList(
            new JSONObject(true).fluentPut("id", "g1").fluentPut("name", "三年级一班").fluentPut("schoolId", "school1"))));
        // The LoginedUser is kept for the work a test runs by hand outside any screen, such as
        // SeeQuestionTask.
        student = Session.login("13900000003", "abc123");
    }

    @After
    public void tearDown() {
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    /** Opens the exercise of the homework list's first row, as a click on it does. */
    private ExerciseActivity openFirst() throws Exception {
        MyHomeworkActivity list = Robolectric.buildActivity(MyHomeworkActivity.class,
            new Intent(AppApplication.getApplication(), MyHomeworkActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.contentArea);
        // The list wraps its adapter in a HeaderViewListAdapter, so rows are counted on the
        // wrapped adapter; a loaded row is needed before the click below.
        Idle.until(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Header views come before the data rows, so position getHeaderViewsCount() is the first
        // homework.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        // The recorded intent is taken and the exercise built from it, so its extras are exactly
        // those the list sent.
        Intent exercise = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ExerciseActivity.class, exercise).setup().get();
    }

    private static void confirm(String okText) throws Exception {
        // The dialog appears asynchronously, so the helper waits for a showing one; the button
        // text is asserted before the click, so a wrong dialog fails the test instead of being
        // confirmed.
        Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(okText, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void studentAnswersSavesAndHandsIn() throws Exception {
        JSONObject homework = study.addHomework("h1", "g1", "三年级一班", "古诗默写", "王老师");
        study.addQuestion(homework, "q1", 2, "<p>床前明月光，下一句？</p>");
        JSONObject done = null;

        ExerciseActivity exercise = openFirst();
        EditText answer = exercise.findViewById(R.id.daan);
        // The title showing means the homework has loaded before an answer is typed.
        Idle.until(() -> "古诗默写".equals(((android.widget.TextView) exercise.findViewById(R.id.homeworkTitle)).getText().toString()));
        answer.setText("疑是地上霜");
        // The same delBtn click follows each typed answer in these tests; the image test waits for
        // the stored answer after it.
        exercise.findViewById(R.id.delBtn).performClick();
        exercise.findViewById(R.id.saveWork).performClick();
        confirm("保存并离开");
        Idle.until(exercise::isFinishing);
        // Saving stores the answer under done.s1 with status 3; handing in below moves the same
        // object to status 2.
        done = homework.getJSONObject("done").getJSONObject("s1");
        assertEquals("疑是地上霜", done.getJSONObject("answers").getString("q1"));
        assertEquals(3, done.getIntValue("status"));

        // the saved answer comes back; handing in finishes the homework
        ShadowDialog.reset();
        ExerciseActivity again = openFirst();
        EditText answer2 = again.findViewById(R.id.daan);
        // Reopening must bring the saved answer back from the server into the answer box.
        Idle.until(() -> "疑是地上霜".equals(answer2.getText().toString()));
        again.findViewById(R.id.delBtn).performClick();
        again.findViewById(R.id.finishWork).performClick();
        confirm("交作业");
        Idle.until(again::isFinishing);
        // done is the object read before handing in, so this check relies on the route updating it
        // in place.
        assertEquals(2, done.getIntValue("status"));

        // the overview shows it finished, with the answer given
        HomeworkFinished finished = new HomeworkFinished();
        // The task fills the given HomeworkFinished and passes its Results to the success
        // callback; a one-element array catches them because a lambda can't assign a local.
        SeeQuestionTask overview = new SeeQuestionTask(AppApplication.getApplication(), false, "s1", "h1", "g1", finished);
        Results[] shown = new Results[1];
        overview.setAsyncTaskSuccessCallback(results -> shown[0] = results);
        overview.execute(new Params(student));
        Idle.until(() -> shown[0] != null);
        assertEquals(2, finished.getFinishedStatus());
        assertEquals("疑是地上霜", ((List<HomeworkDetail>) shown[0].getObject()).get(0).getAnswer());
    }

    @Test
    public void aPickedImageIsUploadedAndSavedWithTheAnswer() throws Exception {
        ClassCircleRoutes cloud = new ClassCircleRoutes(server);
        // The version-info route hands out the stub cloud's upload options, so getUpYunConfig
        // below gets a config that points at it.
        new HomeRoutes(server).verInfo = new JSONObject().fluentPut("upYunOption", cloud.upYunOption());
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject homework = study.addHomework("h1", "g1", "三年级一班", "看图写话", "王老师");
        study.addQuestion(homework, "q1", 2, "<p>写一写图中的季节</p>");
        ExerciseActivity exercise = openFirst();
        YunCloudHelper.getUpYunConfig(exercise, student, false, null);
        // The upload config must be stored, marked by upYunSuccess in NoticeDB, before a picture
        // is picked.
        Idle.until(() -> new NoticeDB(exercise, "upYun").getBooleanValue("upYunSuccess"));
        Idle.until(() -> "看图写话".equals(((TextView) exercise.findViewById(R.id.homeworkTitle)).getText().toString()));

        exercise.findViewById(R.id.uploadPhoto).performClick();
        Intent pick = shadowOf(exercise).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A small JPEG written to the cache directory is returned as the picked image's URI.
        File photo = new File(exercise.getCacheDir(), "autumn.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(exercise).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Idle.until(() -> "图片已提交".equals(ShadowToast.getTextOfLatestToast()));
        // The first uploaded key is read back; it must lie under upload/study/ and end with
        // /l.jpg.
        String key = cloud.upload.files.keySet().iterator().next();
        assertTrue(key, key.startsWith("upload/study/") && key.endsWith("/l.jpg"));

        ((EditText) exercise.findViewById(R.id.daan)).setText("秋天");
        exercise.findViewById(R.id.delBtn).performClick();
        JSONObject answers = homework.getJSONObject("done").getJSONObject("s1").getJSONObject("answers");
        Idle.until(() -> answers.containsKey("q1"));
        String answer = answers.getString("q1");
        // The stored answer is the typed text followed by an img tag whose source contains the
        // uploaded key.
        assertTrue(answer, answer.startsWith("秋天<img") && answer.contains("/" + key));
    }

    @Test
    public void theNextAndPreviousQuestionsShowInTurnWithTheirAnswers() throws Exception {
        JSONObject homework = study.addHomework("h1", "g1", "三年级一班", "古诗填空", "王老师");
        study.addQuestion(homework, "q1", 2, "<p>床前明月光</p>");
        study.addQuestion(homework, "q2", 2, "<p>举头望明月</p>");
        ExerciseActivity exercise = openFirst();
        TextView index = exercise.findViewById(R.id.listIndex);
        EditText answer = exercise.findViewById(R.id.daan);
        android.widget.LinearLayout content = exercise.findViewById(R.id.linearlayout_content);
        // listSize showing 2 means both questions are loaded.
        Idle.until(() -> "2".equals(((TextView) exercise.findViewById(R.id.listSize)).getText().toString()));

        answer.setText("疑是地上霜");
        // The question is shown by a WebView, the first child of the content layout, so its loaded
        // HTML tells which question is on screen.
        exercise.findViewById(R.id.nextQ).performClick();
        assertEquals("2", index.getText().toString());
        android.webkit.WebView question = (android.webkit.WebView) content.getChildAt(0);
        assertTrue(shadowOf(question).getLastLoadDataWithBaseURL().data.contains("举头望明月"));
        answer.setText("低头思故乡");
        // q2's answer was typed just before preQ, and the wait below expects it stored, so moving
        // back also saves the current answer.
        exercise.findViewById(R.id.preQ).performClick();
        assertEquals("1", index.getText().toString());
        assertEquals("疑是地上霜", answer.getText().toString());
        JSONObject done = homework.getJSONObject("done");
        Idle.until(() -> done.containsKey("s1") && "低头思故乡".equals(done.getJSONObject("s1").getJSONObject("answers").getString("q2")));
        assertEquals("疑是地上霜", done.getJSONObject("s1").getJSONObject("answers").getString("q1"));
    }

    @Test
    public void oralWorkListShowsArrangedWork() throws Exception {
        // Teacher t1 is added and logged in for this test; w2 belongs to "other" and must not be
        // listed.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        study.addSpokenwork("w1", "t1", "Unit 1 跟读", "进行中", new JSONObject(true).fluentPut("groupId", "g1")
            .fluentPut("groupName", "三年级一班").fluentPut("finishedNum", 3).fluentPut("totalNum", 25));
        study.addSpokenwork("w2", "other", "别人的作业", "进行中");
        Session.login("13900000001", "abc123");
        SpokenworkActivity screen = Robolectric.buildActivity(SpokenworkActivity.class,
            new Intent(AppApplication.getApplication(), SpokenworkActivity.class)).setup().get();
        ListView rows = screen.findViewById(R.id.contentArea);
        Idle.until(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Exactly one row, since w2 is another teacher's work.
        assertEquals(1, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        // getView builds the row directly, so its text can be read without a layout pass.
        View row = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows);
        assertEquals("Unit 1 跟读", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("三年级一班", ((TextView) ((ViewGroup) row.findViewById(R.id.groups)).getChildAt(0)).getText().toString());
        // finishedNum 3 and totalNum 25 from the group object are shown as "3/25".
        assertEquals("3/25", ((TextView) ((ViewGroup) row.findViewById(R.id.finishNum)).getChildAt(0)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.startTime)).getText().toString().endsWith("布置"));
        row.performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(SpokenworkReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("w1", report.getStringExtra("homeworkId"));
    }

    /** The texts of the list's rows (the adapter's views). */
    private static List<String> rows(ListView list) {
        // Each row is read as text1, plus " | " and text2 when the row has one, so a two-line row
        // compares as one string.
        List<String> texts = new java.util.ArrayList<String>();
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text2 = row.findViewById(android.R.id.text2);
            texts.add(((TextView) row.findViewById(android.R.id.text1)).getText() + (text2 == null ? "" : " | " + text2.getText()));
        }
        return texts;
    }

    @Test
    public void aStudentSeesOralWorkAndItsReportThenTheClassRanking() throws Exception {
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        JSONObject work = study.addSpokenwork("w1", "t1", "Unit 1 跟读", "进行中", new JSONObject(true).fluentPut("groupId", "g1")
            .fluentPut("groupName", "三年级一班").fluentPut("finishedNum", 2).fluentPut("totalNum", 25));
        // s1 scores 86 and s2 92, so s1 ranks 2 in the class and the average is (86 + 92) / 2 =
        // 89.0.
        study.addSpokenResult(work, "s1", "小明", "g1", 86);
        study.addSpokenResult(work, "s2", "小红", "g1", 92);
        MySpokenworkActivity screen = Robolectric.buildActivity(MySpokenworkActivity.class,
            new Intent(AppApplication.getApplication(), MySpokenworkActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.contentArea);
        Idle.until(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("Unit 1 跟读 | 王老师  三年级一班  截止："));
        assertTrue(rows(list).get(0), rows(list).get(0).endsWith("得分：86.0"));

        screen.findViewById(R.id.reportTab).performClick();
        // The report tab reloads the same list, so the test waits for the ranking text before
        // comparing rows.
        Idle.until(() -> rows(list).toString().contains("班级排名"));
        assertEquals(Arrays.asList("Unit 1 跟读 | 得分：86.0  班级排名：2"), rows(list));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("g1", intent.getStringExtra("groupId"));
        SpokenworkReportActivity report = Robolectric.buildActivity(SpokenworkReportActivity.class, intent).setup().get();
        ListView lines = report.findViewById(R.id.contentArea);
        // The report lists a summary line, the average, then one line per student from highest
        // score down.
        Idle.until(() -> rows(lines).size() == 4);
        assertEquals(Arrays.asList("三年级一班  完成 2/25", "平均分：89.0", "1  小红  92.0  已完成", "2  小明  86.0  已完成"),
            rows(lines));
    }

    @Test
    public void aListOfTwentyHomeworksAsksForOlderOnesWhenScrolledToItsEnd() throws Exception {
        for (int i = 0; i < 20; i++) {
            study.addHomework("h" + i, "g1", "三年级一班", "作业" + i, "王老师");
        }
        MyHomeworkActivity screen = Robolectric.buildActivity(MyHomeworkActivity.class,
            new Intent(AppApplication.getApplication(), MyHomeworkActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.contentArea);
        Idle.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 20);
        // Scrolling by half the list's height at a time ends once the last row is visible.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight() / 2);
        }
        ((AutoListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Idle.until(() -> Collections.frequency(server.paths(), "/family/homework/myHomework.htm") == 2);
    }

    @Test
    public void emptyHomeworkIsRefused() throws Exception {
        // A homework with no questions: the exercise should close with a toast and leave nothing
        // stored.
        study.addHomework("h2", "g1", "三年级一班", "空作业", "王老师");
        ExerciseActivity exercise = openFirst();
        Idle.until(exercise::isFinishing);
        assertEquals("作业为空或你已退出班级，不能答题", ShadowToast.getTextOfLatestToast());
        // The route holds an empty answers object for s1, and it must stay empty.
        assertTrue(study.homeworks.get(0).getJSONObject("done").getJSONObject("s1").getJSONObject("answers").isEmpty());
    }
}
