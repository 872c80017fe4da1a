/*
 * Checks the messages tab, which lists one row per class, chat partner or score notice from the
 * stub server's home list and shows a red unread count on each. The first test seeds a class entry
 * with per-type unread counts and checks the row's count and the class circle screen it opens. It
 * also checks the cached count that the class circle screen later clears. The second test sends a
 * real chat message through a stub chat server and checks the chat row, the tab badge and the
 * score row. Rows are found by visible text and then walked up to the list item that holds them.
 */
package com.selmelia.weike.android.tabfragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.ScoreManageActivity;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.CacheUtils;

import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.AppServer;
import stubs.server.ChatRoutes;
import stubs.server.ChatServer;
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

    /**
     * Returns the first visible view whose text contains the given text, or null; hidden matches
     * are skipped because recycled list rows can still hold old text.
     */
    static View row(View list, String text) {
        ArrayList<View> found = new ArrayList<View>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The list row holding the text. */
    static View item(View list, String text) {
        View item = row(list, text);
        // Climbs from the matched text view to the direct child of the ListView, which is the view
        // that takes the row click; this throws if the text is not inside a ListView.
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        return item;
    }

    @Test
    public void aClassRowShowsItsUnreadCountAndOpeningItMarksItRead() throws Exception {
        // The class entry gives unread counts of 4, 2 and 1 for types 1, 3 and 4.
        home.latestMsgs.put("t1", new JSONArray(Arrays.asList(new JSONObject(true).fluentPut("groupId", "g1")
            .fluentPut("groupName", "三年级一班").fluentPut("latestShare", "明天春游")
            .fluentPut("modifyTime", System.currentTimeMillis()).fluentPut("messageDetail", new JSONArray(Arrays.asList(
                new JSONObject(true).fluentPut("type", 1).fluentPut("unReadNum", 4),
                new JSONObject(true).fluentPut("type", 3).fluentPut("unReadNum", 2),
                new JSONObject(true).fluentPut("type", 4).fluentPut("unReadNum", 1)))))));
        Session.login("13900000001", "abc123");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        activity.findViewById(R.id.tabs).findViewById(R.id.messageBtn).performClick();
        // The content area can be null until the tab's fragment is attached, so both conditions
        // are needed before the list is searched.
        Idle.until(() -> activity.findViewById(R.id.contentArea) != null
            && row(activity.findViewById(R.id.contentArea), "明天春游") != null);
        View list = activity.findViewById(R.id.contentArea);
        View item = row(list, "三年级一班");
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        // The row is expected to show 3, not the total of 7 over all three types.
        assertNotNull(row(item, "3"));

        item.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassCircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra(ClassCircleActivity.PRARM_GROUPID));
        // After the click, the home cache under this key holds 4, the type 1 count, for the class
        // circle screen to act on.
        assertEquals(4, CacheUtils.getHomePageCache("nostatus_banjiquan" + "g1"));
        // 首页不再刷新（刷新会按服务器的未读状态重写缓存），再打开班级圈
        main.pause().stop().destroy();
        // The condition never holds, so this waits out the full bound of 1000 and lets pending
        // work from the destroyed activity settle before the class circle screen starts.
        Idle.until(() -> false, 1000);
        Robolectric.buildActivity(ClassCircleActivity.class, next).setup();
        // Opening the class circle for the group sets the cached count for that key back to 0.
        assertEquals(0, CacheUtils.getHomePageCache("nostatus_banjiquan" + "g1"));
    }

    /** The red unread count of a list row, null when hidden. */
    private static String count(View item) {
        // Relies on the row layout: child 1 of the row is a group whose child 1 is the unread
        // badge text view; a layout change breaks this cast.
        TextView unread = (TextView) ((ViewGroup) ((ViewGroup) item).getChildAt(1)).getChildAt(1);
        return unread.isShown() ? unread.getText().toString() : null;
    }

    @Test
    public void aChatRowShowsThePartnerTheLastMessageAndItsUnreadCountAndOpensTheChatWhichClearsItAndTheScoreRowOpensTheChildsScores()
        throws Exception {
        // 聊天协议中的用户编号是定长32字节
        final String teacherId = "a0000000000000000000000000000003";
        final String parentId = "b0000000000000000000000000000004";
        new ChatRoutes(server);
        // The chat server is started against the app server, and its address is put in a system
        // property so the app connects to it instead of a real chat service.
        ChatServer chat = ChatServer.start(server);
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser(teacherId, "13900000003", "abc123", 2, "李老师");
        server.addUser(parentId, "13900000004", "abc123", 3, "张妈妈");
        home.scoreNotices.put(parentId, new JSONObject(true).fluentPut("childId", "s1")
            .fluentPut("latestShare", "期中考试成绩已发布").fluentPut("modifyTime", System.currentTimeMillis())
            .fluentPut("unReadNum", 1));
        // Logs in the parent through the message service so that the teacher's chat message is
        // received and stored for that account.
        MsgClientService service = Session.messageService("13900000004", "abc123");
        WpcfClient teacher = Session.device(chat, teacherId, new CopyOnWriteArrayList<AbstractMessage>());
        try {
            Session.say(teacher, "李老师", ToType.USER, parentId, "明天带水彩笔");
            // Waits until the teacher's message is in the parent's local message table, so the tab
            // has a chat row to show when it opens.
            Idle.until(() -> !DBManager.getMsgDetailDaoAdapter().getMsgDetails(parentId, 1, teacherId).isEmpty());

            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = main.get();
            activity.findViewById(R.id.tabs).findViewById(R.id.messageBtn).performClick();
            // Waits for both the chat row and the score row, because they can arrive separately.
            Idle.until(() -> activity.findViewById(R.id.contentArea) != null
                && row(activity.findViewById(R.id.contentArea), "明天带水彩笔") != null
                && row(activity.findViewById(R.id.contentArea), "期中考试成绩已发布") != null);
            View list = activity.findViewById(R.id.contentArea);
            TextView badge = (TextView) activity.findViewById(R.id.tabs).findViewById(R.id.newMsgText);
            assertEquals("1", count(item(list, "明天带水彩笔")));
            // The tab badge is the sum of the rows' unread counts: 1 from the chat plus 1 from the
            // score notice gives 2.
            assertEquals("2", badge.getText().toString());
            item(list, "明天带水彩笔").performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(ToType.USER.getValue(), next.getIntExtra("toType", 0));
            assertEquals(teacherId, next.getStringExtra("toId"));
            assertEquals("李老师", next.getStringExtra("toName"));
            // 看过会话回到消息页：会话未读数已清，角标只剩成绩的一条
            main.pause();
            Robolectric.buildActivity(ChatActivity.class, next).setup();
            main.resume();
            Idle.until(() -> count(item(list, "明天带水彩笔")) == null);
            // With the chat read, only the score notice's 1 is left on the badge.
            assertEquals("1", badge.getText().toString());

            item(list, "期中考试成绩已发布").performClick();
            next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ScoreManageActivity.class.getName(), next.getComponent().getClassName());
            // The score row opens the scores of the child named in the notice, s1.
            assertEquals("s1", next.getStringExtra(ScoreManageActivity.PARAM_TO_ID));
        } finally {
            // Cleanup runs in reverse order of setup, so the chat client and service are closed
            // before the chat server stops, even when an assertion fails.
            teacher.destroy();
            service.onDestroy();
            chat.stop();
            System.clearProperty("weike.weixinServerUrl");
        }
    }
}
