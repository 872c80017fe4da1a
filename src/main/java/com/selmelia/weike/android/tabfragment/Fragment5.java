/*
 * Shows the work tab. Two fixed office function rows come first, followed by office apps parsed
 * from the "work.data" value in the user's NoticeDB. Every click goes through openOfficeApp, which
 * checks for an office API domain and then opens the incoming or outgoing document page by code.
 * The list is rebuilt on resume and on three refresh commands.
 */
package com.selmelia.weike.android.tabfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.StudyBaoFast;
import com.selmelia.weike.android.enums.CommandEnum;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.workFragment.WorkDispatchActivity;
import com.selmelia.weike.android.workFragment.WorkMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工作页签（绑定云办公的教师）：列出云办公提供的公文办理功能，以及主页从 officeAuth 取得并保存在
 * "work.data" 中的办公应用
 */
public class Fragment5 extends BaseFragment {
    private static final String TAG = Fragment5.class.getSimpleName();

    /** 云办公公文功能：收文（督办、阅办、签收、转发、传阅）、发文，各分待处理和已处理 */
    private static final String[] OFFICE_FUNCTIONS = {"收文（督办/阅办/签收/转发/传阅）", "发文（待处理/已处理）"};
    /** 各行对应的应用code：W05收文（WorkMainActivity），W04发文（WorkDispatchActivity） */
    private static final String[] OFFICE_FUNCTION_CODES = {"W05", "W04"};

    /**
     * Holds the apps shown after the fixed rows, in row order.
     */
    private final List<StudyBaoFast> rowApps = new ArrayList<StudyBaoFast>();

    private TextView emptyView;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_tab_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText("工作");
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // For example, positions 0 and 1 open W05 and W04, position 2 opens
                // rowApps.get(0), and positions past the end are ignored.
                if (position < OFFICE_FUNCTIONS.length) {
                    openOfficeApp(OFFICE_FUNCTION_CODES[position], null);
                } else if (position - OFFICE_FUNCTIONS.length < rowApps.size()) {
                    StudyBaoFast app = rowApps.get(position - OFFICE_FUNCTIONS.length);
                    // Apps go through the same code check, so only codes W05 and W04 open
                    // anything; other codes do nothing on click.
                    openOfficeApp(app.getCode(), app.getSubApps());
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWorkApps();
    }

    /**
     * 公文功能在前，其后是保存的办公应用（名称和未读数）
     */
    @SuppressWarnings("unchecked")
    private void loadWorkApps() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        rowApps.clear();
        for (String function : OFFICE_FUNCTIONS) {
            adapter.add(function);
        }
        // Only a List under "officeAppList" is used; anything else yields an empty app list and
        // just the fixed rows.
        Map<String, Object> map = JsonEntityUtils.getWorkAppRecommendMap(getNoticeDB().getStringValue("work.data"),
                getLoginedUser().getUserId());
        Object o = map.get("officeAppList");
        List<StudyBaoFast> workApps = o instanceof List ? (List<StudyBaoFast>) o : new ArrayList<StudyBaoFast>();
        for (StudyBaoFast app : workApps) {
            // Apps that are null or nameless are skipped before both lists are filled, so rows and
            // rowApps stay aligned.
            if (app == null || Validators.isEmpty(app.getAppName())) {
                continue;
            }
            rowApps.add(app);
            // An unread count above 0 is appended in full-width brackets, e.g. name plus "（3）"; 0
            // shows the name alone.
            adapter.add(app.getNumber() > 0 ? app.getAppName() + "（" + app.getNumber() + "）" : app.getAppName());
        }
        // The no-office hint depends only on the office API domain; the function rows are listed
        // either way.
        if (Validators.isEmpty(getLoginedUser().getOaApiDomain())) {
            emptyView.setText("未开通云办公");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 收文(W05)打开收文页签（子应用取自应用或主页保存的 subapps.data），发文(W04)打开发文列表
     */
    private void openOfficeApp(String code, String[] subApps) {
        // Every click is refused without an office API domain, even on the fixed rows.
        if (Validators.isEmpty(getLoginedUser().getOaApiDomain())) {
            ToastUtils.displayTextShort(getContext(), "未开通云办公");
            return;
        }
        if ("W05".equals(code)) {
            // Incoming documents need sub-apps, from either the clicked app or the stored
            // "subapps.data" value. The "subApps" extra is sent only when the clicked app has
            // them.
            if (Validators.isEmpty(subApps) && Validators.isEmpty(getNoticeDB().getStringValue("subapps.data"))) {
                ToastUtils.displayTextShort(getContext(), "未开通收文");
                return;
            }
            Intent intent = new Intent(getContext(), WorkMainActivity.class);
            if (!Validators.isEmpty(subApps)) {
                intent.putExtra("subApps", subApps);
            }
            startActivity(intent);
        } else if ("W04".equals(code)) {
            // Outgoing documents open with no extras and need no sub-apps.
            startActivity(new Intent(getContext(), WorkDispatchActivity.class));
        }
    }

    @Override
    public boolean callByActivity(int command, Object... parameter) {
        LogUtils.debug(TAG, "command = " + command);
        // Each of these three commands drops the cached NoticeDB and rebuilds the list; the rest
        // go to the base class.
        if (CommandEnum.ALL_NEW.getValue() == command || CommandEnum.REFRESH_NOTICE2.getValue() == command
                || CommandEnum.WORK_NEW.getValue() == command) {
            updateNoticeDB();
            loadWorkApps();
            return true;
        }
        return super.callByActivity(command, parameter);
    }
}
