/*
 * Tests the class feed end to end against a stub server whose class-circle routes keep shares as
 * JSON objects that change in place as requests arrive. In one test a parent praises a teacher's
 * share, and in another the teacher deletes one of two shares. A vote sent from the feed's menu is
 * counted in the detail screen, and a vote posted while offline is marked as failed and then
 * resent. Each test logs in as the acting user before opening a screen and waits with Idle.until
 * for asynchronous work, then asserts on both the server objects and the visible texts.
 * Robolectric only records services that an activity starts, so the vote tests run the posting
 * service by hand.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.service.clazzcircle.NewShareService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class feed: a parent praises a share from it; the sender deletes her share from it. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleActivityTest {

    private AppServer server;
    /**
     * The route handlers registered on the server. Their shares map is the server-side state that
     * the tests inspect.
     */
    private ClassCircleRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new ClassCircleRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        server.addUser("p1", "13900000002", "abc123", 3, "李家长");
        // Creates a single class with the teacher and the parent as members, so both of them can
        // open its feed.
        routes.addGroup("g1", "一年级1班", "t1", "p1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the feed for that class as whichever user is logged in at the time.
     */
    private static ClassCircleActivity feed() throws Exception {
        Intent intent = new Intent(AppApplication.getApplication(), ClassCircleActivity.class)
            .putExtra(ClassCircleActivity.PRARM_GROUPID, "g1").putExtra(ClassCircleActivity.PRARM_GROUPNAME, "一年级1班");
        return Robolectric.buildActivity(ClassCircleActivity.class, intent).setup().get();
    }

    @Test
    public void aParentPraisesAShareFromTheFeed() throws Exception {
        // The share is created before login, so the feed's first load already includes it.
        JSONObject share = routes.addShare("g1", "t1", "下周一升旗", null);
        Session.login("13900000002", "abc123");
        ClassCircleActivity feed = feed();
        // Waits until the asynchronous feed load has drawn the share's text.
        Idle.until(() -> Views.texts(feed).contains("下周一升旗"));

        ((View) Views.withText(feed, "···").getParent()).performClick();
        ((View) Views.withText(feed, "赞").getParent()).performClick();
        // The praise has landed once the server's praise list holds one entry and the parent's
        // name shows in the feed.
        Idle.until(() -> share.getJSONArray("praiseList").size() == 1 && Views.texts(feed).contains("李家长"));
        // the parent's local copy of the share (stored from the list, without a JSON snapshot) holds the praise too
        GroupShare local = DBManager.getGroupShareDaoAdapter().getGroupShareId(share.getString("id"), "p1", 0);
        // Looks up the parent's local row for the share by share id and user id; the praise stored
        // there must belong to the parent.
        assertEquals("p1", local.getPraiseList().get(0).getUserId());
    }

    @Test
    public void deletingAShareRemovesItFromTheServerAndTheFeed() throws Exception {
        JSONObject kept = routes.addShare("g1", "t1", "下周一升旗", null);
        JSONObject share = routes.addShare("g1", "t1", "明天停课", null);
        // Gives the two shares send times one apart, so they cannot tie.
        share.put("sendTime", kept.getLongValue("sendTime") + 1);
        Session.login("13900000001", "abc123");
        ClassCircleActivity feed = feed();
        Idle.until(() -> Views.texts(feed).contains("明天停课"));

        // Tapping delete opens a confirmation dialog. It is answered through the latest dialog
        // that Robolectric recorded.
        Views.withText(feed, "删除").performClick();
        Views.withText(ShadowDialog.getLatestDialog(), "确定").performClick();
        // Both the server map and the feed must lose the deleted share. The asserts that follow
        // check that the other share survived on both sides.
        Idle.until(() -> !routes.shares.containsKey(share.getString("id")) && !Views.texts(feed).contains("明天停课"));
        assertTrue(routes.shares.containsKey(kept.getString("id")));
        assertTrue(Views.texts(feed).contains("下周一升旗"));
        assertFalse(Views.texts(feed).contains("明天停课"));
    }

    /** The teacher sends a vote from the feed's menu; returns the service the vote screen started. */
    private static Intent sendVoteFromFeed(ClassCircleActivity feed) throws Exception {
        // The menu button opens a dialog of share kinds. Choosing the vote starts the vote screen
        // for a result, which Robolectric records instead of launching.
        feed.findViewById(R.id.noticeBtn).performClick();
        Views.withText(ShadowDialog.getLatestDialog(), "投票").performClick();
        Intent intent = shadowOf(feed).getNextStartedActivityForResult().intent;
        // Replays the recorded intent into a real vote activity so its form can be filled in.
        ClassCircleVoteActivity vote = Robolectric.buildActivity(ClassCircleVoteActivity.class, intent).setup().get();
        ((EditText) vote.findViewById(R.id.content)).setText("春游去哪里");
        // The option editors are the first two children of the option layout, in display order.
        ViewGroup options = vote.findViewById(R.id.voteOptionLayout);
        ((EditText) options.getChildAt(0)).setText("公园");
        ((EditText) options.getChildAt(1)).setText("博物馆");
        vote.findViewById(R.id.rightBtn).performClick();
        // Submitting starts the posting service. The recorded intent is returned so the caller can
        // run it with run().
        return shadowOf(AppApplication.getApplication()).getNextStartedService();
    }

    private static void run(Intent service) {
        // Creates the posting service and delivers one start command with start id 1, as the
        // system would after startService.
        Robolectric.buildIntentService(NewShareService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void aVotePostedFromTheFeedCountsTheParentsChoiceInTheDetail() throws Exception {
        Session.login("13900000001", "abc123");
        run(sendVoteFromFeed(feed()));
        // The share reaches the server only after the service has finished posting.
        Idle.until(() -> routes.shares.size() == 1);
        // With exactly one share on the server, its first value is the vote that was just posted.
        JSONObject share = routes.shares.values().iterator().next();

        // Switches to the parent, who votes from the detail screen.
        Session.login("13900000002", "abc123");
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, new Intent(
            AppApplication.getApplication(), ClassDetailActivity.class).putExtra("groupId", "g1")
            .putExtra("topId", share.getString("id"))).setup().get();
        Idle.until(() -> Views.withText(detail, "博物馆") != null);
        ((View) Views.withText(detail, "博物馆").getParent()).performClick();
        // With a single voter the chosen option shows 100%, which means the vote has been counted
        // and redrawn.
        Idle.until(() -> Views.texts(detail).contains("100%"));
        // Options keep the order they were typed in, so index 1 is the second option.
        assertEquals(1, share.getJSONObject("vote").getJSONArray("optionList").getJSONObject(1).getIntValue("voteNum"));
        // Progress rows follow option order: row 1 (the chosen option) shows 100% and row 0 shows
        // 0%.
        ViewGroup bars = detail.findViewById(R.id.voteProgressBarListView);
        assertEquals("100%", ((TextView) bars.getChildAt(1).findViewById(R.id.progressNum)).getText().toString());
        assertEquals("0%", ((TextView) bars.getChildAt(0).findViewById(R.id.progressNum)).getText().toString());
    }

    @Test
    public void aVoteThatFailedOfflineIsResentFromTheFeed() throws Exception {
        Session.login("13900000001", "abc123");
        ClassCircleActivity feed = feed();
        Intent service = sendVoteFromFeed(feed);
        // Keeps the current network info so it can be restored, then clears it so the service sees
        // no connection and the post fails.
        ConnectivityManager network = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        run(service);
        // A failed post leaves a resend prompt in the feed and nothing on the server.
        Idle.until(() -> Views.withText(feed, "发送失败，请点击重新发送") != null);
        assertTrue(routes.shares.isEmpty());

        // Connectivity is restored before the prompt is tapped, so the resend can succeed.
        shadowOf(network).setActiveNetworkInfo(online);
        ((View) Views.withText(feed, "发送失败，请点击重新发送").getParent()).performClick();
        // Tapping the prompt starts the service again, and it must be run by hand like the first
        // attempt.
        run(shadowOf(AppApplication.getApplication()).getNextStartedService());
        Idle.until(() -> routes.shares.size() == 1);
        // The resent share keeps the question text typed on the vote screen.
        assertEquals("春游去哪里", routes.shares.values().iterator().next().getString("words"));
        // The failure prompt must clear once the resend has gone through.
        Idle.until(() -> Views.withText(feed, "发送失败，请点击重新发送") == null);
    }
}
