/*
 * Covers ChatSettingActivity and the screens it opens for a group: renaming and clearing history,
 * refusing a blank name, muting notifications, the master's nickname and summary, who may post and
 * who is muted, and saving the group to the contacts. Each test seeds the group on the ChatServer
 * and in the parent's local database, mostly through group(), then opens the setting screen by
 * intent. Each sub-screen is built from the intent the setting screen started, and its result is
 * fed back with receiveResult. Outcomes are read from the chat server's group JSON, the ChatRoutes
 * records, the local database and toasts.
 */
package com.selmelia.weike.android.activity.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.selmelia.weike.android.activity.mycircle.CircleSettingActivity;
import com.selmelia.weike.android.activity.mycircle.WritePermissionChooseActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.service.MsgClientService;

import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.AppServer;
import stubs.server.ChatRoutes;
import stubs.server.ChatServer;
import stubs.server.CircleRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest {

    // 聊天协议中的用户编号是定长32字节
    private static final String TEACHER = "a0000000000000000000000000000001";
    private static final String PARENT = "b0000000000000000000000000000002";

    private AppServer server;
    /**
     * Kept so tests can read the notice settings the parent saved, keyed as user id + "/" + group
     * id.
     */
    private ChatRoutes routes;
    private ChatServer chat;
    private MsgClientService service;
    private WpcfClient teacher;
    private final List<AbstractMessage> teacherGot = new CopyOnWriteArrayList<AbstractMessage>();

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new ChatRoutes(server);
        chat = ChatServer.start(server);
        System.setProperty("weike.weixinServerUrl", chat.address());
        server.addUser(TEACHER, "13900000001", "abc123", 2, "王老师");
        server.addUser(PARENT, "13900000002", "abc123", 3, "李妈妈");
    }

    @After
    public void tearDown() {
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
     * Searches depth-first for the first TextView whose whole text equals the given string,
     * returning null if none matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = withText(((ViewGroup) v).getChildAt(k), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMasterRenamesTheGroupAndClearsItsHistory() throws Exception {
        final String groupId = "e0000000000000000000000000000005";
        chat.groups.put(groupId, new JSONObject().fluentPut("groupId", groupId).fluentPut("groupName", "三年二班家长群")
            .fluentPut("masterId", PARENT).fluentPut("memberIds", new JSONArray().fluentAdd(TEACHER).fluentAdd(PARENT))
            .fluentPut("isHigher", 1));
        startParent();
        startTeacher();
        // 本机存着的群（家长是群主）；群里来了一条消息
        DBManager.getMsgGroupDaoAdapter().addOrModifyGroup(new MsgGroup(groupId, PARENT, "三年二班家长群", "",
            ChatServer.memberHash(chat.groups.get(groupId)), PARENT, 1, "", 1), PARENT);
        // A stored message provides the history that the clear step must remove later.
        final String msgId = Session.say(teacher, "王老师", ToType.GROUP, groupId, "周五春游");
        Idle.until(() -> DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT) != null);

        // 聊天界面右上角的设置打开的意图
        Intent open = new Intent(AppApplication.getApplication(), ChatSettingActivity.class)
            .putExtra(ChatSettingActivity.PARAM_TO_TYPE, ToType.GROUP.getValue())
            .putExtra(ChatSettingActivity.PARAM_GROUP_ID, groupId).putExtra("param_toname", "三年二班家长群");
        ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class, open).setup().get();
        // The rename screen sends a GroupNameModifyMessage over the chat connection. The wait
        // covers both that send and the screen closing, after which the local group name has
        // changed as well.
        setting.findViewById(R.id.groupNameLayout).performClick();
        Intent rename = shadowOf(setting).getNextStartedActivity();
        assertEquals(NameChangeActivity.class.getName(), rename.getComponent().getClassName());
        NameChangeActivity change = Robolectric.buildActivity(NameChangeActivity.class, rename).setup().get();
        ((EditText) change.findViewById(R.id.nameEdit)).setText("三年二班家委会");
        change.findViewById(R.id.rightBtn).performClick();
        Idle.until(() -> !chat.received(GroupNameModifyMessage.class).isEmpty() && change.isFinishing());
        GroupNameModifyMessage sent = chat.received(GroupNameModifyMessage.class).get(0);
        assertEquals(groupId, sent.getGroupId());
        assertEquals("三年二班家委会", sent.getGroupName());
        assertEquals("三年二班家委会", DBManager.getMsgGroupDaoAdapter().getGroup(groupId, PARENT).getName());

        // Only one of the two clear buttons is on screen, so whichever is shown gets clicked.
        View clear = setting.findViewById(R.id.nvClearMsgBtn).isShown() ? setting.findViewById(R.id.nvClearMsgBtn)
            : setting.findViewById(R.id.clearMsgBtn);
        clear.performClick();
        // The confirmation is a dialog whose option is found by its text.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清空聊天记录").performClick();
        Idle.until(() -> "聊天记录清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT));
        // Both the single message lookup and the group's whole history must come back empty.
        assertTrue(DBManager.getMsgDetailDaoAdapter().getMsgDetails(PARENT, ToType.GROUP.getValue(), groupId).isEmpty());
    }

    @Test
    public void anEmptyGroupNameIsRefusedAndNotSent() throws Exception {
        startParent();
        Intent rename = new Intent(AppApplication.getApplication(), NameChangeActivity.class)
            .putExtra("param_toid", "e0000000000000000000000000000005").putExtra("param_toname", "三年二班家长群");
        NameChangeActivity change = Robolectric.buildActivity(NameChangeActivity.class, rename).setup().get();
        ((EditText) change.findViewById(R.id.nameEdit)).setText("  ");
        change.findViewById(R.id.rightBtn).performClick();

        assertEquals("群聊名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!change.isFinishing());
        // This condition never holds, so the call just waits out 500 ms, giving any send time to
        // reach the chat server before the check.
        Idle.until(() -> false, 500);
        assertTrue(chat.received(GroupNameModifyMessage.class).isEmpty());
    }

    /** A group (of the new version) on the chat server and in the parent's phone, with the given master. */
    private void group(String groupId, String masterId) {
        chat.groups.put(groupId, new JSONObject().fluentPut("groupId", groupId).fluentPut("groupName", "三年二班家长群")
            .fluentPut("masterId", masterId).fluentPut("memberIds", new JSONArray().fluentAdd(TEACHER).fluentAdd(PARENT))
            .fluentPut("isHigher", 1));
        DBManager.getMsgGroupDaoAdapter().addOrModifyGroup(new MsgGroup(groupId, PARENT, "三年二班家长群", "",
            ChatServer.memberHash(chat.groups.get(groupId)), masterId, 1, "", 1), PARENT);
    }

    /**
     * Opens the settings for a group by its id, with the same display name that group() stores.
     */
    private static ChatSettingActivity openSetting(String groupId) {
        Intent open = new Intent(AppApplication.getApplication(), ChatSettingActivity.class)
            .putExtra(ChatSettingActivity.PARAM_TO_TYPE, ToType.GROUP.getValue())
            .putExtra(ChatSettingActivity.PARAM_GROUP_ID, groupId).putExtra("param_toname", "三年二班家长群");
        return Robolectric.buildActivity(ChatSettingActivity.class, open).setup().get();
    }

    @Test
    public void aMutedGroupStaysMutedAndItsMessagesRaiseNoNotification() throws Exception {
        final String groupId = "e0000000000000000000000000000006";
        group(groupId, TEACHER);
        startParent();
        startTeacher();
        ChatSettingActivity setting = openSetting(groupId);
        // The switch is read only after the settings fetch has been made; checked means
        // notifications are on.
        Idle.until(() -> server.paths().contains("/chat/group/get_notice_setting.json"));
        CheckBox notice = setting.findViewById(R.id.nvSwitchBtn_msg);
        assertTrue(notice.isShown() && notice.isChecked());
        notice.performClick();
        // Unticking saves "0" on the server for this parent and group.
        Idle.until(() -> "0".equals(routes.noticeSettings.get(PARENT + "/" + groupId)));
        setting.finish();

        // 再次打开设置页：开关从服务器读回，仍是关
        ChatSettingActivity again = openSetting(groupId);
        // A second fetch shows the reopened screen asked the server again; the extra 300 ms lets
        // that answer reach the switch.
        Idle.until(() -> Collections.frequency(server.paths(), "/chat/group/get_notice_setting.json") == 2);
        Idle.until(() -> false, 300);
        assertFalse(((CheckBox) again.findViewById(R.id.nvSwitchBtn_msg)).isChecked());

        // 群里来了消息：收下，但不弹通知
        final String msgId = Session.say(teacher, "王老师", ToType.GROUP, groupId, "周五春游");
        Idle.until(() -> DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, PARENT) != null);
        // The wait gives any notification time to be posted before the empty check.
        Idle.until(() -> false, 300);
        NotificationManager nm = (NotificationManager) AppApplication.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void theMasterSetsHisNicknameAndTheGroupSummary() throws Exception {
        final String groupId = "e0000000000000000000000000000007";
        group(groupId, PARENT);
        // Only the login is needed here; no message service or teacher client is started.
        Session.login("13900000002", "abc123");
        ChatSettingActivity setting = openSetting(groupId);

        setting.findViewById(R.id.nvNickNameArea).performClick();
        Intent nick = shadowOf(setting).getNextStartedActivity();
        GroupUserNameModifyActivity modify = Robolectric.buildActivity(GroupUserNameModifyActivity.class, nick)
            .setup().get();
        ((EditText) modify.findViewById(R.id.nameEdit)).setText("乐乐妈妈");
        modify.findViewById(R.id.rightBtn).performClick();
        Idle.until(modify::isFinishing);
        // The nickname is stored on the server group under nickNames by member id, and passing the
        // result back to the setting screen updates its label.
        assertEquals("乐乐妈妈", chat.groups.get(groupId).getJSONObject("nickNames").getString(PARENT));
        shadowOf(setting).receiveResult(nick, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("乐乐妈妈", ((TextView) setting.findViewById(R.id.nvGroupNickName)).getText().toString());

        setting.findViewById(R.id.nvChatGroupBriefReArea).performClick();
        Intent brief = shadowOf(setting).getNextStartedActivity();
        ChatGroupBriefActivity edit = Robolectric.buildActivity(ChatGroupBriefActivity.class, brief).setup().get();
        ((EditText) edit.findViewById(R.id.nameEdit)).setText("周五春游，请家长签回执");
        edit.findViewById(R.id.rightBtn).performClick();
        Idle.until(edit::isFinishing);
        // The summary is stored on the server group under summary.
        assertEquals("周五春游，请家长签回执", chat.groups.get(groupId).getString("summary"));
        shadowOf(setting).receiveResult(brief, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // 过一会儿再点群简介（一秒内的连点不算），编辑页带着新简介打开
        Idle.until(() -> false, NoDoubleClickListener.MIN_CLICK_DELAY_TIME + 100);
        setting.findViewById(R.id.nvChatGroupBriefReArea).performClick();
        assertEquals("周五春游，请家长签回执", shadowOf(setting).getNextStartedActivity().getStringExtra("old_brief"));
    }

    /** Ticks the only member (shown by the given name) in the chooser the group settings opened, and saves. */
    private static void chooseTheMember(CircleSettingActivity groupSetting, String name) throws Exception {
        WritePermissionChooseActivity choose = Robolectric.buildActivity(WritePermissionChooseActivity.class,
            shadowOf(groupSetting).getNextStartedActivity()).setup().get();
        ListView list = choose.findViewById(R.id.listView);
        Idle.until(() -> list.getChildCount() == 1);
        assertEquals(name, ((TextView) list.getChildAt(0)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        choose.findViewById(R.id.rightBtn2).performClick();
        Idle.until(choose::isFinishing);
    }

    @Test
    public void theMasterChoosesWhoMayPostAndWhoIsMuted() throws Exception {
        final String groupId = "e0000000000000000000000000000008";
        group(groupId, PARENT);
        new CircleRoutes(server);
        // Sets the teacher's own group nickname on the server before the screen opens; the wait
        // below lasts until that nickname reaches the local member remark names.
        ChatRoutes.nickName(chat.groups.get(groupId), TEACHER, "二班班主任");
        startParent();
        ChatSettingActivity setting = openSetting(groupId);
        Idle.until(() -> "二班班主任".equals(DBManager.getMsgGroupMemberDaoAdapter().getAllMemberRemarkName(groupId)
            .get(TEACHER)));
        setting.findViewById(R.id.nvChatGroupSettingRArea).performClick();
        CircleSettingActivity groupSetting = Robolectric.buildActivity(CircleSettingActivity.class,
            shadowOf(setting).getNextStartedActivity()).setup().get();
        TextView topicTip = groupSetting.findViewById(R.id.permission_tip);
        // At first one member, the teacher, may post. After the teacher is unticked,
        // topicMemberIds is empty and the tip falls back to master only.
        Idle.until(() -> "允许1人发动态".contentEquals(topicTip.getText()));

        // 发动态权限：取消王老师
        groupSetting.findViewById(R.id.writeTopicPermission).performClick();
        chooseTheMember(groupSetting, "王老师");
        assertTrue(chat.groups.get(groupId).getJSONArray("topicMemberIds").isEmpty());
        Idle.until(() -> "仅允许群主发动态".contentEquals(topicTip.getText()));

        // 群聊禁言：勾选王老师
        groupSetting.findViewById(R.id.chatForbiddenArea).performClick();
        // 禁言选择页显示王老师自己设的群昵称
        chooseTheMember(groupSetting, "二班班主任");
        // Ticking the teacher puts exactly that id in forbiddenIds, and the tip counts one muted
        // member.
        assertEquals(new JSONArray().fluentAdd(TEACHER), chat.groups.get(groupId).getJSONArray("forbiddenIds"));
        TextView mutedTip = groupSetting.findViewById(R.id.chatForbiddenTip);
        Idle.until(() -> "1人被禁言".contentEquals(mutedTip.getText()));
    }

    @Test
    public void aGroupSavedToTheContactsIsKeptOnTheServer() throws Exception {
        final String groupId = "e0000000000000000000000000000009";
        group(groupId, TEACHER);
        Session.login("13900000002", "abc123");
        ChatSettingActivity setting = openSetting(groupId);
        // switchBtn1 saves the group to the contacts: the server records the parent in addedBy,
        // and the local table marks the group as in the contacts for the parent.
        setting.findViewById(R.id.switchBtn1).performClick();
        Idle.until(() -> "已保存至通讯录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new JSONArray().fluentAdd(PARENT), chat.groups.get(groupId).getJSONArray("addedBy"));
        assertTrue(DBManager.getMsgGroupAddedDaoAdapter().isInTel(PARENT, groupId));
    }
}
