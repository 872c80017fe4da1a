/*
 * Checks the typed number and asks the server to send it a verification code, then disables the
 * send button for a 60-second countdown. Submitting verifies the code with SendAuthCodeTask. On
 * success it updates the account on a worker thread through SzxyHttpUtils.updateAccountV3, and the
 * result is handled back on the main thread through handler. Success updates and caches the
 * logged-in user's phone and finishes with RESULT_OK. The account comes from the intent extra or
 * is blank, and the timer is cancelled on destroy.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.asynctask.findPwd.SendAuthCodeTask;
import com.selmelia.weike.android.entity.Account;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定/更换手机号：向新手机号发送验证码，校验验证码后修改账号的手机号
 */
public class BindOrChangePhoneActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_phone_old)
    private TextView oldPhoneTv;
    @InjectView(R.id.me_phone_input)
    private EditText phoneEt;
    @InjectView(R.id.me_phone_code)
    private EditText codeEt;
    @InjectView(R.id.me_phone_send_code)
    private Button sendCodeBtn;
    @InjectView(R.id.me_phone_submit)
    private Button submitBtn;

    private Account account;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_or_change_phone);
        // Read from the "account_str" extra; a blank Account is used when it is missing.
        account = (Account) getIntent().getSerializableExtra("account_str");
        if (account == null) {
            account = new Account();
        }
        String phone = getLoginedUser().getPhone();
        // Whether a phone is already bound decides the title and the current-number label.
        boolean bound = StringUtils.isNotBlank(phone);
        title.setText(bound ? "更换手机号" : "绑定手机号");
        oldPhoneTv.setText(bound ? "当前手机号：" + phone : "当前未绑定手机号");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendCodeBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sendCode();
            }
        });
        submitBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submit();
            }
        });
    }

    private String getInputPhone() {
        // Spaces are removed first, so "138 0000 0000" is checked as "13800000000".
        String phone = phoneEt.getText().toString().replace(" ", "");
        if (!matchPhone(phone)) {
            ToastUtils.displayTextShort(this, "请输入正确的手机号");
            // null tells both callers that the input was rejected and the user has already been
            // told.
            return null;
        }
        return phone;
    }

    private void sendCode() {
        String phone = getInputPhone();
        if (phone == null) {
            return;
        }
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(BindOrChangePhoneActivity.this, "验证码已发送");
                // The countdown starts only after the server confirms sending.
                startCountDown();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(BindOrChangePhoneActivity.this, results.getMessage());
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        // 新手机号须未被其他账号使用，按新号码类(1)发送
        map.put("type", "1");
        // Ticket, URL under the user's site base, form data: the same order requestHttp uses.
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/sendAuthCode2Mobile.htm"), new Params(map));
    }

    private void startCountDown() {
        // Disabled so no new code can be requested until the countdown finishes.
        sendCodeBtn.setEnabled(false);
        // 60 seconds in 1-second ticks; each tick shows the whole seconds left on the button.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeBtn.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                sendCodeBtn.setEnabled(true);
                sendCodeBtn.setText("获取验证码");
            }
        };
        timer.start();
    }

    private void submit() {
        final String phone = getInputPhone();
        if (phone == null) {
            return;
        }
        String code = codeEt.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            ToastUtils.displayTextShort(this, "请输入验证码");
            return;
        }
        // 先校验验证码，再修改手机号
        SendAuthCodeTask task = new SendAuthCodeTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The phone is changed only after the code has been accepted.
                modifyPhone(phone);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(BindOrChangePhoneActivity.this, results.getMessage());
            }
        });
        task.execute(new Params(phone), new Params(code), new Params(getLoginedUser().getWebsiteConfig().getEtohUrl()), new Params("0"));
    }

    private void modifyPhone(final String phone) {
        // Set before the request so the update carries the new number.
        account.setPhone(phone);
        final LoginedUser loginedUser = getLoginedUser();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, so it runs off the main thread; 4 is passed through
                // unchanged.
                final Result<String> result = SzxyHttpUtils.updateAccountV3(account, loginedUser, 4);
                // Posted to the activity's handler so toasts, setResult and finish run on the UI
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            loginedUser.setPhone(phone);
                            // Writing the cache keeps the new phone after getLoginedUser restores
                            // from it.
                            ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
                            ToastUtils.displayTextShort(BindOrChangePhoneActivity.this, "手机号修改成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.displayTextShort(BindOrChangePhoneActivity.this, result.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            // Stops ticks from updating the button after the activity is gone; timer is null if no
            // code was ever sent.
            timer.cancel();
        }
        super.onDestroy();
    }
}
