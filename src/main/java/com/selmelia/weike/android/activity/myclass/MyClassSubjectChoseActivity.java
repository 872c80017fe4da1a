package com.selmelia.weike.android.activity.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.SubjectEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择本人在班级中任教的学科(可多选)，保存后以 subject_str(逗号分隔的学科代码)返回
 */
public class MyClassSubjectChoseActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView saveBtn;
    @InjectView(R.id.listView)
    private ListView listView;

    private String groupId;
    private final SubjectEnum[] subjects = SubjectEnum.values();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_subject_chose);
        Bundle bundle = getIntent().getExtras();
        groupId = bundle == null ? null : bundle.getString("group_id");
        ArrayList<String> selectedIds = bundle == null ? null : bundle.getStringArrayList("selectedIds");
        title.setText("任教学科");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveBtn.setText("保存");
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        List<String> names = new ArrayList<String>();
        for (SubjectEnum subject : subjects) {
            names.add(subject.getNameValue());
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < subjects.length; i++) {
            listView.setItemChecked(i, selectedIds != null && selectedIds.contains(subjects[i].getValue()));
        }
    }

    private void save() {
        List<String> codes = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < subjects.length; i++) {
            if (checked != null && checked.get(i)) {
                codes.add(subjects[i].getValue());
            }
        }
        if (codes.isEmpty()) {
            ToastUtils.displayTextShort(this, "请至少选择一个学科");
            return;
        }
        final String subjectStr = StringUtils.join(codes, ",");
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                Intent data = new Intent();
                data.putExtra("subject_str", subjectStr);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(MyClassSubjectChoseActivity.this, results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("groupId", groupId);
        data.put("subjectCode", subjectStr);
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyGroupSubject.htm"),
                new Params(data));
    }
}
