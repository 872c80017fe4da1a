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
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 群简介：群主可编辑并提交，其他人只读；结果以 ChatSettingActivity.BRIEF_RESULT_VALUE 返回
 */
public class ChatGroupBriefActivity extends BaseActivity {

    private EditText briefEdit;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_change);
        groupId = getIntent().getStringExtra("group_id");
        String oldBrief = getIntent().getStringExtra("old_brief");
        boolean isAdmin = getIntent().getBooleanExtra("is_admin", false);
        briefEdit = (EditText) findViewById(R.id.nameEdit);
        briefEdit.setSingleLine(false);
        briefEdit.setMinLines(4);
        briefEdit.setText(oldBrief == null ? "" : oldBrief);
        briefEdit.setEnabled(isAdmin);
        ((TextView) findViewById(R.id.titleText)).setText("群简介");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (isAdmin) {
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
    }

    private void save() {
        final String brief = briefEdit.getText().toString().trim();
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                Intent data = new Intent();
                data.putExtra(ChatSettingActivity.BRIEF_RESULT_VALUE, brief);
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
        map.put("summary", brief);
        requestHttp(task, "/chat/group/updateSummary.json", map);
    }
}
