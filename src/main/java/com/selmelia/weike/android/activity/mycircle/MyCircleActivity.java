/*
 * Shows a circle's topic list from the local share table first, then refreshes it from the server.
 * Every refresh ends in showLocal, whether it comes from the server reply, a write-topic result or
 * the detail-update broadcast. showLocal rebuilds shareList and the text adapter from the
 * database, so row positions index shareList. The server reply is written into the database rather
 * than shown directly, so the list shows only what the local store holds. When is_space is set,
 * the screen serves a personal space; this changes the write button text and what is passed on to
 * the next screens.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.CircleShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.CircleShare;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子主页：圈子的话题列表(本地缓存+服务器刷新)，可发话题、查看圈子资料、进入话题详情
 */
public class MyCircleActivity extends BaseActivity {

    /**
     * Request code for the write screen; a RESULT_OK reply re-reads the local list.
     */
    private static final int WRITE_TOPIC = 1;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView writeBtn;
    @InjectView(R.id.name)
    private TextView infoBtn;
    @InjectView(R.id.listView)
    private ListView listView;

    private String circleId;
    /**
     * Passed on to the write and detail screens; within this screen it only switches the write
     * button text.
     */
    private boolean isSpace;
    private final List<CircleShare> shareList = new ArrayList<CircleShare>();
    private ArrayAdapter<String> adapter;
    /**
     * Obtained once at construction and shared by showLocal and the server-reply callback.
     */
    private final CircleShareDao circleShareDao = DBManager.getCircleShareDao();

    /**
     * Registered for CIRCLE_DETAIL_UPDATE in onCreate and unregistered in onDestroy; any such
     * broadcast re-reads the database.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLocal();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_circle);
        Intent intent = getIntent();
        circleId = intent.getStringExtra("circleId");
        isSpace = intent.getBooleanExtra("is_space", false);
        String circleName = intent.getStringExtra("circleName");
        title.setText(Validators.isEmpty(circleName) ? "圈子" : circleName);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        writeBtn.setText(isSpace ? "写动态" : "发话题");
        writeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent write = new Intent(MyCircleActivity.this, WriteTopicActivity.class);
                write.putExtra(WriteTopicActivity.CIRCLE_ID, circleId);
                write.putExtra("is_space", isSpace);
                startActivityForResult(write, WRITE_TOPIC);
            }
        });
        infoBtn.setText("圈子资料");
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info = new Intent(MyCircleActivity.this, CircleInfoActivity.class);
                info.putExtra("circleId", circleId);
                info.putExtra("hasJoined", true);
                // 10121: 圈子资料页的"进入圈子"直接返回本页
                info.putExtra("type", 10121);
                startActivity(info);
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because showLocal fills shareList and the adapter in the same
                // order.
                CircleShare share = shareList.get(position);
                Intent detail = new Intent(MyCircleActivity.this, CircleDetailActivity.class);
                detail.putExtra("circleShare", share);
                detail.putExtra("topId", share.getId());
                detail.putExtra(CircleDetailActivity.IS_SPACE, isSpace);
                startActivity(detail);
            }
        });
        registerReceiver(updateReceiver, new IntentFilter(Constants.CIRCLE_DETAIL_UPDATE));
        // 进入圈子即清除未读标记
        DBManager.getCircleListDao().updateUnReadStatus(circleId, getLoginedUser().getUserId(), 0);
        // Cached topics appear at once; the server load below updates them when its reply arrives.
        showLocal();
        loadFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    private void showLocal() {
        // Cleared each time because showLocal is called repeatedly.
        shareList.clear();
        List<CircleShare> list = circleShareDao.getCircleListById(circleId, getLoginedUser().getUserId());
        if (list != null) {
            shareList.addAll(list);
        }
        List<String> lines = new ArrayList<String>();
        for (CircleShare share : shareList) {
            StringBuilder sb = new StringBuilder();
            sb.append(share.getRealName() == null ? "" : share.getRealName());
            // Each row has three lines: author and time with an optional sending state, then the
            // text with a marker when pics is non-empty, then the praise and comment counts. For
            // example, a failed post with a picture gets 发送失败 after its time and [图片] after its
            // words.
            sb.append("  ").append(DateUtils.getClassDateString(share.getCreationTime()));
            // Shares in any other state get no status label.
            if (share.getStatus() == ShareStatusEnum.ING.getValue()) {
                sb.append("  发送中");
            } else if (share.getStatus() == ShareStatusEnum.FAILURE.getValue()) {
                sb.append("  发送失败");
            }
            sb.append('\n').append(share.getWords() == null ? "" : share.getWords());
            if (!Validators.isEmpty(share.getPics())) {
                sb.append(" [图片]");
            }
            sb.append('\n').append("赞 ").append(share.getPraiseNum()).append("  评论 ").append(share.getCommentNum());
            lines.add(sb.toString());
        }
        adapter.clear();
        adapter.addAll(lines);
        adapter.notifyDataSetChanged();
    }

    private void loadFromServer() {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Each share is stamped with the current user and this circle before saving, so
                // getCircleListById in showLocal finds it by the same pair. A missing shareList
                // array stores nothing.
                JSONArray array = jsonObject.getJSONArray("shareList");
                if (array != null) {
                    String userId = getLoginedUser().getUserId();
                    for (int i = 0; i < array.size(); i++) {
                        CircleShare share = array.getJSONObject(i).toJavaObject(CircleShare.class);
                        share.setOwnerUserId(userId);
                        share.setCircleId(circleId);
                        circleShareDao.addCircleShare(share);
                    }
                }
                // Nothing is returned; the success callback reads only the database.
                return null;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                showLocal();
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        data.put("circleId", circleId);
        // The ticket, the full endpoint URL and then the form data, in the same order as the other
        // requests.
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/share_list.json"),
                new Params(data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled write leaves the list as it is.
        if (requestCode == WRITE_TOPIC && resultCode == RESULT_OK) {
            showLocal();
        }
    }
}
