/*
 * Collects a child's account number and password, sends them with the logged-in user's id to the
 * getChildToBind endpoint, and on success opens MyChildToBindTwoActivity for the child that was
 * found. The done button checks that both fields are non-empty, then calls getChildToBindTask,
 * which builds a BaseHttpTask. Its data callback parses the response into a MyChildList, its
 * success callback passes that child's id and name on under CHILDID and CHILDNAME, and its fail
 * callback shows the server message.
 */
package com.selmelia.weike.android.activity.mychild;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.MyChildList;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SecurityUtils;

import java.util.HashMap;

public class MyChildToBindActivity extends BaseActivity {
    /**
     * Keys of the extras this activity puts on the intent for MyChildToBindTwoActivity.
     */
    public static final String CHILDID = "child_id"; // 孩子帐户id
    public static final String CHILDNAME = "child_name"; // 孩子帐户姓名
    private String childId;
    private String oldChildName;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.title01)
    private TextView title01;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    @InjectView(R.id.passwordEt01)
    private EditText passwordEt01;
    @InjectView(R.id.passwordEt02)
    private EditText passwordEt02;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_bind_child);
        initView();
    }
    
    private void initView() {
        title.setText("绑定孩子账号");
        // The account-number label comes from AreaPackageConfig and is reused in the hint and in
        // the empty-field toast, so all three match.
        title01.setText("孩子" + AreaPackageConfig.getAppShortNumber());
        passwordEt01.setHint("输入孩子的" + AreaPackageConfig.getAppShortNumber());
        // 返回
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("下一步");
        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 验证信息填写的完成度
                String childSequence = passwordEt01.getText().toString().trim();
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String childPwd = passwordEt02.getText().toString().trim();
                // The number is checked before the password, so one tap shows at most one toast
                // and nothing is sent until both are filled.
                if ("".equals(childSequence)) {
                    ToastUtils.displayTextShort(MyChildToBindActivity.this, "孩子" + AreaPackageConfig.getAppShortNumber() + "不能为空");
                }
                else if ("".equals(childPwd)) {
                    ToastUtils.displayTextShort(MyChildToBindActivity.this, "孩子密码不能为空");
                }
                else {
                    try {
                        // getChildToBindTask declares Exception. A failure while building the
                        // request is only printed to the stack trace, with no message to the user.
                        getChildToBindTask(childSequence, childPwd);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        
    }
    
    /**
     * 根据孩子账号和密码查询待绑定的孩子
     * 
     * @param childSequence
     * @param childPwd
     */
    private void getChildToBindTask(String childSequence, String childPwd) throws Exception {
        BaseHttpTask task = new BaseHttpTask(MyChildToBindActivity.this, true);
        
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results resultObject) {
                // The cast depends on the data callback below returning a MyChildList. A null
                // result ends the tap with no navigation and no message.
                MyChildList childOne = (MyChildList) resultObject.getObject();
                if (childOne != null) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(MyChildToBindActivity.this, MyChildToBindTwoActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString(CHILDID, childOne.getChildId());
                    mBundle.putString(CHILDNAME, childOne.getChildName());
                    mIntent.putExtras(mBundle);
                    // This activity is not finished, so Back from the next step returns here.
                    startActivity(mIntent);
                }
            }
        });
        
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results resultObject) {
                ToastUtils.displayTextShort(MyChildToBindActivity.this, resultObject.getMessage());
            }
        });
        
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getChildBindOne(jsonObject);
            }
        });
        
        // As with the relationship update, execute gets the login ticket, the action URL and the
        // form fields as three Params, in that order.
        Params params = new Params(getLoginedUser().getTicket());
        String actionUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getChildToBind.htm";
        Params actionParams = new Params(actionUrl);
        HashMap<String, String> xmlnote = new HashMap<String, String>();
        xmlnote.put("sequence", childSequence);
        // Only the password is encrypted, through SecurityUtils with a fixed key string. The
        // account number is sent as typed after trimming.
        xmlnote.put("password", SecurityUtils.encrypt(childPwd, "REPLACE_WITH_KEY"));
        xmlnote.put("userId", getLoginedUser().getUserId());
        xmlnote.put("osVersion", Build.VERSION.RELEASE);
        xmlnote.put("netType", AppConstants.netType);
        Params xmlParams = new Params(xmlnote);
        task.execute(params, actionParams, xmlParams);
        LogUtils.info("info.out", "已经执行了");

    }
}
