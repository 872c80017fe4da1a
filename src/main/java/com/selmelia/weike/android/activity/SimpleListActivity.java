/*
 * Base for one-line list screens. A subclass calls `setupList` to set the layout, title and item
 * clicks, then `loadList` to fetch from the server. `parse` turns the response JSON into a
 * `List<T>`. The success callback puts that list into `items` and the matching labels into the
 * adapter in the same order, so a click position indexes straight into `items`. `onLoaded` and
 * `onFailed` drive the empty view and can be overridden.
 */
package com.selmelia.weike.android.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一行文字的列表页：标题、返回键、列表（空时显示 me_empty），从业务服务器加载，显示与点击由子类决定
 */
public abstract class SimpleListActivity<T> extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private View returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_empty)
    private TextView emptyTv;

    /**
     * Source of truth for clicks; its order must match the adapter's labels, which are rebuilt
     * from it on each load.
     */
    protected final List<T> items = new ArrayList<T>();
    /**
     * Holds only display strings from `labelOf`, never the items themselves.
     */
    private ArrayAdapter<String> adapter;

    /** 设置布局、标题和列表（listId） */
    protected void setupList(int layoutId, int listId, String titleText) {
        setContentView(layoutId);
        title.setText(titleText);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts empty; rows appear only after a successful `loadList`.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(listId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because labels were added in `items` order; changing one list without the
                // other would open the wrong item.
                openItem(items.get(position));
            }
        });
    }

    /** 服务器返回的JSON转成列表（后台线程） */
    protected abstract Object parse(JSONObject jsonObj);

    /** jsonObj 里名为 key 的数组转成 cls 的列表（没有时为空列表） */
    protected static <E> List<E> listOf(JSONObject jsonObj, String key, Class<E> cls) {
        JSONArray array = jsonObj.getJSONArray(key);
        // A missing key gives a fresh empty list instead of null, so callers can add to or iterate
        // it safely.
        return array == null ? new ArrayList<E>() : array.toJavaList(cls);
    }

    /** 列表项显示的文字 */
    protected abstract String labelOf(T item);

    /** 点击列表项 */
    protected abstract void openItem(T item);

    /** 以当前用户身份请求 path 加载列表，列表为空时显示 emptyText */
    protected void loadList(String path, Map<String, String> map, final String emptyText) {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObj) throws JSONException {
                // The value returned here is expected as a `List<T>` in the success callback, so
                // `parse` must build that type.
                return parse(jsonObj);
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // Cleared first so a reload replaces earlier rows instead of appending to them.
                items.clear();
                if (results.getObject() != null) {
                    // A null result leaves the list empty, and `onLoaded` then shows the empty
                    // text.
                    items.addAll((List<T>) results.getObject());
                }
                adapter.clear();
                for (T item : items) {
                    adapter.add(labelOf(item));
                }
                adapter.notifyDataSetChanged();
                // Always sets the text, but `onLoaded` makes it visible only when no items came
                // back.
                onLoaded(emptyText);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                onFailed(results.getMessage());
            }
        });
        // The ticket, the full URL (the user's etoh base URL plus `path`) and the request map are
        // read by the task in this order.
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + path), new Params(map));
    }

    /** 加载完成：列表为空时显示 emptyText */
    protected void onLoaded(String emptyText) {
        emptyTv.setText(emptyText);
        emptyTv.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** 加载失败：显示服务器消息 */
    protected void onFailed(String message) {
        // An empty or null server message falls back to a fixed failure text.
        emptyTv.setText(StringUtils.isEmpty(message) ? "加载失败" : message);
        emptyTv.setVisibility(View.VISIBLE);
    }
}
