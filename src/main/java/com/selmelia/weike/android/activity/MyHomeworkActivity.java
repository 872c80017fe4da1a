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
import com.selmelia.weike.android.asynctask.discover.MyHomeworkTask;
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
 * 我的作业（家长/学生）：作业列表，点击进入做作业
 */
public class MyHomeworkActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.contentArea)
    private AutoListView contentArea;

    // 查谁的作业（默认当前用户）
    private String userId;
    private String subjectCode;
    private List<HashMap<String, Object>> homeworkList = new ArrayList<HashMap<String, Object>>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_homework);
        userId = getIntent().getStringExtra("userId");
        if (userId == null) {
            userId = getLoginedUser().getUserId();
        }
        subjectCode = getIntent().getStringExtra("subjectCode");
        title.setText("我的作业");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentArea.setNoDataHomeWorkImage("暂无作业");
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return homeworkList.size();
            }

            @Override
            public Object getItem(int position) {
                return homeworkList.get(position);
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
                HashMap<String, Object> map = homeworkList.get(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(map.get("homeworkName") + "");
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(map.get("teacherName") + "  " + map.get("groupName") + "  截止：" + map.get("endTime"));
                return convertView;
            }
        };
        contentArea.setAdapter(adapter);
        contentArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof HashMap)) {
                    return;
                }
                HashMap<?, ?> map = (HashMap<?, ?>) item;
                Intent intent = new Intent(MyHomeworkActivity.this, ExerciseActivity.class);
                intent.putExtra("homeworkId", (String) map.get("homeworkId"));
                intent.putExtra("groupId", (String) map.get("groupId"));
                intent.putExtra("userId", userId);
                intent.putExtra("position", homeworkList.indexOf(map));
                startActivity(intent);
            }
        });
        contentArea.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            public void onRefresh() {
                load(EventTypeEnum.PAGE_DOWN.getValue());
            }
        });
        contentArea.setOnLoadListener(new AutoListView.OnLoadListener() {
            public void onLoad() {
                load(EventTypeEnum.PAGE_UP.getValue());
            }
        });
        load(EventTypeEnum.PAGE_DOWN.getValue());
    }

    private void load(final int eventType) {
        MyHomeworkTask task = new MyHomeworkTask(this, false, eventType, userId, subjectCode, homeworkList);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) results.getObject();
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    homeworkList.addAll(0, list);
                    contentArea.onRefreshComplete();
                    contentArea.setResultSize(homeworkList.size());
                } else {
                    homeworkList.addAll(list);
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
}
