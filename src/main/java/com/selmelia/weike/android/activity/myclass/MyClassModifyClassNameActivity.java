/*
 * Edits a class name through OneFieldEditActivity, prefilled from class_name and saved via the
 * name endpoint with an empty-name message as save's first argument.
 */
package com.selmelia.weike.android.activity.myclass;

import android.content.Intent;
import android.os.Bundle;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;

/**
 * 修改班级名称，成功后以 class_name 返回新名称
 */
public class MyClassModifyClassNameActivity extends OneFieldEditActivity {

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("group_id");
        initPage(R.layout.my_class_modify_class_name, "班级名称", "保存", getIntent().getStringExtra("class_name"));
        field.setHint("请输入班级名称");
    }

    @Override
    protected void onRightClick() {
        save("班级名称不能为空", "/group/2/modifyGroupName.htm", "groupId", groupId, "className", "class_name");
    }

    /**
     * After a save, updates the locally stored class name for this user and group, then broadcasts
     * ACTION_REFERSH_MY_CLASSlIST.
     */
    @Override
    protected void onSaved(String value) {
        DBManager.getMyClazzListDao().rameOneClassName(value, getLoginedUser().getUserId(), groupId);
        sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CLASSlIST));
    }
}
