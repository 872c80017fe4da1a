package com.selmelia.weike.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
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

    protected BaseAdapter adapter;

    /** 设置布局、标题、无数据提示和列表：items 每项用 itemLayout 显示，下拉时调用 onPullRefresh */
    protected void setupList(String titleText, String noDataText, final List<T> items, final int itemLayout) {
        setContentView(R.layout.listview_homework);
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
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(itemLayout, parent, false);
                }
                bindItem(convertView, items.get(position));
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

    /** 把一项显示到 view（itemLayout） */
    protected abstract void bindItem(View view, T item);

    /** 下拉刷新 */
    protected abstract void onPullRefresh();
}
