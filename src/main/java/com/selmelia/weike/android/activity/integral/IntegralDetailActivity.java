/*
 * Shows the logged-in user's point history as an endlessly scrolling list. The first load asks for
 * records before the current time, and each later page is requested with the time of the last
 * record already held, so pages walk backwards in time. The loading and hasMore flags gate
 * loadMore, which the scroll listener may fire many times while the list bottom is visible.
 * Together they keep only one request in flight and stop paging once a page comes back empty or a
 * request fails. All pages accumulate in one list that the inner adapter reads directly.
 */
package com.selmelia.weike.android.activity.integral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.integral.IntegralDetailTask;
import com.selmelia.weike.android.entity.Integral;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 微币（积分）明细：分页加载，滑到底部时以最后一条的时间继续往前加载
 */
public class IntegralDetailActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_list)
    private ListView listView;
    @InjectView(R.id.me_empty)
    private TextView emptyTv;

    private List<Integral> integrals = new ArrayList<Integral>();
    private DetailAdapter adapter = new DetailAdapter();
    /**
     * True from the start of a request until either callback runs; blocks overlapping page
     * requests.
     */
    private boolean loading = false;
    /**
     * Cleared for good on an empty page or any failure; nothing in this screen sets it back to
     * true.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_detail);
        title.setText("微币明细");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires whenever the last item is on screen, e.g. 20 items with first visible 14
                // and 6 visible gives 14 + 6 >= 20. The totalItemCount > 0 check keeps an empty
                // list from triggering paging before the first load returns.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
        load(System.currentTimeMillis());
    }

    private void loadMore() {
        // An empty list means the first page has not arrived or brought nothing; the initial load
        // in onCreate owns that case, so paging needs at least one record to take a time from.
        if (!loading && hasMore && !integrals.isEmpty()) {
            load(integrals.get(integrals.size() - 1).getTime().getTime());
        }
    }

    private void load(long time) {
        loading = true;
        // The boolean passed is whether the list is still empty, so it is true for the first page
        // only.
        IntegralDetailTask task = new IntegralDetailTask(this, integrals.isEmpty(), time);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                loading = false;
                List<Integral> list = (List<Integral>) results.getObject();
                // A null or empty page marks the end of history; the list and adapter are left
                // untouched.
                if (list == null || list.isEmpty()) {
                    hasMore = false;
                } else {
                    integrals.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                showEmpty();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                loading = false;
                hasMore = false;
                ToastUtils.displayTextShort(IntegralDetailActivity.this, results.getMessage());
                showEmpty();
            }
        });
        task.execute(new Params(getLoginedUser()));
    }

    /**
     * Runs after every response, so the empty text appears only when no record has ever loaded;
     * later empty pages leave the existing rows visible.
     */
    private void showEmpty() {
        if (integrals.isEmpty()) {
            emptyTv.setText("暂无微币明细");
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            emptyTv.setVisibility(View.GONE);
        }
    }

    private class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return integrals.size();
        }

        @Override
        public Object getItem(int position) {
            return integrals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as given, so every field below, including visibility, must
            // be set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(IntegralDetailActivity.this).inflate(R.layout.listview_score_item_fa, null);
            }
            Integral integral = integrals.get(position);
            ((TextView) convertView.findViewById(R.id.testName)).setText(integral.getName());
            ((TextView) convertView.findViewById(R.id.testTime)).setText(DateUtils.date2String(integral.getTime(), "yyyy-MM-dd HH:mm"));
            ((TextView) convertView.findViewById(R.id.testStatus)).setText((integral.getScore() >= 0 ? "+" : "") + integral.getScore());
            convertView.findViewById(R.id.testMoney).setVisibility(View.GONE);
            // The top row hides its divider so the line only ever separates two rows.
            convertView.findViewById(R.id.scoreDivierLine).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
