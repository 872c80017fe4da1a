package com.selmelia.weike.android.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 我在本群的昵称：提交服务器后更新本地群成员表，结果以 ChatSettingActivity.USER_NAME_RESULT_VALUE 返回
 */
public class GroupUserNameModifyActivity extends BaseActivity {

    private EditText nameEdit;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_change);
        groupId = getIntent().getStringExtra("groupId");
        String remarkName = getIntent().getStringExtra("remark.name");
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        nameEdit.setText(remarkName == null ? "" : remarkName);
        ((TextView) findViewById(R.id.titleText)).setText("我在本群的昵称");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button saveBtn = (Button) findViewById(R.id.rightBtn);
        saveBtn.setText("保存");
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        final String nickName = nameEdit.getText().toString().trim();
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                DBManager.getMsgGroupMemberDaoAdapter().updateGroupUserName(nickName, groupId,
                        getLoginedUser().getUserId());
                Intent data = new Intent();
                data.putExtra(ChatSettingActivity.USER_NAME_RESULT_VALUE, nickName);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort(results.getMessage());
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("groupId", groupId == null ? "" : groupId);
        map.put("nickName", nickName);
        requestHttp(task, "/chat/group/updateNickName.json", map);
    }
}
