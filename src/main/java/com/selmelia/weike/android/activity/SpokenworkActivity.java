/*
 * Shows a teacher's assigned spoken-language homework as a paged list with pull-to-refresh and
 * load-more. The single list spokenworkMapList is shared by updateSpokenworkList and the adapter.
 * Refresh results are put at the front and load-more results at the end, and the first or last
 * item's id anchors the next request. Each row lists per-group completion counts. Tapping a row
 * opens SpokenworkReportActivity with the homework id.
 */
package com.selmelia.weike.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.GroupRef;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 口语作业页面
 */
public class SpokenworkActivity extends BaseActivity
{

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.contentArea)
    private AutoListView contentArea;

    private SpokenworkListAdapter spokenworkListAdapter;
    private List<HashMap<String, Object>> spokenworkMapList = new ArrayList<HashMap<String, Object>>();
    /**
     * True until the first refresh succeeds. Load-more stays marked full until then, so it cannot
     * fire before the initial page arrives.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_homework);
        contentArea.setNoDataHomeWorkImage("暂无作业");
        contentArea.setLoadFull(true);
        contentArea.setRefreshing(true);
        spokenworkListAdapter = new SpokenworkListAdapter(this);
        initWidgits();
        // The list is empty here, so the request omits messageId and getNewer and fetches the
        // first page.
        updateSpokenworkList(true);
    }

    private void initWidgits()
    {
        title.setText("口语作业");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }

        });
        contentArea.setDividerHeight(0);
        contentArea.setAdapter(spokenworkListAdapter);
        contentArea.setOnRefreshListener(new AutoListView.OnRefreshListener()
        {
            public void onRefresh()
            {
                updateSpokenworkList(true);
            }
        });
        contentArea.setOnLoadListener(new AutoListView.OnLoadListener()
        {
            public void onLoad()
            {
                updateSpokenworkList(false);
            }
        });
    }

    /**
     * fromHead true means a refresh for newer items and false means load-more for older ones. The
     * flag also decides which AutoListView completion call is made.
     */
    private void updateSpokenworkList(final boolean fromHead)
    {
        LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask baseHttpTask = new BaseHttpTask(SpokenworkActivity.this, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results)
            {
                List<HashMap<String, Object>> resultList = (List<HashMap<String, Object>>) results.getObject();
                if (fromHead)
                {
                    // Refresh results are inserted at index 0, ahead of existing items. A refresh
                    // therefore depends on the server returning only items newer than the first id
                    // sent, or duplicates appear.
                    spokenworkMapList.addAll(0, resultList);
                    contentArea.onRefreshComplete();
                    if (isFirst)
                    {
                        isFirst = false;
                        contentArea.setLoadFull(false);
                    }
                    // After a refresh the total list size is reported, while load-more below
                    // reports only the size of the page just fetched.
                    contentArea.setResultSize(spokenworkMapList.size());
                }
                else
                {
                    spokenworkMapList.addAll(resultList);
                    contentArea.onLoadComplete();
                    contentArea.setResultSize(resultList.size());
                }
                spokenworkListAdapter.notifyDataSetChanged();
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results results)
            {
                // A failed refresh only ends the refresh spinner. A failed load-more also puts the
                // list footer into its error state.
                if (fromHead)
                {
                    contentArea.onRefreshComplete();
                }
                else
                {
                    contentArea.onLoadComplete();
                    contentArea.setLoadError();
                }
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {

            @Override
            public Object dataCallback(JSONObject paramJSONObject) throws JSONException
            {
                return JsonEntityUtils.getSpokenwork(paramJSONObject);
            }
        });

        Params params1 = new Params(getLoginedUser().getTicket());
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/hasArrangedEng.htm";
        Params params2 = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", loginedUser.getUserId());
        map.put("ticket", loginedUser.getTicket());
        // Paging is anchored on item ids. For example, with items whose ids run from 50 down to
        // 31, a refresh sends messageId 50 with getNewer true, and load-more sends messageId 31
        // with getNewer false.
        if (spokenworkMapList != null && !spokenworkMapList.isEmpty())
        {
            if (fromHead)
            {
                map.put("messageId", (String) spokenworkMapList.get(0).get("id"));
                map.put("getNewer", "true");
            }
            else
            {
                map.put("messageId", (String) spokenworkMapList.get(spokenworkMapList.size() - 1).get("id"));
                map.put("getNewer", "false");
            }
        }
        Params params3 = new Params(map);
        baseHttpTask.execute(params1, params2, params3);
    }

    private class SpokenworkListAdapter extends BaseAdapter
    {
        /**
         * Keeps the most recent row view for each position index.
         */
        private final List<View> viewList = new ArrayList<View>();

        private final Context context;

        public SpokenworkListAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            if (spokenworkMapList != null)
            {
                return spokenworkMapList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return spokenworkMapList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final Map<String, Object> map = spokenworkMapList.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.inbox_work, null);
                viewHolder.startTime = (TextView) convertView.findViewById(R.id.startTime);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.endTime = (TextView) convertView.findViewById(R.id.endTime);
                viewHolder.groups = (LinearLayout) convertView.findViewById(R.id.groups);
                viewHolder.finishNum = (LinearLayout) convertView.findViewById(R.id.finishNum);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Pads with nulls so the index equals position. Then the view is appended, or replaces
            // an earlier one. For example, position 3 with size 1 adds two nulls, then appends at
            // index 3.
            while (viewList.size() < position)
            {
                viewList.add(null);
            }
            if (viewList.size() == position)
            {
                viewList.add(convertView);
            }
            else
            {
                viewList.set(position, convertView);
            }
            // The listener is attached anew on every bind, so a recycled view opens the homework
            // now shown in it.
            convertView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    Intent intent = new Intent();
                    intent.setClass(SpokenworkActivity.this, SpokenworkReportActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("homeworkId", (String) map.get("id"));
                    startActivity(intent);
                }

            });
            // Recycled rows still hold the previous item's group views, so both columns are
            // cleared before refilling.
            viewHolder.groups.removeAllViews();
            viewHolder.finishNum.removeAllViews();
            TextView groups = new TextView(context);
            TextView num = new TextView(context);
            // Each item is expected to carry a groupList; the loops below build one name view and
            // one count view per group. Row i of the name column lines up with row i of the count
            // column.
            List<GroupRef> groupsList = (List<GroupRef>) map.get("groupList");
            for (GroupRef g : groupsList)
            {
                groups.setText(g.getGroupName());
                groups.setTextColor(getResources().getColor(R.color.color_main_text1));
                groups.setPadding(0, 0, 0, 15);
                groups.setTextSize(17);
                viewHolder.groups.addView(groups);
                // A new TextView is made for the next group, since a view can be added to only one
                // parent once.
                groups = new TextView(context);
            }
            for (GroupRef g : groupsList)
            {
                // Shows finished over total for the group, for example 12/30.
                num.setText(g.getFinishedNum() + "/" + g.getTotalNum());
                viewHolder.finishNum.addView(num);
                num.setTextColor(getResources().getColor(R.color.color_main_text1));
                num.setPadding(0, 0, 0, 15);
                num.setTextSize(17);
                num = new TextView(context);
            }
            // Text fields are cast from the map as strings; the start time gets the suffix 布置
            // appended.
            viewHolder.startTime.setText((String) map.get("startTime") + "布置");
            viewHolder.status.setText((String) map.get("status"));
            viewHolder.title.setText((String) map.get("title"));
            viewHolder.endTime.setText((String) map.get("endTime"));
            return convertView;
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        TextView status;
        TextView endTime;
        TextView startTime;
        TextView title;
        LinearLayout groups;
        LinearLayout finishNum;
    }

}
