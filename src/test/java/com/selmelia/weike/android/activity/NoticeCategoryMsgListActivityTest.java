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
        JSONObject remark = new JSONObject(true).fluentPut("userId", "p9").fluentPut("groupId", "g1")
            .fluentPut("auditStatus", 1);
        JSONObject content = new JSONObject(true).fluentPut("noticeType", 5)
            .fluentPut("content", "赵家长申请加入班级“三年二班”").fluentPut("remark", remark);
        notices.systemNotices.add(new JSONObject(true).fluentPut("id", "m1").fluentPut("userId", "t1")
            .fluentPut("categoryId", "cat1").fluentPut("creationTime", System.currentTimeMillis())
            .fluentPut("contentJson", content.toJSONString()));
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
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
        // 通知分类列表点一项时的 intent
        Intent intent = new Intent(AppApplication.getApplication(), NoticeCategoryMsgListActivity.class)
            .putExtra("notice_id", "cat1").putExtra("notice_name", "班级通知");
        NoticeCategoryMsgListActivity activity = Robolectric.buildActivity(NoticeCategoryMsgListActivity.class, intent)
            .setup().get();
        AutoListView list = (AutoListView) activity.findViewById(R.id.contentArea);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Idle.until(() -> rows.getCount() == 1);
        ViewGroup btnArea = (ViewGroup) rows.getView(0, null, list).findViewById(R.id.btnArea);

        button(btnArea, "同意").performClick();

        Idle.until(() -> button(btnArea, "已同意") != null);
        assertEquals(Collections.singleton("p9"), notices.groupMembers.get("g1"));
        assertTrue(notices.systemNotices.get(0).getString("contentJson").contains("\"auditStatus\":2"));
        assertTrue(server.paths().contains("/system/notice/modifyNoticeReaded.htm"));
    }

    @Test
    public void anApprovedCircleJoinRequestStaysApprovedWhenItsRowIsDrawnAgain() throws Exception {
        CircleRoutes circles = new CircleRoutes(server);
        circles.addCircle("c1", "读书会", "t1");
        circles.applicants.get("c1").add(new JSONObject(true).fluentPut("userId", "p9").fluentPut("realName", "赵家长"));
        JSONObject remark = new JSONObject(true).fluentPut("userId", "p9").fluentPut("circleId", "c1")
            .fluentPut("auditStatus", 1);
        JSONObject content = new JSONObject(true).fluentPut("noticeType", 6)
            .fluentPut("content", "赵家长申请加入圈子“读书会”").fluentPut("remark", remark);
        notices.systemNotices.add(new JSONObject(true).fluentPut("id", "m2").fluentPut("userId", "t1")
            .fluentPut("categoryId", "cat2").fluentPut("creationTime", System.currentTimeMillis())
            .fluentPut("contentJson", content.toJSONString()));
        Intent intent = new Intent(AppApplication.getApplication(), NoticeCategoryMsgListActivity.class)
            .putExtra("notice_id", "cat2").putExtra("notice_name", "圈子通知");
        NoticeCategoryMsgListActivity activity = Robolectric.buildActivity(NoticeCategoryMsgListActivity.class, intent)
            .setup().get();
        AutoListView list = (AutoListView) activity.findViewById(R.id.contentArea);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Idle.until(() -> rows.getCount() == 1);
        ViewGroup btnArea = (ViewGroup) rows.getView(0, null, list).findViewById(R.id.btnArea);

        button(btnArea, "同意").performClick();
        Idle.until(() -> button(btnArea, "已同意") != null);
        assertTrue(circles.members.get("c1").containsKey("p9"));
        assertTrue(notices.systemNotices.get(1).getString("contentJson").contains("\"auditStatus\":2"));
        ViewGroup redrawn = (ViewGroup) rows.getView(0, null, list).findViewById(R.id.btnArea);
        assertTrue(button(redrawn, "已同意") != null && button(redrawn, "同意") == null);
    }
}
