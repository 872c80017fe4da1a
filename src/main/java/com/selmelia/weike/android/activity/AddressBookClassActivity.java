/*
 * Shows the members of one class, loaded by ClazzAddressBookTask, as a flat list. onCreate reads
 * the group and selection state from the Intent, picks one of two adapter setups, then calls
 * loadMembers. The success callback of loadMembers refills menuDtoList and refreshes the adapter
 * that shares that list. In selection mode the same selectedIds and selectedUserList objects are
 * given to the adapter and returned on confirm, so the result carries whatever the adapter put
 * into them. The button label is recomputed through the adapter's callback.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.AddressClassAdapter;
import com.selmelia.weike.android.asynctask.user.ClazzAddressBookTask;
import com.selmelia.weike.android.entity.ActivityMenuDto;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SelectionMenuDto;
import com.selmelia.weike.android.entity.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.Callback2;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级通讯录：班级成员按身份列出；选择模式（isAdd）下可勾选，确定后把已选的人交回上一页
 */
public class AddressBookClassActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyText;
    private Button rightBtn;
    private AddressClassAdapter adapter;
    /**
     * Backing list shared with the adapter; only loadMembers changes it, and each change is
     * followed by notifyDataSetChanged.
     */
    private final List<BaseMenuDto> menuDtoList = new ArrayList<BaseMenuDto>();

    private boolean isAdd;
    private boolean isGraduated;
    private String groupId;
    /**
     * Ids checked in selection mode; they also decide the initial checked state of each row.
     */
    private ArrayList<String> selectedIds;
    private ArrayList<EtohUser> selectedUserList;
    /**
     * Ids already chosen before this screen opened; they are subtracted from the confirm count.
     */
    private ArrayList<String> initIds;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_class);
        listView = (ListView) findViewById(R.id.listView);
        emptyText = (TextView) findViewById(R.id.emptyText);
        rightBtn = (Button) findViewById(R.id.rightBtn);

        Intent intent = getIntent();
        String groupName = intent.getStringExtra("groupName");
        groupId = intent.getStringExtra("groupId");
        // A Clazz extra takes precedence over the plain groupId and groupName extras.
        Clazz clazz = (Clazz) intent.getSerializableExtra("txl.clazz");
        if (clazz != null) {
            groupId = clazz.getId();
            groupName = clazz.getName();
        }
        isGraduated = intent.getBooleanExtra("is_graduated", false);
        isAdd = intent.getBooleanExtra("isAdd", false);
        selectedIds = intent.getStringArrayListExtra("selectedIds");
        // Missing list extras become empty lists, so the later contains and size calls never see
        // null.
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        selectedUserList = (ArrayList<EtohUser>) intent.getSerializableExtra("selectedUserList");
        if (selectedUserList == null) {
            selectedUserList = new ArrayList<EtohUser>();
        }
        initIds = intent.getStringArrayListExtra("initIds");
        if (initIds == null) {
            initIds = new ArrayList<String>();
        }

        ((TextView) findViewById(R.id.titleText)).setText(groupName == null ? "班级通讯录" : groupName);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Selection mode: the adapter gets the shared selection lists and the initial ids, and
        // each selection change comes back through the callback to relabel the button.
        if (isAdd) {
            adapter = new AddressClassAdapter(this, menuDtoList, selectedUserList, selectedIds,
                    getLoginedUser().getUserId(), groupId);
            adapter.setInitUser(initIds);
            adapter.setPhotoAreaLister(new Callback2() {
                @Override
                public void callback(Object... params) {
                    setConfirmText();
                }
            });
            rightBtn.setVisibility(View.VISIBLE);
            setConfirmText();
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the full shared lists, not only the newly added entries.
                    Intent data = new Intent();
                    data.putStringArrayListExtra("selectedIds", selectedIds);
                    data.putExtra("selectedUserList", selectedUserList);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } else {
            // Browse mode: rows open user details, and isGraduated is used only here.
            adapter = new AddressClassAdapter(this, menuDtoList, getLoginedUser().getUserId(), groupId, isGraduated);
        }
        listView.setAdapter(adapter);
        loadMembers();
    }

    private void setConfirmText() {
        // Counts only new picks, assuming the initial ids are inside selectedIds. For example, 5
        // selected with 2 initial shows "确定(3)"; a count of 0 or less shows plain "确定".
        int num = selectedIds.size() - initIds.size();
        rightBtn.setText(num > 0 ? "确定(" + num + ")" : "确定");
    }

    private void loadMembers() {
        ClazzAddressBookTask task = new ClazzAddressBookTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // Cleared first so that a reload replaces the rows rather than appending to them.
                menuDtoList.clear();
                List<UserType> userTypeList = (List<UserType>) results.getObject();
                // Flattens every user type's users in the order received; a user listed under two
                // types gets two rows.
                for (UserType userType : userTypeList) {
                    for (EtohUser user : userType.getUserList()) {
                        if (isAdd) {
                            // A row starts checked when the user's id is already in selectedIds.
                            menuDtoList.add(new SelectionMenuDto(user, selectedIds.contains(user.getUserId())));
                        } else {
                            // A tap on the row opens UserInfoActivity with the user under
                            // "userinfo".
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("userinfo", user);
                            menuDtoList.add(new ActivityMenuDto(user, UserInfoActivity.class, bundle));
                        }
                    }
                }
                emptyText.setVisibility(menuDtoList.isEmpty() ? View.VISIBLE : View.GONE);
                emptyText.setText("暂无成员");
                adapter.notifyDataSetChanged();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure the list keeps its previous rows and only a toast is shown.
                showToastShort(results.getMessage());
            }
        });
        // The class id reaches the task as the params message.
        Params params = new Params(getLoginedUser());
        params.setMessage(groupId);
        task.execute(params);
    }
}
