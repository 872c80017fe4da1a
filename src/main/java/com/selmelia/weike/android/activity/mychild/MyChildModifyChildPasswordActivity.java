/*
 * Resets a child account's password. onRightClick checks the two entries locally and posts the
 * encrypted password only when they pass, then shows a toast and closes in the success callback.
 */
package com.selmelia.weike.android.activity.mychild;

import android.os.Bundle;
import android.widget.EditText;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.myclass.OneFieldEditActivity;
import com.selmelia.weike.android.util.SecurityUtils;

/**
 * 重设孩子账号的密码：输入两次新密码，加密后提交
 */
public class MyChildModifyChildPasswordActivity extends OneFieldEditActivity {

    @InjectView(R.id.passwordEt01)
    private EditText passwordEt01;
    @InjectView(R.id.passwordEt02)
    private EditText passwordEt02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.my_child_modify_child_password, "修改孩子密码", "完成", null);
        passwordEt01.setHint("请输入新密码");
        passwordEt02.setHint("请再次输入新密码");
    }

    @Override
    protected void onRightClick() {
        String pwd = passwordEt01.getText().toString().trim();
        String pwd2 = passwordEt02.getText().toString().trim();
        // The checks run in order, so an empty or short first entry is reported before any
        // mismatch. Both entries are trimmed, so spaces alone count as empty. Length is counted
        // after trimming: 5 characters fail and 6 pass.
        if (pwd.length() == 0) {
            showToastShort("孩子密码不能为空!");
        } else if (pwd.length() < 6) {
            showToastShort("请输入6位以上的孩子密码!");
        } else if (!pwd.equals(pwd2)) {
            showToastShort("两次输入的密码不一致");
        } else {
            // 与创建孩子账号时相同的加密方式
            post("/group/2/modifyChildPassword.htm", "childId", getIntent().getStringExtra("child_id"), "password",
                    SecurityUtils.encrypt(pwd, "YOUR_16_BYTE_KEY"), new Runnable() {
                        @Override
                        public void run() {
                            showToastShort("密码修改成功");
                            finish();
                        }
                    });
        }
    }
}
