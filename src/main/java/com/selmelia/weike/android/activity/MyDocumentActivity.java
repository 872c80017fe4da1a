package com.selmelia.weike.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.clazzcircle.ClassSendNoticeActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.MyDocument;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.UserType;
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
 * 云盘（我的文档）：列出我的文档（含收藏的文档），点击可打开；老师可发送到班级
 */
public class MyDocumentActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_list)
    private ListView listView;
    @InjectView(R.id.me_empty)
    private TextView emptyTv;

    private final List<MyDocument> documents = new ArrayList<MyDocument>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_document);
        title.setText("云盘");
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
                onDocumentClick(documents.get(position));
            }
        });
        loadDocuments();
    }

    private void loadDocuments() {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObj) throws JSONException {
                List<MyDocument> list = new ArrayList<MyDocument>();
                JSONArray array = jsonObj.getJSONArray("docList");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        list.add(array.getJSONObject(i).toJavaObject(MyDocument.class));
                    }
                }
                return list;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                documents.clear();
                documents.addAll((List<MyDocument>) results.getObject());
                adapter.clear();
                for (MyDocument doc : documents) {
                    String size = StringUtils.isEmpty(doc.getFileSize()) ? "" : "  (" + doc.getFileSize() + ")";
                    adapter.add(StringUtils.defaultString(doc.getFileName()) + size);
                }
                adapter.notifyDataSetChanged();
                emptyTv.setText("云盘里还没有文档");
                emptyTv.setVisibility(documents.isEmpty() ? View.VISIBLE : View.GONE);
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
        map.put("userId", getLoginedUser().getUserId());
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/mydoc/myDocList.htm"), new Params(map));
    }

    private void onDocumentClick(final MyDocument doc) {
        if (getLoginedUser().getUserType() != UserType.TEACHER) {
            openDocument(doc);
            return;
        }
        new AlertDialog.Builder(this).setTitle(doc.getFileName())
                .setItems(new String[] {"打开", "发送到班级"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openDocument(doc);
                        } else {
                            Intent intent = new Intent(MyDocumentActivity.this, ClassSendNoticeActivity.class);
                            intent.putExtra("share.document", doc);
                            intent.putExtra(ClassSendNoticeActivity.GROUP_ID, ""); // 班级在发送页选择
                            startActivity(intent);
                        }
                    }
                }).show();
    }

    private void openDocument(MyDocument doc) {
        if (StringUtils.isEmpty(doc.getFilePath())) {
            ToastUtils.displayTextShort(this, "文档地址为空");
            return;
        }
        CommonWebViewActivity.showWebViewPageByUrl(this, doc.getFilePath());
    }
}
