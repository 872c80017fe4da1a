package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码登录电脑端：确认后把二维码值提交服务器，电脑端以当前用户登录
 */
public class PCLoginActivity extends BaseActivity {

    private String qrcodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_login);
        qrcodeValue = getIntent().getStringExtra("qrcodeValue");
        ((TextView) findViewById(R.id.titleText)).setText("登录确认");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.headImage)).setImageResource(R.drawable.avatar_default_80);
        ((TextView) findViewById(R.id.nameText2)).setText(getLoginedUser().getNickName());
        ((TextView) findViewById(R.id.infoText)).setText("将在电脑上登录，请确认是本人操作");
        Button loginBtn = (Button) findViewById(R.id.actionBtn);
        loginBtn.setText("确认登录");
        loginBtn.setVisibility(View.VISIBLE);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogin();
            }
        });
        Button cancelBtn = (Button) findViewById(R.id.actionBtn2);
        cancelBtn.setText("取消登录");
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void confirmLogin() {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                showToastShort("登录成功");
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
        map.put("qrcodeValue", qrcodeValue == null ? "" : qrcodeValue);
        requestHttp(task, "/user/2/pcLogin.json", map);
    }
}
