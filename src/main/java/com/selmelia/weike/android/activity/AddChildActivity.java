/*
 * Shows a form for a child's username and password and checks both before anything is submitted. A
 * shared focus listener moves the cursor to the end of whichever field gains focus, and trims the
 * username when it loses focus. The add button checks the username first, then the password, and
 * stops at the first empty one with a short toast.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.AreaPackageConfig;

import org.apache.commons.lang.StringUtils;

public class AddChildActivity extends BaseActivity {

    @InjectView(R.id.btnAdd)
    private Button btnAdd;
    @InjectView(R.id.childUsername)
    private EditText childUsername;
    @InjectView(R.id.childPassword)
    private EditText childPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_child);
        initWidgets();
    }

    private void initWidgets() {
        // The hint offers the app's short number as an alternative to the username.
        childUsername.setHint("输入孩子用户名或" + AreaPackageConfig.getAppShortNumber());
        // Password input goes through the inherited password input filters.
        childPassword.setFilters(getPasswordInputFilter());

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    EditText et = (EditText) v;
                    et.setSelection(et.getText().length());
                } else {
                    // Only the username is trimmed, so surrounding spaces in the password are
                    // kept.
                    if(v.equals(childUsername)) {
                        childUsername.setText(StringUtils.trim(childUsername.getText().toString()));
                    }
                }
            }
        };

        childUsername.setOnFocusChangeListener(onFocusChangeListener);
        childPassword.setOnFocusChangeListener(onFocusChangeListener);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StringUtils.isEmpty is true only for null or zero length. A username made only
                // of spaces therefore passes here, unless the focus listener has already trimmed
                // it.
                if (StringUtils.isEmpty(childUsername.getText().toString())) {
                    ToastUtils.displayTextShort(AddChildActivity.this, "请输入孩子账号");
                    return;
                }
                if (StringUtils.isEmpty(childPassword.getText().toString())) {
                    ToastUtils.displayTextShort(AddChildActivity.this, "请输入孩子密码");
                    return;
                }

            }
        });
    }

}
