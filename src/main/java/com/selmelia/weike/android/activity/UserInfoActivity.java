/*
 * Shows a user's profile from the serialized EtohUser in the "userinfo" extra. It first shows the
 * name and avatar carried in the extra, then replaces them with account details fetched by a
 * background AsyncTask. For anyone other than the logged-in user it adds a send-message button
 * that opens ChatActivity. It also adds a second button whose role comes from the local friend
 * table: sending a friend request through the bound MsgClientService socket client, or removing
 * the friend through FriendRemoveTask. The service is bound only for the add-friend case, and the
 * bound flag makes onDestroy unbind only in that case.
 */
package com.selmelia.weike.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.asynctask.user.FriendRemoveTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UserInfo;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.model.UserHttpModel;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;

import net.quatenex.weixinserver.enums.ToType;

import java.util.ArrayList;
import java.util.List;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;

/**
 * 用户资料页：按 userinfo 中的用户编号查询档案（/user/getAccountByUserId.htm），可发消息；不是好友时可经 socket 申请加好友
 */
public class UserInfoActivity extends BaseActivity {

    private ImageView headImage;
    private TextView nameText;
    private TextView infoText;
    private EtohUser etohUser;
    /**
     * Set when the bound service connects and cleared when it disconnects; requestFriend refuses
     * to send while it is null.
     */
    private MsgClientService msgClientService;
    /**
     * Result of bindService. It is kept because binding happens only for non-friends, so onDestroy
     * must unbind only when a binding was actually made.
     */
    private boolean bound;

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
        setContentView(R.layout.activity_user_info);
        headImage = (ImageView) findViewById(R.id.headImage);
        nameText = (TextView) findViewById(R.id.nameText2);
        infoText = (TextView) findViewById(R.id.infoText);
        ((TextView) findViewById(R.id.titleText)).setText("详细资料");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra or an empty user id closes the page before any view is filled. The
        // return keeps loadUserInfo from running with a null user.
        etohUser = (EtohUser) getIntent().getSerializableExtra("userinfo");
        if (etohUser == null || Validators.isEmpty(etohUser.getUserId())) {
            showToastShort("用户不存在");
            finish();
            return;
        }
        // Fills the page at once from the passed-in name and avatar with empty details, so it
        // isn't blank while the server query runs.
        showUser(etohUser.getName(), etohUser.getHeadIconUrl(), "");

