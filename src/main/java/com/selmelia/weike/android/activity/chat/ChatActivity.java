/*
 * Chat screen for one conversation with a user or a group, identified by the toType and toId
 * extras. Messages come from the local message table through loadMessages. It runs on create, on a
 * new intent, around each send and whenever a new-message or business broadcast arrives. Each
 * reload clears the conversation's unread counter and reports incoming unread messages as read.
 * sendText stores an outgoing text locally in the sending state, hands it to the bound
 * MsgClientService on a worker thread and marks it sent on success. In group chats, typing "@"
 * opens a member picker whose choices are attached to the next message.
 */
package com.selmelia.weike.android.activity.chat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 聊天界面：显示与好友或群的会话（本地聊天表），文字消息经 MsgClientService 的 socket 发出，收到新消息时刷新
 */
public class ChatActivity extends BaseActivity {
    private static final String TAG = "ChatActivity";

    /**
     * Holds the USER or GROUP value of ToType. It decides naming, whether @-mentions are possible
     * and whether needBack is read.
     */
    private int toType;
    private String toId;
    private String toName;
    private ListView listView;
    private EditText chatInput;
    /**
     * Rows shown by ChatAdapter; every loadMessages replaces the list wholesale.
     */
    private final List<MsgDetail> msgList = new ArrayList<MsgDetail>();
    private final ChatAdapter chatAdapter = new ChatAdapter();
    /** 已回传过已读状态的消息 */
    private final Set<String> readedIds = new HashSet<String>();
    private MsgClientService msgClientService;
    private static final int REQUEST_AT = 1;
    /** 本条消息@到的群成员 */
    private final ArrayList<String> atIds = new ArrayList<String>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            msgClientService = ((MsgClientService.MBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgClientService = null;
        }
    };

