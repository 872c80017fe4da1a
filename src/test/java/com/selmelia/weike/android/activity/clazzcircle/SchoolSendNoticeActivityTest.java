/*
 * Walks the unit-notice flow across several screens against a stub server: the list screen opens
 * the write page, the write page opens the receiver chooser, and the chooser opens the
 * address-book or class screens that pick recipients. Each screen is built by hand from the intent
 * the previous one started, and started intents are consumed as they are read, so the steps must
 * run in this order. Sending only starts SchoolNoticeService; the tests run it themselves and then
 * read the notices the server recorded, with receivers and pictures. setUp waits until the
 * logged-in teacher's notice rights are stored, since the write page depends on them.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.AddressBookSchoolActivity;
import com.selmelia.weike.android.activity.schoolNotice.ChooseReceiverActivity;
import com.selmelia.weike.android.activity.schoolNotice.ClassActivity;
import com.selmelia.weike.android.activity.unitnotice.UnitNoticeActivity;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.SchoolNotice;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.helper.YunCloudHelper;
import com.selmelia.weike.android.service.clazzcircle.SchoolNoticeService;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.HomeRoutes;
import stubs.server.NoticeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a unit notice: recipients chosen in the department tree, sent through SchoolNoticeService. */
@RunWith(RobolectricTestRunner.class)
public class SchoolSendNoticeActivityTest {

