/*
 * Shows a paged, pull-to-refresh list of homework maps for one user, optionally filtered by a
 * subject code, with pages fetched by MyHomeworkTask. onCreate resolves the user id, wires item
 * clicks to ExerciseActivity and load-more to page-up loads, then starts a page-down load. Each
 * load passes the same homeworkList to the task and to pageCallback. pageCallback puts page-down
 * results at the front and page-up results at the end.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selmelia.weike.android.asynctask.discover.MyHomeworkTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的作业（家长/学生）：作业列表，点击进入做作业
 */
public class MyHomeworkActivity extends RefreshListActivity<HashMap<String, Object>> {

    // 查谁的作业（默认当前用户）
    private String userId;
    /**
     * Optional subject filter from the intent; it stays null when absent and is passed to the task
     * unchanged.
     */
    private String subjectCode;
    /**
     * Backing list shared by the adapter (through setupList), by every task and by pageCallback.
     */
    private List<HashMap<String, Object>> homeworkList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        // Without a userId extra, the list is for the logged-in user, and that id is also passed
        // on to the exercise page.
        if (userId == null) {
            userId = getLoginedUser().getUserId();
        }
        subjectCode = getIntent().getStringExtra("subjectCode");
        setupList("我的作业", "暂无作业", homeworkList, android.R.layout.simple_list_item_2);
        contentArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Rows that are not maps are ignored, so only homework entries open the exercise
                // page.
                if (!(item instanceof HashMap)) {
                    return;
                }
                HashMap<?, ?> map = (HashMap<?, ?>) item;
                Intent intent = new Intent(MyHomeworkActivity.this, ExerciseActivity.class);
                intent.putExtra("homeworkId", (String) map.get("homeworkId"));
                intent.putExtra("groupId", (String) map.get("groupId"));
                intent.putExtra("userId", userId);
                // The index is looked up in homeworkList by equals rather than taken from the
                // click position; it is -1 if no equal map is found.
                intent.putExtra("position", homeworkList.indexOf(map));
                startActivity(intent);
            }
        });
        contentArea.setOnLoadListener(new AutoListView.OnLoadListener() {
            public void onLoad() {
                // Reaching the end of the list loads with PAGE_UP, which pageLoaded appends.
                load(EventTypeEnum.PAGE_UP.getValue());
            }
        });
        // The first load uses PAGE_DOWN, so it goes through the pull-down path and ends the
        // refresh state.
        load(EventTypeEnum.PAGE_DOWN.getValue());
    }

    @Override
    protected void bindItem(View view, HashMap<String, Object> map) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(map.get("homeworkName") + "");
        ((TextView) view.findViewById(android.R.id.text2)).setText(map.get("teacherName") + "  " + map.get("groupName") + "  截止：" + map.get("endTime"));
    }

    @Override
    protected void onPullRefresh() {
        load(EventTypeEnum.PAGE_DOWN.getValue());
    }

    private void load(int eventType) {
        MyHomeworkTask task = new MyHomeworkTask(this, false, eventType, userId, subjectCode, homeworkList);
        // pullDown is true only for PAGE_DOWN; any other event type appends.
        task.setAsyncTaskSuccessCallback(pageCallback(homeworkList, eventType == EventTypeEnum.PAGE_DOWN.getValue()));
        task.setAsyncTaskFailCallback(loadFailed);
        task.execute(new Params(getLoginedUser()));
    }
}
