/*
 * Builds the learning tab as a single list. Row 0 is the learning circle entry, labeled with the
 * new-message count read from the cache, and each later row is one function module. refresh
 * rebuilds the adapter rows and the modules list in the same pass, so row n maps to modules[n -
 * 1]. It runs on every resume and when the hosting activity sends ALL_NEW or
 * REFRESH_FUNCTION_MODULE_LIST. Clicking row 0 opens the learning circle for the logged-in user,
 * and the other rows start that module's local app.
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
import com.selmelia.weike.android.activity.learning.LearningCircleActivity;
import com.selmelia.weike.android.common.IndexCodeConstants;
import com.selmelia.weike.android.entity.IndexFast;
import com.selmelia.weike.android.enums.CommandEnum;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新版学习页签（家长、学生）：学习圈（主页缓存的新消息数），其下是功能模块，点击打开内部应用
 */
public class Fragment6 extends BaseFragment {
    private static final String TAG = Fragment6.class.getSimpleName();

    private ArrayAdapter<String> adapter;
    /**
     * Mirrors the module rows of the adapter, offset by one for the learning circle row; it is
     * cleared and refilled only in refresh.
     */
    private final List<IndexFast> modules = new ArrayList<IndexFast>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_tab_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText("学习");
        ListView listView = (ListView) view.findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Row 0 is the learning circle row, which refresh always adds before any module
                // row.
                if (position == 0) {
                    Intent intent = new Intent(getContext(), LearningCircleActivity.class);
                    intent.putExtra("userId", getLoginedUser().getUserId());
                    intent.putExtra("realName", getLoginedUser().getNickName());
                    startActivity(intent);
                } else if (position - 1 < modules.size() && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).startLocalApp(modules.get(position - 1).getCode());
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        // Returns early when onCreateView has not yet set the adapter or the fragment has no
        // activity, so a command that arrives before the view exists does nothing and the next
        // onResume builds the list instead.
        if (adapter == null || getActivity() == null) {
            return;
        }
        adapter.clear();
        int newMessageCount = 0;
        // The cache entry is keyed per user; anything other than a map holding a numeric
        // newMessageCount leaves the count at 0, so a missing or malformed entry just shows the
        // plain label.
        Object cached = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
        if (cached instanceof Map) {
            Object count = ((Map<?, ?>) cached).get("newMessageCount");
            if (count instanceof Number) {
                newMessageCount = ((Number) count).intValue();
            }
        }
        // For example, a count of 3 gives "学习圈（3）"; zero or a negative count shows the label
        // without a number.
        adapter.add(newMessageCount > 0 ? "学习圈（" + newMessageCount + "）" : "学习圈");
        modules.clear();
        // Modules are refilled after the learning circle row, so their adapter positions start at
        // 1.
        modules.addAll(IndexCodeConstants.getModuleList(getContext(), getLoginedUser()));
        for (IndexFast module : modules) {
            adapter.add(Fragment7.getModuleName(module.getCode()));
        }
    }

    @Override
    public boolean callByActivity(int command, Object... parameter) {
        LogUtils.debug(TAG, "command = " + command);
        // ALL_NEW runs updateNoticeDB before rebuilding the list; both handled commands return
        // true, and any other command goes to BaseFragment.
        if (CommandEnum.ALL_NEW.getValue() == command) {
            updateNoticeDB();
            refresh();
            return true;
        } else if (CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue() == command) {
            refresh();
            return true;
        }
        return super.callByActivity(command, parameter);
    }
}
