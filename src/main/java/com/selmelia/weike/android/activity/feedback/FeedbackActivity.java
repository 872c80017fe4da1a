/*
 * Collects feedback text and a contact field and posts them to the feedback endpoint under the
 * logged-in user's site base URL, along with the user id, the app version name and a device code.
 * onCreate wires the views and pre-fills the contact field with the user's phone. A click on the
 * submit button calls submit, which validates the input, builds a BaseHttpTask with three
 * callbacks and executes it with the ticket, URL and parameter map. On success the screen closes;
 * on failure it stays open with the text intact so the user can retry.
 */
package com.selmelia.weike.android.activity.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.BuildConfig;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈：填写内容和联系方式，提交到服务器
 */
public class FeedbackActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_feedback_content)
    private EditText contentEt;
    @InjectView(R.id.me_feedback_contact)
    private EditText contactEt;
    @InjectView(R.id.me_feedback_submit)
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        title.setText("意见反馈");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pre-fill happens only when a phone is on record; the user can still edit the field
        // either way.
        if (StringUtils.isNotEmpty(getLoginedUser().getPhone())) {
            contactEt.setText(getLoginedUser().getPhone());
        }
        submitBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Content is trimmed first, so input of only spaces counts as empty and is rejected with a
        // toast before any request is built.
        String content = contentEt.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.displayTextShort(this, "请输入反馈内容");
            return;
        }
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(FeedbackActivity.this, "提交成功，感谢您的反馈");
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // Shows the server's message when it has one, else a generic failure text; the
                // activity is not finished, so the typed content survives.
                ToastUtils.displayTextShort(FeedbackActivity.this, StringUtils.isEmpty(results.getMessage()) ? "提交失败" : results.getMessage());
            }
        });
        // The success callback never reads results.getObject(), so the data callback has nothing
        // to extract and yields null.
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObj) throws JSONException {
                return null;
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("content", content);
        // Contact is optional: it is sent trimmed even when blank.
        map.put("contact", contactEt.getText().toString().trim());
        map.put("appVersion", BuildConfig.VERSION_NAME);
        map.put("device", "1");
        // Parameters go in the order ticket, full URL, form map; the URL is the logged-in user's
        // configured base plus the fixed feedback path.
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/feedback/add.htm"), new Params(map));
    }
}
