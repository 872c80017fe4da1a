package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.discover.MySpokenworkReportTask;
import com.selmelia.weike.android.asynctask.discover.MySpokenworkTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的口语作业（家长/学生）：口语作业列表，口语报告（得分与班级排名），点击报告进入该班的作业报告
 */
public class MySpokenworkActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.workTab)
    private TextView workTab;
    @InjectView(R.id.reportTab)
    private TextView reportTab;
    @InjectView(R.id.contentArea)
    private AutoListView contentArea;

    // 查谁的口语作业（默认当前用户）
    private String userId;
    // 当前显示口语报告
    private boolean showReport;
    private List<HashMap<String, Object>> workList = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> reportList = new ArrayList<HashMap<String, Object>>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        if (userId == null) {
            userId = getLoginedUser().getUserId();
        }
        setContentView(R.layout.activity_my_spokenwork);
        title.setText("口语作业");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
        contentArea.setNoDataHomeWorkImage("暂无口语作业");
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return current().size();
            }

            @Override
            public Object getItem(int position) {
                return current().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                HashMap<String, Object> map = current().get(position);
                TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
                TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
                if (showReport) {
                    text1.setText(map.get("homeworkTitle") + "");
                    text2.setText("得分：" + map.get("homeworkScore") + "  班级排名：" + map.get("rankNum"));
                } else {
                    text1.setText(map.get("homeworkName") + "");
                    text2.setText(map.get("teacherName") + "  " + map.get("groupName") + "  截止：" + map.get("endTime")
                            + ("2".equals(map.get("fStatus")) ? "  得分：" + map.get("totalScore") : "  未完成"));
                }
                return convertView;
            }
        };
        contentArea.setAdapter(adapter);
        contentArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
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
        contentArea.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            public void onRefresh() {
                if (showReport) {
                    loadReports(true);
                } else {
                    loadWorks(EventTypeEnum.PAGE_DOWN.getValue());
                }
            }
        });
        contentArea.setOnLoadListener(new AutoListView.OnLoadListener() {
            public void onLoad() {
                if (showReport) {
                    loadReports(false);
                } else {
                    loadWorks(EventTypeEnum.PAGE_UP.getValue());
                }
            }
        });
        loadWorks(EventTypeEnum.PAGE_DOWN.getValue());
    }

    private List<HashMap<String, Object>> current() {
        return showReport ? reportList : workList;
    }

    private void showTab(boolean report) {
        showReport = report;
        contentArea.setNoDataHomeWorkImage(report ? "暂无口语报告" : "暂无口语作业");
        adapter.notifyDataSetChanged();
        if (report) {
            loadReports(true);
        } else {
            loadWorks(EventTypeEnum.PAGE_DOWN.getValue());
        }
    }

    private void loadWorks(final int eventType) {
        MySpokenworkTask task = new MySpokenworkTask(this, false, eventType, userId, workList);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) results.getObject();
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    workList.addAll(0, list);
                    contentArea.onRefreshComplete();
                    contentArea.setResultSize(workList.size());
                } else {
                    workList.addAll(list);
                    contentArea.onLoadComplete();
                    contentArea.setResultSize(list.size());
                }
                adapter.notifyDataSetChanged();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                contentArea.onRefreshComplete();
                contentArea.onLoadComplete();
            }
        });
        task.execute(new Params(getLoginedUser()));
    }

    private void loadReports(final boolean fromHead) {
        MySpokenworkReportTask task = new MySpokenworkReportTask(this, false, fromHead, userId, reportList);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) results.getObject();
                if (fromHead) {
                    reportList.clear();
                    contentArea.onRefreshComplete();
                } else {
                    contentArea.onLoadComplete();
                }
                reportList.addAll(list);
                contentArea.setResultSize(fromHead ? reportList.size() : list.size());
                adapter.notifyDataSetChanged();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                contentArea.onRefreshComplete();
                contentArea.onLoadComplete();
            }
        });
        task.execute(new Params(getLoginedUser()));
    }
}
