package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.view.AutoListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.AppServer;
import stubs.server.CircleRoutes;
import stubs.server.NoticeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A category's messages: a class join request approved from the list. */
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
        request("m1", "cat1", 5, "赵家长申请加入班级“三年二班”", "groupId", "g1");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A pending join request from p9 to t1, in the category, for the class or circle (key, id). */
    private void request(String id, String categoryId, int noticeType, String words, String key, String value) {
        JSONObject remark = new JSONObject(true).fluentPut("userId", "p9").fluentPut(key, value)
            .fluentPut("auditStatus", 1);
        JSONObject content = new JSONObject(true).fluentPut("noticeType", noticeType)
            .fluentPut("content", words).fluentPut("remark", remark);
        notices.systemNotices.add(new JSONObject(true).fluentPut("id", id).fluentPut("userId", "t1")
            .fluentPut("categoryId", categoryId).fluentPut("creationTime", System.currentTimeMillis())
            .fluentPut("contentJson", content.toJSONString()));
    }

    /** Opens the category's list as the category list does, and approves its only row; returns the list. */
    private static AutoListView approveTheOnlyRow(String categoryId, String name) throws Exception {
        Intent intent = new Intent(AppApplication.getApplication(), NoticeCategoryMsgListActivity.class)
            .putExtra("notice_id", categoryId).putExtra("notice_name", name);
        NoticeCategoryMsgListActivity activity = Robolectric.buildActivity(NoticeCategoryMsgListActivity.class, intent)
            .setup().get();
        AutoListView list = (AutoListView) activity.findViewById(R.id.contentArea);
        Idle.until(() -> rows(list).getCount() == 1);
        ViewGroup btnArea = (ViewGroup) rows(list).getView(0, null, list).findViewById(R.id.btnArea);
        button(btnArea, "同意").performClick();
        Idle.until(() -> button(btnArea, "已同意") != null);
        return list;
    }

    private static ListAdapter rows(AutoListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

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
    public void approvingAClassJoinRequestAddsTheMember() throws Exception {
        approveTheOnlyRow("cat1", "班级通知");
        assertEquals(Collections.singleton("p9"), notices.groupMembers.get("g1"));
        assertTrue(notices.systemNotices.get(0).getString("contentJson").contains("\"auditStatus\":2"));
        assertTrue(server.paths().contains("/system/notice/modifyNoticeReaded.htm"));
    }

    @Test
    public void anApprovedCircleJoinRequestStaysApprovedWhenItsRowIsDrawnAgain() throws Exception {
        CircleRoutes circles = new CircleRoutes(server);
        circles.addCircle("c1", "读书会", "t1");
        circles.applicants.get("c1").add(new JSONObject(true).fluentPut("userId", "p9").fluentPut("realName", "赵家长"));
        request("m2", "cat2", 6, "赵家长申请加入圈子“读书会”", "circleId", "c1");
        AutoListView list = approveTheOnlyRow("cat2", "圈子通知");
        assertTrue(circles.members.get("c1").containsKey("p9"));
        assertTrue(notices.systemNotices.get(1).getString("contentJson").contains("\"auditStatus\":2"));
        ViewGroup redrawn = (ViewGroup) rows(list).getView(0, null, list).findViewById(R.id.btnArea);
        assertTrue(button(redrawn, "已同意") != null && button(redrawn, "同意") == null);
    }
}
