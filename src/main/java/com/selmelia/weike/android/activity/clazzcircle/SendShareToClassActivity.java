/*
 * Shares a web page to one or more of the user's classes in the class circle. onCreate reads the
 * page details from intent extras, builds the whole layout in code, and fills a multiple-choice
 * list from the logged-in user's locally stored classes. send collects the checked classes, builds
 * the request fields and posts them with BaseHttpTask to /group/sendGroupNotice.htm under the
 * user's configured address. On success it broadcasts CLAZZ_WRITE_NOTICE_SUCCESS and closes; on
 * failure it shows the server message and stays open.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把网页分享到班级圈：选择班级、写几句话后提交网页分享（shareType=5）。
 * extras：shareUrl 封面图，shareTitle 标题，shareRemark 摘要，targetUrl 网页地址，publicId 公众号id（可空）。
 */
public class SendShareToClassActivity extends BaseActivity {

    private String shareUrl;
    private String shareTitle;
    private String shareRemark;
    private String targetUrl;
    private String publicId;

    private EditText wordsText;
    private ListView classListView;
    /**
     * This list is in the same order as the list rows, so in send the row at position i maps to
     * clazzList index i.
     */
    private final List<Clazz> clazzList = new ArrayList<Clazz>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareUrl = getIntent().getStringExtra("shareUrl");
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareRemark = getIntent().getStringExtra("shareRemark");
        targetUrl = getIntent().getStringExtra("targetUrl");
        publicId = getIntent().getStringExtra("publicId");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not dp.
        layout.setPadding(20, 20, 20, 20);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText("分享到班级圈");
        layout.addView(title);
        TextView page = new TextView(this);
        // defaultString turns a missing title or remark into an empty string, so the text "null"
        // is never shown.
        page.setText(StringUtils.defaultString(shareTitle) + "\n" + StringUtils.defaultString(shareRemark));
        layout.addView(page);
        wordsText = new EditText(this);
        wordsText.setHint("说点什么吧");
        layout.addView(wordsText);
        TextView tip = new TextView(this);
        tip.setText("选择班级");
        layout.addView(tip);

        List<String> names = new ArrayList<String>();
        // With no logged-in user or no stored classes, the list stays empty and the toast below is
        // shown. send then always stops at the class check.
        if (getLoginedUser() != null) {
            List<Clazz> list = DBManager.getClazzDaoAdapter().getClazzList(getLoginedUser().getUserId());
            if (list != null) {
                clazzList.addAll(list);
            }
        }
        for (Clazz clazz : clazzList) {
            names.add(clazz.getName());
        }
        classListView = new ListView(this);
        classListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        classListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // A height of 0 with weight 1 lets the list fill the space left between the input and the
        // send button.
        layout.addView(classListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(send);
        setContentView(layout);
        if (clazzList.isEmpty()) {
            showToastShort("您还没有加入班级");
        }
    }

    private void send() {
        List<String> groupIds = new ArrayList<String>();
        // The checked rows come from the ListView's multiple-choice state, and a null result is
        // treated as nothing checked.
        SparseBooleanArray checked = classListView.getCheckedItemPositions();
        for (int i = 0; i < clazzList.size(); i++) {
            if (checked != null && checked.get(i)) {
                groupIds.add(clazzList.get(i).getId());
            }
        }
        if (groupIds.isEmpty()) {
            showToastShort("请选择班级");
            return;
        }
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) {
                return data;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(SendShareToClassActivity.this, "分享成功");
                sendBroadcast(new Intent(Constants.CLAZZ_WRITE_NOTICE_SUCCESS));
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(SendShareToClassActivity.this, "分享失败：" + results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("id", UUIDUtils.createId());
        // Several classes go in one request as a comma-joined list of ids, so ids a and b become
        // "a,b".
        data.put("groupId", StringUtils.join(groupIds, ","));
        data.put("userId", getLoginedUser().getUserId());
        data.put("senderName", getLoginedUser().getNickName());
        String words = wordsText.getText().toString().trim();
        // words is left out when it is blank, rather than sent empty.
        if (!words.equals("")) {
            data.put("words", words);
        }
        data.put("shareType", String.valueOf(ShareTypeEnum.WEB.getValue()));
        data.put("title", StringUtils.defaultString(shareTitle));
        data.put("remark", StringUtils.defaultString(shareRemark));
        data.put("linkUrl", StringUtils.defaultString(targetUrl));
        // pics gets the cover image from the shareUrl extra, while linkUrl gets targetUrl.
        data.put("pics", StringUtils.defaultString(shareUrl));
        if (!StringUtils.isEmpty(publicId)) {
            data.put("publicId", publicId);
        }
        data.put("ticket", getLoginedUser().getTicket());
        // The ticket goes both into the task's first parameter and into the form data.
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/sendGroupNotice.htm"),
                new Params(data));
    }
}
