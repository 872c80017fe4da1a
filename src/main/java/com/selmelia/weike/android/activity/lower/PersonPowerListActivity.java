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
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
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
 * 学校下的班级列表（schoolItemId、sectionItemId1），点击查看该班的班级圈
 */
public class PersonPowerListActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_list)
    private ListView listView;
    @InjectView(R.id.me_empty)
    private TextView emptyTv;

    private final List<Power> powers = new ArrayList<Power>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_power_list);
        Intent intent = getIntent();
        String schoolName = intent.getStringExtra("schoolName");
        title.setText(StringUtils.isEmpty(schoolName) ? "选择班级" : schoolName);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Power power = powers.get(position);
                Intent next = new Intent(PersonPowerListActivity.this, ClassCircleActivity.class);
                next.putExtra(ClassCircleActivity.PRARM_GROUPID, power.getLevelId());
                next.putExtra(ClassCircleActivity.PRARM_GROUPNAME, power.getLevelName());
                startActivity(next);
            }
        });
        getClassList(intent.getStringExtra("schoolItemId"), intent.getStringExtra("sectionItemId1"));
    }

    private void getClassList(String schoolId, String section) {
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
                emptyTv.setText("暂无班级");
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
        map.put("dataOption", "5");
        map.put("parentId", schoolId);
        if (section != null) {
            map.put("section", section);
        }
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childUnitList.htm"), new Params(map));
    }
}
