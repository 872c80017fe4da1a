/*
 * Edits a child's name through the shared one-field edit page, receiving the child id and current
 * name as the child_id and child_name extras. After a successful save it broadcasts the refresh
 * action, so MyChildListActivity reloads its list.
 */
package com.selmelia.weike.android.activity.mychild;

import android.content.Intent;
import android.os.Bundle;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.myclass.OneFieldEditActivity;
import com.selmelia.weike.android.common.Constants;

/**
 * 修改孩子姓名，成功后以 child_name 返回新姓名
 */
public class MyChildModifyChildNameActivity extends OneFieldEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.my_child_modify_child_name, "孩子姓名", "保存", getIntent().getStringExtra("child_name"));
        field.setHint("请输入孩子姓名");
    }

    @Override
    protected void onRightClick() {
        save("孩子姓名不能为空!", "/group/2/modifyChildName.htm", "childId", getIntent().getStringExtra("child_id"),
                "realName", "child_name");
    }

    @Override
    protected void onSaved(String value) {
        sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CHILDlIST));
    }
}
