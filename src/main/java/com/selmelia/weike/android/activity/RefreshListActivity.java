/*
 * Abstract base for list pages with a title, a return button and a pull-to-refresh AutoListView.
 * setupList sets the content view and then uses returnBtn, title and contentArea, and creates the
 * adapter. pageCallback, pageLoaded and loadFailed use contentArea or the adapter, so they rely on
 * setupList having run. The adapter reads the items field on every call, so a subclass may point
 * items at another list and notify. Subclasses supply row binding and the pull-down action.
 */
package com.selmelia.weike.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.view.AutoListView;

import java.util.List;

/**
 * 作业类列表页（listview_homework）：标题、返回键、可下拉刷新的列表，列表项的显示与刷新由子类决定
 */
public abstract class RefreshListActivity<T> extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.contentArea)
    protected AutoListView contentArea;

    /**
     * Created in setupList and null before it.
     */
    protected BaseAdapter adapter;
    /** 列表显示的数据（子类切换页签时可换成另一个列表） */
    protected List<T> items;

    /** 加载失败：结束下拉刷新和加载更多 */
    protected final AsyncTaskFailCallback loadFailed = new AsyncTaskFailCallback() {
        @Override
        public void failCallback(Results results) {
            contentArea.onRefreshComplete();
            contentArea.onLoadComplete();
        }
    };

    /** 设置布局、标题、无数据提示和列表：items 每项用 itemLayout 显示，下拉时调用 onPullRefresh */
    protected void setupList(String titleText, String noDataText, List<T> items, int itemLayout) {
        setupList(R.layout.listview_homework, titleText, noDataText, items, itemLayout);
    }

    /** 同上，布局为 layout（含 returnBtn、title、contentArea） */
    protected void setupList(int layout, String titleText, String noDataText, List<T> items, final int itemLayout) {
        // Stored before the adapter exists; the adapter reads this field, not a captured copy.
        this.items = items;
        setContentView(layout);
        title.setText(titleText);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentArea.setNoDataHomeWorkImage(noDataText);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Reads the field at call time, so reassigning items and calling
                // notifyDataSetChanged switches the shown content.
                return RefreshListActivity.this.items.size();
            }

            @Override
            public Object getItem(int position) {
                return RefreshListActivity.this.items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is the position, not a stable item id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled convertView keeps its old text, so bindItem must set every field it
                // shows.
                if (convertView == null) {
                    // Inflated with attachToRoot false: the parent supplies layout params, and the
                    // list adds the view itself.
                    convertView = getLayoutInflater().inflate(itemLayout, parent, false);
                }
                bindItem(convertView, RefreshListActivity.this.items.get(position));
                return convertView;
            }
        };
        contentArea.setAdapter(adapter);
        contentArea.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            public void onRefresh() {
                onPullRefresh();
            }
        });
    }

    /** 任务结果为一页 T 时的成功回调：交给 pageLoaded */
    protected AsyncTaskSuccessCallback pageCallback(final List<T> list, final boolean pullDown) {
        return new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // The task's result object is cast unchecked to List<T>; a result of another type
                // fails only when its elements are used.
                pageLoaded(list, (List<T>) results.getObject(), pullDown);
            }
        };
    }

    /** 一页加载完：下拉刷新的加在 list 前面，加载更多的加在后面 */
    protected void pageLoaded(List<T> list, List<T> page, boolean pullDown) {
        if (pullDown) {
            // For example, list [a,b] with page [c,d] becomes [c,d,a,b] on pull-down, and
            // [a,b,c,d] on load-more.
            list.addAll(0, page);
            contentArea.onRefreshComplete();
            // Pull-down reports the full list size (4 in the example), while load-more reports
            // only the page size (2).
            contentArea.setResultSize(list.size());
        } else {
            list.addAll(page);
            contentArea.onLoadComplete();
            contentArea.setResultSize(page.size());
        }
        adapter.notifyDataSetChanged();
    }

    /** 把一项显示到 view（itemLayout） */
    protected abstract void bindItem(View view, T item);

    /** 下拉刷新 */
    protected abstract void onPullRefresh();
}
