/*
 * onCreate builds a multiple-choice list, lets a subclass add a header, registers a receiver that
 * finishes the page and starts an HTTP load. The load's success callback fills itemList and
 * nameList in step and restores earlier checks. confirm collects the checked rows by position and
 * hands them to the subclass's putSelection before broadcasting. Subclasses supply the title,
 * path, notice type and packing; getItemId and getOwnerTypes have defaults.
 */
package com.selmelia.weike.android.activity.schoolNotice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单位通知接收对象的多选列表（常用、班级、自定义共用）：从 /schoolNotice/ 下的接口取列表（userId、schoolId），
 * 以传入的 sendUserList 为已选；点“确定”后发 SCHOOL_SELECT_USER 广播把所选交给写通知页，
 * 再发 UNIT_SELECT_USER 关闭各个选择页。
 */
public abstract class ReceiverChooseActivity extends BaseTitle2Activity {

    /**
     * Subclasses add header views to this list; every list position is the item index plus the
     * header count.
     */
    protected ListView listView;
    /** 服务器返回的每一项 */
    protected final List<JSONObject> itemList = new ArrayList<JSONObject>();
    /**
     * Backing data for the adapter, kept at the same indices as itemList so that a checked
     * position maps back to its JSON row.
     */
    private final List<String> nameList = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    /**
     * Listens for UNIT_SELECT_USER, which confirm also sends, so one confirm closes this page and
     * any other open picker registered for that action.
     */
    private BroadcastReceiver closeReceiver;

    /** 标题 */
    protected abstract String getTitleText();

    /** 列表接口路径，如 /schoolNotice/classList.htm */
    protected abstract String getListPath();

    /** 一项的 id */
    protected String getItemId(JSONObject item) {
        // Used only to match the incoming sendUserList when restoring checks; a row without id
        // gives null and is never pre-checked.
        return item.getString("id");
    }

    /** 通知对象类型（NoticeAuthEnum） */
    protected abstract String getNoticeObjectType();

    /** 接收人类型，可为空 */
    protected String getOwnerTypes() {
        // The default puts a null ownerTypes extra into the selection broadcast.
        return null;
    }

    /** 把所选项放进广播 */
    protected abstract void putSelection(Intent intent, List<JSONObject> selected);

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper(getTitleText(), null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_list);
        listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, nameList);
        // Headers go in before setAdapter because older platform versions reject addHeaderView
        // once an adapter is set.
        initHeader();
        listView.setAdapter(adapter);

        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(closeReceiver, new IntentFilter(Constants.UNIT_SELECT_USER));
        loadData();
    }

    /** 子类可在列表头部加控件（在 setAdapter 之前调用） */
    protected void initHeader() {
    }

    private void loadData() {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                JSONObject json = (JSONObject) results.getObject();
                // A missing body or a missing list is treated as empty, which clears both lists
                // and shows the empty-list toast below.
                JSONArray array = json == null ? null : json.getJSONArray("list");
                // Both lists are cleared together so that a reload keeps their indices aligned.
                itemList.clear();
                nameList.clear();
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        itemList.add(item);
                        nameList.add(item.getString("name"));
                    }
                }
                adapter.notifyDataSetChanged();
                ArrayList<String> selectedIds = getIntent().getStringArrayListExtra("sendUserList");
                // With ClassActivity's header the offset is 1, so item 0 is checked at list
                // position 1; without a header the offset is 0.
                int offset = listView.getHeaderViewsCount();
                for (int i = 0; i < itemList.size(); i++) {
                    // Every row is set explicitly, so a row not in sendUserList ends up unchecked,
                    // as do all rows when that extra is absent.
                    listView.setItemChecked(i + offset, selectedIds != null && selectedIds.contains(getItemId(itemList.get(i))));
                }
                if (itemList.isEmpty()) {
                    ToastUtils.displayTextShort(ReceiverChooseActivity.this, "暂无可选的接收对象");
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(ReceiverChooseActivity.this, results.getMessage());
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // The logged-in user's id and school id go in the parameter map; the ticket and the full
        // URL are the first two task parameters.
        params.put("userId", getLoginedUser().getUserId());
        params.put("schoolId", getLoginedUser().getSchoolId());
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + getListPath()), new Params(params));
    }

    private void confirm() {
        List<JSONObject> selected = new ArrayList<JSONObject>();
        int offset = listView.getHeaderViewsCount();
        // Walks items rather than list positions, so the header row is never read as a selection.
        for (int i = 0; i < itemList.size(); i++) {
            if (listView.isItemChecked(i + offset)) {
                selected.add(itemList.get(i));
            }
        }
        // With nothing checked the page stays open with a prompt and no broadcast is sent.
        if (selected.isEmpty()) {
            ToastUtils.displayTextShort(this, "请选择接收人！");
            return;
        }
        Intent intent = new Intent(Constants.SCHOOL_SELECT_USER);
        putSelection(intent, selected);
        intent.putExtra("noticeObjectType", getNoticeObjectType());
        intent.putExtra("ownerTypes", getOwnerTypes());
        sendBroadcast(intent);

        // Sent after the selection so the pickers close once the result is on its way; this page
        // also finishes itself directly.
        sendBroadcast(new Intent(Constants.UNIT_SELECT_USER));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing the field makes a repeat call skip unregisterReceiver, which would throw for a
        // receiver that is no longer registered.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        super.onDestroy();
    }
}