        // When viewing one's own profile, neither action button is shown.
        if (!etohUser.getUserId().equals(getLoginedUser().getUserId())) {
            Button sendBtn = (Button) findViewById(R.id.actionBtn);
            sendBtn.setText("发消息");
            sendBtn.setVisibility(View.VISIBLE);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, ChatActivity.class);
                    intent.putExtra("toType", ToType.USER.getValue());
                    intent.putExtra("toId", etohUser.getUserId());
                    // Passes the name currently shown, which showUser may already have replaced
                    // with a remark name or the server's name.
                    intent.putExtra("toName", nameText.getText().toString());
                    startActivity(intent);
                }
            });
            // Friendship is decided from the local friend table of the logged-in user, not from
            // the server. The same actionBtn2 becomes either the add button or the remove button.
            if (!DBManager.getFriendDaoAdapter().getFriendUserIdListByUserId(getLoginedUser().getUserId())
                    .contains(etohUser.getUserId())) {
                // The service is bound only on this path, so only the add-friend button has a
                // socket client to use.
                bound = bindService(new Intent(this, MsgClientService.class), connection, Context.BIND_AUTO_CREATE);
                Button addBtn = (Button) findViewById(R.id.actionBtn2);
                addBtn.setText("加为好友");
                addBtn.setVisibility(View.VISIBLE);
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestFriend();
                    }
                });
            } else {
                Button removeBtn = (Button) findViewById(R.id.actionBtn2);
                removeBtn.setText("删除好友");
                removeBtn.setVisibility(View.VISIBLE);
                removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFriend();
                    }
                });
            }
        }
        loadUserInfo();
    }

    /**
     * Builds a friend request carrying the target id, the own id and a "我是" + nickname greeting,
     * sends it on a worker thread and reports the outcome on the main thread through handler.
     * While the service or its client is still null, it only shows a wait toast and sends nothing.
     */
    private void requestFriend() {
        if (msgClientService == null || msgClientService.getMsgClient() == null) {
            showToastShort("正在连接服务器，请稍后");
            return;
        }
        final FromRequestFriendMessage message = new FromRequestFriendMessage(etohUser.getUserId(),
                getLoginedUser().getUserId(), "我是" + getLoginedUser().getNickName());
        // Copied into a final local so the background runnable keeps this instance even if
        // onServiceDisconnected clears the field meanwhile.
        final MsgClientService service = msgClientService;
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // The boolean from sendMessage is the only success signal, and a failure is not
                // retried.
                final boolean success = service.getMsgClient().sendMessage(null, UUIDUtils.createId(), message);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToastShort(success ? "好友请求已发送" : "发送失败");
                    }
                });
            }
        });
    }

    /**
     * 删除好友（/friend/removeFriend.htm），成功后从本地好友表去掉并通知好友列表刷新
     */
    private void removeFriend() {
        FriendRemoveTask task = new FriendRemoveTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
            @Override
            public void successCallback(Result<String> result) {
                String userId = getLoginedUser().getUserId();
                // Copies the friend id list before removing from it, so the list returned by the
                // adapter is not changed in place. remove(Object) drops the first matching id.
                List<String> friendIds = new ArrayList<String>(
                        DBManager.getFriendDaoAdapter().getFriendUserIdListByUserId(userId));
                friendIds.remove(etohUser.getUserId());
                // Writes the shortened list back and then updates this user's friend hash. The
                // ACTION_FRIEND_CHANGE broadcast then lets listening screens reload, and finish
                // closes the profile.
                DBManager.getFriendDaoAdapter().updateFriendListByUserId(userId, friendIds, null);
                DBManager.getFriendDaoAdapter().updateFriendHashByUserId(userId);
                sendBroadcast(new Intent(Constants.ACTION_FRIEND_CHANGE));
                showToastShort("已删除好友");
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
            @Override
            public void failCallback(Result<String> result) {
                // On failure the Result's message is shown and the page stays open with its
                // buttons unchanged.
                showToastShort(result.getMessage());
            }
        });
        // Task parameters are the logged-in user and the id of the friend to remove.
        task.execute(getLoginedUser(), etohUser.getUserId());
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    /**
     * Passes the name through RemarkNameUtil with the viewer and target ids, so a remark name can
     * take the place of the given name. An empty headUrl falls back to the bundled default avatar.
     * Called once with the intent data and again with server data.
     */
    private void showUser(String name, String headUrl, String info) {
        nameText.setText(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), etohUser.getUserId(), name));
        if (Validators.isEmpty(headUrl)) {
            headImage.setImageResource(R.drawable.avatar_default_80);
        } else {
            BitmapUtils.loadImg4Url(this, headImage, headUrl, ImageEnums.AVATAR_SMALL);
        }
        infoText.setText(info);
    }

    /**
     * Queries the account on a background thread. On success it redraws name, avatar and the
     * details text with the server's values.
     */
    private void loadUserInfo() {
        new AsyncTask<Void, Void, Results>() {
            @Override
            protected Results doInBackground(Void... params) {
                return UserHttpModel.getAccountByUserId(getLoginedUser(), etohUser.getUserId());
            }

            @Override
            protected void onPostExecute(Results results) {
                // The activity may have closed while the request ran; returning keeps a late
                // result from touching its views.
                if (isFinishing()) {
                    return;
                }
                if (results == null || !results.isSuccess()) {
                    // A null result shows a connection-failure text, and an unsuccessful one shows
                    // the server's message. In both cases the preliminary info from the intent
                    // stays on screen.
                    showToastShort(results == null ? "连接服务器失败" : results.getMessage());
                    return;
                }
                // The cast relies on a successful response carrying a UserInfo object.
                UserInfo userInfo = (UserInfo) results.getObject();
                StringBuilder sb = new StringBuilder();
                // Each non-empty field adds one line in the order listed. For example, a weikeId
                // of "w123" with every other field empty gives "账号：w123\n".
                append(sb, "账号", userInfo.getWeikeId());
                append(sb, "性别", userInfo.getSex());
                append(sb, "手机", userInfo.getPhone());
                append(sb, "学校", userInfo.getSchoolNames());
                append(sb, "班级", userInfo.getClassNames());
                append(sb, "学科", userInfo.getSubject());
                showUser(userInfo.getName(), userInfo.getHeadIconUrl(), sb.toString());
            }
        }.execute();
    }

    /**
     * Skips empty values and the literal string "null", so a missing field produces no line
     * instead of "手机：null". Every appended line, including the last, ends with a newline.
     */
    private static void append(StringBuilder sb, String label, String value) {
        if (!Validators.isEmpty(value) && !"null".equals(value)) {
            sb.append(label).append("：").append(value).append('\n');
        }
    }
}
