/*
 * Shows one user's spoken homework in two tabs that share one list view. The works tab is paged by
 * event type through MySpokenworkTask. The reports tab shows scores and class rank and is paged
 * from the head or the tail through MySpokenworkReportTask. showReport decides which list the
 * adapter shows, how rows are bound, whether a click opens SpokenworkReportActivity, and which
 * loader pull-to-refresh and load-more call. Switching tabs points the inherited items field at
 * the matching list, updates the empty text, redraws and reloads from the top. The works tab is
 * shown and loaded first.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.discover.MySpokenworkReportTask;
import com.selmelia.weike.android.asynctask.discover.MySpokenworkTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的口语作业（家长/学生）：口语作业列表，口语报告（得分与班级排名），点击报告进入该班的作业报告
 */
public class MySpokenworkActivity extends RefreshListActivity<HashMap<String, Object>> {

    /**
     * Tab views come from activity_my_spokenwork, the layout passed to setupList.
     */
    @InjectView(R.id.workTab)
    private TextView workTab;
    @InjectView(R.id.reportTab)
    private TextView reportTab;

    // 查谁的口语作业（默认当前用户）
    private String userId;
    // 当前显示口语报告
    private boolean showReport;
    /**
     * Each tab keeps its own list, so switching keeps the rows already loaded; only items points
     * at the visible one.
     */
    private List<HashMap<String, Object>> workList = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> reportList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        if (userId == null) {
            userId = getLoginedUser().getUserId();
        }
        setupList(R.layout.activity_my_spokenwork, "口语作业", "暂无口语作业", workList,
                android.R.layout.simple_list_item_2);
        workTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        reportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        contentArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Clicks on the works tab do nothing; only report rows that are maps open a
                // report.
                if (!showReport || !(item instanceof HashMap)) {
                    return;
                }
                HashMap<?, ?> map = (HashMap<?, ?>) item;
                Intent intent = new Intent(MySpokenworkActivity.this, SpokenworkReportActivity.class);
                intent.putExtra("homeworkId", (String) map.get("homeworkId"));
                intent.putExtra("groupId", (String) map.get("groupId"));
                startActivity(intent);
            }
        });
        contentArea.setOnLoadListener(new AutoListView.OnLoadListener() {
            public void onLoad() {
                // Load-more follows the current tab: reports are appended with fromHead false, and
                // works load with PAGE_UP.
                if (showReport) {
                    loadReports(false);
                } else {
                    loadWorks(EventTypeEnum.PAGE_UP.getValue());
                }
            }
        });
        // showReport starts false, so the works tab is loaded first.
        loadWorks(EventTypeEnum.PAGE_DOWN.getValue());
    }

    @Override
    protected void bindItem(View view, HashMap<String, Object> map) {
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        TextView text2 = (TextView) view.findViewById(android.R.id.text2);
        if (showReport) {
            text1.setText(map.get("homeworkTitle") + "");
            text2.setText("得分：" + map.get("homeworkScore") + "  班级排名：" + map.get("rankNum"));
        } else {
            text1.setText(map.get("homeworkName") + "");
            text2.setText(map.get("teacherName") + "  " + map.get("groupName") + "  截止：" + map.get("endTime")
                    + ("2".equals(map.get("fStatus")) ? "  得分：" + map.get("totalScore") : "  未完成"));
        }
    }

    @Override
    protected void onPullRefresh() {
        // A pull-down reloads the current tab from its head.
        if (showReport) {
            loadReports(true);
        } else {
            loadWorks(EventTypeEnum.PAGE_DOWN.getValue());
        }
    }

    private void showTab(boolean report) {
        showReport = report;
        // items must be swapped before notifyDataSetChanged, so the adapter counts and binds from
        // the new list.
        items = report ? reportList : workList;
        contentArea.setNoDataHomeWorkImage(report ? "暂无口语报告" : "暂无口语作业");
        adapter.notifyDataSetChanged();
        // Every tab switch reloads from the head, even when that tab already holds rows.
        onPullRefresh();
    }

    private void loadWorks(int eventType) {
        MySpokenworkTask task = new MySpokenworkTask(this, false, eventType, userId, workList);
        task.setAsyncTaskSuccessCallback(pageCallback(workList, eventType == EventTypeEnum.PAGE_DOWN.getValue()));
        task.setAsyncTaskFailCallback(loadFailed);
        task.execute(new Params(getLoginedUser()));
    }

    private void loadReports(final boolean fromHead) {
        MySpokenworkReportTask task = new MySpokenworkReportTask(this, false, fromHead, userId, reportList);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // 报告从头加载时整页替换
                if (fromHead) {
                    // pageLoaded with pullDown inserts at index 0, so without this clear a head
                    // reload would stack a second copy of the page above the old rows. The works
                    // list is never cleared, so its page-down results are prepended.
                    reportList.clear();
                }
                // fromHead is used as pullDown. A head load ends the refresh and reports the full
                // list size; a tail load ends load-more and reports only the page size.
                pageLoaded(reportList, (List<HashMap<String, Object>>) results.getObject(), fromHead);
            }
        });
        task.setAsyncTaskFailCallback(loadFailed);
        task.execute(new Params(getLoginedUser()));
    }
}
