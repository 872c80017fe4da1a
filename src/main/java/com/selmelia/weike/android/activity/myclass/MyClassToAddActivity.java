/*
 * Entry menu with two fixed rows that sends the user either to join an existing class or to create
 * a new one. It closes itself after the choice, so going back from the chosen page skips this
 * menu.
 */
package com.selmelia.weike.android.activity.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;

/**
 * 添加班级入口：加入已有班级或创建新班级
 */
public class MyClassToAddActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.listView)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_to_add);
        title.setText("添加班级");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Row order matters, because the click handler maps position 0 to joining and any other
        // position to creating.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[]{"加入班级", "创建班级"}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens MyClassSearchAddActivity; every other position opens
                // MyClassCreateActivity.
                Intent intent = new Intent(MyClassToAddActivity.this,
                        position == 0 ? MyClassSearchAddActivity.class : MyClassCreateActivity.class);
                startActivity(intent);
                // Finishing after the start removes this menu from the back stack, so back from
                // the target page returns to whatever opened this one.
                finish();
            }
        });
    }
}
