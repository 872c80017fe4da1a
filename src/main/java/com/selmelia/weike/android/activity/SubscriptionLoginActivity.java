/*
 * Lists the official accounts bound to the user for a scanned login QR code, and logs into the
 * chosen one. It reuses the address book class layout. The intent supplies `qrcodeValue`, a
 * `success` flag and `publicList`. Without the flag only a message asking the user to bind first
 * is shown. A tap sends userId, publicId and qrcodeValue through `requestHttp` to the public login
 * endpoint; success toasts and closes, and failure toasts the server message.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码登录公众号管理后台：选择已绑定的公众号登录；未绑定时提示先绑定
 */
public class SubscriptionLoginActivity extends BaseActivity {

    private String qrcodeValue;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout borrowed from another screen, so this class looks up its own ids with
        // `findViewById` instead of injection.
        setContentView(R.layout.activity_address_book_class);
        ((TextView) findViewById(R.id.titleText)).setText("公众号登录");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qrcodeValue = getIntent().getStringExtra("qrcodeValue");
        TextView emptyText = (TextView) findViewById(R.id.emptyText);
        // Always visible here; it serves as the prompt above the list or as the only message.
        emptyText.setVisibility(View.VISIBLE);
        if (!getIntent().getBooleanExtra("success", false)) {
            emptyText.setText("当前账号未绑定公众号，请先扫描公众号的绑定二维码");
            return;
        }
        emptyText.setText("选择要登录的公众号");
        // A null list gives no rows, so the click handler below never runs against it.
        final List<Subscription> publicList = (List<Subscription>) getIntent().getSerializableExtra("publicList");
        List<String> names = new ArrayList<String>();
        if (publicList != null) {
            for (Subscription subscription : publicList) {
                names.add(subscription.getName());
            }
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Names were added in `publicList` order, so the row position picks the matching
                // subscription.
                login(publicList.get(position).getId());
            }
        });
    }

    private void login(String publicId) {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                showToastShort("登录成功");
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort(results.getMessage());
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("publicId", publicId);
        // A missing QR value is sent as an empty string, never null.
        map.put("qrcodeValue", qrcodeValue == null ? "" : qrcodeValue);
        // Sent through the base activity's `requestHttp`; the callbacks set above handle the
        // reply.
        requestHttp(task, "/public/2/loginPublic.json", map);
    }
}
