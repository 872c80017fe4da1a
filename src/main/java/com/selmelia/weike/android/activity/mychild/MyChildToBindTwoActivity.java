/*
 * Second step of binding a child. It shows the child found in the previous step, lets the user
 * pick a relationship on another screen, and then posts the binding. relationVal carries the
 * chosen relationship from onActivityResult to the done button and into the request; an empty
 * string means nothing has been chosen yet. On success the child is saved locally, the list
 * refresh broadcast is sent, and MyChildListActivity is brought back to the top.
 */
package com.selmelia.weike.android.activity.mychild;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.selmelia.weike.android.enums.ParentsType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定孩子第二步：确认查到的孩子，选择与孩子的关系后绑定
 */
public class MyChildToBindTwoActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the relationship picker's reply.
     */
    private static final int REQUEST_RELATION = 1;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    @InjectView(R.id.name)
    private TextView childNameTv;
    @InjectView(R.id.content)
    private TextView relationTv;

    private String childId;
    private String childName;
    /**
     * Starts empty, so the done button refuses to bind until a relationship is picked.
     */
    private String relationVal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_to_bind_two);
        Bundle bundle = getIntent().getExtras();
        // Missing extras leave both the id and the name null; the name label then shows nothing
        // after its prefix.
        childId = bundle == null ? null : bundle.getString(MyChildToBindActivity.CHILDID);
        childName = bundle == null ? null : bundle.getString(MyChildToBindActivity.CHILDNAME);
        title.setText("绑定孩子账号");
        childNameTv.setText("孩子姓名：" + (childName == null ? "" : childName));
        relationTv.setText("与孩子的关系：请选择");
        relationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyChildToBindTwoActivity.this, MyChildRelationshipChoseActivity.class);
                // Passes the current choice to the picker; it is empty before the first pick.
                intent.putExtra("type_val", relationVal);
                startActivityForResult(intent, REQUEST_RELATION);
            }
        });
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneBtn.setText("完成");
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(relationVal)) {
                    ToastUtils.displayTextShort(MyChildToBindTwoActivity.this, "请选择孩子与我的关系!");
                    return;
                }
                bind();
            }
        });
    }

    private void bind() {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // successCallback casts results.getObject() to String, which matches this returned
                // avatarUrl.
                return jsonObject.getString("avatarUrl");
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                String avatarUrl = (String) results.getObject();
                // A missing or empty avatar URL is stored as an empty string. The child is saved
                // under the logged-in user's id, the same id loadChildren in MyChildListActivity
                // queries by.
                DBManager.getMyChildListDao().addOneChildList(childId, childName,
                        Validators.isEmpty(avatarUrl) ? "" : avatarUrl, getLoginedUser().getUserId());
                sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CHILDlIST));
                ToastUtils.displayTextLong(MyChildToBindTwoActivity.this, "绑定孩子成功!");
                Intent intent = new Intent(MyChildToBindTwoActivity.this, MyChildListActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MyChildListActivity and closes the
                // screens above it, this one included, instead of stacking a new list.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(MyChildToBindTwoActivity.this, results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("childId", childId);
        data.put("relationship", relationVal);
        // The ticket, the full URL built from the site base URL, and the form data are passed as
        // three Params in this order.
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/bindChild.htm"),
                new Params(data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and a missing data intent are ignored, so the
        // previous choice is kept.
        if (requestCode == REQUEST_RELATION && resultCode == RESULT_OK && data != null) {
            relationVal = data.getStringExtra("type_val");
            // A null reply resets the value to empty, which blocks the done button again; the
            // label keeps its earlier text.
            if (relationVal == null) {
                relationVal = "";
            } else {
                // valueOfStr maps the stored value to the enum whose description is shown.
                relationTv.setText("与孩子的关系：" + ParentsType.valueOfStr(relationVal).getDescription());
            }
        }
    }
}
