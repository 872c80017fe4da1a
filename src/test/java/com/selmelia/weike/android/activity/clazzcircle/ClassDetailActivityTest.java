/*
 * Tests the share detail screen against stub class-circle routes. A parent praises a share and
 * comments on it, and the teacher's message list shows both. A parent's vote is counted on the
 * server. A web page shared to the class keeps its target link and opens it in the web view. A
 * voice share is downloaded to a local cache path and played. Each test logs in as the acting
 * user, opens the detail screen and waits with Idle.until for asynchronous loading. It then
 * asserts on the server's share objects, the visible texts or the started activity.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.SecurityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * Opens the detail screen for the share and returns only once its words are shown, so callers
     * can look up views straight away.
     */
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

        // The operate area reveals the praise and comment buttons, so it is tapped before each of
        // them.
        activity.findViewById(R.id.operateLayout).performClick();
        activity.findViewById(R.id.btnPraise).performClick();
        // The praise must reach the server before the menu is reopened for commenting.
        Idle.until(() -> share.getJSONArray("praiseList").size() == 1);
        activity.findViewById(R.id.operateLayout).performClick();
        activity.findViewById(R.id.btnComments).performClick();
        ((EditText) activity.findViewById(R.id.content)).setText("收到，准时参加");
        activity.findViewById(R.id.sendBtn).performClick();
        Idle.until(() -> Views.texts(activity).contains("收到，准时参加"));
        assertFalse(Views.texts(activity).contains("1''")); // a text comment is no voice clip
        assertEquals("p1", share.getJSONArray("commentList").getJSONObject(0).getString("userId"));
        assertEquals("p1", share.getJSONArray("praiseList").getJSONObject(0).getString("userId"));

        Session.login("13900000001", "abc123");
        // Seeds the unread count for this class with 2, one each for the praise and the comment.
        CacheUtils.setHomePageCache("noread_num" + "g1", 2); // the home page's unread count (MainActivity)
        Intent intent = new Intent(AppApplication.getApplication(), ClassMessageActivity.class)
            .putExtra("groupId", "g1").putExtra("groupName", "一年级1班").putExtra("isNew", "true");
        ClassMessageActivity messages = Robolectric.buildActivity(ClassMessageActivity.class, intent).setup().get();
        Idle.until(() -> Views.texts(messages).contains("收到，准时参加"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the name occurs. For example, text of the form A, name, B, name splits
        // into three pieces, giving 2: one for the praise and one for the comment.
        assertEquals(2, Views.texts(messages).split("李家长", -1).length - 1);
    }

    @Test
    public void aVoteCountsTheParentsChoice() throws Exception {
        // The last argument gives the vote options as a JSON array, which makes this share a vote
        // with two options in that order.
        JSONObject share = routes.addShare("g1", "t1", "春游去哪里", "[\"公园\",\"博物馆\"]");
        Session.login("13900000002", "abc123");
        ClassDetailActivity activity = detail(share);

        ((View) Views.withText(activity, "博物馆").getParent()).performClick();
        // The voter count reaching one shows that the server recorded the vote.
        Idle.until(() -> share.getJSONObject("vote").getIntValue("voteUserNum") == 1);
        // Only the second option, at index 1, gains the vote.
        assertEquals(1, share.getJSONObject("vote").getJSONArray("optionList").getJSONObject(1).getIntValue("voteNum"));
        assertEquals(0, share.getJSONObject("vote").getJSONArray("optionList").getJSONObject(0).getIntValue("voteNum"));
    }

    @Test
    public void aSharedPageKeepsItsLinkAndOpensFromTheDetail() throws Exception {
        Session.login("13900000001", "abc123");
        // Stores the class locally for the teacher, so the share-to-class screen has a class to
        // list.
        Clazz clazz = new Clazz();
        clazz.setId("g1");
        clazz.setName("一年级1班");
        DBManager.getClazzDaoAdapter().addOrModifyClazz("t1", clazz);
        // 网页“分享到班级圈”带来的标题、图片、摘要和地址
        Intent intent = new Intent(AppApplication.getApplication(), SendShareToClassActivity.class)
            .putExtra("shareTitle", "春季读书节").putExtra("shareUrl", "http://127.0.0.1/p.png")
            .putExtra("shareRemark", "活动安排").putExtra("targetUrl", "http://127.0.0.1/reading");
        // The class name's parent view is the class list, and checking item 0 selects the only
        // class.
        SendShareToClassActivity send = Robolectric.buildActivity(SendShareToClassActivity.class, intent).setup().get();
        ((ListView) ((View) Views.withText(send, "一年级1班").getParent())).setItemChecked(0, true);
        Views.withText(send, "发送").performClick();
        Idle.until(() -> !routes.shares.isEmpty());
        JSONObject posted = routes.shares.values().iterator().next();
        // The posted share must keep the page's target address as its link, not the image address.
        assertEquals("http://127.0.0.1/reading", posted.getString("linkUrl"));

        Intent open = new Intent(AppApplication.getApplication(), ClassDetailActivity.class)
            .putExtra("groupId", "g1").putExtra("topId", posted.getString("id"));
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, open).setup().get();
        Idle.until(() -> Views.texts(detail).contains("春季读书节"));
        View link = Views.withText(detail, "春季读书节");
        // Climbs from the title text to the nearest ancestor that has a click listener, which is
        // the view that handles the tap.
        while (!link.hasOnClickListeners()) {
            link = (View) link.getParent();
        }
        link.performClick();
        // Opening the link must start the web view activity with the target address as its URL
        // extra.
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/reading", page.getStringExtra(CommonWebViewActivity.PARAM_URL));
    }

    @Test
    public void aVoiceShareIsFetchedFromWhereItWasUploadedAndPlayed() throws Exception {
        // The share points at a voice file by its upload path and gives a length of 3.
        JSONObject share = routes.addShare("g1", "t1", "听写录音", null).fluentPut("sounds", "/upload/class/v1.amr")
            .fluentPut("timeLength", 3);
        byte[] voice = "#!AMR\nv1".getBytes("US-ASCII");
        // Stored under the path without its leading slash, which is how the upload store keys its
        // files.
        routes.upload.files.put("upload/class/v1.amr", voice);
        Session.login("13900000002", "abc123");
        ClassDetailActivity activity = detail(share);

        String url = routes.upload.url() + "/upload/class/v1.amr";
        // The local copy lives in the class voice folder and is named by the MD5 of the full
        // download URL.
        String local = FileUtils.getClassVoiceDir(activity) + SecurityUtils.encodeByMD5(url) + ".amr";
        // Robolectric's media player can only prepare a data source that has registered info; here
        // the duration is 3000 ms and there is no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.findViewById(R.id.voiceLayout).performClick();
        // Reads the screen's private media model through reflection to reach its player.
        MediaPlayer player = ((MediaPlayerModel) field(activity, "mediaPlayerModel")).getMediaPlayer();
        Idle.until(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        // The downloaded file must hold exactly the bytes the upload store served.
        assertArrayEquals(voice, Files.readAllBytes(new File(local).toPath()));
    }

    /**
     * Finds only fields declared directly on the owner's own class, private ones included;
     * inherited fields are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
