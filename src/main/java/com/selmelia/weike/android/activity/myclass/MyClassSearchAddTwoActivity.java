/*
 * Second step of joining a class. It shows the class number from class_id and posts a join request
 * with the user id and that number. Teachers must also pick one subject from a single-choice list
 * built from SubjectEnum, and parent joins can add child_id. On success it updates local state and
 * broadcasts a refresh for either the child list or the class list. It then toasts the server
 * message or a default text and returns RESULT_OK, so the first step closes as well.
 */
package com.selmelia.weike.android.activity.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.SubjectEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加入班级第二步：确认班级号(手工输入或扫码所得)，老师选择任教学科，家长为孩子加入，提交加入申请
 */
public class MyClassSearchAddTwoActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView joinBtn;
    @InjectView(R.id.name)
    private TextView classTv;
    @InjectView(R.id.content)
    private TextView tipTv;
    @InjectView(R.id.listView)
    private ListView subjectList;

    private String classId;
    private String childId;
    private boolean isParentAdd;
    private boolean isTeacher;
    /**
     * Cached once, so row i of the subject list and subjects[i] are the same subject when join
     * reads the checked position.
     */
    private final SubjectEnum[] subjects = SubjectEnum.values();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_search_add_two);
        Intent intent = getIntent();
        classId = intent.getStringExtra("class_id");
        isParentAdd = intent.getBooleanExtra("is_parent_add", false);
        childId = intent.getStringExtra("child_id");
        // Only the TEACHER user type gets the subject list; every other type hides it and sends no
        // subjectCode.
        isTeacher = getLoginedUser().getUserType() == UserType.TEACHER;
        title.setText("加入班级");
        classTv.setText("班级：" + (classId == null ? "" : classId));
        tipTv.setText(isTeacher ? "请选择您在该班任教的学科" : (isParentAdd ? "为孩子申请加入该班级" : "申请加入该班级"));
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        joinBtn.setText("加入");
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
        if (isTeacher) {
            List<String> names = new ArrayList<String>();
            for (SubjectEnum subject : subjects) {
                names.add(subject.getNameValue());
            }
            subjectList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            subjectList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        } else {
            subjectList.setVisibility(View.GONE);
        }
    }

    private void join() {
        // Stops a null or empty class_id extra before anything is sent.
        if (Validators.isEmpty(classId)) {
            ToastUtils.displayTextShort(this, "班级号不能为空");
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("infoValue", classId);
        if (isTeacher) {
            int position = subjectList.getCheckedItemPosition();
            // With no row chosen, getCheckedItemPosition returns INVALID_POSITION, and the join is
            // blocked until a subject is picked.
            if (position == ListView.INVALID_POSITION) {
                ToastUtils.displayTextShort(this, "请选择任教学科");
                return;
            }
            data.put("subjectCode", subjects[position].getValue());
        }
        // childId is sent only for parent joins that carry a non-empty child id; a parent join
        // without one still goes ahead.
        if (isParentAdd && !Validators.isEmpty(childId)) {
            data.put("childId", childId);
        }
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
                JSONObject json = (JSONObject) results.getObject();
                // A missing reply body or groupInfo is treated as null, so the refresh, toast and
                // result still happen.
                JSONObject groupInfo = json == null ? null : json.getJSONObject("groupInfo");
                if (isParentAdd) {
                    sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CHILDINFO_LIST));
                } else {
                    // For non-parent joins the class is stored locally only when groupInfo has a
                    // non-empty id, while the class list refresh is broadcast either way.
                    if (groupInfo != null && !Validators.isEmpty(groupInfo.getString("id"))) {
                        DBManager.getMyClazzListDao().addOneClassList(groupInfo.getString("id"),
                                groupInfo.getString("logoPath"), groupInfo.getString("name"), getLoginedUser().getUserId());
                    }
                    sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CLASSlIST));
                }
                String message = json == null ? null : json.getString("message");
                // A missing or empty message falls back to the default submitted-request text.
                ToastUtils.displayTextShort(MyClassSearchAddTwoActivity.this,
                        Validators.isEmpty(message) ? "已提交加入班级申请" : message);
                // MyClassSearchAddActivity waits for RESULT_OK to close itself.
                setResult(RESULT_OK);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(MyClassSearchAddTwoActivity.this, results.getMessage());
            }
        });
        // Arguments go in order: login ticket, full endpoint URL from the user's website config,
        // then the form map.
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/intoClass.htm"),
                new Params(data));
    }
}
