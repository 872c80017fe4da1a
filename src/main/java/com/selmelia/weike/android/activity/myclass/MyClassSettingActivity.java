/*
 * Shows one checkable row that switches the class-circle new-message reminder for a single class
 * on or off. The state is read and written through getNoticeDB() under a key built from the class
 * id. The key is computed once in onCreate and reused by the click handler, so the initial check
 * state and every later toggle refer to the same entry.
 */
package com.selmelia.weike.android.activity.myclass;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;

/**
 * 班级设置：班级圈新消息提醒开关(本地保存，键与消息列表的提醒开关一致)
 */
public class MyClassSettingActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.listView)
    private ListView listView;

    private String noticeKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_setting);
        String classId = getIntent().getStringExtra("class_id");
        // Built once here so the initial read and every write from the click listener use exactly
        // the same key string.
        noticeKey = "notice:" + classId + NewMsgTypeEnum.BANJIQUAN.getValue();
        title.setText("设置");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                new String[]{"班级圈新消息提醒"}));
        // Row 0 is the only row, and its check state comes straight from the stored notice state
        // for this key.
        listView.setItemChecked(0, getNoticeDB().getNoticeState(noticeKey));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In CHOICE_MODE_MULTIPLE the ListView flips the row's checked state before
                // calling this listener, so isItemChecked already holds the new value. That value
                // is saved at once, with no separate save step.
                getNoticeDB().setBooleanValue(noticeKey, listView.isItemChecked(position));
            }
        });
    }
}
