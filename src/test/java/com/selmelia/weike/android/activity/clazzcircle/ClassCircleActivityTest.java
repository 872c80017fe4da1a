package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The class feed: a parent praises a share from it; the sender deletes her share from it. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleActivityTest {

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

    private static ClassCircleActivity feed() throws Exception {
        Intent intent = new Intent(AppApplication.getApplication(), ClassCircleActivity.class)
            .putExtra(ClassCircleActivity.PRARM_GROUPID, "g1").putExtra(ClassCircleActivity.PRARM_GROUPNAME, "一年级1班");
        return Robolectric.buildActivity(ClassCircleActivity.class, intent).setup().get();
    }

    @Test
    public void aParentPraisesAShareFromTheFeed() throws Exception {
        JSONObject share = routes.addShare("g1", "t1", "下周一升旗", null);
        Session.login("13900000002", "abc123");
        ClassCircleActivity feed = feed();
        Idle.until(() -> Views.texts(feed).contains("下周一升旗"));

        ((View) Views.withText(feed, "···").getParent()).performClick();
        ((View) Views.withText(feed, "赞").getParent()).performClick();
        Idle.until(() -> share.getJSONArray("praiseList").size() == 1 && Views.texts(feed).contains("李家长"));
    }

    @Test
    public void deletingAShareRemovesItFromTheServerAndTheFeed() throws Exception {
        JSONObject kept = routes.addShare("g1", "t1", "下周一升旗", null);
        JSONObject share = routes.addShare("g1", "t1", "明天停课", null);
        share.put("sendTime", kept.getLongValue("sendTime") + 1);
        Session.login("13900000001", "abc123");
        ClassCircleActivity feed = feed();
        Idle.until(() -> Views.texts(feed).contains("明天停课"));

        Views.withText(feed, "删除").performClick();
        Views.withText(ShadowDialog.getLatestDialog(), "确定").performClick();
        Idle.until(() -> !routes.shares.containsKey(share.getString("id")) && !Views.texts(feed).contains("明天停课"));
        assertTrue(routes.shares.containsKey(kept.getString("id")));
        assertTrue(Views.texts(feed).contains("下周一升旗"));
        assertFalse(Views.texts(feed).contains("明天停课"));
    }
}
