/*
 * Edits the current user's nickname within one group, using the single-field edit screen of
 * OneFieldEditActivity. onRightClick submits through the base class's save to
 * /chat/group/updateNickName.json. onSaved then writes the new name into the local group member
 * table for this group and user.
 */
package com.selmelia.weike.android.activity.chat;

import android.os.Bundle;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.myclass.OneFieldEditActivity;
import com.selmelia.weike.android.db.DBManager;

/**
 * 我在本群的昵称：提交服务器后更新本地群成员表，结果以 ChatSettingActivity.USER_NAME_RESULT_VALUE 返回
 */
public class GroupUserNameModifyActivity extends OneFieldEditActivity {

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        initPage(R.layout.activity_name_change, "我在本群的昵称", "保存", getIntent().getStringExtra("remark.name"));
    }

    @Override
    protected void onRightClick() {
        // A missing groupId is sent as an empty string, not null.
        save(null, "/chat/group/updateNickName.json", "groupId", groupId == null ? "" : groupId, "nickName",
                ChatSettingActivity.USER_NAME_RESULT_VALUE);
    }

    @Override
    protected void onSaved(String nickName) {
        DBManager.getMsgGroupMemberDaoAdapter().updateGroupUserName(nickName, groupId, getLoginedUser().getUserId());
    }
}
