package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码绑定公众号：显示公众号，确认后把当前用户绑定为该公众号的管理者
 */
public class BindSubscriptionActivity extends BaseActivity {

    private String publicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_subscription);
        publicId = getIntent().getStringExtra("publicId");
        String iconUrl = getIntent().getStringExtra("iconUrl");
        ((TextView) findViewById(R.id.titleText)).setText("绑定公众号");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView headImage = (ImageView) findViewById(R.id.headImage);
        if (Validators.isEmpty(iconUrl)) {
            headImage.setImageResource(R.drawable.avatar_default_80);
        } else {
            BitmapUtils.loadImg4Url(this, headImage, iconUrl, ImageEnums.AVATAR_SMALL);
        }
        ((TextView) findViewById(R.id.nameText2)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.infoText)).setText("绑定后可用本账号扫码登录该公众号的管理后台");
        Button bindBtn = (Button) findViewById(R.id.actionBtn);
        bindBtn.setText("确认绑定");
        bindBtn.setVisibility(View.VISIBLE);
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    private void bind() {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                showToastShort("绑定成功");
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
        map.put("publicId", publicId == null ? "" : publicId);
        requestHttp(task, "/public/2/bindPublic.json", map);
    }
}
