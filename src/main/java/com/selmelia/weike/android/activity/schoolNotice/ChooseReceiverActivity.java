/*
 * Lists the notice receiver modes the user may use, built from the "map" extra (auth type to
 * display name) and filtered to the common, department, class and custom types. typeList and the
 * adapter's names are appended in the same loop, so list position i maps to typeList entry i.
 * Choosing a row opens the matching picker. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy closes this page when a UNIT_SELECT_USER broadcast arrives.
 */
package com.selmelia.weike.android.activity.schoolNotice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookSchoolActivity;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.SchoolContactElement;
import com.selmelia.weike.android.entity.SerializableMap;
import com.selmelia.weike.android.enums.NoticeAuthEnum;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择单位通知的接收方式：列出用户有权限的“常用/部门/班级/自定义”（param map：权限类型→名称），
 * 点一项打开对应的选择页；选择页发 UNIT_SELECT_USER 后本页关闭。
 */
public class ChooseReceiverActivity extends BaseTitle2Activity {

    /**
     * Kept parallel to nameList. Its order follows the map's iteration order, which depends on the
     * map implementation that was passed in.
     */
    private final List<String> typeList = new ArrayList<String>();
    private BroadcastReceiver closeReceiver;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("选择接收方", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_list);
        ListView listView = (ListView) findViewById(R.id.listView);

        List<String> nameList = new ArrayList<String>();
        SerializableMap authMap = (SerializableMap) getIntent().getSerializableExtra("map");
        if (authMap != null && authMap.getMap() != null) {
            for (Map.Entry<String, String> entry : authMap.getMap().entrySet()) {
                String type = entry.getKey();
                // Any other auth type is skipped entirely, so it is neither shown nor clickable.
                if (NoticeAuthEnum.COMMON.getValue().equals(type) || NoticeAuthEnum.DEPT.getValue().equals(type)
                        || NoticeAuthEnum.CLASS.getValue().equals(type) || NoticeAuthEnum.DEFINE.getValue().equals(type)) {
                    typeList.add(type);
                    nameList.add(entry.getValue());
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChooser(typeList.get(position));
            }
        });

        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Stays registered until onDestroy, so this page closes even while a picker it opened is
        // in front.
        registerReceiver(closeReceiver, new IntentFilter(Constants.UNIT_SELECT_USER));
    }

    private void openChooser(String type) {
        Intent intent = new Intent();
        if (NoticeAuthEnum.COMMON.getValue().equals(type)) {
            intent.setClass(this, CommonActivity.class);
        } else if (NoticeAuthEnum.DEPT.getValue().equals(type)) {
            // Department mode needs at least one school contact entry; otherwise a toast is shown
            // and nothing opens.
            if (Validators.isEmpty(getLoginedUser().getSchoolContactList())) {
                ToastUtils.displayTextShort(this, "暂无部门通讯录");
                return;
            }
            // Only the first contact entry is used, as the starting department.
            SchoolContactElement user = getLoginedUser().getSchoolContactList().get(0);
            intent.setClass(this, AddressBookSchoolActivity.class);
            intent.putExtra("deptName", user.getViewName());
            intent.putExtra("schoolId", user.getSchoolId());
            intent.putExtra("deptId", user.getDeptId());
            intent.putExtra("isFirst", true);
            intent.putExtra("isDeptGo", true);
            intent.putExtra("isAdd", true);
            // Empty lists start a fresh selection with nothing preselected or locked.
            intent.putStringArrayListExtra("selectedIds", new ArrayList<String>());
            intent.putStringArrayListExtra("initIds", new ArrayList<String>());
            intent.putExtra("selectedUserList", new ArrayList<EtohUser>());
        } else if (NoticeAuthEnum.CLASS.getValue().equals(type)) {
            intent.setClass(this, ClassActivity.class);
        } else {
            // Because of the filter in onCreate, the only type that reaches this branch is the
            // custom one.
            intent.setClass(this, CustomActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The null check and the reset make sure the receiver is unregistered only once, since
        // unregistering it twice would throw.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        super.onDestroy();
    }
}
