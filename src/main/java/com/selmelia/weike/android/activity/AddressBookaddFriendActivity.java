package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.user.SearchUserTask;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友：按手机号或账号查找用户（/user/getAccountByPhoneOrSequence.htm），点击查看资料并加好友
 */
public class AddressBookaddFriendActivity extends BaseActivity {

    private EditText searchEdit;
    private TextView emptyText;
    private final List<EtohUser> userList = new ArrayList<EtohUser>();
    private UserAdapter adapter;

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
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        emptyText = (TextView) findViewById(R.id.emptyText);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddressBookaddFriendActivity.this, UserInfoActivity.class);
                intent.putExtra("userinfo", userList.get(position));
                startActivity(intent);
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        String text = searchEdit.getText().toString().trim();
        if (Validators.isEmpty(text)) {
            showToastShort("请输入手机号或账号");
            return;
        }
        setSoftInputStatus(searchEdit, false);
        SearchUserTask task = new SearchUserTask(this, true, text, getString(R.string.appVerName));
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                userList.clear();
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
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(AddressBookaddFriendActivity.this).inflate(R.layout.listview_txl_item, null);
            ((CheckBox) view.findViewById(R.id.selectCheckBox)).setVisibility(View.GONE);
            EtohUser user = userList.get(position);
            ((TextView) view.findViewById(R.id.nameText)).setText(user.getName());
            TextView subText = (TextView) view.findViewById(R.id.subText);
            if (!Validators.isEmpty(user.getSequence())) {
                subText.setVisibility(View.VISIBLE);
                subText.setText("账号：" + user.getSequence());
            }
            ImageView portrait = (ImageView) view.findViewById(R.id.portraitImageView);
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
