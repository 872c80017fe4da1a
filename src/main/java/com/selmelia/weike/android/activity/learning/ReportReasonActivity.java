/*
 * Lets the user pick one of a fixed list of report reasons and sends it to an anonymous-report
 * endpoint, with the reported content id and the source enum's name. The layout is built in code
 * around a single-choice list. The submit button reads the checked position, refuses to continue
 * when none is checked, and passes the matching reason text to report. The request closes the
 * screen on success and stays open with a toast on failure, so the user can try again.
 */
package com.selmelia.weike.android.activity.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ReportSourceEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报：选择举报原因后提交（extra report_source_type 为 ReportSourceEnum，report_share_id 为被举报内容的id）
 */
public class ReportReasonActivity extends BaseActivity {

    /**
     * The list checks a position in this array and the text at that position is what gets sent, so
     * display order and sent value always match.
     */
    private static final String[] REASONS = {"色情低俗", "政治敏感", "广告骚扰", "谣言欺诈", "其他"};

    private ReportSourceEnum sourceType;
    private String shareId;
    private ListView reasonListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceType = (ReportSourceEnum) getIntent().getSerializableExtra("report_source_type");
        shareId = getIntent().getStringExtra("report_share_id");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setPadding(20, 20, 20, 20);
        title.setText("举报");
        layout.addView(title);
        TextView tip = new TextView(this);
        tip.setPadding(20, 10, 20, 10);
        tip.setText("请选择举报原因");
        layout.addView(tip);
        reasonListView = new ListView(this);
        // Single choice mode makes getCheckedItemPosition report the one selected row.
        reasonListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        reasonListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, REASONS));
        layout.addView(reasonListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = reasonListView.getCheckedItemPosition();
                // INVALID_POSITION means no row is checked yet, so nothing is sent.
                if (checked == ListView.INVALID_POSITION) {
                    showToastShort("请选择举报原因");
                    return;
                }
                report(REASONS[checked]);
            }
        });
        layout.addView(submit);
        setContentView(layout);
    }

    private void report(String reason) {
        // Without a logged-in user the click does nothing at all, not even a toast.
        if (getLoginedUser() == null) {
            return;
        }
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) {
                // The reply is passed through unchanged; only success or failure is used here.
                return data;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(ReportReasonActivity.this, "举报成功");
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(ReportReasonActivity.this, "举报失败：" + results.getMessage());
            }
        });
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", getLoginedUser().getUserId());
        // Missing extras are sent as empty values rather than left out, so the request always
        // carries all four fields.
        paramMap.put("contentId", shareId == null ? "" : shareId);
        // The source is sent as the enum constant's name, not its ordinal.
        paramMap.put("source", sourceType == null ? "" : sourceType.name());
        paramMap.put("reason", reason);
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/report/anonymousReport.htm"),
                new Params(paramMap));
    }
}
