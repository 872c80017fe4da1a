/*
 * Second step of sign-up, reached with the site address, user type and phone number in the intent
 * extras. The title follows the user type, and the sign-up button checks the name and password
 * before posting them to the site's register endpoint through BaseHttpTask. The response is parsed
 * by JsonEntityUtils.dealWithRegister. On success the returned account string is flagged in
 * preferences, and the user is sent on to sign in. Where that goes depends on the user type. The
 * keyboard listener scrolls the form so the lower fields stay visible while typing.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.RelativeLayout2;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册2
 */

public class SignUpConfirmActivity extends BaseActivity{

    @InjectView(R.id.frameHead)
    private RelativeLayout header;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.textUsername)
    private EditText textUsername;
    @InjectView(R.id.textPassword)
    private EditText textPassword;
    @InjectView(R.id.textConfirmPWord)
    private EditText textConfirmPWord;
    @InjectView(R.id.btnSignup)
    private Button btnSignup;
    @InjectView(R.id.relativtLayout2)
    private RelativeLayout2 relativtLayout2;

    @InjectView(R.id.scrollView_login)
    private ScrollView scrollView_login;
    @InjectView(R.id.linearId)
    private LinearLayout linearId;

    /**
     * Intent extras read once in onCreate; initViews depends on userType, so the extras must be
     * read before it runs.
     */
    private String phoneNum;
    private int userType;
    private String websiteConfig;
    /**
     * Filled by validateUsername and reset to null at the start of each check, so a failed check
     * leaves it null.
     */
    private String userName;
    /**
     * Filled by validatePassword and reused in the success callback to pass the password on to the
     * next sign-in screen.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_fill_info);
        Intent intent = getIntent();
        websiteConfig = intent.getStringExtra("website");
        userType = intent.getIntExtra("userType", 0);
        phoneNum = intent.getStringExtra("phoneNum");
        initViews();

    }

    private void initViews() {
        // Any user type other than the teacher and student values falls through to the third
        // title.
        if (userType == UserType.TEACHER.getValue()) {
            title.setText("老师注册");
        } else if (userType == UserType.STUDENT.getValue()) {
            title.setText("学生注册");
        } else {
            title.setText("家长注册");
        }
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textPassword.setFilters(getPasswordInputFilter());
        relativtLayout2.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {
            @Override
            public void onKeyBoardStateChanged(boolean flag) {
                // Only the keyboard-shown state (flag true) triggers a scroll; hiding the keyboard
                // leaves the position as is.
                if (flag) {
                    scrollToBottom(scrollView_login, linearId);
                }
            }
        });
        btnSignup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Short-circuit order matters: the password is only checked, and only stored, once
                // the name has passed.
                if (!validateUsername() || !validatePassword()) {
                    return;
                }
                // The true flag differs from the list request in SpokenworkActivity, which passes
                // false.
                BaseHttpTask baseHttpTask = new BaseHttpTask(SignUpConfirmActivity.this, true);
                baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results results) {
                        // A null result ends the callback silently, with no toast and no
                        // navigation.
                        if (results == null) {
                            return;
                        }
                        ToastUtils.displayTextShort(SignUpConfirmActivity.this, "注册成功！");
                        // 新账号首次登录时提示完善信息（MainActivity.firstLoginDialog）
                        getPreferenceModel().putBoolean((String) results.getObject(), true);
                        // userType is compared as its string form; only type 1 goes to
                        // SignUpAndLoginActivity with the returned account string and password,
                        // and every other type logs in automatically by phone number.
                        if ("1".equals(String.valueOf(userType))) {
                            Intent intent = new Intent();
                            intent.setClass(SignUpConfirmActivity.this, SignUpAndLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("weikehao", (String) results.getObject());
                            intent.putExtra("password", password);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(SignUpConfirmActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("is.auto.login", true);
                            intent.putExtra("auto.login.username", phoneNum);
                            intent.putExtra("auto.login.password", password);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                    @Override
                    public Object dataCallback(JSONObject paramJSONObject) throws JSONException {
                        return JsonEntityUtils.dealWithRegister(paramJSONObject, String.valueOf(userType));
                    }
                });

                // Parameters are positional. In SpokenworkActivity the first one carries the login
                // ticket; here an empty string is passed. The second is the full URL and the third
                // is the form map.
                Params params = new Params("");
                String url = websiteConfig + "/user/register.htm";
                Params params2 = new Params(url);
                Map<String, String> map = new HashMap<String, String>();
                map.put("ownerType", String.valueOf(userType));
                map.put("realName", userName);
                map.put("pwd", password);
                map.put("mobile", phoneNum);
                Params params3 = new Params(map);
                baseHttpTask.execute(params, params2, params3);
            }
        });
    }

    private Boolean validateUsername() {
        userName = null;
        if (isNull(textUsername)) {
            ToastUtils.displayTextShort(SignUpConfirmActivity.this, "请输入用户名！");
            textUsername.requestFocus();
            return false;
        }
        userName = textUsername.getText().toString().trim();
        // length counts a double-byte character as one unit and two single-byte characters as one
        // unit, so a limit of 10 units equals the 20 characters named in the message. For example,
        // ten Chinese characters give 10 and pass, while 21 Latin letters give 11 and fail.
        if (length(userName) > 10) {
            ToastUtils.displayTextShort(SignUpConfirmActivity.this, "真实姓名不能超过20个字符，1个汉字为2个字符！");
            return false;
        }
        return true;
    }

    /**
     * Length where one double-byte character counts as one unit and two single-byte characters count as one unit.
     */
    public static int length(String value) {
        // Characters outside the range 0x00 to 0xff are counted one unit each. The single-byte
        // ones left after the regex removes the rest are halved, rounding up. For "abc张": total 4,
        // single-byte 3, half 2, result 2 + 1 = 3.
        int totalLength = value.length();
        int singleByteLength = value.replaceAll("[^\\x00-\\xff]", "").length();
        int halfLength = singleByteLength % 2 == 0 ? singleByteLength / 2 : singleByteLength / 2 + 1;
        return halfLength + (totalLength - singleByteLength);
    }

    private Boolean validatePassword() {
        password = null;
        // The blank check trims first, so input made only of spaces counts as empty.
        if (isNull(textPassword)) {
            ToastUtils.displayTextShort(SignUpConfirmActivity.this, "请输入密码！");
            textPassword.requestFocus();
            return false;
        }
        password = textPassword.getText().toString().trim();
        // Length limits apply to the trimmed text, so surrounding spaces neither count toward 6–16
        // nor get sent.
        if (password.length() < 6) {
            ToastUtils.displayTextShort(SignUpConfirmActivity.this, "密码至少6位，请重输！");
            return false;
        }
        if (password.length() > 16) {
            ToastUtils.displayTextShort(SignUpConfirmActivity.this, "密码最多16位，请重输！");
            return false;
        }
        // The confirmation is trimmed the same way before comparing, so the two fields may differ
        // only in leading or trailing spaces.
        if (!password.equals(textConfirmPWord.getText().toString().trim())) {
            ToastUtils.displayTextShort(SignUpConfirmActivity.this, "两次输入的密码不一致，请重输！");
            textConfirmPWord.requestFocus();
            return false;
        }

        return true;
    }

    private boolean isNull(EditText edittext) {
        String text = edittext.getText().toString().trim();
        if (text == null || text.length() <= 0) {
            return true;
        }
        return false;
    }

    private void scrollToBottom(final View scroll, final View inner) {
        // The 100 ms delay lets the layout settle after the keyboard change before heights are
        // read.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // Scrolls so the bottom of the inner view meets the bottom of the viewport. For
                // example, inner 1200 px and scroll 800 px give 400. If the content is shorter
                // than the viewport, the offset clamps to 0 instead of going negative.
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        }, 100);
    }

    @Override
    public void onBackPress() {
        // Back goes through the return button's listener, so it simply finishes this screen.
        returnBtn.performClick();
    }
}
