/*
 * Resets a password in two stages against the server address passed as the website extra. sendCode
 * validates the account and runs FindPwdHasUserTask with the account type, the account and
 * website. On success it disables the code button and starts a countdown that enables it again.
 * submit validates the account, the code and both passwords, then runs SendAuthCodeTask.
 * FindPwdResetTask runs only from that task's success callback, so no reset is sent unless the
 * check passes. Both stages share one failure handler that shows the server message.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.findPwd.FindPwdHasUserTask;
import com.selmelia.weike.android.asynctask.findPwd.FindPwdResetTask;
import com.selmelia.weike.android.asynctask.findPwd.SendAuthCodeTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.LoginTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

/**
 * 找回密码：输入手机号(或邮箱)获取验证码，填写验证码和新密码，校验验证码后重置密码。
 * 传入：website(接口地址)。
 */
public class FindPwdActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.textAccount)
    private EditText textAccount;
    @InjectView(R.id.btnGetCode)
    private Button btnGetCode;
    @InjectView(R.id.textAuthCode)
    private EditText textAuthCode;
    @InjectView(R.id.textPassword)
    private EditText textPassword;
    @InjectView(R.id.textConfirmPWord)
    private EditText textConfirmPWord;
    @InjectView(R.id.btnSubmit)
    private Button btnSubmit;

    private String website;
    /**
     * Created once in onCreate, then cancelled and set to null in onDestroy so no tick touches the
     * button after the page is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        website = getIntent().getStringExtra("website");

        title.setText("找回密码");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textPassword.setFilters(getPasswordInputFilter());
        textConfirmPWord.setFilters(getPasswordInputFilter());

        // The timer runs 61 seconds with one-second ticks. The first tick sees about 60999 ms,
        // shown as "(60s)重发" by integer division, so the visible count starts at 60 and counts
        // down until onFinish restores the button.
        countDownTimer = new CountDownTimer(61000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText("(" + millisUntilFinished / 1000 + "s)重发");
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText("获取验证码");
            }
        };

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private String getAccount() {
        return textAccount.getText().toString().trim();
    }

    private boolean isEmail(String account) {
        return account.indexOf('@') > 0;
    }

    private boolean validateAccount(String account) {
        if (Validators.isEmpty(account)) {
            ToastUtils.displayTextShort(this, "请输入手机号码或邮箱");
            textAccount.requestFocus();
            return false;
        }
        // Anything that is not email must pass matchPhone, so the error text mentions only phone
        // numbers.
        if (!isEmail(account) && !matchPhone(account)) {
            ToastUtils.displayTextShort(this, "请输入正确的手机号码");
            textAccount.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 发送验证码到手机或邮箱
     */
    private void sendCode() {
        String account = getAccount();
        if (!validateAccount(account)) {
            return;
        }
        // The type is LoginTypeEnum EMAIL or MOBILE, chosen by the same '@' test used in
        // validation.
        String type = isEmail(account) ? LoginTypeEnum.EMAIL.getValue() : LoginTypeEnum.MOBILE.getValue();
        FindPwdHasUserTask task = new FindPwdHasUserTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(FindPwdActivity.this, "验证码已发送");
                // The button is disabled only after the call succeeds, so a failed request leaves
                // it usable at once.
                btnGetCode.setEnabled(false);
                // countDownTimer is null after onDestroy, and a callback that arrives late could
                // reach this point.
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(FindPwdActivity.this, results.getMessage());
            }
        });
        task.execute(new Params(type), new Params(account), new Params(website));
    }

    /**
     * 先校验验证码，通过后重置密码
     */
    private void submit() {
        final String account = getAccount();
        if (!validateAccount(account)) {
            return;
        }
        String authCode = textAuthCode.getText().toString().trim();
        if (Validators.isEmpty(authCode)) {
            ToastUtils.displayTextShort(this, "请输入验证码");
            textAuthCode.requestFocus();
            return;
        }
        final String password = textPassword.getText().toString().trim();
        // Length is checked after trimming, so leading or trailing spaces don't count. Lengths of
        // 6 to 16 pass; e.g. "abc12" (5 characters) and any 17-character entry are rejected.
        if (password.length() < 6) {
            ToastUtils.displayTextShort(this, "密码至少6位，请重输！");
            textPassword.requestFocus();
            return;
        }
        if (password.length() > 16) {
            ToastUtils.displayTextShort(this, "密码最多16位，请重输！");
            textPassword.requestFocus();
            return;
        }
        // The confirmation is trimmed the same way before the comparison.
        if (!password.equals(textConfirmPWord.getText().toString().trim())) {
            ToastUtils.displayTextShort(this, "两次输入的密码不一致");
            textConfirmPWord.requestFocus();
            return;
        }
        // One handler serves both tasks, since each only shows the server's message.
        final AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(FindPwdActivity.this, results.getMessage());
            }
        };
        SendAuthCodeTask checkTask = new SendAuthCodeTask(this, true);
        checkTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The reset task is created inside the check's success callback, so it runs only
                // after the code is accepted, using the account and trimmed password captured as
                // finals.
                FindPwdResetTask resetTask = new FindPwdResetTask(FindPwdActivity.this, true);
                resetTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results results) {
                        ToastUtils.displayTextShort(FindPwdActivity.this, "密码重置成功，请使用新密码登录");
                        finish();
                    }
                });
                resetTask.setAsyncTaskFailCallback(failCallback);
                resetTask.execute(new Params(account), new Params(password), new Params(website));
            }
        });
        checkTask.setAsyncTaskFailCallback(failCallback);
        checkTask.execute(new Params(account), new Params(authCode), new Params(website), new Params("0"));
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
