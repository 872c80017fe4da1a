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
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改班级名称，成功后以 class_name 返回新名称
 */
public class MyClassModifyClassNameActivity extends BaseActivity {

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
        setContentView(R.layout.my_class_modify_class_name);
        Bundle bundle = getIntent().getExtras();
        groupId = bundle == null ? null : bundle.getString("group_id");
        String old = bundle == null ? null : bundle.getString("class_name");
        title.setText("班级名称");
        content.setHint("请输入班级名称");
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
        if (value.length() == 0) {
            ToastUtils.displayTextShort(this, "班级名称不能为空");
            return;
        }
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
                DBManager.getMyClazzListDao().rameOneClassName(value, getLoginedUser().getUserId(), groupId);
                sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CLASSlIST));
                Intent data = new Intent();
                data.putExtra("class_name", value);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(MyClassModifyClassNameActivity.this, results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("groupId", groupId);
        data.put("className", value);
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyGroupName.htm"), new Params(data));
    }
}
