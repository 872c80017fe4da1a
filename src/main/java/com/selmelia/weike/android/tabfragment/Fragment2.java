/*
 * Shows the apps this user has added, one list row each, with a fixed add row at the end. The apps
 * list and the adapter rows are rebuilt together on each resume and on the ALL_NEW command. A
 * click on an app launches it through the host's startOutApp; the last row opens the add-app page.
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

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.study.StudyBaoAddAppActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.StudyBaoFast;
import com.selmelia.weike.android.enums.CommandEnum;
import com.selmelia.weike.android.model.UserLogModel;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版学习宝页签：本用户添加到学习宝的应用，点击启动应用；末行“添加应用”打开应用添加页
 */
public class Fragment2 extends BaseFragment {
    private static final String TAG = Fragment2.class.getSimpleName();

    /**
     * Always appended last, so the list has apps.size() + 1 rows.
     */
    private static final String ADD_APP = "+ 添加应用";

    private ListView listView;
    private TextView emptyView;
    /**
     * Row i of the adapter shows apps.get(i), so the two must be rebuilt together.
     */
    private final List<StudyBaoFast> apps = new ArrayList<StudyBaoFast>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_tab_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText("学习宝");
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With 3 apps, positions 0 to 2 launch apps and position 3, the add row, opens the
                // add page.
                if (position >= apps.size()) {
                    startActivity(new Intent(getContext(), StudyBaoAddAppActivity.class));
                    return;
                }
                if (getActivity() instanceof BaseFragmentActivity) {
                    // A new log model is built from the user's website config on each click, and
                    // the launch is always logged.
                    UserLogModel userLogModel = new UserLogModel(getLoginedUser().getWebsiteConfig());
                    ((BaseFragmentActivity) getActivity()).startOutApp(userLogModel, apps.get(position), true);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up apps added on the add page.
        loadApps();
    }

    /**
     * 从本地读取已添加的应用
     */
    private void loadApps() {
        // Before onCreateView has run there is no adapter or empty view to fill.
        if (adapter == null) {
            return;
        }
        apps.clear();
        List<StudyBaoFast> list = DBManager.getStudyBaoFastAddDao().findStudyBaoRecommendList(getLoginedUser().getUserId());
        if (list != null) {
            apps.addAll(list);
        }
        adapter.clear();
        for (StudyBaoFast app : apps) {
            adapter.add(app.getAppName());
        }
        adapter.add(ADD_APP);
        emptyView.setText("还没有添加应用");
        // The empty hint shows only when no apps exist, while the add row stays in the list.
        emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean callByActivity(int command, Object... parameter) {
        LogUtils.debug(TAG, "command = " + command);
        // ALL_NEW drops the cached NoticeDB and reloads; every other command goes to the base
        // class, which returns false.
        if (CommandEnum.ALL_NEW.getValue() == command) {
            updateNoticeDB();
            loadApps();
            return true;
        }
        return super.callByActivity(command, parameter);
    }
}
