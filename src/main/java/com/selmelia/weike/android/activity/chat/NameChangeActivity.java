/*
 * Renames a group chat by sending a GroupNameModifyMessage through the message client of a bound
 * MsgClientService. onCreate binds the service, and the connection callbacks set or clear
 * msgClientService; onRightClick needs that field set before it can send. The send runs on a
 * background thread through ThreadUtils, and its result is posted back through handler. So the
 * local database update, the CHAT_GROUP_NAME_UPDATE broadcast and finish all run on the handler's
 * thread. onDestroy unbinds the connection made in onCreate.
 */
package com.selmelia.weike.android.activity.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.myclass.OneFieldEditActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.ThreadUtils;

import net.quatenex.weixinserver.message.GroupNameModifyMessage;

/**
 * 修改群聊名称：经 socket 发出改名消息，成功后更新本地群信息并通知群设置页（CHAT_GROUP_NAME_UPDATE）
 */
public class NameChangeActivity extends OneFieldEditActivity {

    private String toId;
    /**
     * This is null until onServiceConnected runs, and it is null again after a disconnect.
     */
    private MsgClientService msgClientService;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_name_change, "群聊名称", "保存", getIntent().getStringExtra("param_toname"));
        toId = getIntent().getStringExtra("param_toid");
        bindService(new Intent(this, MsgClientService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onRightClick() {
        final String name = field.getText().toString().trim();
        if (Validators.isEmpty(name)) {
            showToastShort("群聊名称不能为空");
            return;
        }
        // Binding is asynchronous, so a tap soon after the page opens can come before the service
        // connects. The user is then told to wait instead of sending.
        if (msgClientService == null || msgClientService.getMsgClient() == null) {
            showToastShort("正在连接服务器，请稍后");
            return;
        }
        // Copied into a final local so the background task keeps this instance, even if a
        // disconnect clears the field in the meantime.
        final MsgClientService service = msgClientService;
        final GroupNameModifyMessage message = new GroupNameModifyMessage(toId, name, getLoginedUser().getUserId());
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                final boolean success = service.getMsgClient().sendMessage(null, UUIDUtils.createId(), message);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the screen stays open and no local data changes.
                        if (!success) {
                            showToastShort("修改失败");
                            return;
                        }
                        DBManager.getMsgGroupDaoAdapter().updateGroupName(name, toId);
                        Intent intent = new Intent(Constants.CHAT_GROUP_NAME_UPDATE);
                        intent.putExtra("name_update", name);
                        sendBroadcast(intent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
