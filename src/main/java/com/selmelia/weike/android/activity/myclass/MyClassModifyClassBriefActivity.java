package com.selmelia.weike.android.activity.myclass;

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

import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改班级简介，成功后以 old_brief 返回新简介(调用方读取此键)
 */
public class MyClassModifyClassBriefActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView saveBtn;
    @InjectView(R.id.content)
    private EditText content;

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_modify_class_brief);
        Bundle bundle = getIntent().getExtras();
        groupId = bundle == null ? null : bundle.getString("group_id");
        String old = bundle == null ? null : bundle.getString("old_brief");
        title.setText("班级简介");
        content.setHint("请输入班级简介");
        content.setText(old == null ? "" : old);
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
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                Intent data = new Intent();
                data.putExtra("old_brief", value);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(MyClassModifyClassBriefActivity.this, results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("groupId", groupId);
        data.put("brief", value);
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyGroupBrief.htm"), new Params(data));
    }
}
