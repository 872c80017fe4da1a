/*
 * Second sign-up step. It takes the phone number, user type and website config from the intent and
 * checks the SMS code the user types. A 61-second `CountDownTimer` locks the resend button. It
 * starts at once, because the code was just sent, and restarts after the image-code dialog
 * confirms a resend. The code check goes through `SendAuthCodeTask`; on success the same three
 * extras go on to `SignUpConfirmActivity` and this page closes. `onDestroy` cancels the timer.
 */
package com.selmelia.weike.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.selmelia.weike.android.asynctask.findPwd.SendAuthCodeTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.LoginTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.ImageCodeDialogUtils;

/**
 * 注册：填写短信验证码。校验通过后进入SignUpConfirmActivity填写姓名和密码。
 * 传入：phoneNum、userType、website（由SignUpActivity在验证码发送成功后传入）。
 */
public class SignUpCaptchaActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.captchaTip)
    private TextView captchaTip;
    @InjectView(R.id.textCaptcha)
    private EditText textCaptcha;
    @InjectView(R.id.btnResend)
    private Button btnResend;
    @InjectView(R.id.btnNext)
    private Button btnNext;

    private String phoneNum;
    private int userType;
    private String websiteConfig;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_captcha);
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        // Defaults to 0 when the caller omits the extra; the value is only passed through.
        userType = intent.getIntExtra("userType", 0);
        websiteConfig = intent.getStringExtra("website");

        title.setText("填写验证码");
        captchaTip.setText("验证码已发送至手机：" + (phoneNum == null ? "" : phoneNum));
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Total 61000 ms with 1000 ms ticks. The label shows whole seconds left; for example,
        // 45300 ms remaining gives 45300/1000 = 45, so "(45s)重发".
        countDownTimer = new CountDownTimer(61000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnResend.setText("(" + millisUntilFinished / 1000 + "s)重发");
            }

            @Override
            public void onFinish() {
                // The button stays disabled for the whole countdown and is only re-enabled here.
                btnResend.setEnabled(true);
                btnResend.setText("重新获取");
            }
        };
        // 进入本页时验证码刚发送过
        btnResend.setEnabled(false);
        // Started immediately because this page is entered just after a code was sent.
        countDownTimer.start();

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend goes through the image-code dialog rather than a direct request; the
                // timer only restarts when the dialog reports OK.
                ImageCodeDialogUtils.show(SignUpCaptchaActivity.this, true, websiteConfig, getLoginedUser(), 3, "",
                        phoneNum, LoginTypeEnum.MOBILE.getValue(), "", userType,
                        new ImageCodeDialogUtils.CallbackListener() {
                            @Override
                            public void okClick(DialogInterface dialog) {
                                // Disabling again and restarting the same timer gives another full
                                // 61-second lock.
                                btnResend.setEnabled(false);
                                countDownTimer.start();
                            }
                        }, true);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCaptcha();
            }
        });
    }

    private void checkCaptcha() {
        // Trimmed so whitespace-only input counts as empty.
        String captcha = textCaptcha.getText().toString().trim();
        if (Validators.isEmpty(captcha)) {
            ToastUtils.displayTextShort(this, "请输入验证码");
            textCaptcha.requestFocus();
            return;
        }
        SendAuthCodeTask task = new SendAuthCodeTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                Intent intent = new Intent();
                intent.putExtra("phoneNum", phoneNum);
                intent.putExtra("userType", userType);
                intent.putExtra("website", websiteConfig);
                intent.setClass(SignUpCaptchaActivity.this, SignUpConfirmActivity.class);
                startActivity(intent);
                // Finished so the confirm page does not return to the code step.
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // The server message is shown as is; the user stays here to retry.
                ToastUtils.displayTextShort(SignUpCaptchaActivity.this, results.getMessage());
            }
        });
        // Parameter order is phone, code, website config, then a fixed "0"; the task reads them by
        // position.
        task.execute(new Params(phoneNum), new Params(captcha), new Params(websiteConfig), new Params("0"));
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no `onTick` or `onFinish` touches the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
