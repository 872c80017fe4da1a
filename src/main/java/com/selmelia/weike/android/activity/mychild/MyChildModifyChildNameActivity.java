package com.selmelia.weike.android.activity.mychild;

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
 * 修改孩子姓名，成功后以 child_name 返回新姓名
 */
public class MyChildModifyChildNameActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView saveBtn;
    @InjectView(R.id.content)
    private EditText nameEt;

    private String childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_modify_child_name);
        Bundle bundle = getIntent().getExtras();
        childId = bundle == null ? null : bundle.getString("child_id");
        String oldName = bundle == null ? null : bundle.getString("child_name");
        title.setText("孩子姓名");
        nameEt.setHint("请输入孩子姓名");
        nameEt.setText(oldName == null ? "" : oldName);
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
                String name = nameEt.getText().toString().trim();
                if (name.length() == 0) {
                    ToastUtils.displayTextShort(MyChildModifyChildNameActivity.this, "孩子姓名不能为空!");
                    return;
                }
                save(name);
            }
        });
    }

    private void save(final String name) {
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
                sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CHILDlIST));
                Intent data = new Intent();
                data.putExtra("child_name", name);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(MyChildModifyChildNameActivity.this, results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("childId", childId);
        data.put("realName", name);
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyChildName.htm"),
                new Params(data));
    }
}
