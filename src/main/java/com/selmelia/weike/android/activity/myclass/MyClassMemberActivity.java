/*
 * Fetches a class address book through ClazzAddressBookTask and shows it as plain text rows in the
 * one adapter built in onCreate. The success callback turns each non-empty user type into a header
 * row with its count followed by one indented row per user. It also counts the users and sets that
 * count as the activity result, so the caller receives it when the screen closes. A failed fetch
 * only toasts the server message and leaves the list empty.
 */
package com.selmelia.weike.android.activity.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.user.ClazzAddressBookTask;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员：按身份分组列出班级成员，班主任标注在前；返回时以 member_num 带回成员人数
 */
public class MyClassMemberActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.listView)
    private ListView listView;

    private String groupId;
    private String headTeacherId;
    /**
     * Created once in onCreate with an empty list before loadMembers runs, and refilled on each
     * successful load.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_member);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        headTeacherId = intent.getStringExtra("headTeacherId");
        String groupName = intent.getStringExtra("groupName");
        title.setText(Validators.isEmpty(groupName) ? "班级成员" : groupName);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        loadMembers();
    }

    private void loadMembers() {
        ClazzAddressBookTask task = new ClazzAddressBookTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                List<String> lines = new ArrayList<String>();
                int memberNum = 0;
                // The task's result object is cast to a List of UserType; a type with a null or
                // empty user list adds neither a header nor rows.
                for (UserType userType : (List<UserType>) results.getObject()) {
                    List<EtohUser> users = userType.getUserList();
                    if (users == null || users.isEmpty()) {
                        continue;
                    }
                    // For example, a type whose owner name is 教师 with 3 users yields the header
                    // 【教师】 3人 followed by 3 user rows.
                    lines.add("【" + userType.getOwnerName() + "】 " + users.size() + "人");
                    for (EtohUser user : users) {
                        StringBuilder sb = new StringBuilder("    ").append(user.getName());
                        // A user is tagged as head teacher either when isHeadMaster is 1 or when
                        // the id matches the headTeacherId extra, which may be null.
                        if (user.getIsHeadMaster() == 1 || (headTeacherId != null && headTeacherId.equals(user.getUserId()))) {
                            sb.append("(班主任)");
                        }
                        if (!Validators.isEmpty(user.getSubInfo())) {
                            sb.append("  ").append(user.getSubInfo());
                        }
                        lines.add(sb.toString());
                        // Counts user rows only, not headers, so types with 3 and 5 users give 8.
                        memberNum++;
                    }
                }
                adapter.clear();
                adapter.addAll(lines);
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra(MyClassInfoActivity.PARAM_MEMBER_NUM, memberNum);
                // The result is set but the screen stays open; the caller gets it when the user
                // leaves. If no load succeeds, no result is set.
                setResult(RESULT_OK, data);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(MyClassMemberActivity.this, results.getMessage());
            }
        });
        // The group id travels in the Params message field next to the logged-in user.
        Params params = new Params(getLoginedUser());
        params.setMessage(groupId);
        task.execute(params);
    }
}
