/*
 * Shows one recipient category of an office document as a plain list of names. It fetches the
 * document detail again, using the same endpoint and parameters as the detail page, then finds the
 * attribute whose id matches the type. That attribute's value is split into names, which fill the
 * list; an empty view is shown when there are none. A failed request also renders an empty list,
 * after a toast when the server gives a message.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.OfficeBaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.OfficeAttr;
import com.selmelia.weike.android.entity.officedoc.OfficeDocDetail;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公文的主送(type 1)、抄送(type 2)、阅读(type 3)名单：重新取公文详情，列出对应属性中的名称
 */
public class OfficeDocUnitListActivity extends OfficeBaseActivity {

    private String officedocType;
    private String officedocModule;
    private String archId;
    private String unitId;
    /**
     * Defaults to 1. Any value other than 1 or 2 is treated as the read list, for both the title
     * and the attribute id.
     */
    private int type;

    private TextView emptyView;
    private ListView listView;
    /**
     * Reused across renders: it is cleared at the start of each showNames and wrapped in a new
     * adapter every time.
     */
    private final List<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_doc_unit_list);
        officedocType = getIntent().getStringExtra("officedocType");
        officedocModule = getIntent().getStringExtra("officedocModule");
        archId = getIntent().getStringExtra("archId");
        unitId = getIntent().getStringExtra("unitId");
        type = getIntent().getIntExtra("type", 1);

        TextView title = (TextView) findViewById(R.id.unitListTitle);
        title.setText(type == 1 ? "主送" : type == 2 ? "抄送" : "阅读");
        findViewById(R.id.unitListReturnBtn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.unitListEmpty);
        listView = (ListView) findViewById(R.id.unitListView);
        requestDetail();
    }

    private String getAttrId() {
        // For example, type 2 gives "copyNames", and type 5 falls through to "readNames".
        return type == 1 ? "mainNames" : type == 2 ? "copyNames" : "readNames";
    }

    private void showNames(OfficeDocDetail detail) {
        names.clear();
        if (detail != null && detail.getAttrs() != null) {
            for (OfficeAttr attr : detail.getAttrs()) {
                // If several attributes share the matching id, all of them contribute names, in
                // the order they appear.
                if (attr != null && getAttrId().equals(attr.getId()) && !Validators.isEmpty(attr.getValue())) {
                    // Splits on an ASCII comma, a full-width comma or an enumeration comma. For
                    // example, "A，B、 ,C" gives A, B and C; the blank piece is dropped after
                    // trimming.
                    for (String name : attr.getValue().split("[,，、]")) {
                        if (!Validators.isEmpty(name.trim())) {
                            names.add(name.trim());
                        }
                    }
                }
            }
        }
        // The empty view is shown exactly when no name survived the filtering.
        emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void requestDetail() {
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The object here is the detail returned by dataCallback below.
                showNames((OfficeDocDetail) results.getObject());
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocUnitListActivity.this, results.getMessage());
                }
                // Passing null makes the list empty and shows the empty view, so a failed request
                // never leaves stale names on screen.
                showNames(null);
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return JsonEntityUtils.getOfficeDetail(result);
            }
        });
        // 与公文详情同一个接口和参数
        String path;
        // Modules 4 and 6 use the register endpoint and module 5 the send endpoint. Every other
        // value, null included, uses the general document endpoint.
        if ("4".equals(officedocModule) || "6".equals(officedocModule)) {
            path = "/remote/openapi/office/remoteRegisterOfficedoc";
        } else if ("5".equals(officedocModule)) {
            path = "/remote/openapi/office/remoteSendOfficedoc";
        } else {
            path = "/remote/openapi/office/remoteOfficedoc";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("archId", archId);
        map.put("unitId", unitId);
        // Local types are mapped to server types: 7 becomes type 2 with sendStatus 1, 8 becomes
        // type 2 with sendStatus 2, 9 becomes 7 and 10 becomes 8. Any other value is passed
        // through unchanged.
        if ("7".equals(officedocType)) {
            map.put("officedocType", "2");
            map.put("sendStatus", "1");
        } else if ("8".equals(officedocType)) {
            map.put("officedocType", "2");
            map.put("sendStatus", "2");
        } else if ("9".equals(officedocType)) {
            map.put("officedocType", "7");
        } else if ("10".equals(officedocType)) {
            map.put("officedocType", "8");
        } else {
            map.put("officedocType", officedocType);
        }
        // userId is sent for every module except 4 and 6, matching the register endpoint chosen
        // above.
        if (!"4".equals(officedocModule) && !"6".equals(officedocModule)) {
            map.put("userId", getLoginedUser().getSyncUserId());
        }
        task.execute(new Params(getLoginedUser().getTicket()), new Params(getLoginedUser().getOaApiDomain() + path),
            new Params(map));
    }
}
