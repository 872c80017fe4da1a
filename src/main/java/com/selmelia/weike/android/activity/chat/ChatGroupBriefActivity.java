/*
 * Group summary page built on OneFieldEditActivity. The "is_admin" extra decides whether the
 * multi-line field is enabled and whether a save button text is given. Saving posts the field to
 * the group summary endpoint with the group id.
 */
package com.selmelia.weike.android.activity.chat;

import android.os.Bundle;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.myclass.OneFieldEditActivity;

/**
 * 群简介：群主可编辑并提交，其他人只读；结果以 ChatSettingActivity.BRIEF_RESULT_VALUE 返回
 */
public class ChatGroupBriefActivity extends OneFieldEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAdmin = getIntent().getBooleanExtra("is_admin", false);
        // Non-admins get null as the right-button text, and the field is disabled for them.
        initPage(R.layout.activity_name_change, "群简介", isAdmin ? "保存" : null, getIntent().getStringExtra("old_brief"));
        field.setSingleLine(false);
        field.setMinLines(4);
        field.setEnabled(isAdmin);
    }

    @Override
    protected void onRightClick() {
        String groupId = getIntent().getStringExtra("group_id");
        // A missing group_id extra is sent as an empty string rather than null.
        save(null, "/chat/group/updateSummary.json", "groupId", groupId == null ? "" : groupId, "summary",
                ChatSettingActivity.BRIEF_RESULT_VALUE);
    }
}
