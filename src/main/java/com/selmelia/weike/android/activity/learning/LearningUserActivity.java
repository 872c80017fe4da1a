/*
 * Shows the learning-circle shares of one user, passed in as UserInfo under user_info, on a screen
 * built in code with a title, an empty-state text and a list. loadData sends a single share-list
 * request naming both the logged-in user and the shown user. The reply is parsed into
 * LearningCircle entries, and the success callback wraps each entry of that user into a
 * LearningCircleItem in itemList, which the shared adapter renders. There is no paging: one
 * request fills the list once per screen creation.
 */
package com.selmelia.weike.android.activity.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.adapter.learning.LearningShareAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UserInfo;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.entity.learning.LearningCircleItem;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 某个用户的学习分享列表（LearningListView 头像点击进入，extra "user_info" 为 UserInfo）
 */
public class LearningUserActivity extends BaseActivity {

    private UserInfo userInfo;
    private final List<LearningCircleItem> itemList = new ArrayList<LearningCircleItem>();
    private LearningShareAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setPadding(20, 20, 20, 20);
        // The title prefers the display name and falls back to the user name; with no UserInfo it
        // reads only the suffix.
        String name = userInfo == null ? "" : StringUtils.defaultIfEmpty(userInfo.getName(), userInfo.getUserName());
        title.setText(StringUtils.defaultString(name) + "的学习圈");
        layout.addView(title);
        emptyView = new TextView(this);
        emptyView.setPadding(20, 20, 20, 20);
        emptyView.setText("暂无分享");
        emptyView.setVisibility(View.GONE);
        layout.addView(emptyView);
        ListView listView = new ListView(this);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        // The adapter is given itemList itself, so refilling that list and notifying the adapter
        // is how rows change.
        adapter = new LearningShareAdapter(this, getLoginedUser(), null, itemList, null, null);
        listView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        // Without a target user or a login nothing is requested, and the list stays empty with the
        // empty text still hidden.
        if (userInfo == null || getLoginedUser() == null) {
            return;
        }
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                // Parsing happens inside the task with the page-down event type, matching the
                // eventType sent in the request below.
                return JsonEntityUtils.getLearningCircleData(json, EventTypeEnum.PAGE_DOWN.getValue(), null,
                        getLoginedUser().getUserId());
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void successCallback(Results results) {
                // The list is rebuilt from scratch on each success.
                itemList.clear();
                List<LearningCircle> list = (List<LearningCircle>) results.getObject();
                if (list != null) {
                    for (LearningCircle learningCircle : list) {
                        // 只显示该用户发的分享
                        if (!StringUtils.isEmpty(learningCircle.getUserId())
                                && !learningCircle.getUserId().equals(userInfo.getUserId())) {
                            continue;
                        }
                        // Each row's type is taken from the share's own type.
                        LearningCircleItem item = new LearningCircleItem(learningCircle.getShareType());
                        item.setLearningCircle(learningCircle);
                        itemList.add(item);
                    }
                }
                // The empty text shows when nothing passed the filter, even if the server returned
                // entries.
                emptyView.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(LearningUserActivity.this, "数据加载失败：" + results.getMessage());
            }
        });
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("userId", getLoginedUser().getUserId());
        requestMap.put("shareUserId", userInfo.getUserId());
        requestMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
        requestMap.put("salt", "");
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/userShareList.htm";
        task.execute(new Params(getLoginedUser().getTicket()), new Params(url), new Params(requestMap));
    }
}
