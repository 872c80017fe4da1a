/*
 * Edits either a circle's name or its brief on one screen, chosen by the isFromName extra, and
 * posts the trimmed text to the matching endpoint. isFromName picks the title, the old value's
 * extra key, the request field, the path and the result extra, so these must stay in step. On
 * success a name change is also broadcast, and the new value is returned as the activity result
 * before the page closes.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改圈子名称(isFromName=true)或圈子简介，成功后以 newName/newBrief 返回
 */
public class ModifyCircleInfo extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView saveBtn;
    @InjectView(R.id.content)
    private EditText content;

    private String circleId;
    /**
     * Defaults to true when the extra is missing, so the screen edits the name unless told
     * otherwise.
     */
    private boolean isFromName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_circle_info);
        Intent intent = getIntent();
        circleId = intent.getStringExtra("circleId");
        isFromName = intent.getBooleanExtra("isFromName", true);
        title.setText(isFromName ? "圈子名称" : "圈子简介");
        String old = intent.getStringExtra(isFromName ? "oldName" : "oldBrief");
        // A missing old value starts the field empty.
        content.setText(old == null ? "" : old);
        content.setHint(isFromName ? "请输入圈子名称" : "请输入圈子简介");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveBtn.setText("保存");
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(content.getText().toString().trim());
            }
        });
    }

    private void save(final String value) {
        // Only a name must be non-empty; an empty brief is still posted.
        if (isFromName && value.length() == 0) {
            ToastUtils.displayTextShort(this, "圈子名称不能为空");
            return;
        }
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                Intent data = new Intent();
                if (isFromName) {
                    // 圈子列表收到后更新本地圈子名称
                    Intent intent = new Intent(Constants.MODIFY_NAME_ICON_BROADCAST);
                    intent.putExtra("circleId", circleId);
                    intent.putExtra("name", value);
                    sendBroadcast(intent);
                    data.putExtra("newName", value);
                } else {
                    data.putExtra("newBrief", value);
                }
                // RESULT_OK is set only here on success. A failure shows the server message and
                // leaves the page open for another try.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(ModifyCircleInfo.this, results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // The whole reply is returned unchanged; successCallback does not read it.
                return jsonObject;
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("circleId", circleId);
        // The key follows the same choice as the path below: name pairs with modify_circle_name
        // and brief with modify_circle_brief.
        data.put(isFromName ? "name" : "brief", value);
        String path = isFromName ? "/circle/modify_circle_name.json" : "/circle/modify_circle_brief.json";
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + path), new Params(data));
    }
}
