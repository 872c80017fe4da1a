/*
 * Builds the home tab as one list: rows for the function modules come first, followed by one row
 * per non-null latest message from the local database, each showing title, content and unread
 * count. refresh rebuilds the module list, the message list, the ContentAreaAdapter that opens
 * messages and the adapter rows together. A click at position p therefore maps to modules[p] when
 * p is below the module count, and otherwise to msgs[p - moduleCount]. The list is rebuilt on
 * every resume and on ALL_NEW, REFRESH_FUNCTION_MODULE_LIST and REFRESH_MSG_CALLBACK commands.
 * getModuleName also labels the module rows of the learning tab.
 */
package com.selmelia.weike.android.tabfragment;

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
import com.selmelia.weike.android.adapter.ContentAreaAdapter;
import com.selmelia.weike.android.common.IndexCodeConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.IndexFast;
import com.selmelia.weike.android.enums.CommandEnum;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版首页页签：功能模块（主页从 getFunctionModule 取得并保存在 "index_fast_module" 中），点击打开内部应用；
 * 其下是最新消息（标题、内容、未读数）
 */
public class Fragment7 extends BaseFragment {
    private static final String TAG = Fragment7.class.getSimpleName();

    /**
     * Given a placeholder text in refresh and shown only when the list ends up with no rows.
     */
    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    private final List<IndexFast> modules = new ArrayList<IndexFast>();
    /**
     * After refresh, holds only the messages that got a row, in row order, so its indexes line up
     * with adapter positions after the modules.
     */
    private List<HomePageMsg> msgs;
    /**
     * Rebuilt on each refresh; the click handler uses it to open a message.
     */
    private ContentAreaAdapter msgAdapter;

    /**
     * 模块编码对应的名称，未知编码显示编码本身
     */
    static String getModuleName(String code) {
        if (IndexCodeConstants.WDBJ.equals(code)) {
            return "我的班级";
        } else if (IndexCodeConstants.KCB.equals(code)) {
            return "课程表";
        } else if (IndexCodeConstants.CJD.equals(code)) {
            return "成绩单";
        } else if (IndexCodeConstants.DWTZ.equals(code)) {
            return "单位通知";
        } else if (IndexCodeConstants.XXTZ.equals(code)) {
            return "校讯通知";
        } else if (IndexCodeConstants.YDYY.equals(code)) {
            return "一点缘源";
        } else if (IndexCodeConstants.TXL.equals(code)) {
            return "同学录";
        } else if (IndexCodeConstants.FCJ.equals(code)) {
            return "发成绩";
        } else if (IndexCodeConstants.BJTZ.equals(code)) {
            return "班级通知";
        } else if (IndexCodeConstants.WDHZ.equals(code)) {
            return "我的孩子";
        } else if (IndexCodeConstants.BJJNC.equals(code)) {
            return "毕业纪念册";
        }
        return code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_tab_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText("首页");
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Example: with 3 modules, position 2 starts the third module's local app and
                // position 4 opens msgs[1].
                if (position < modules.size() && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).startLocalApp(modules.get(position).getCode());
                } else if (msgs != null && position - modules.size() < msgs.size()) {
                    msgAdapter.open(msgs.get(position - modules.size()));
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

    /**
     * 模块在前，最新消息在后
     */
    private void refresh() {
        // Returns early when onCreateView has not yet set the adapter or the fragment has no
        // activity; the next onResume rebuilds the list.
        if (adapter == null || getActivity() == null) {
            return;
        }
        adapter.clear();
        modules.clear();
        // Modules are added before messages, so message rows start at index modules.size().
        modules.addAll(IndexCodeConstants.getModuleList(getContext(), getLoginedUser()));
        for (IndexFast module : modules) {
            adapter.add(getModuleName(module.getCode()));
        }
        // The query takes the user id and the isJxhdEnable flag of the logged-in user; a null
        // result leaves only the module rows.
        msgs = DBManager.getHomePageMsgListDaoAdapter().getHomePageMsgLists(
                getLoginedUser().getUserId(), getLoginedUser().isJxhdEnable());
        // The adapter is created with the full fetched list, before null entries are dropped
        // below.
        msgAdapter = new ContentAreaAdapter(getContext(), msgs, null, null, getLoginedUser(),
                DBManager.getEtohUserDaoAdapter(), getNoticeDB(), getPreferenceModel());
        if (msgs != null) {
            // Collects the messages that actually get a row; null entries are skipped so that
            // msgs, reassigned below, stays aligned with the adapter rows.
            List<HomePageMsg> shown = new ArrayList<HomePageMsg>();
            for (HomePageMsg msg : msgs) {
                if (msg == null) {
                    continue;
                }
                // Each message goes through msgAdapter.fill before its title, content and unread
                // count are read for the row.
                msgAdapter.fill(msg);
                // Falls back to the message type's name when the title is empty, and to an empty
                // string when the type is also null.
                String title = !Validators.isEmpty(msg.getTitle()) ? msg.getTitle()
                        : (msg.getType() != null ? msg.getType().getNameValue() : "");
                String text = Validators.isEmpty(msg.getContent()) ? title : title + "：" + msg.getContent();
                // Example: title "班级通知", content "明天放假" and 2 unread give "班级通知：明天放假（2）"; with
                // empty content only the title and the count remain.
                adapter.add(msg.getUnreadedNum() > 0 ? text + "（" + msg.getUnreadedNum() + "）" : text);
                shown.add(msg);
            }
            msgs = shown;
        }
        emptyView.setText("暂无内容");
        // The empty view is visible only when neither modules nor messages produced a row.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean callByActivity(int command, Object... parameter) {
        LogUtils.debug(TAG, "command = " + command);
        // ALL_NEW refreshes the notice database before rebuilding; the two refresh commands only
        // rebuild.
        if (CommandEnum.ALL_NEW.getValue() == command) {
            updateNoticeDB();
            refresh();
            return true;
        } else if (CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue() == command
                || CommandEnum.REFRESH_MSG_CALLBACK.getValue() == command) {
            refresh();
            return true;
        } else if (CommandEnum.CLEAR_REFRESH_LATEST_MSG_TAG.getValue() == command
                || CommandEnum.EXIT.getValue() == command) {
            // 首页没有需要清理的刷新标记和弹出菜单
            return true;
        }
        return super.callByActivity(command, parameter);
    }
}
