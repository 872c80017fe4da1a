/*
 * Combines incoming friend requests and user search results in one list, with the requests first.
 * Requests are re-read from the local database in onResume, and each one is marked read; a search
 * replaces only the results part. Accepting a request needs the bound MsgClientService: the reply
 * is sent on a worker thread, and once it succeeds the main thread records the friendship locally
 * and broadcasts ACTION_FRIEND_CHANGE. Tapping any row opens UserInfoActivity for that person, and
 * the top-right button opens the phone contacts screen.
 */
package com.selmelia.weike.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.user.SearchUserTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Friend;
import com.selmelia.weike.android.entity.FriendRequest;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ThreadUtils;

import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友/添加好友：上方列出收到的好友申请（socket 收到后存在 friend_request 表），点“接受”经 socket 回一条好友申请
 * 即为同意，双方成为好友；下方按手机号或账号查找用户（/user/getAccountByPhoneOrSequence.htm），点击查看资料并加好友；
 * 右上角进入手机联系人
 */
public class AddressBookaddFriendActivity extends BaseActivity {

    private EditText searchEdit;
    private TextView emptyText;
    /**
     * Latest search results; they follow the requests in list positions.
     */
    private final List<EtohUser> userList = new ArrayList<EtohUser>();
    /**
     * Friend requests for the logged-in user; they occupy the first rows.
     */
    private final List<FriendRequest> requestList = new ArrayList<FriendRequest>();
    private UserAdapter adapter;
    /**
     * Null until the service binding connects, and null again after it disconnects; accept checks
     * it before use.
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
        setContentView(R.layout.activity_add_friend);
        ((TextView) findViewById(R.id.titleText)).setText("添加好友");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView contactsBtn = (TextView) findViewById(R.id.rightBtn);
        contactsBtn.setText("手机联系人");
        contactsBtn.setVisibility(View.VISIBLE);
        contactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddressBookaddFriendActivity.this, AddressBookAddContactActivity.class));
            }
        });
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        emptyText = (TextView) findViewById(R.id.emptyText);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddressBookaddFriendActivity.this, UserInfoActivity.class);
                // Positions below requestList.size() are requests, and the rest index into
                // userList shifted by that size. With 2 requests, position 3 is userList.get(1).
                intent.putExtra("userinfo", position < requestList.size() ? requester(requestList.get(position))
                        : userList.get(position - requestList.size()));
                startActivity(intent);
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // The binding starts here and is released in onDestroy; BIND_AUTO_CREATE creates the
        // service if it is not running.
        bindService(new Intent(this, MsgClientService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String userId = getLoginedUser().getUserId();
        // Reloaded on every resume, so requests stored while the screen was away appear and
        // accepted states are current.
        requestList.clear();
        requestList.addAll(DBManager.getFriendRequestDaoAdapter().getFriendRequestList(userId));
        // Marks each listed sender's new-friend entry as read, since the user is now seeing it.
        for (FriendRequest request : requestList) {
            DBManager.getNewFriendDao().updateOneReaded(userId, request.getFromUserId());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    private EtohUser requester(FriendRequest request) {
        EtohUser user = DBManager.getEtohUserDaoAdapter().getEtohUser(request.getFromUserId());
        // A sender missing from the local user table is shown as a minimal user built from the
        // request's sender id and name, so both the row and the detail page have something to
        // display.
        return user != null ? user : new EtohUser(request.getFromUserId(), "", request.getFromName(), 0, "", false);
    }

    /**
     * 接受好友申请：向申请人回一条好友申请，发出后本地加为好友并通知好友列表刷新
     */
    private void accept(final FriendRequest request) {
        // Without a connected client nothing is sent, and the user is told to try again shortly.
        if (msgClientService == null || msgClientService.getMsgClient() == null) {
            showToastShort("正在连接服务器，请稍后");
            return;
        }
        final String userId = getLoginedUser().getUserId();
        // Captures the current service so that a later disconnect, which nulls the field, cannot
        // reach the worker thread.
        final MsgClientService service = msgClientService;
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // Accepting means sending this user's own friend request back to the sender. This
                // runs on a worker thread, and the boolean result decides what the posted runnable
                // does.
                final boolean success = service.getMsgClient().sendMessage(null, UUIDUtils.createId(),
                        new FromRequestFriendMessage(request.getFromUserId(), userId, ""));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            showToastShort("发送失败");
                            return;
                        }
                        // All of this happens only after a successful send. The new-friend row is
                        // marked agreed, and the friend is added once, because the check avoids a
                        // duplicate row. The in-memory request then flips to agreed so its row
                        // reads "已添加", and other screens are told the friend list changed.
                        DBManager.getNewFriendDao().updateState(userId, request.getFromUserId(),
                                FriendRequestStateType.AGREE.getValue());
                        if (!DBManager.getFriendDaoAdapter().isFriendByUserIdAndFriendUserId(userId, request.getFromUserId())) {
                            DBManager.getFriendDaoAdapter().addFriend(new Friend(userId, request.getFromUserId()));
                        }
                        request.setState(FriendRequestStateType.AGREE.getValue());
                        adapter.notifyDataSetChanged();
                        sendBroadcast(new Intent(Constants.ACTION_FRIEND_CHANGE));
                    }
                });
            }
        });
    }

    private void search() {
        String text = searchEdit.getText().toString().trim();
        // Input that is blank after trimming stops here with a hint and no request.
        if (Validators.isEmpty(text)) {
            showToastShort("请输入手机号或账号");
            return;
        }
        // Hides the keyboard before the network call.
        setSoftInputStatus(searchEdit, false);
        // Sends the search text together with the app's version name string.
        SearchUserTask task = new SearchUserTask(this, true, text, getString(R.string.appVerName));
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                userList.clear();
                // Search results replace the previous ones; the requests part of the list is
                // untouched.
                userList.addAll((List<EtohUser>) results.getObject());
                emptyText.setText("没有找到该用户");
                emptyText.setVisibility(userList.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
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

    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is requests plus search results.
            return requestList.size() + userList.size();
        }

        @Override
        public Object getItem(int position) {
            return position < requestList.size() ? requestList.get(position) : userList.get(position - requestList.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so no listener
            // or visibility set for another row carries over.
            View view = LayoutInflater.from(AddressBookaddFriendActivity.this).inflate(R.layout.listview_txl_item, null);
            ((CheckBox) view.findViewById(R.id.selectCheckBox)).setVisibility(View.GONE);
            // Both request rows and result rows are rendered from an EtohUser; request rows go
            // through requester for the fallback user.
            EtohUser user = getItem(position) instanceof FriendRequest ? requester(requestList.get(position))
                    : userList.get(position - requestList.size());
            ((TextView) view.findViewById(R.id.nameText)).setText(user.getName());
            TextView subText = (TextView) view.findViewById(R.id.subText);
            if (position < requestList.size()) {
                final FriendRequest request = requestList.get(position);
                subText.setVisibility(View.VISIBLE);
                subText.setText(request.getVerifyMessage());
                TextView acceptText = (TextView) view.findViewById(R.id.logTimeTV);
                acceptText.setVisibility(View.VISIBLE);
                // An agreed request shows "已添加" with no click handler; any other request gets an
                // "接受" action that calls accept.
                if (FriendRequestStateType.AGREE.getValue() == request.getState()) {
                    acceptText.setText("已添加");
                } else {
                    acceptText.setText("接受");
                    acceptText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accept(request);
                        }
                    });
                }
            } else if (!Validators.isEmpty(user.getSequence())) {
                // A search result shows its account number only when it has one.
                subText.setVisibility(View.VISIBLE);
                subText.setText("账号：" + user.getSequence());
            }
            ImageView portrait = (ImageView) view.findViewById(R.id.portraitImageView);
            // Users without an avatar URL get the default avatar; the others load from the URL at
            // the small avatar size.
            if (Validators.isEmpty(user.getHeadIconUrl())) {
                portrait.setImageResource(R.drawable.avatar_default_80);
            } else {
                BitmapUtils.loadImg4Url(AddressBookaddFriendActivity.this, portrait, user.getHeadIconUrl(),
                        ImageEnums.AVATAR_SMALL);
            }
            return view;
        }
    }
}
