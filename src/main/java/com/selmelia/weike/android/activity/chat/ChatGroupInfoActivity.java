/*
 * Group info screen for chatGroupId. It first shows what the local group tables hold, then
 * refreshes them through the socket client once MsgClientService connects and again on every
 * login-success broadcast. Each refresh runs updateGroupInfoFull on a worker thread and redraws on
 * the main thread. The action button opens the group chat for members; for others it adds the
 * current user to the group and refreshes, with membership taken from the local member table.
 */
package com.selmelia.weike.android.activity.chat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ReceiverUtils;
import com.selmelia.weike.android.util.ThreadUtils;

import net.quatenex.weixinserver.enums.ToType;

import java.util.ArrayList;

/**
 * 群聊资料（扫群二维码进入）：经 socket 取群详情，显示群名和人数，可加入或进入群聊
 */
public class ChatGroupInfoActivity extends BaseActivity {

    /**
     * Read from the extra in onCreate; loadGroup does nothing while it is empty.
     */
    private String chatGroupId;
    private MsgClientService msgClientService;
    private ImageView headImage;
    private TextView nameText;
    private TextView infoText;
    private Button actionBtn;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            msgClientService = ((MsgClientService.MBinder) service).getService();
            // The group is fetched as soon as the service connects.
            loadGroup();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgClientService = null;
        }
    };

    // 消息服务登录成功后重新获取群信息（绑定时可能仍在连接）
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(MsgClientService.LOGINSUCCESS, false)) {
                loadGroup();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_info);
        chatGroupId = getIntent().getStringExtra("chatGroupId");
        headImage = (ImageView) findViewById(R.id.headImage);
        nameText = (TextView) findViewById(R.id.nameText2);
        infoText = (TextView) findViewById(R.id.infoText);
        actionBtn = (Button) findViewById(R.id.actionBtn);
        ((TextView) findViewById(R.id.titleText)).setText("群聊资料");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headImage.setImageResource(R.drawable.avatar_default_80);
        showGroup();
        // Registered before binding, so a login that completes after binding still triggers a
        // reload.
        ReceiverUtils.registerReceiver(this, loginReceiver, Constants.NOTIFICATION_BROADCAST);
        bindService(new Intent(this, MsgClientService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Passes the local group row, possibly null, to updateGroupInfoFull and then redraws from the
     * database. It returns silently while the service, its client or the group id is missing; the
     * login receiver gives a later chance.
     */
    private void loadGroup() {
        final MsgClientService service = msgClientService;
        if (service == null || service.getMsgClient() == null || Validators.isEmpty(chatGroupId)) {
            return;
        }
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                MsgGroup local = DBManager.getMsgGroupDaoAdapter().getGroup(chatGroupId, getLoginedUser().getUserId());
                service.getMsgClient().updateGroupInfoFull(chatGroupId, local, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The isFinishing check keeps a late result from redrawing a closing
                        // screen.
                        if (!isFinishing()) {
                            showGroup();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads only local data. With no stored group it shows placeholder text and leaves the button
     * hidden. Otherwise the name falls back to "群聊" and the avatar loads only when a URL exists,
     * keeping the default set in onCreate. For example, 12 members and no summary give "群成员：12人".
     */
    private void showGroup() {
        final String userId = getLoginedUser().getUserId();
        MsgGroup group = DBManager.getMsgGroupDaoAdapter().getGroup(chatGroupId, userId);
        if (group == null) {
            nameText.setText("群聊");
            infoText.setText("正在获取群信息...");
            return;
        }
        nameText.setText(Validators.isEmpty(group.getName()) ? "群聊" : group.getName());
        if (!Validators.isEmpty(group.getAvatarUrl())) {
            BitmapUtils.loadImg4Url(this, headImage, group.getAvatarUrl(), ImageEnums.AVATAR_SMALL);
        }
        int count = DBManager.getMsgGroupMemberDaoAdapter().getMemberCount(chatGroupId);
        infoText.setText("群成员：" + count + "人" + (Validators.isEmpty(group.getSummary()) ? "" : "\n" + group.getSummary()));
        // Membership is captured at drawing time. Each redraw installs a new listener that acts on
        // the value just read.
        final boolean inGroup = DBManager.getMsgGroupMemberDaoAdapter().isInGroup(chatGroupId, userId);
        actionBtn.setText(inGroup ? "进入群聊" : "加入群聊");
        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inGroup) {
                    openChat();
                } else {
                    joinGroup(userId);
                }
            }
        });
    }

    /**
     * Adds only the current user and then refreshes the group info before redrawing. The button
     * therefore switches to entering the chat once the local member table includes the user.
     */
    private void joinGroup(String userId) {
        final MsgClientService service = msgClientService;
        if (service == null || service.getMsgClient() == null) {
            showToastShort("正在连接服务器，请稍后");
            return;
        }
        // addGroupMember takes a list, so the single user id is wrapped in one.
        final ArrayList<String> members = new ArrayList<String>();
        members.add(userId);
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                service.getMsgClient().addGroupMember(members, chatGroupId);
                service.getMsgClient().updateGroupInfoFull(chatGroupId,
                        DBManager.getMsgGroupDaoAdapter().getGroup(chatGroupId, getLoginedUser().getUserId()), true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showGroup();
                        }
                    }
                });
            }
        });
    }

    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("toType", ToType.GROUP.getValue());
        intent.putExtra("toId", chatGroupId);
        startActivity(intent);
        // Finishing after opening the chat means going back from the chat skips this info page.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and service binding made in onCreate.
        ReceiverUtils.unregisterReceiver(this, loginReceiver);
        unbindService(connection);
        super.onDestroy();
    }
}
