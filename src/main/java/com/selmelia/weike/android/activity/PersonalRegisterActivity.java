/*
 * Registration entry page with teacher and parent buttons. Each button starts SignUpActivity with
 * two extras: the website extra this page received, and the integer value of the chosen user type.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.enums.UserType;

/**
 * 个人注册：选择注册身份(老师/家长)，再进入注册第一步SignUpActivity(手机号)。
 * 传入：website(接口地址)。
 */
public class PersonalRegisterActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.registerTeacherBtn)
    private Button registerTeacherBtn;
    @InjectView(R.id.registerParentBtn)
    private Button registerParentBtn;

    private String website;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_register);
        // website is forwarded unchanged to the sign-up page, so null is passed on when the extra
        // is absent.
        website = getIntent().getStringExtra("website");

        title.setText("注册");
        // The return button is shown and closes the page without registering.
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerTeacherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp(UserType.TEACHER.getValue());
            }
        });
        registerParentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp(UserType.PARENT.getValue());
            }
        });
    }

    /**
     * userType is the enum's getValue integer, stored under the "userType" key.
     */
    private void signUp(int userType) {
        Intent intent = new Intent();
        intent.putExtra("website", website);
        intent.putExtra("userType", userType);
        // Setting the class on the empty intent makes it an explicit intent for SignUpActivity.
        intent.setClass(PersonalRegisterActivity.this, SignUpActivity.class);
        startActivity(intent);
    }
}
