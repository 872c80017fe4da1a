/*
 * Shows the logged-in user's bound children and lets the user open a child or start binding or
 * creating one. The list merges children saved in the local database with children carried on the
 * user object. loadChildren rebuilds the shared children list and the string adapter together, so
 * row positions match entries in children. It runs on create, on resume, on a new intent and when
 * the refresh broadcast arrives, so changes made on other screens appear on return.
 */
package com.selmelia.weike.android.activity.mychild;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.MyChildList;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的孩子：列出已绑定的孩子，点击进入孩子信息；右上角添加（绑定已有账号或创建孩子账号）
 */
public class MyChildListActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private Button addBtn;
    @InjectView(R.id.me_list)
    private ListView listView;
    @InjectView(R.id.me_empty)
    private TextView emptyTv;

    /**
     * Holds the entry behind each row, in the same order as the adapter; the click handler indexes
     * into it by position.
     */
    private final List<MyChildList> children = new ArrayList<MyChildList>();
    private ArrayAdapter<String> adapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, both through ReceiverUtils.
     */
    private BroadcastReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_child_list);
        title.setText("我的孩子");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addBtn.setText("添加");
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAdd();
            }
        });

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches an entry because loadChildren fills children and the adapter in
                // the same pass.
                MyChildList child = children.get(position);
                Intent intent = new Intent(MyChildListActivity.this, MyChildInfoActivity.class);
                intent.putExtra(MyChildInfoActivity.CHILDID, child.getChildId());
                intent.putExtra(MyChildInfoActivity.CHILDNAME, child.getChildName());
                startActivity(intent);
            }
        });

        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadChildren();
            }
        };
        // MyChildModifyChildNameActivity and MyChildToBindTwoActivity send this action after a
        // rename or a bind, which triggers a reload here.
        ReceiverUtils.registerReceiver(this, refreshReceiver, Constants.ACTION_REFERSH_MY_CHILDlIST);
        loadChildren();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // MyChildToBindTwoActivity returns here with CLEAR_TOP and SINGLE_TOP, so this existing
        // instance receives onNewIntent instead of a new one being created.
        loadChildren();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadChildren();
    }

    /**
     * 本地保存的孩子列表，加上登录时返回的、本地还没有的孩子
     */
    private void loadChildren() {
        // Cleared first because loadChildren runs many times; without this, entries would pile up
        // on each call.
        children.clear();
        List<MyChildList> saved = DBManager.getMyChildListDao().getAllChildList(getLoginedUser().getUserId());
        List<String> ids = new ArrayList<String>();
        if (saved != null) {
            for (MyChildList child : saved) {
                children.add(child);
                ids.add(child.getChildId());
            }
        }
        // A child from the login data is added only if its id is non-null and not already present.
        // For example, saved ids a and b plus login ids b and c give a, b, c. Because ids also
        // grows here, duplicates within the login list are dropped as well.
        if (getLoginedUser().getChildList() != null) {
            for (Student student : getLoginedUser().getChildList()) {
                if (student.getId() != null && !ids.contains(student.getId())) {
                    MyChildList child = new MyChildList();
                    child.setChildId(student.getId());
                    child.setChildName(student.getName());
                    children.add(child);
                    ids.add(student.getId());
                }
            }
        }
        adapter.clear();
        for (MyChildList child : children) {
            // A null name becomes an empty row.
            adapter.add(child.getChildName() == null ? "" : child.getChildName());
        }
        adapter.notifyDataSetChanged();
        emptyTv.setText("还没有绑定孩子，点击右上角添加");
        // The empty hint shows only when neither the database nor the login data yields a child.
        emptyTv.setVisibility(children.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void chooseAdd() {
        new AlertDialog.Builder(this).setTitle("添加孩子")
                .setItems(new String[] {"绑定孩子账号", "创建孩子账号"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item, binding an existing account; any other index
                        // opens account creation.
                        Class<?> target = which == 0 ? MyChildToBindActivity.class : MyChildToCreateChildActivity.class;
                        startActivity(new Intent(MyChildListActivity.this, target));
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        ReceiverUtils.unregisterReceiver(this, refreshReceiver);
        super.onDestroy();
    }
}
