package com.selmelia.weike.android.activity.lower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Power;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.JsonEntityUtils;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学段列表：某市直属（dirCityId, cityGo）、某区县（countryItemId, countryGo）或本单位（无参数，“我”页数据查看）下的学段，
 * 点击学段进入该学段的学校列表
 */
public class SectionsPowerListActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_header)
    private TextView header;
    @InjectView(R.id.me_list)
    private ListView listView;
    @InjectView(R.id.me_empty)
    private TextView emptyTv;

    private String parentId;
    private final List<Power> powers = new ArrayList<Power>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sections_power_list);
        title.setText("选择学段");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent.getBooleanExtra("cityGo", false)) {
            parentId = intent.getStringExtra("dirCityId");
        } else if (intent.getBooleanExtra("countryGo", false)) {
            parentId = intent.getStringExtra("countryItemId");
        } else {
            parentId = getLoginedUser().getSchoolId();
        }
        String parentName = intent.getStringExtra("countryItemName");
        if (StringUtils.isNotEmpty(parentName)) {
            header.setText(parentName);
            header.setVisibility(View.VISIBLE);
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent next = new Intent(SectionsPowerListActivity.this, DirectlySchoolPowerListActivity.class);
                next.putExtra("sectionPowerIdDir", powers.get(position).getLevelId());
                next.putExtra("schooId", parentId);
                startActivity(next);
            }
        });
        getSectionList();
    }

    private void getSectionList() {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObj) throws JSONException {
                return JsonEntityUtils.getPowerList(jsonObj);
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                powers.clear();
                if (results.getObject() != null) {
                    powers.addAll((List<Power>) results.getObject());
                }
                adapter.clear();
                for (Power power : powers) {
                    adapter.add(StringUtils.defaultString(power.getLevelName()));
                }
                adapter.notifyDataSetChanged();
                emptyTv.setText("暂无数据");
                emptyTv.setVisibility(powers.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                emptyTv.setText(StringUtils.isEmpty(results.getMessage()) ? "加载失败" : results.getMessage());
                emptyTv.setVisibility(View.VISIBLE);
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("dataOption", "3");
        map.put("parentId", parentId);
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childUnitList.htm"), new Params(map));
    }
}
