/*
 * Reuses OneFieldEditActivity to edit a class brief: the field is prefilled from old_brief, and
 * the right button saves through the brief endpoint, sending group_id as groupId and the text as
 * brief.
 */
package com.selmelia.weike.android.activity.myclass;

import android.os.Bundle;

import com.selmelia.weike.android.R;

/**
 * 修改班级简介，成功后以 old_brief 返回新简介(调用方读取此键)
 */
public class MyClassModifyClassBriefActivity extends OneFieldEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.my_class_modify_class_brief, "班级简介", "保存", getIntent().getStringExtra("old_brief"));
        field.setHint("请输入班级简介");
    }

    @Override
    protected void onRightClick() {
        save(null, "/group/2/modifyGroupBrief.htm", "groupId", getIntent().getStringExtra("group_id"), "brief",
                "old_brief");
    }
}
