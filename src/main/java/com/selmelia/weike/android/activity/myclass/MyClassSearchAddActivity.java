/*
 * First step of joining a class. The next button rejects a blank class number, then starts the
 * second step for a result, passing every extra this screen was launched with plus class_id. When
 * the second step returns RESULT_OK this screen finishes too, so both steps close together. Any
 * other result leaves it open for another try.
 */
package com.selmelia.weike.android.activity.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.util.ToastUtils;

/**
 * 加入班级第一步：输入班级号，下一步确认并提交(MyClassSearchAddTwoActivity)
 */
public class MyClassSearchAddActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks to recognise the second step's reply.
     */
    private static final int REQUEST_ADD = 1;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView nextBtn;
    @InjectView(R.id.content)
    private EditText classNumberEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_search_add);
        title.setText("加入班级");
        classNumberEt.setHint("请输入班级号");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextBtn.setText("下一步");
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so a number of only spaces counts as empty.
                String classNumber = classNumberEt.getText().toString().trim();
                if (classNumber.length() == 0) {
                    ToastUtils.displayTextShort(MyClassSearchAddActivity.this, "班级号不能为空");
                    return;
                }
                Bundle extras = getIntent().getExtras();
                Intent intent = new Intent(MyClassSearchAddActivity.this, MyClassSearchAddTwoActivity.class);
                if (extras != null) {
                    // is_parent_add、child_id 原样传给下一步
                    intent.putExtras(extras);
                }
                // Put after copying the extras, so it replaces any class_id the launching intent
                // carried.
                intent.putExtra("class_id", classNumber);
                startActivityForResult(intent, REQUEST_ADD);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            finish();
        }
    }
}
