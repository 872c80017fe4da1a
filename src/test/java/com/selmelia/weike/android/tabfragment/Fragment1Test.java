package com.selmelia.weike.android.tabfragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.weike.android.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab: the home list the server reports, with its unread counts. */
@RunWith(RobolectricTestRunner.class)
public class Fragment1Test {

    private AppServer server;
    private HomeRoutes home;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        home = new HomeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").fluentPut("groupInfos", new JSONArray(Arrays.asList(
            new JSONObject(true).fluentPut("id", "g1").fluentPut("name", "三年级一班").fluentPut("schoolId", "school1")
                .fluentPut("schoolName", "实验小学"))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View row(View list, String text) {
        ArrayList<View> found = new ArrayList<View>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aClassRowShowsItsUnreadCountAndOpeningItMarksItRead() throws Exception {
        home.latestMsgs.put("t1", new JSONArray(Arrays.asList(new JSONObject(true).fluentPut("groupId", "g1")
            .fluentPut("groupName", "三年级一班").fluentPut("latestShare", "明天春游")
            .fluentPut("modifyTime", System.currentTimeMillis()).fluentPut("messageDetail", new JSONArray(Arrays.asList(
                new JSONObject(true).fluentPut("type", 1).fluentPut("unReadNum", 4),
                new JSONObject(true).fluentPut("type", 3).fluentPut("unReadNum", 2),
                new JSONObject(true).fluentPut("type", 4).fluentPut("unReadNum", 1)))))));
        Session.login("13900000001", "abc123");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabs).findViewById(R.id.messageBtn).performClick();
        Idle.until(() -> activity.findViewById(R.id.contentArea) != null
            && row(activity.findViewById(R.id.contentArea), "明天春游") != null);
        View list = activity.findViewById(R.id.contentArea);
        View item = row(list, "三年级一班");
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        assertNotNull(row(item, "3"));

        item.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassCircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra(ClassCircleActivity.PRARM_GROUPID));
        assertEquals(4, CacheUtils.getHomePageCache("nostatus_banjiquan" + "g1"));
        Robolectric.buildActivity(ClassCircleActivity.class, next).setup();
        assertEquals(0, CacheUtils.getHomePageCache("nostatus_banjiquan" + "g1"));
    }
}
