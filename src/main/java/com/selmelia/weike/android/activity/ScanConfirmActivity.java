/*
 * Abstract base for post-scan confirmation pages. setupConfirm fills the title, name, info and
 * action texts in the given layout, wires the back button to finish and the action button to the
 * subclass's onConfirm. submit sends the user id plus one key-value pair with BaseHttpTask. On
 * success it shows the success text and finishes; on failure it shows the server message.
 */
package com.selmelia.weike.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码后的确认页：标题、名称、说明和确认按钮（actionBtn），确认后提交服务器，成功提示并关闭
 */
public abstract class ScanConfirmActivity extends BaseActivity {

    /** 设置布局和文字，点击确认按钮时调用 onConfirm */
    protected void setupConfirm(int layoutId, String title, String name, String info, String action) {
        // layoutId must contain titleText, backBtn, nameText2, infoText and actionBtn; a missing
        // one makes findViewById return null and the following call throw.
        setContentView(layoutId);
        ((TextView) findViewById(R.id.titleText)).setText(title);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nameText2)).setText(name);
        ((TextView) findViewById(R.id.infoText)).setText(info);
        Button actionBtn = (Button) findViewById(R.id.actionBtn);
        actionBtn.setText(action);
        // The action button is made visible here, so each subclass only supplies its label.
        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    protected abstract void onConfirm();

    /** 以当前用户（userId）和 key=value 请求 path：成功提示 successText 并关闭，失败提示服务器消息 */
    protected void submit(String path, String key, String value, final String successText) {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                showToastShort(successText);
                // The page closes only on success; after a failure it stays open so the user can
                // confirm again.
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort(results.getMessage());
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        // A null value is sent as an empty string.
        map.put(key, value == null ? "" : value);
        requestHttp(task, path, map);
    }
}
