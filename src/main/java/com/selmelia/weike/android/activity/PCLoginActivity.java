/*
 * Confirmation page after scanning a desktop login code. It shows the user's nickname and a
 * default avatar, and adds a cancel button that only closes the page. On confirm it submits the
 * scanned qrcodeValue extra to the pc login path.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selmelia.weike.android.R;

/**
 * 扫码登录电脑端：确认后把二维码值提交服务器，电脑端以当前用户登录
 */
public class PCLoginActivity extends ScanConfirmActivity {

    private String qrcodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupConfirm(R.layout.activity_pc_login, "登录确认", getLoginedUser().getNickName(),
                "将在电脑上登录，请确认是本人操作", "确认登录");
        // Null when the extra is missing; submit then sends an empty string.
        qrcodeValue = getIntent().getStringExtra("qrcodeValue");
        ((ImageView) findViewById(R.id.headImage)).setImageResource(R.drawable.avatar_default_80);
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

    @Override
    protected void onConfirm() {
        // Through submit, success shows 登录成功 and closes the page, and failure shows the server
        // message.
        submit("/user/2/pcLogin.json", "qrcodeValue", qrcodeValue, "登录成功");
    }
}

