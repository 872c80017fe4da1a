/*
 * Checks that a join request needing approval goes to the owner and is approved from
 * NoticeCategoryMsgListActivity. Each test adds a class or circle owned by t1 with approval turned
 * on. It logs in as p9 to request joining and confirms p9 is not yet a member. It then logs in as
 * t1 and runs approveTheOnlyRow for the matching category. The server's members, the stored
 * notice's auditStatus and, for circles, a freshly drawn row must all show the approval.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.mycircle.CircleInfoActivity;
import com.selmelia.weike.android.activity.myclass.MyClassSearchAddTwoActivity;
import com.selmelia.weike.android.view.AutoListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.CircleRoutes;
import stubs.server.ClassRoutes;
import stubs.server.NoticeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Join requests reach the one who answers them, in a category of the messages tab, and are approved from its list. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCategoryMsgListActivityTest {

    private AppServer server;
    private NoticeRoutes notices;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        notices = new NoticeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        server.addUser("p9", "13900000009", "abc123", 3, "赵家长");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the category's list as the category list does, and approves its only row; returns the list. */
    private static AutoListView approveTheOnlyRow(String categoryId, String name) throws Exception {
        // The extras notice_id and notice_name select the category, "class" or "circle" in the
        // tests below.
        Intent intent = new Intent(AppApplication.getApplication(), NoticeCategoryMsgListActivity.class)
            .putExtra("notice_id", categoryId).putExtra("notice_name", name);
        NoticeCategoryMsgListActivity activity = Robolectric.buildActivity(NoticeCategoryMsgListActivity.class, intent)
            .setup().get();
        AutoListView list = (AutoListView) activity.findViewById(R.id.contentArea);
        // Waiting for a count of exactly 1 keeps the test from acting on a list that is still
        // empty.
        Idle.until(() -> rows(list).getCount() == 1);
        // The row view is built from the adapter, not taken from the screen. Waiting on this same
        // btnArea for the approved label means the click updates that view in place.
        ViewGroup btnArea = (ViewGroup) rows(list).getView(0, null, list).findViewById(R.id.btnArea);
        button(btnArea, "同意").performClick();
        Idle.until(() -> button(btnArea, "已同意") != null);
        return list;
    }

    private static ListAdapter rows(AutoListView list) {
        // The wrapped adapter counts only data rows, leaving out the header and footer views that
        // the HeaderViewListAdapter adds.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Looks only at the area's direct children and returns the first TextView whose text is
     * exactly the label, or null. A label inside a nested layout is not found.
     */
    private static View button(ViewGroup area, String text) {
        for (int i = 0; i < area.getChildCount(); i++) {
            View child = area.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aClassJoinRequestReachesTheHeadTeacherWhoseApprovalAddsTheMember() throws Exception {
        ClassRoutes classes = new ClassRoutes(server);
        classes.addClass("g1", "三年二班", "t1").put("needAudit", true);
        Session.login("13900000009", "abc123");
        MyClassSearchAddTwoActivity join = Robolectric.buildActivity(MyClassSearchAddTwoActivity.class,
            new Intent().putExtra("class_id", "g1")).setup().get();
        // rightBtn2 sends the request. The screen finishing and the toast show it was accepted,
        // while p9 must stay out of the members until approval.
        join.findViewById(R.id.rightBtn2).performClick();
        Idle.until(join::isFinishing);
        assertEquals("已提交加入班级申请", ShadowToast.getTextOfLatestToast());
        assertFalse(classes.members.get("g1").contains("p9"));

        Session.login("13900000001", "abc123");
        approveTheOnlyRow("class", "班级通知");
        assertTrue(classes.members.get("g1").contains("p9"));
        assertTrue(notices.systemNotices.get(0).getString("contentJson").contains("\"auditStatus\":2"));
        assertTrue(server.paths().contains("/system/notice/modifyNoticeReaded.htm"));
    }

    @Test
    public void anApprovedCircleJoinRequestStaysApprovedWhenItsRowIsDrawnAgain() throws Exception {
        CircleRoutes circles = new CircleRoutes(server);
        circles.addCircle("c1", "读书会", "t1").put("auditEnable", 1);
        Session.login("13900000009", "abc123");
        CircleInfoActivity info = Robolectric.buildActivity(CircleInfoActivity.class,
            new Intent().putExtra("circleId", "c1")).setup().get();
        TextView join = info.findViewById(R.id.rightBtn2);
        // The button showing its 加入 label means the circle info has loaded and the user may join.
        Idle.until(() -> join.getVisibility() == View.VISIBLE && "加入".contentEquals(join.getText()));
        join.performClick();
        Idle.until(info::isFinishing);
        assertFalse(circles.members.get("c1").containsKey("p9"));

        Session.login("13900000001", "abc123");
        AutoListView list = approveTheOnlyRow("circle", "圈子通知");
        assertTrue(circles.members.get("c1").containsKey("p9"));
        assertTrue(notices.systemNotices.get(0).getString("contentJson").contains("\"auditStatus\":2"));
        // Drawing row 0 again from the adapter proves the approval was kept in the row's data and
        // not only in the earlier view.
        ViewGroup redrawn = (ViewGroup) rows(list).getView(0, null, list).findViewById(R.id.btnArea);
        assertTrue(button(redrawn, "已同意") != null && button(redrawn, "同意") == null);
    }
}
