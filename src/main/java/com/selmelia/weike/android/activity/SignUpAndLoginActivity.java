/*
 * Confirms a finished sign-up by showing the account number passed in the intent. It then sends
 * the user to `LoginActivity` with that account and password set for automatic login. The return
 * button is hidden, and the back hook simulates the login tap, so this page only leads forward to
 * login.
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

/**
 * 注册成功：显示服务器分配的账号(weikehao)，点击登录后用该账号和注册密码自动登录。
 * 传入：weikehao、password（由SignUpConfirmActivity传入）。
 */
public class SignUpAndLoginActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.weikehaoText)
    private TextView weikehaoText;
    @InjectView(R.id.btnLogin)
    private Button btnLogin;

    private String weikehao;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_and_login);
        // Either extra may be null; the label shows an empty account in that case, and null is
        // passed on to login.
        weikehao = getIntent().getStringExtra("weikehao");
        password = getIntent().getStringExtra("password");

        title.setText("注册成功");
        // Hidden so the user cannot step back into the sign-up flow from here.
        returnBtn.setVisibility(View.GONE);
        weikehaoText.setText("您的账号为：" + (weikehao == null ? "" : weikehao) + "\n请牢记账号，可用账号和密码登录");
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SignUpAndLoginActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra(LoginActivity.IS_AUTO_LOGIN, true);
                intent.putExtra(LoginActivity.AUTO_LOGIN_USERNAME, weikehao);
                intent.putExtra(LoginActivity.AUTO_LOGIN_PASSWORD, password);
                startActivity(intent);
                // Finished so this page is not on the back stack behind the login screen.
                finish();
            }
        });
    }

    @Override
    protected void onBackPress() {
        // Back behaves exactly like the login button, including starting `LoginActivity` and
        // finishing.
        btnLogin.performClick();
    }
}
