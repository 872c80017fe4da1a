/*
 * One screen edits a single account field, chosen by the `title` extra: name, sex, change password
 * or set password. `onCreate` shows only the inputs for that mode and fills them from `content`.
 * `save` checks the input, writes it into `account`, and runs `SzxyHttpUtils.updateAccountV3` with
 * an update code of 1, 2, 5 or 6. The reply is posted back through `handler`. After a password
 * change the new password is stored on the logged-in user. On success the screen returns
 * `RESULT_OK` with the new value under `content`.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.Account;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;

/**
 * 修改个人信息的子页面，按标题(title)区分：名字、性别、修改密码、设置密码。
 * 调用方传入 title、content(当前值)、account_str(Account)；保存成功后返回 RESULT_OK，data 中 content 为新值。
 */
public class SubContentActivity extends BaseActivity {

    /**
     * These exact strings select the mode; any other title makes `save` just finish with no
     * result.
     */
    private static final String TITLE_NAME = "名字";
    private static final String TITLE_SEX = "性别";
    private static final String TITLE_MODIFY_PWD = "修改密码";
    private static final String TITLE_SET_PWD = "设置密码";

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView titleText;
    @InjectView(R.id.content)
    private EditText contentEdit;
    @InjectView(R.id.sub_content_sex)
    private RadioGroup sexGroup;
    @InjectView(R.id.sub_content_male)
    private RadioButton maleBtn;
    @InjectView(R.id.sub_content_female)
    private RadioButton femaleBtn;
    @InjectView(R.id.sub_content_old_pwd)
    private EditText oldPwdEdit;
    @InjectView(R.id.sub_content_new_pwd)
    private EditText newPwdEdit;
    @InjectView(R.id.sub_content_confirm_pwd)
    private EditText confirmPwdEdit;
    @InjectView(R.id.saveBtn)
    private Button saveBtn;

    private String title;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_content);

        Bundle extras = getIntent().getExtras();
        title = extras == null ? "" : extras.getString("title", "");
        String content = extras == null ? null : extras.getString("content");
        // A missing account extra is replaced by a new `Account`, and `initAccount` then fills it
        // from the logged-in user.
        account = extras == null ? null : (Account) extras.getSerializable("account_str");
        if (account == null) {
            account = new Account();
        }
        account.initAccount(getLoginedUser());

        titleText.setText(title);
        boolean isName = TITLE_NAME.equals(title);
        boolean isSex = TITLE_SEX.equals(title);
        boolean isModifyPwd = TITLE_MODIFY_PWD.equals(title);
        // Both password modes need new and confirm fields; only the change mode also asks for the
        // old password.
        boolean isPwd = isModifyPwd || TITLE_SET_PWD.equals(title);
        contentEdit.setVisibility(isName ? View.VISIBLE : View.GONE);
        sexGroup.setVisibility(isSex ? View.VISIBLE : View.GONE);
        oldPwdEdit.setVisibility(isModifyPwd ? View.VISIBLE : View.GONE);
        newPwdEdit.setVisibility(isPwd ? View.VISIBLE : View.GONE);
        confirmPwdEdit.setVisibility(isPwd ? View.VISIBLE : View.GONE);
        if (isName && content != null) {
            contentEdit.setText(content);
        }
        if (isSex) {
            // Anything other than "女", including null, preselects male.
            if ("女".equals(content)) {
                femaleBtn.setChecked(true);
            } else {
                maleBtn.setChecked(true);
            }
        }

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * 校验输入后提交修改：1名字、2性别、5修改密码、6设置密码
     */
    private void save() {
        // Final so the posted `Runnable` can read them; each branch below assigns both exactly
        // once or returns.
        final String newValue;
        final int updateType;
        if (TITLE_NAME.equals(title)) {
            newValue = contentEdit.getText().toString().trim();
            if (Validators.isEmpty(newValue)) {
                ToastUtils.displayTextShort(this, "名字不能为空");
                return;
            }
            account.setNickname(newValue);
            updateType = 1;
        } else if (TITLE_SEX.equals(title)) {
            newValue = femaleBtn.isChecked() ? "女" : "男";
            // Female is sent as 2 and male as 1, while the returned display value is the Chinese
            // word.
            account.setSex(femaleBtn.isChecked() ? 2 : 1);
            updateType = 2;
        } else if (TITLE_MODIFY_PWD.equals(title) || TITLE_SET_PWD.equals(title)) {
            String newPwd = newPwdEdit.getText().toString();
            // Length is checked on the untrimmed text; for example, "abc12" (5 chars) is rejected,
            // but six spaces pass.
            if (newPwd.length() < 6) {
                ToastUtils.displayTextShort(this, "密码长度不能少于6位");
                return;
            }
            if (!newPwd.equals(confirmPwdEdit.getText().toString())) {
                ToastUtils.displayTextShort(this, "两次输入的密码不一致");
                return;
            }
            if (TITLE_MODIFY_PWD.equals(title)) {
                String oldPwd = oldPwdEdit.getText().toString();
                if (Validators.isEmpty(oldPwd)) {
                    ToastUtils.displayTextShort(this, "请输入原密码");
                    return;
                }
                // The old password travels in the `password` field only for the change mode; set
                // mode sends the new password alone.
                account.setPassword(oldPwd);
                updateType = 5;
            } else {
                updateType = 6;
            }
            account.setNewPassword(newPwd);
            // Password modes return a null `content` extra, so callers must not expect a value.
            newValue = null;
        } else {
            finish();
            return;
        }

        // Disabled to block a second submit while the request runs; re-enabled on both outcomes
        // below.
        saveBtn.setEnabled(false);
        final LoginedUser loginedUser = getLoginedUser();
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // The HTTP call runs inside the scheduled `Runnable`, and its result is posted
                // through `handler` before any view is touched.
                final Result<String> result = SzxyHttpUtils.updateAccountV3(account, loginedUser, updateType);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveBtn.setEnabled(true);
                        if (!result.isSuccess()) {
                            ToastUtils.displayTextShort(SubContentActivity.this,
                                    Validators.isEmpty(result.getMessage()) ? "保存失败" : result.getMessage());
                            return;
                        }
                        if (updateType == 5 || updateType == 6) {
                            // 密码已设置，保存新密码供自动登录使用
                            loginedUser.setPassword(account.getNewPassword());
                            loginedUser.setPasswordSet(0);
                            // Stored as the last login info so later automatic logins use the new
                            // password.
                            ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
                        }
                        ToastUtils.displayTextShort(SubContentActivity.this, "保存成功");
                        Intent data = new Intent();
                        data.putExtra("content", newValue);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
    }
}
