/*
 * Runs ChatActivity against an AppServer with chat routes and a ChatServer started from it. The
 * parent's app is logged in with its message service running, while the teacher is a separate chat
 * client whose incoming messages collect in teacherGot. Tests either send from the parent's screen
 * and read what the teacher got, or send as the teacher with Session.say and check the parent's
 * list or local database. tearDown shuts down the service, the teacher client, the chat server and
 * the server in that order, then clears the address property.
 */
package com.selmelia.weike.android.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.service.MsgClientService;

import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.AppServer;
import stubs.server.ChatRoutes;
import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    // 聊天协议中的用户编号是定长32字节
    private static final String TEACHER = "a0000000000000000000000000000001";
    /**
     * setUp registers TEACHER with role 2 and PARENT with role 3, and the same ids serve as chat
     * user ids.
     */
    private static final String PARENT = "b0000000000000000000000000000002";

    private AppServer server;
    private ChatServer chat;
    private MsgClientService service;
    private WpcfClient teacher;
    /**
     * A CopyOnWriteArrayList lets the test iterate over the messages while the teacher client
     * keeps adding to the list.
     */
    private final List<AbstractMessage> teacherGot = new CopyOnWriteArrayList<AbstractMessage>();

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new ChatRoutes(server);
        chat = ChatServer.start(server);
        // Publishes the chat server's address under weike.weixinServerUrl for the parent's app;
        // tearDown clears it so it does not carry over to later tests.
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser(TEACHER, "13900000001", "abc123", 2, "王老师");
        server.addUser(PARENT, "13900000002", "abc123", 3, "李妈妈");
    }

    @After
    public void tearDown() {
        // These fields stay null when a test never started that side, hence the checks.
        if (service != null) {
            service.onDestroy();
        }
        if (teacher != null) {
            teacher.destroy();
        }
        chat.stop();
        server.stop();
        System.clearProperty("weike.weixinServerUrl");
    }

    /** The parent's app with its message service up and bindable (as MainActivity starts it). */
    private void startParent() throws Exception {
        service = Session.messageService("13900000002", "abc123");
    }

    /** The teacher's client, on the same chat server. */
    private void startTeacher() throws Exception {
        teacher = Session.device(chat, TEACHER, teacherGot);
    }

    /**
     * Returns the first chat message among everything the teacher got, skipping other message
     * types, or null while none has arrived.
     */
    private ToClientMsgMessage teacherReceived() {
        for (AbstractMessage m : teacherGot) {
            if (m instanceof ToClientMsgMessage) {
                return (ToClientMsgMessage) m;
            }
        }
        return null;
    }

    /**
     * Builds a fresh row from the adapter without a recycled view, and reads the message text from
     * the row's second child.
     */
    private static String row(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    @Test
    public void aTextSentFromTheChatReachesTheFriendAndTheAnswerShows() throws Exception {
        startParent();
        startTeacher();
        // 通讯录里的用户页打开聊天的意图
        Intent open = new Intent(AppApplication.getApplication(), ChatActivity.class)
            .putExtra("toType", ToType.USER.getValue()).putExtra("toId", TEACHER).putExtra("toName", "王老师");
        final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("王老师", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        Idle.until(() -> true);

        ((EditText) activity.findViewById(R.id.chatInput)).setText("王老师您好");
        activity.findViewById(R.id.sendBtn).performClick();
        Idle.until(() -> teacherReceived() != null);
        assertEquals(PARENT, teacherReceived().getFromUserId());
        // Content travels as bytes and is decoded as UTF-8 for the comparison.
        assertEquals("王老师您好", new String(teacherReceived().getContent(), StandardCharsets.UTF_8));

        Session.say(teacher, "王老师", ToType.USER, PARENT, "您好，请讲");
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // Two rows are expected: the parent's own message first, then the teacher's answer.
        Idle.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("王老师您好", row(list, 0));
        assertEquals("您好，请讲", row(list, 1));
    }

    @Test
    public void typingAtInAGroupChatPicksAMemberWhomTheMessageMentions() throws Exception {
        final String groupId = "e0000000000000000000000000000005";
        chat.groups.put(groupId, new JSONObject().fluentPut("groupId", groupId).fluentPut("groupName", "三年二班家长群")
            .fluentPut("masterId", TEACHER).fluentPut("memberIds", new JSONArray().fluentAdd(TEACHER).fluentAdd(PARENT)));
        startParent();
        startTeacher();
        // The members and the teacher's contact entry are written to the local database before the
        // chat opens, so the picker has a row named 王老师 to tap.
        DBManager.getMsgGroupMemberDaoAdapter().addGroupMembersIfNotExists(groupId,
            new HashSet<String>(Arrays.asList(TEACHER, PARENT)));
        DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(new EtohUser(TEACHER, "13900000001", "王老师", 2, "", true));
        Intent open = new Intent(AppApplication.getApplication(), ChatActivity.class)
            .putExtra("toType", ToType.GROUP.getValue()).putExtra("toId", groupId).putExtra("toName", "三年二班家长群");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        Idle.until(() -> true);

        EditText input = (EditText) activity.findViewById(R.id.chatInput);
        input.setText("周五春游");
        // With the caret after the four characters, inserting @ at index 4 is what starts
        // GroupAtSelectActivity for a result.
        input.setSelection(4);
        input.getText().insert(4, "@");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GroupAtSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        GroupAtSelectActivity picker = Robolectric.buildActivity(GroupAtSelectActivity.class, pick.intent).setup().get();
        ListView members = (ListView) picker.findViewById(R.id.contactListView);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            View row = members.getAdapter().getView(i, null, members);
            TextView name = (TextView) row.findViewById(R.id.nameText);
            if (name != null && "王老师".equals(name.getText().toString())) {
                row.performClick();
            }
        }
        picker.findViewById(R.id.addGroupBtn).performClick();
        // The picker's result is handed back by hand because the two activities were built
        // separately. The chosen name plus a trailing space is then appended after the @.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("周五春游@王老师 ", input.getText().toString());

        activity.findViewById(R.id.sendBtn).performClick();
        Idle.until(() -> teacherReceived() != null);
        // The mention travels in the message's ext JSON as an atIds list holding just the teacher.
        assertEquals(Arrays.asList(TEACHER),
            JSONObject.parseObject(teacherReceived().getExt()).getJSONArray("atIds").toJavaList(String.class));
    }

    @Test
    public void aGroupCreatedElsewhereIsStoredWithItsMembersWhenItsFirstMessageArrives() throws Exception {
        final String groupId = "e0000000000000000000000000000005";
        chat.groups.put(groupId, new JSONObject().fluentPut("groupId", groupId).fluentPut("groupName", "三年二班家长群")
            .fluentPut("masterId", TEACHER).fluentPut("memberIds", new JSONArray().fluentAdd(TEACHER).fluentAdd(PARENT)));
        startParent();
        startTeacher();
        // The group exists only on the chat server; the parent's phone has no row for it before
        // this first message.
        final String msgId = Session.say(teacher, "王老师", ToType.GROUP, groupId, "周五春游");

        // Once the message is stored, the group row and member list are checked without any
        // further wait.
        Idle.until(() -> DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT) != null);
        MsgGroup group = DBManager.getMsgGroupDaoAdapter().getGroup(groupId, PARENT);
        assertEquals("三年二班家长群", group.getName());
        assertEquals(TEACHER, group.getCreatorId());
        // The stored member hash must equal ChatServer.memberHash of the server's group, which
        // lists both members.
        assertEquals(ChatServer.memberHash(chat.groups.get(groupId)), group.getMemberHash());
        assertEquals(new HashSet<String>(Arrays.asList(TEACHER, PARENT)),
            new HashSet<String>(DBManager.getMsgGroupMemberDaoAdapter().getMemberUserIds(groupId)));
    }
}
