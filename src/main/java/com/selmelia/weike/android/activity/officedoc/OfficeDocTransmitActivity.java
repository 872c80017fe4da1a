/*
 * Lets the user pick main, copy and read recipients for a document and send them to the OA server.
 * Each recipient row opens OfficeDocContactActivity with its current list and two flags. The
 * picker sends its choice back with startActivity, which arrives here through onNewIntent, and the
 * same flags decide which list is replaced. send splits each list by contact type into
 * comma-joined id strings and refuses to send when every string is empty. Otherwise it posts to
 * remoteOfficedocSend with the archive and user ids and opens the work list on success.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.OfficeBaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.OfficeContact;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公文转发（登记后转审）：选择主送、抄送、阅读人（OfficeDocContactActivity以isTransmitAudit送回所选），
 * 经remoteOfficedocSend发送，成功后回到转发列表的已处理
 */
public class OfficeDocTransmitActivity extends OfficeBaseActivity {

    /**
     * Read from the OfficeRegisterActivity.ARCH_ID extra and sent unchanged as archId.
     */
    private String archId;

    private TextView mainUserText;
    private TextView copyUserText;
    private TextView readUserText;

    /**
     * All three lists start empty, and each picker return replaces one of them wholesale rather
     * than merging into it.
     */
    private ArrayList<OfficeContact> mainUserList = new ArrayList<OfficeContact>();
    private ArrayList<OfficeContact> copyUserList = new ArrayList<OfficeContact>();
    private ArrayList<OfficeContact> readUserList = new ArrayList<OfficeContact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_doc_transmit);
        archId = getIntent().getStringExtra(OfficeRegisterActivity.ARCH_ID);

        ((TextView) findViewById(R.id.transmitTitle)).setText("转发");
        findViewById(R.id.transmitReturnBtn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        findViewById(R.id.transmitSendBtn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                send();
            }
        });
        mainUserText = (TextView) findViewById(R.id.transmitMainUser);
        copyUserText = (TextView) findViewById(R.id.transmitCopyUser);
        readUserText = (TextView) findViewById(R.id.transmitReadUser);
        mainUserText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                chooseUser(mainUserList, true, false);
            }
        });
        copyUserText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                chooseUser(copyUserList, false, false);
            }
        });
        readUserText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                chooseUser(readUserList, false, true);
            }
        });
        // The first render shows the three labels with no names after them.
        showUsers();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 选人页面以startActivity送回所选人员
        if (intent.hasExtra(OfficeDocContactActivity.SELECTED_USER)) {
            ArrayList<OfficeContact> selected = (ArrayList<OfficeContact>) intent.getSerializableExtra(OfficeDocContactActivity.SELECTED_USER);
            // An extra that is present but null counts as an empty selection and clears that row.
            if (selected == null) {
                selected = new ArrayList<OfficeContact>();
            }
            // When the flags are absent the selection goes to the main list. isMainUser is checked
            // first, so it wins if both flags are true.
            boolean isMainUser = intent.getBooleanExtra("isMainUser", true);
            boolean isReadUser = intent.getBooleanExtra("isReadUser", false);
            if (isMainUser) {
                mainUserList = selected;
            } else if (isReadUser) {
                readUserList = selected;
            } else {
                copyUserList = selected;
            }
            showUsers();
        }
    }

    private void chooseUser(ArrayList<OfficeContact> selected, boolean isMainUser, boolean isReadUser) {
        Intent intent = new Intent(this, OfficeDocContactActivity.class);
        // The current list is passed along with isMainUser and isReadUser; onNewIntent reads those
        // same two flag names from the returning intent to choose which list to replace.
        intent.putExtra(OfficeDocContactActivity.SELECTED_USER, selected);
        intent.putExtra("isShowTab", true);
        intent.putExtra("isMainUser", isMainUser);
        intent.putExtra("isReadUser", isReadUser);
        intent.putExtra("isTransmitAudit", true);
        startActivity(intent);
    }

    private void showUsers() {
        mainUserText.setText("主送：" + joinNames(mainUserList));
        copyUserText.setText("抄送：" + joinNames(copyUserList));
        readUserText.setText("阅读：" + joinNames(readUserList));
    }

    /**
     * Null contacts and blank names are skipped, and a comma is added only once something has
     * already been written. For example, [A, null, "", B] gives "A,B".
     */
    private static String joinNames(List<OfficeContact> list) {
        StringBuilder sb = new StringBuilder();
        for (OfficeContact contact : list) {
            if (contact == null || Validators.isEmpty(contact.getName())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(contact.getName());
        }
        return sb.toString();
    }

    /**
     * 按类型取id：3单位、2部门、1个人
     */
    private static String joinIds(List<OfficeContact> list, int type) {
        // For example, contacts (type 3, id u1), (type 1, id p1) and (type 1, id p2) give "p1,p2"
        // for type 1 and "" for type 2. putIfNotEmpty then leaves the empty string out of the
        // form.
        StringBuilder sb = new StringBuilder();
        for (OfficeContact contact : list) {
            if (contact == null || contact.getType() != type || Validators.isEmpty(contact.getId())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(contact.getId());
        }
        return sb.toString();
    }

    private void send() {
        Map<String, String> formParams = new HashMap<String, String>();
        // Main and copy recipients are split into unit, department and person ids. The read list
        // contributes only type-1 ids, so units or departments picked as readers are not sent.
        putIfNotEmpty(formParams, "mainUnitIds", joinIds(mainUserList, 3));
        putIfNotEmpty(formParams, "mainDeptIds", joinIds(mainUserList, 2));
        putIfNotEmpty(formParams, "mainUserIds", joinIds(mainUserList, 1));
        putIfNotEmpty(formParams, "copyUnitIds", joinIds(copyUserList, 3));
        putIfNotEmpty(formParams, "copyDeptIds", joinIds(copyUserList, 2));
        putIfNotEmpty(formParams, "copyUserIds", joinIds(copyUserList, 1));
        putIfNotEmpty(formParams, "readUserIds", joinIds(readUserList, 1));
        // This check runs before the fixed parameters are added, so an empty map here means no
        // recipient id of any kind was selected.
        if (formParams.isEmpty()) {
            ToastUtils.displayTextShort(this, "请选择人员");
            return;
        }
        formParams.put("archId", archId);
        formParams.put("unitId", getLoginedUser().getSchoolId());
        formParams.put("userId", getLoginedUser().getSyncUserId());
        formParams.put("officedocType", "2");

        BaseHttpTask task = new BaseHttpTask(this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // finish after opening the work list, so back does not return to this already-sent
                // form.
                goWorkList(OfficeDocTransmitActivity.this, "7", true);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocTransmitActivity.this, results.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                // The response body is not parsed; success only signals that the send completed.
                return null;
            }
        });
        // The parameters go in this order: login ticket, full endpoint URL built from the user's
        // OA domain, then the form map.
        task.execute(new Params(getLoginedUser().getTicket()),
            new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocSend"), new Params(formParams));
    }

    /**
     * Only non-empty values become keys, so the server receives only the id lists that actually
     * have entries.
     */
    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!Validators.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
