/*
 * Tests the points screens reached from SignInActivity: the detail list and the ranking. setUp
 * gives t1 a total of 98 with one detail from a day earlier and t2 a total of 150. It logs in as
 * t1 and signs in once, waiting until the sign-in button is disabled. Both tests start from that
 * signed-in screen and build the next activity from the intent its button starts.
 */
package com.selmelia.weike.android.activity.integral;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegralActivitiesTest {

    private AppServer server;
    /**
     * Signed-in screen shared by both tests, rebuilt in each setUp.
     */
    private SignInActivity signIn;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new ProfileRoutes(server);
        JSONArray details = new JSONArray();
        details.add(new JSONObject().fluentPut("remark", "发布分享").fluentPut("score", 2)
            .fluentPut("creationTime", System.currentTimeMillis() - 86400000L).fluentPut("source", 1));
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").fluentPut("totalScore", 98)
            .fluentPut("scoreDetails", details).fluentPut("scoreRankEnable", 1);
        server.addUser("t2", "13900000002", "abc123", 2, "李老师").fluentPut("totalScore", 150);
        Session.login("13900000001", "abc123");
        signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Button button = signIn.findViewById(R.id.buttonQiandao);
        Idle.until(button::isShown);
        button.performClick();
        // A disabled button marks the sign-in as done; both tests count on its points.
        Idle.until(() -> !button.isEnabled());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Renders one row by asking the adapter for a fresh view with no convertView and returns the
     * text of the view with the given id, so the list need not be laid out.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void myPointsListTheDetailsNewestFirst() throws Exception {
        signIn.findViewById(R.id.gotoJifenDetail).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        IntegralDetailActivity detail = Robolectric.buildActivity(IntegralDetailActivity.class, next).setup().get();
        ListView list = detail.findViewById(R.id.me_list);
        Idle.until(() -> list.getAdapter().getCount() == 2);
        // The sign-in from setUp is row 0 with +5, ahead of the day-old 发布分享 detail.
        assertEquals("每日签到", row(list, 0, R.id.testName));
        assertEquals("+5", row(list, 0, R.id.testStatus));
        assertEquals("发布分享", row(list, 1, R.id.testName));
    }

    @Test
    public void theRankingPlacesTheAccountsByTotalPoints() throws Exception {
        signIn.findViewById(R.id.rankBtnArea).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        IntegralRankActivity rank = Robolectric.buildActivity(IntegralRankActivity.class, next).setup().get();
        TextView myRank = rank.findViewById(R.id.me_header);
        Idle.until(myRank::isShown);
        // t1 ranks second: 98 plus the 5 from signing in gives 103, below t2's 150, which is also
        // the value in row 1.
        assertEquals("我的排名：2", myRank.getText().toString());
        ListView list = rank.findViewById(R.id.me_list);
        assertEquals("1. 李老师", row(list, 0, R.id.testName));
        assertEquals("103", row(list, 1, R.id.testStatus));
    }
}
