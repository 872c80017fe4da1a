package com.selmelia.weike.android.activity.mychild;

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
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 重设孩子账号的密码：输入两次新密码，加密后提交
 */
public class MyChildModifyChildPasswordActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView saveBtn;
    @InjectView(R.id.passwordEt01)
    private EditText passwordEt01;
    @InjectView(R.id.passwordEt02)
    private EditText passwordEt02;

    private String childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_modify_child_password);
        Bundle bundle = getIntent().getExtras();
        childId = bundle == null ? null : bundle.getString("child_id");
        title.setText("修改孩子密码");
        passwordEt01.setHint("请输入新密码");
        passwordEt02.setHint("请再次输入新密码");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveBtn.setText("完成");
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = passwordEt01.getText().toString().trim();
                String pwd2 = passwordEt02.getText().toString().trim();
                if (pwd.length() == 0) {
                    ToastUtils.displayTextShort(MyChildModifyChildPasswordActivity.this, "孩子密码不能为空!");
                } else if (pwd.length() < 6) {
                    ToastUtils.displayTextShort(MyChildModifyChildPasswordActivity.this, "请输入6位以上的孩子密码!");
                } else if (!pwd.equals(pwd2)) {
                    ToastUtils.displayTextShort(MyChildModifyChildPasswordActivity.this, "两次输入的密码不一致");
                } else {
                    save(pwd);
                }
            }
        });
    }

    private void save(String password) {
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
                ToastUtils.displayTextShort(MyChildModifyChildPasswordActivity.this, "密码修改成功");
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(MyChildModifyChildPasswordActivity.this, results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("childId", childId);
        // 与创建孩子账号时相同的加密方式
        data.put("password", SecurityUtils.encrypt(password, "YOUR_16_BYTE_KEY"));
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyChildPassword.htm"),
                new Params(data));
    }
}
