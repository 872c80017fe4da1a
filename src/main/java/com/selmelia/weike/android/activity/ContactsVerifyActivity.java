/*
 * Sends a friend request to the user who owns a given phone number. onCreate binds
 * MsgClientService, onDestroy unbinds it, and the connection callbacks keep msgClientService
 * current. The right title button first checks that the service and its message client are ready,
 * then looks up users by phone with SearchUserTask. requestFriend builds a
 * FromRequestFriendMessage from the field's text and sends it on a background thread, posting the
 * outcome back through handler.
 */
package com.selmelia.weike.android.activity;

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
import com.selmelia.weike.android.asynctask.user.SearchUserTask;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.ThreadUtils;

import net.quatenex.weixinserver.message.FromRequestFriendMessage;

import java.util.List;

/**
 * 手机联系人加好友：填写验证信息，按手机号找到用户后经 socket 发出好友请求
 */
public class ContactsVerifyActivity extends OneFieldEditActivity {

    private String phone;
    private MsgClientService msgClientService;

    /**
     * Set when the bind completes and cleared on disconnect, so msgClientService can still be null
     * right after onCreate.
     */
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
        initPage(R.layout.activity_name_change, "好友验证", "发送", "我是" + getLoginedUser().getNickName());
        phone = getIntent().getStringExtra("phone");
        bindService(new Intent(this, MsgClientService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onRightClick() {
        // This guard stops the lookup from starting while the bind is pending or the client is
        // missing; the user is asked to try again.
        if (msgClientService == null || msgClientService.getMsgClient() == null) {
            showToastShort("正在连接服务器，请稍后");
            return;
        }
        SearchUserTask task = new SearchUserTask(this, true, phone, getString(R.string.appVerName));
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // The result object is treated as a list of users. A null or empty list means no
                // account has this phone; otherwise only the first match gets the request.
                List<EtohUser> users = (List<EtohUser>) results.getObject();
                if (Validators.isEmpty(users)) {
                    showToastShort("该用户不存在");
                    return;
                }
                requestFriend(users.get(0).getUserId());
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort(results.getMessage());
            }
        });
        task.execute(new Params(getLoginedUser()));
    }

    private void requestFriend(String toUserId) {
        // The service is copied into a final local so the background Runnable uses the instance
        // seen now, even if the disconnect callback clears the field in the meantime.
        final MsgClientService service = msgClientService;
        // The verification text is read from the field here on the UI thread, before the work
        // moves off it.
        final FromRequestFriendMessage message = new FromRequestFriendMessage(toUserId, getLoginedUser().getUserId(),
                field.getText().toString());
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // Sending runs off the UI thread, and the boolean result goes through handler so
                // the toast and finish run there. The page closes only on success, which leaves it
                // open to retry after a failure.
                final boolean success = service.getMsgClient().sendMessage(null, UUIDUtils.createId(), message);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToastShort(success ? "好友请求已发送" : "发送失败");
                        if (success) {
                            finish();
                        }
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
