package com.selmelia.weike.android.activity.mycircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索圈子：按圈子名称或号码查找，点击结果进入圈子资料(可申请加入)
 */
public class SearchCircleActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView searchBtn;
    @InjectView(R.id.content)
    private EditText keywordEt;
    @InjectView(R.id.listView)
    private ListView listView;

    private final List<MyCircle> circles = new ArrayList<MyCircle>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_circle);
        title.setText("搜索圈子");
        keywordEt.setHint("输入圈子名称或圈子号");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBtn.setText("搜索");
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordEt.getText().toString().trim();
                if (keyword.length() == 0) {
                    ToastUtils.displayTextShort(SearchCircleActivity.this, "请输入搜索内容");
                    return;
                }
                search(keyword);
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyCircle circle = circles.get(position);
                Intent intent = new Intent(SearchCircleActivity.this, CircleInfoActivity.class);
                intent.putExtra("circleId", circle.getId());
                intent.putExtra("circleName", circle.getName());
                intent.putExtra("isFromCircleSearch", true);
                startActivity(intent);
            }
        });
    }

    private void search(String keyword) {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                List<MyCircle> list = new ArrayList<MyCircle>();
                JSONArray array = jsonObject.getJSONArray("circleList");
                if (array != null) {
                    list.addAll(array.toJavaList(MyCircle.class));
                }
                return list;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                circles.clear();
                circles.addAll((List<MyCircle>) results.getObject());
                List<String> names = new ArrayList<String>();
                for (MyCircle circle : circles) {
                    names.add(circle.getName());
                }
                adapter.clear();
                adapter.addAll(names);
                adapter.notifyDataSetChanged();
                if (circles.isEmpty()) {
                    ToastUtils.displayTextShort(SearchCircleActivity.this, "没有找到相关圈子");
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(SearchCircleActivity.this, results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("keyword", keyword);
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/search.json"),
                new Params(data));
    }
}
