/*
 * Teacher-side spoken homework report. It is built on `RefreshListActivity` with plain text rows.
 * `load` runs `WorkReportTask` for the homework and group ids from the intent. The returned list
 * of maps is flattened into `lines`, which backs the adapter that `setupList` created. A
 * pull-to-refresh calls `load` again and rebuilds the lines from scratch.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmelia.weike.android.asynctask.discover.WorkReportTask;
import com.selmelia.weike.android.entity.GroupRef;
import com.selmelia.weike.android.entity.HomeworkGroupRef;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 口语作业报告（老师）：各班完成情况、平均分与学生排名
 */
public class SpokenworkReportActivity extends RefreshListActivity<String> {

    private String homeworkId;
    private String groupId;
    // 服务器返回的报告：首项为班级汇总，其后为学生，末项可能是题型错误统计
    private List<HashMap<String, Object>> reportList = new ArrayList<HashMap<String, Object>>();
    /**
     * Given to `setupList` as the adapter's data, so it must be changed in place, never
     * reassigned.
     */
    private List<String> lines = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeworkId = getIntent().getStringExtra("homeworkId");
        groupId = getIntent().getStringExtra("groupId");
        // The title, the empty text, the backing list and a one-text row layout whose `text1`
        // `bindItem` fills.
        setupList("作业报告", "暂无报告", lines, android.R.layout.simple_list_item_1);
        load();
    }

    @Override
    protected void bindItem(View view, String line) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(line);
    }

    @Override
    protected void onPullRefresh() {
        load();
    }

    private void load() {
        // `reportList` is also handed to the task; the success callback still clears it and
        // refills it from the results.
        WorkReportTask task = new WorkReportTask(this, false, homeworkId, groupId, true, reportList);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                reportList.clear();
                reportList.addAll((List<HashMap<String, Object>>) results.getObject());
                lines.clear();
                for (HashMap<String, Object> map : reportList) {
                    // Maps are told apart by key. A `groupList` map gives class rows plus an
                    // optional average score. A question-count map gives error rows. Any other map
                    // is one student row.
                    if (map.containsKey("groupList")) {
                        for (GroupRef g : (List<GroupRef>) map.get("groupList")) {
                            // For example, a class with 20 of 30 finished gives "<class name>  完成
                            // 20/30".
                            lines.add(g.getGroupName() + "  完成 " + g.getFinishedNum() + "/" + g.getTotalNum());
                        }
                        HomeworkGroupRef ref = (HomeworkGroupRef) map.get("homeworkGroupRefDto");
                        if (ref != null) {
                            lines.add("平均分：" + ref.getTotalScore());
                        }
                    } else if (map.containsKey("homeworkQlibCountDtoList")) {
                        for (HashMap<String, Object> q : (List<HashMap<String, Object>>) map.get("homeworkQlibCountDtoList")) {
                            lines.add(q.get("aorder") + ". " + q.get("typeName") + "  错误 " + q.get("errorNum") + " 人");
                        }
                    } else {
                        // Missing keys print as "null", since `Map.get` returns null and string
                        // concatenation shows it.
                        lines.add(map.get("rank") + "  " + map.get("name") + "  " + map.get("score") + "  " + map.get("finishedStatusStr"));
                    }
                }
                contentArea.onRefreshComplete();
                // Reports the row count to the list view after stopping the refresh indicator.
                contentArea.setResultSize(lines.size());
                adapter.notifyDataSetChanged();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure only the indicator stops; earlier lines stay shown.
                contentArea.onRefreshComplete();
            }
        });
        task.execute(new Params(getLoginedUser()));
    }
}