    /**
     * Both registered broadcasts trigger a full reload from the database rather than an
     * incremental insert.
     */
    private final BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        listView = (ListView) findViewById(R.id.listView);
        chatInput = (EditText) findViewById(R.id.chatInput);
        listView.setAdapter(chatAdapter);
        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 群聊中输入@：选择要提醒的群成员
                if (toType == ToType.GROUP.getValue() && count == 1 && s.charAt(start) == '@') {
                    Intent intent = new Intent(ChatActivity.this, GroupAtSelectActivity.class);
                    intent.putExtra("groupId", toId);
                    intent.putStringArrayListExtra("selectedIds", new ArrayList<String>(atIds));
                    startActivityForResult(intent, REQUEST_AT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        Button settingBtn = (Button) findViewById(R.id.rightBtn);
        settingBtn.setText("设置");
        settingBtn.setVisibility(View.VISIBLE);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, ChatSettingActivity.class);
                intent.putExtra(ChatSettingActivity.PARAM_TO_TYPE, toType);
                intent.putExtra(ChatSettingActivity.PARAM_GROUP_ID, toId);
                intent.putExtra("param_toname", toName);
                if (toType == ToType.USER.getValue()) {
                    // For a single chat, the locally stored user is passed on. If none is stored,
                    // a stub with only id and name is built so the settings page still gets a
                    // user.
                    EtohUser user = DBManager.getEtohUserDaoAdapter().getEtohUser(toId);
                    if (user == null) {
                        user = new EtohUser();
                        user.setUserId(toId);
                        user.setName(toName);
                    }
                    intent.putExtra(ChatSettingActivity.PARAM_USER, user);
                }
                startActivity(intent);
            }
        });

        IntentFilter filter = new IntentFilter(Constants.ACTION_NEW_WEIXIN_MESSAGE_CHAT);
        filter.addAction(Constants.ACTION_OTHER_WEIXIN_BUSINESS);
        // The service is bound here, but binding completes asynchronously; until it connects,
        // sendText refuses to send.
        registerReceiver(newMsgReceiver, filter);
        bindService(new Intent(this, MsgClientService.class), connection, Context.BIND_AUTO_CREATE);
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without toId keeps the current conversation; otherwise the screen switches
        // to the new target.
        if (intent.hasExtra("toId")) {
            readIntent(intent);
        }
    }

    /**
     * An empty toId closes the screen. A missing toName is resolved from local tables through
     * findName before the title is set.
     */
    private void readIntent(Intent intent) {
        toType = intent.getIntExtra("toType", ToType.USER.getValue());
        toId = intent.getStringExtra("toId");
        if (Validators.isEmpty(toId)) {
            finish();
            return;
        }
        toName = intent.getStringExtra("toName");
        if (Validators.isEmpty(toName)) {
            toName = findName();
        }
        ((TextView) findViewById(R.id.titleText)).setText(toName);
        loadMessages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AT && resultCode == RESULT_OK && data != null && data.hasExtra("selectedNames")) {
            // 选中的成员名替换输入的@
            int end = chatInput.getSelectionStart();
            if (end > 0 && chatInput.getText().charAt(end - 1) == '@') {
                chatInput.getText().replace(end - 1, end, data.getStringExtra("selectedNames"));
            }
            atIds.addAll(data.getStringArrayListExtra("newSelectedIds"));
        }
    }

    /**
     * For a group, returns the local group name, or "群聊" when the group or its name is missing.
     * For a user, returns the remark-aware name, with an empty name when the user isn't stored
     * locally.
     */
    private String findName() {
        String userId = getLoginedUser().getUserId();
        if (toType == ToType.GROUP.getValue()) {
            MsgGroup group = DBManager.getMsgGroupDaoAdapter().getGroup(toId, userId);
            return group == null || Validators.isEmpty(group.getName()) ? "群聊" : group.getName();
        }
        EtohUser user = DBManager.getEtohUserDaoAdapter().getEtohUser(toId);
        return RemarkNameUtil.getShowName(userId, toId, user == null ? "" : user.getName());
    }

    private void loadMessages() {
        List<MsgDetail> list = DBManager.getMsgDetailDaoAdapter().getMsgDetails(getLoginedUser().getUserId(), toType, toId);
        msgList.clear();
        msgList.addAll(list);
        // Sorts ascending by receive time through time(). Messages without a time count as 0 and
        // go first.
        Collections.sort(msgList, new java.util.Comparator<MsgDetail>() {
            @Override
            public int compare(MsgDetail a, MsgDetail b) {
                return Long.compare(time(a), time(b));
            }
        });
        chatAdapter.notifyDataSetChanged();
        // Scrolls to the newest message; with an empty list the position passed is -1.
        listView.setSelection(msgList.size() - 1);
        // 会话已读：清除会话未读数（MsgClient 每收到一条加一）
        getNoticeDB().removeKey("conversation_count:" + toId);
        reportReaded();
    }

    /**
     * 收到的未读消息经 MsgClientService 回传已读状态（成功后服务更新本地已读）
     */
    private void reportReaded() {
        // Only incoming messages not yet READED and not reported before are collected. All their
        // ids go out in one broadcast with BROADCAST_TYPE 2 and isRead 1.
        ArrayList<String> msgIds = new ArrayList<String>();
        for (MsgDetail detail : msgList) {
            if (!detail.isOut() && detail.getIsReaded() != VoiceMsgType.READED && readedIds.add(detail.getId())) {
                msgIds.add(detail.getId());
            }
        }
        if (msgIds.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Constants.MSG_CLIENT_SERVICE_BROADCAST);
        intent.putExtra(MsgClientService.BROADCAST_TYPE, 2);
        intent.putExtra("isRead", 1);
        intent.putStringArrayListExtra("msgIds", msgIds);
        intent.putExtra("userId", getLoginedUser().getUserId());
        sendBroadcast(intent);
    }

    private static long time(MsgDetail detail) {
        // A null receive time maps to 0, so the comparator never sees a null.
        return detail.getReceiveTime() == null ? 0 : detail.getReceiveTime().getTime();
    }

    /**
     * 发送文字：先存入本地（发送中），再经 socket 发出，成功后更新状态
     */
    private void sendText() {
        // Whitespace-only input is ignored, while non-blank content is stored and sent untrimmed.
        final String content = chatInput.getText().toString();
        if (Validators.isEmpty(content.trim())) {
            return;
        }
        // Without a connected service nothing is stored, so the typed text stays in the input box.
        if (msgClientService == null) {
            showToastShort("正在连接服务器，请稍后");
            return;
        }
        final String userId = getLoginedUser().getUserId();
        // needBack is read from notice storage only for single chats; group messages always use 0.
        int needBack = toType == ToType.USER.getValue() ? getNoticeDB().getIntegerValue("needBack") : 0;
        // Created as already read and in the SENDING state, with the current time for both date
        // fields. Its generated id is later used to update its sent state.
        final MsgDetail detail = new MsgDetail(UUIDUtils.createId(), userId, userId, toType, toId, true,
                MsgType.TEXT.getValue(), content, new Date(), VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(),
                needBack, new Date());
        // The UTF-8 bytes of the text are attached to the message.
        detail.setBs(StringUtil.getBytes(content, "utf-8"));
        if (toType == ToType.GROUP.getValue() && !atIds.isEmpty()) {
            // Mentioned ids travel as a JSON array in contentExt and are cleared so they don't
            // carry over to the next message.
            detail.setContentExt(JSON.toJSONString(atIds));
            atIds.clear();
        }
        // Storing and reloading before the network send makes the message appear at once, marked
        // "发送中".
        DBManager.getMsgDetailDaoAdapter().addDetails(detail);
        chatInput.setText("");
        loadMessages();

        final MsgClientService service = msgClientService;
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    // Any exception from the service counts as a failed send.
                    sent = service.sendMessage(detail);
                } catch (Exception e) {
                    LogUtils.error(TAG, "发送消息出错", e);
                    sent = false;
                }
                final boolean success = sent;
                if (success) {
                    // On success the state becomes UNREAD if the message is still SENDING;
                    // otherwise its current state is written back. On failure the row is not
                    // updated.
                    DBManager.getMsgDetailDaoAdapter().modifyMsgSents(Collections.singletonList(detail.getId()), userId,
                            detail.getIsSent() == ChatSendEnum.SENDING.getValue() ? ChatSendEnum.UNREAD.getValue()
                                    : detail.getIsSent());
                }
                // UI work returns to the main thread through handler: a toast on failure and a
                // reload in either case.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            showToastShort("发送失败");
                        }
                        loadMessages();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and service binding made in onCreate.
        unregisterReceiver(newMsgReceiver);
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Cancelled messages, or those with msgType -1, show the recall text. Text messages show their
     * content, and image, voice and circle messages show bracketed placeholders. Any other type
     * shows its content, or "[消息]" when that is empty.
     */
    private static String showContent(MsgDetail detail) {
        if (detail.isCancel() || detail.getMsgType() == -1) {
            return "消息已撤回";
        }
        if (detail.getMsgType() == MsgType.TEXT.getValue()) {
            return detail.getContent();
        }
        if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
            return "[图片]";
        }
        if (detail.getMsgType() == MsgType.VOICE.getValue()) {
            return "[语音]";
        }
        if (detail.getMsgType() == MsgType.CIRCLE.getValue()) {
            return "[圈子]";
        }
        return Validators.isEmpty(detail.getContent()) ? "[消息]" : detail.getContent();
    }

    /**
     * Builds each row fresh in code without reusing convertView; the item id is simply the
     * position.
     */
    private class ChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MsgDetail detail = msgList.get(position);
            LinearLayout row = new LinearLayout(ChatActivity.this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp10, dp10 / 2, dp10, dp10 / 2);
            // Outgoing messages align right and incoming ones left.
            row.setGravity(detail.isOut() ? Gravity.RIGHT : Gravity.LEFT);

            TextView info = new TextView(ChatActivity.this);
            info.setTextSize(12);
            String who = detail.isOut() ? "我" : senderName(detail);
            String time = detail.getReceiveTime() == null ? "" : DateUtils.date2String(detail.getReceiveTime(), "MM-dd HH:mm");
            // The " 发送中" suffix appears only on own messages still in the SENDING state.
            String state = detail.isOut() && detail.getIsSent() == ChatSendEnum.SENDING.getValue() ? " 发送中" : "";
            info.setText(who + " " + time + state);
            row.addView(info);

            TextView content = new TextView(ChatActivity.this);
            content.setTextSize(16);
            content.setPadding(dp10, dp10 / 2, dp10, dp10 / 2);
            // Colours are ARGB literals: green for own messages, light grey for others.
            content.setBackgroundColor(detail.isOut() ? 0xffa0e75a : 0xffeeeeee);
            content.setText(showContent(detail));
            row.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }

        /**
         * In a single chat every incoming message is labelled with toName. In a group, the
         * sender's local user record is looked up by fromUserId and shown through RemarkNameUtil.
         */
        private String senderName(MsgDetail detail) {
            String fromUserId = toType == ToType.GROUP.getValue() ? detail.getFromUserId() : toId;
            if (toType != ToType.GROUP.getValue()) {
                return toName;
            }
            EtohUser user = DBManager.getEtohUserDaoAdapter().getEtohUser(fromUserId);
            return RemarkNameUtil.getShowName(getLoginedUser().getUserId(), fromUserId, user == null ? "" : user.getName());
        }
    }
}
