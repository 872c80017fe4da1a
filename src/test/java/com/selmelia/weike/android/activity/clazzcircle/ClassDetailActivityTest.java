package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;

import static org.junit.Assert.assertEquals;

/** A share's detail: a parent praises and comments; the teacher finds both among the messages addressed to her. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailActivityTest {

    private AppServer server;
    private ClassCircleRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new ClassCircleRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        server.addUser("p1", "13900000002", "abc123", 3, "李家长");
        routes.addGroup("g1", "一年级1班", "t1", "p1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ClassDetailActivity detail(JSONObject share) throws Exception {
        Intent intent = new Intent(AppApplication.getApplication(), ClassDetailActivity.class)
            .putExtra("groupId", "g1").putExtra("topId", share.getString("id"));
        ClassDetailActivity activity = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
        Idle.until(() -> Views.texts(activity).contains(share.getString("words")));
        return activity;
    }

    @Test
    public void aPraiseAndACommentShowInTheDetailAndInTheTeachersMessages() throws Exception {
        JSONObject share = routes.addShare("g1", "t1", "周五开家长会", null);
        Session.login("13900000002", "abc123");
        ClassDetailActivity activity = detail(share);

        activity.findViewById(R.id.operateLayout).performClick();
        activity.findViewById(R.id.btnPraise).performClick();
        Idle.until(() -> share.getJSONArray("praiseList").size() == 1);
        activity.findViewById(R.id.operateLayout).performClick();
        activity.findViewById(R.id.btnComments).performClick();
        ((EditText) activity.findViewById(R.id.content)).setText("收到，准时参加");
        activity.findViewById(R.id.sendBtn).performClick();
        Idle.until(() -> Views.texts(activity).contains("收到，准时参加"));
        assertEquals("p1", share.getJSONArray("commentList").getJSONObject(0).getString("userId"));
        assertEquals("p1", share.getJSONArray("praiseList").getJSONObject(0).getString("userId"));

        Session.login("13900000001", "abc123");
        CacheUtils.setHomePageCache("noread_num" + "g1", 2); // the home page's unread count (MainActivity)
        Intent intent = new Intent(AppApplication.getApplication(), ClassMessageActivity.class)
            .putExtra("groupId", "g1").putExtra("groupName", "一年级1班").putExtra("isNew", "true");
        ClassMessageActivity messages = Robolectric.buildActivity(ClassMessageActivity.class, intent).setup().get();
        Idle.until(() -> Views.texts(messages).contains("收到，准时参加"));
        assertEquals(2, Views.texts(messages).split("李家长", -1).length - 1);
    }

    @Test
    public void aVoteCountsTheParentsChoice() throws Exception {
        JSONObject share = routes.addShare("g1", "t1", "春游去哪里", "[\"公园\",\"博物馆\"]");
        Session.login("13900000002", "abc123");
        ClassDetailActivity activity = detail(share);

        ((View) Views.withText(activity, "博物馆").getParent()).performClick();
        Idle.until(() -> share.getJSONObject("vote").getIntValue("voteUserNum") == 1);
        assertEquals(1, share.getJSONObject("vote").getJSONArray("optionList").getJSONObject(1).getIntValue("voteNum"));
        assertEquals(0, share.getJSONObject("vote").getJSONArray("optionList").getJSONObject(0).getIntValue("voteNum"));
    }
}