    private AppServer server;
    private NoticeRoutes notices;
    private ClassCircleRoutes cloud;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        notices = new NoticeRoutes(server);
        cloud = new ClassCircleRoutes(server);
        // t1's deptList ties it to d1 in school1, the department that addDept fills with t2 and
        // t3.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").fluentPut("deptList", new JSONArray().fluentAdd(
            new JSONObject().fluentPut("deptId", "d1").fluentPut("schoolId", "school1").fluentPut("schoolName", "实验小学")));
        server.addUser("t2", "13900000002", "abc123", 2, "李老师");
        server.addUser("t3", "13900000003", "abc123", 2, "张老师");
        notices.addDept("d1", "语文组", "", "school1", "t2", "t3");
        notices.grant("t1", "2", "部门", "5", "写通知");
        Session.login("13900000001", "abc123");
        NoticeDB noticeDB = new NoticeDB(AppApplication.getApplication(), "t1");
        // The stored auth string is filled from the server after login; opening screens before it
        // is set would miss the granted rights.
        Idle.until(() -> StringUtils.isNotEmpty(noticeDB.getStringValue("school.notice.auth")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the list as Fragment1's "+" menu does. */
    private static UnitNoticeActivity openUnitNotices(String userId) {
        Intent intent = new Intent(AppApplication.getApplication(), UnitNoticeActivity.class)
            .putExtra("param.current.tab", 0).putExtra("param.toId", userId);
        return Robolectric.buildActivity(UnitNoticeActivity.class, intent).setup().get();
    }

    /**
     * Waits for the activity to start another screen and consumes that start, so a second call
     * returns the next one.
     */
    private static Intent next(Activity activity) throws Exception {
        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header views wraps its adapter, and header rows would shift positions;
        // unwrapping makes position 0 the first data row.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View row(ListView list, int position) {
        // Builds a new row view without a recycled view; performClick on it reaches only listeners
        // attached to that view.
        return rows(list).getView(position, null, list);
    }

    /** The next start of the given service (the host runs it; here the test does). */
    private static Intent startedService(Class<?> service) throws Exception {
        Intent[] found = new Intent[1];
        Idle.until(() -> {
            Intent intent;
            // Consumes started services one by one, dropping any of another class, until a match
            // is found; found is a one-element array because the lambda cannot assign a local.
            while (found[0] == null && (intent = shadowOf(AppApplication.getApplication()).getNextStartedService()) != null) {
                if (service.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the write page as the unit notice list's write button does. */
    private ActivityController<SchoolSendNoticeActivity> openWritePage() throws Exception {
        UnitNoticeActivity list = openUnitNotices("t1");
        list.findViewById(R.id.noticeBtn).performClick();
        // The controller is returned rather than the activity so callers can pause and resume the
        // page after choosing receivers.
        return Robolectric.buildActivity(SchoolSendNoticeActivity.class, next(list)).setup();
    }

    /** 接收方 → 部门 → 语文组 → 勾选两位老师 → 确定 */
    private static void chooseTheTwoColleagues(ActivityController<SchoolSendNoticeActivity> write) throws Exception {
        SchoolSendNoticeActivity page = write.get();
        page.findViewById(R.id.plusClassLayout).performClick();
        ChooseReceiverActivity choose = Robolectric.buildActivity(ChooseReceiverActivity.class, next(page)).setup().get();
        ListView types = (ListView) choose.findViewById(R.id.listView);
        types.performItemClick(null, 0, 0);
        AddressBookSchoolActivity school = Robolectric.buildActivity(AddressBookSchoolActivity.class, next(choose))
            .setup().get();
        ListView depts = (ListView) school.findViewById(R.id.addressListView);
        Idle.until(() -> rows(depts) != null && rows(depts).getCount() > 0);
        // The first department row is 语文组, the only department added in setUp.
        row(depts, 0).performClick();
        AddressBookSchoolActivity dept = Robolectric.buildActivity(AddressBookSchoolActivity.class, next(school))
            .setup().get();
        ListView users = (ListView) dept.findViewById(R.id.addressListView);
        Idle.until(() -> rows(users) != null && rows(users).getCount() >= 2);
        row(users, 0).performClick();
        row(users, 1).performClick();
        dept.findViewById(R.id.entryBtn).performClick();
        // The department screen finishes as soon as the button is pressed, while the screens below
        // it finish later, hence the wait on them.
        assertTrue(dept.isFinishing());
        Idle.until(() -> school.isFinishing() && choose.isFinishing());
        // The page is cycled through pause and resume as it would be when the chooser screens on
        // top of it close.
        write.pause().resume();
    }

    @Test
    public void aTeacherWritesToTwoChosenColleaguesAndItIsInTheirReceivedLists() throws Exception {
        ActivityController<SchoolSendNoticeActivity> write = openWritePage();
        SchoolSendNoticeActivity page = write.get();
        chooseTheTwoColleagues(write);

        ((EditText) page.findViewById(R.id.content)).setText("周五下午三点教研活动");
        page.findViewById(R.id.rightBtn).performClick();
        Intent send = startedService(SchoolNoticeService.class);
        // handleIntent runs the service's work once on this thread with the captured intent, with
        // no queue involved.
        Robolectric.buildIntentService(SchoolNoticeService.class, send).create().handleIntent();
        Idle.until(page::isFinishing);

        assertEquals(1, notices.noticesOf("t1", "sended").size());
        JSONObject sent = notices.noticesOf("t1", "sended").get(0);
        assertEquals("周五下午三点教研活动", sent.getString("content"));
        // The receivers must be exactly t2 then t3, the two rows clicked in the department list.
        assertEquals(new JSONArray().fluentAdd("t2").fluentAdd("t3"), sent.getJSONArray("receivers"));

        // 接收人登录后在收到的通知里看到它
        Session.login("13900000003", "abc123");
        UnitNoticeActivity received = openUnitNotices("t3");
        ListView rows = (ListView) ((PullToRefreshListView) received.findViewById(R.id.noticeListView))
            .getRefreshableView();
        // t3 sees one notice in the received list; t2's copy is checked on the server only.
        Idle.until(() -> rows(rows) != null && rows(rows).getCount() == 1);
        assertEquals(1, notices.noticesOf("t2", "received").size());
    }

    @Test
    public void twoNoticesWithPicturesSentBackToBackArePostedEachWithItsOwnContentAndPictures() throws Exception {
        // Only this test needs upload settings, so the version info with upYunOption is set here,
        // not in setUp.
        new HomeRoutes(server).verInfo = new JSONObject().fluentPut("upYunOption", cloud.upYunOption());
        String[] contents = {"周一教研活动", "周二公开课"};
        Intent[] sends = new Intent[2];
        for (int i = 0; i < 2; i++) {
            ActivityController<SchoolSendNoticeActivity> write = openWritePage();
            SchoolSendNoticeActivity page = write.get();
            YunCloudHelper.getUpYunConfig(page, ApplicationConfigHelper.getLastLoginedUserInfo(), false, null);
            // Waits for the upload config before a photo is added, once per page.
            Idle.until(() -> new NoticeDB(page, "upYun").getBooleanValue("upYunSuccess"));
            chooseTheTwoColleagues(write);
            File photo = new File(page.getFilesDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            page.getPreferenceModel().putString("take.pic.temp.url", photo.getPath());
            // The result intent is empty; the photo path reaches the page only through the
            // preference written just before.
            page.onActivityResult(2, Activity.RESULT_OK, new Intent());
            ((EditText) page.findViewById(R.id.content)).setText(contents[i]);
            page.findViewById(R.id.rightBtn).performClick();
            sends[i] = startedService(SchoolNoticeService.class);
        }
        // The second notice is queued on the same service while the first one's pictures upload.
        SchoolNoticeService service = Robolectric.buildIntentService(SchoolNoticeService.class, sends[0]).create()
            .startCommand(0, 1).get();
        // Both intents go to one service instance, start ids 1 and 2, so the second is queued
        // while the first runs.
        service.onStartCommand(sends[1], 0, 2);

        Set<String> pics = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            String id = ((SchoolNotice) sends[i].getSerializableExtra(SchoolNoticeService.SHARE)).getId();
            Idle.until(() -> notices.notices.containsKey(id));
            JSONObject sent = notices.notices.get(id);
            assertEquals(contents[i], sent.getString("content"));
            for (String key : sent.getString("picUrl").split(",")) {
                // Each picture key drops one leading character to match the upload store, and
                // pics.add fails on any key already used by the other notice.
                assertTrue(key, cloud.upload.files.containsKey(key.substring(1)) && pics.add(key));
            }
        }
    }

    @Test
    public void anEmptyNoticeIsRefusedBeforeAnythingIsSent() throws Exception {
        SchoolSendNoticeActivity page = openWritePage().get();
        // Counting requests before the click lets the test prove the click sent none at all.
        int requests = server.paths().size();

        page.findViewById(R.id.rightBtn).performClick();

        assertEquals("请填写通知内容", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.rightBtn).isEnabled());
        assertEquals(requests, server.paths().size());
        // The page stays open, so the text typed so far is not lost.
        assertFalse(page.isFinishing());
    }

    @Test
    public void aNoticeToAClassReachesTheParentsOfItsStudents() throws Exception {
        server.addUser("k1", "13900000011", "abc123", 1, "小明");
        // p1 is linked to the student k1 through chilList; p2 has no child, so it is no receiver
        // of a class notice.
        server.addUser("p1", "13900000012", "abc123", 3, "小明妈妈")
            .fluentPut("chilList", new JSONArray().fluentAdd(new JSONObject().fluentPut("userId", "k1")));
        server.addUser("p2", "13900000013", "abc123", 3, "小红妈妈");
        notices.addClass("g1", "三年级一班", "school1", "t1", "k1");
        // g2 belongs to school2, which t1's deptList does not name; the class screen must list
        // only g1.
        notices.addClass("g2", "三年级二班", "school2", "t3");
        notices.grant("t1", "2", "部门", "3", "班级", "5", "写通知");
        Session.login("13900000001", "abc123");
        NoticeDB noticeDB = new NoticeDB(AppApplication.getApplication(), "t1");
        // The grant adds the class right; waiting until the stored auth string contains 班级 ensures
        // the receiver chooser offers that type.
        Idle.until(() -> StringUtils.contains(noticeDB.getStringValue("school.notice.auth"), "班级"));
        ActivityController<SchoolSendNoticeActivity> write = openWritePage();
        SchoolSendNoticeActivity page = write.get();

        // 接收方 → 班级 → 勾选本校的班级（默认发给家长）→ 确定
        page.findViewById(R.id.plusClassLayout).performClick();
        ChooseReceiverActivity choose = Robolectric.buildActivity(ChooseReceiverActivity.class, next(page)).setup().get();
        ListView types = (ListView) choose.findViewById(R.id.listView);
        // The class row is found by its text, since its position depends on which rights were
        // granted.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if ("班级".equals(String.valueOf(types.getAdapter().getItem(i)))) {
                types.performItemClick(null, i, 0);
            }
        }
        ClassActivity classPage = Robolectric.buildActivity(ClassActivity.class, next(choose)).setup().get();
        ListView classes = (ListView) classPage.findViewById(R.id.listView);
        Idle.until(() -> rows(classes).getCount() == 1);
        assertEquals("三年级一班", String.valueOf(rows(classes).getItem(0)));
        // performItemClick on the ListView counts header rows, so the first class is at
        // getHeaderViewsCount().
        classes.performItemClick(null, classes.getHeaderViewsCount(), 0);
        classPage.findViewById(R.id.rightBtn).performClick();
        Idle.until(() -> classPage.isFinishing() && choose.isFinishing());
        write.pause().resume();

        ((EditText) page.findViewById(R.id.content)).setText("周五家长会");
        page.findViewById(R.id.rightBtn).performClick();
        Intent send = startedService(SchoolNoticeService.class);
        Robolectric.buildIntentService(SchoolNoticeService.class, send).create().handleIntent();
        Idle.until(page::isFinishing);
        JSONObject sent = notices.noticesOf("t1", "sended").get(0);
        // Only p1, the parent of k1 in g1, receives the notice; the class members t1 and k1 do
        // not.
        assertEquals(new JSONArray().fluentAdd("p1"), sent.getJSONArray("receivers"));
    }
}
