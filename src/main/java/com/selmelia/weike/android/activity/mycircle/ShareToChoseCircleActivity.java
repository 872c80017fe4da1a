/*
 * Lets the logged-in user pick one of their circles from the local database and post a web link
 * share into it. onCreate loads the circles into the circles field and lists their names in the
 * same order, so a tapped position indexes straight into circles. A confirmation dialog then calls
 * share with that circle's id. share builds a form from the user's data and the launching intent's
 * title, picture, remark, link and public id extras, posts it, and finishes on success or toasts
 * the server message on failure.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择一个我的圈子，把网页(标题、图片、摘要、链接)分享进去
 */
public class ShareToChoseCircleActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.listView)
    private ListView listView;

    /**
     * Starts as an empty list so the name loop and click handler work when the DAO returns null;
     * only a non-null DAO result replaces it.
     */
    private List<MyCircle> circles = new ArrayList<MyCircle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_to_chose_circle);
        title.setText("选择圈子");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<MyCircle> list = DBManager.getCircleListDao()
                .getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
        if (list != null) {
            circles = list;
        }
        List<String> names = new ArrayList<String>();
        for (MyCircle circle : circles) {
            names.add(circle.getName());
        }
        // An empty list still gets an adapter, so the screen stays open showing no rows together
        // with the toast.
        if (names.isEmpty()) {
            ToastUtils.displayTextShort(this, "您还没有加入任何圈子");
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly into circles because names was built from circles in the
                // same order, one entry per circle.
                final MyCircle circle = circles.get(position);
                new AlertDialog.Builder(ShareToChoseCircleActivity.this)
                        .setMessage("分享到圈子“" + circle.getName() + "”？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is sent until the user confirms; the cancel button has
                                // no listener and only dismisses the dialog.
                                share(circle.getId());
                            }
                        }).show();
            }
        });
    }

    private void share(String circleId) {
        Intent intent = getIntent();
        // The data callback hands the reply JSON through unchanged, since success only needs a
        // toast and finish.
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
                ToastUtils.displayTextShort(ShareToChoseCircleActivity.this, "分享成功");
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(ShareToChoseCircleActivity.this, results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        // A fresh id is generated on every call, so each confirmation sends a separate share with
        // its own id.
        data.put("id", UUIDUtils.createId());
        data.put("circleId", circleId);
        data.put("userId", getLoginedUser().getUserId());
        data.put("realName", getLoginedUser().getNickName());
        data.put("shareType", String.valueOf(ShareTypeEnum.WEB.getValue()));
        // nvl turns each missing extra into an empty string, so every form key is always present.
        data.put("title", nvl(intent.getStringExtra("shareTitle")));
        // Extra names differ from form keys here: shareUrl is sent as squarePic and targetUrl as
        // linkUrl.
        data.put("squarePic", nvl(intent.getStringExtra("shareUrl")));
        data.put("remark", nvl(intent.getStringExtra("shareRemark")));
        data.put("linkUrl", nvl(intent.getStringExtra("targetUrl")));
        data.put("publicId", nvl(intent.getStringExtra("publicId")));
        // The task takes three Params in order: the login ticket, the full endpoint URL built from
        // the user's website config, and the form map.
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/share.json"),
                new Params(data));
    }

    /**
     * Returns an empty string for null and the value itself otherwise.
     */
    private static String nvl(String s) {
        return s == null ? "" : s;
    }
}
