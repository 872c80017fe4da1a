/*
 * Base screen for an office-document list with a pending tab and a handled tab, paged through a
 * pull-to-refresh list. Subclasses supply the title, the tab position, the document module, the
 * officedocType sent for each tab and the count type. loadTab resets paging and clears the rows,
 * then calls getList. getList sends one request per page and, on success, replaces or appends rows
 * and switches between the list and the empty-state views. The count on the pending label is
 * refreshed on creation, on switching to the handled tab, on pull-down and on activity commands.
 * Tapping a row opens OfficeDocDetailActivity.
 */
package com.selmelia.weike.android.workFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.officedoc.OfficeDocDetailActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.OfficeDoc;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.tabfragment.BaseFragment;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase.Mode;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收文列表页签（督办、签收、转发、传阅）：待处理/已处理两个标签，点击进入公文详情。
 * 与WorkFragment2（阅办）同样的请求：待处理remoteOfficedocList，已处理remoteHaveDoOfficedocList。
 */
public abstract class WorkDocListFragment extends BaseFragment {

    /**
     * Rows requested per page, sent as pageSize.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * The injected views are set by ViewUtils.inject in onCreateView. Until then they are null,
     * which callByActivity detects through frameHead.
     */
    @InjectView(R.id.text1)
    private TextView text1;
    @InjectView(R.id.viewLine1)
    private View viewLine1;
    @InjectView(R.id.text2)
    private TextView text2;
    @InjectView(R.id.viewLine2)
    private View viewLine2;
    @InjectView(R.id.officialListView)
    private PullToRefreshListView listView;
    @InjectView(R.id.layoutTab1)
    private RelativeLayout layoutTab1;
    @InjectView(R.id.layoutTab2)
    private RelativeLayout layoutTab2;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;
    @InjectView(R.id.noDataIcon)
    private LinearLayout noDataIcon;
    @InjectView(R.id.noSearchIcon)
    private LinearLayout noSearchIcon;
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;
    @InjectView(R.id.listNoMessageLayout)
    private LinearLayout listNoMessageLayout;

    private MyAdapter myAdapter;
    private final List<OfficeDoc> officeDocList = new ArrayList<OfficeDoc>();
    /** 0 待处理，1 已处理 */
    private int index;
    /**
     * The 1-based number of the last requested page. Tab switches and pull-down reset it to 1,
     * pull-up increments it, and a failed pull-up rolls it back.
     */
    private int pageIndex = 1;
    /**
     * Taken from WorkMainActivity and passed to the detail screen; it stays null when another
     * activity hosts the fragment.
     */
    private String[] subApps;

    /** 标题 */
    protected abstract String getTitle();

    /** 在WorkMainActivity中的页签下标 */
    protected abstract int getTabIndex();

    /** 打开详情时的officedocModule */
    protected abstract String getOfficedocModule();

    /** 待处理的officedocType */
    protected abstract String getPendingType();

    /** 已处理的officedocType */
    protected abstract String getHandledType();

    /** OfficeDocDoHvaeNumber的数量类型 */
    protected abstract int getNumType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.work_fragment_supervise, container, false);
        // Injection must come before initView, which uses every injected view.
        ViewUtils.inject(this, view);
        // 视图重建后列表是新的，适配器随之重建
        myAdapter = null;
        initView();
        refreshNum();
        boolean isDeal = false;
        // Outside WorkMainActivity, the fragment opens on the pending tab and subApps is not set.
        if (getActivity() instanceof WorkMainActivity) {
            isDeal = ((WorkMainActivity) getActivity()).getIsDeal(getTabIndex());
            subApps = ((WorkMainActivity) getActivity()).getSubApps();
        }
        loadTab(isDeal ? 1 : 0);
        return view;
    }

    private void initView() {
        title.setText(getTitle());
        returnBtn.setVisibility(View.VISIBLE);
        SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_BLUE, frameHead);
        rightBtnArea.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        shadeLayer.setVisibility(View.GONE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().finish();
            }
        });
        text1.setText("待处理");
        text2.setText("已处理");
        layoutTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTab(0);
            }
        });
        layoutTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving to the handled tab also refreshes the pending count; moving to the
                // pending tab does not.
                loadTab(1);
                refreshNum();
            }
        });
        // BOTH allows both pull directions; getList narrows this to PULL_FROM_START once a later
        // page comes back empty.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshNum();
                // Pull-down reloads from page 1; because the event is not PAGE_UP, success
                // replaces the rows rather than appending.
                pageIndex = 1;
                getList(EventTypeEnum.PAGE_DOWN);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no rows there is no next page, so the refresh indicator is simply closed.
                if (officeDocList.size() > 0) {
                    pageIndex++;
                    getList(EventTypeEnum.PAGE_UP);
                } else {
                    // Without this call the pull-up indicator would keep spinning, since no
                    // request is made.
                    listView.onRefreshComplete();
                }
            }
        });
    }

    private void refreshNum() {
        OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, getNumType());
    }

    private void loadTab(int tab) {
        setSelector(tab);
        pageIndex = 1;
        // The previous tab's rows are cleared at once, so they disappear before the new response
        // arrives.
        officeDocList.clear();
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
        getList(EventTypeEnum.PAGE_STATIC);
    }

    public void setSelector(int index) {
        // getList and the callbacks read this field, so it is set before any request for the new
        // tab.
        this.index = index;
        text1.setTextColor(getResources().getColor(index == 0 ? R.color.color_199dff : R.color.color_black_text));
        text2.setTextColor(getResources().getColor(index == 1 ? R.color.color_199dff : R.color.color_black_text));
        viewLine1.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        viewLine2.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @SuppressWarnings("unchecked")
    private void getList(final EventTypeEnum eventTypeEnum) {
        // These snapshots record the tab and page at request time. The callbacks compare them with
        // the live fields and drop work for a tab that has since been left, for example a pending
        // reply that arrives after the user switched to handled.
        final int requestIndex = index;
        final int requestPage = pageIndex;
        BaseHttpTask baseHttpTask = new BaseHttpTask(getContext(), true, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The indicator is closed even for a stale reply, so it never stays spinning.
                listView.onRefreshComplete();
                if (requestIndex != index) {
                    return;
                }
                List<OfficeDoc> page = (List<OfficeDoc>) results.getObject();
                if (page == null) {
                    page = new ArrayList<OfficeDoc>();
                }
                if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    // An empty later page means the end of the data, so pull-up is turned off
                    // until a non-PAGE_UP load restores BOTH.
                    if (page.isEmpty()) {
                        listView.setMode(Mode.PULL_FROM_START);
                    }
                } else {
                    // First loads and pull-downs replace the rows.
                    officeDocList.clear();
                    listView.setMode(Mode.BOTH);
                }
                officeDocList.addAll(page);
                // The adapter is created on the first result and set on the list; onCreateView
                // sets it back to null because a recreated view has a new list.
                if (myAdapter == null) {
                    myAdapter = new MyAdapter();
                    listView.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                }
                // When there are no rows, the list is hidden and the no-data views are shown; the
                // no-search icon is always hidden here.
                boolean empty = officeDocList.isEmpty();
                listView.setVisibility(empty ? View.GONE : View.VISIBLE);
                listNoMessageLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                noDataIcon.setVisibility(empty ? View.VISIBLE : View.GONE);
                noSearchIcon.setVisibility(View.GONE);
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                listView.onRefreshComplete();
                // A failed pull-up undoes its page increment, so the next pull asks for the same
                // page again: page 3 fails, pageIndex returns to 2, and the next pull requests 3.
                // The check on tab and page keeps a reset made since the request from being
                // undone.
                if (eventTypeEnum == EventTypeEnum.PAGE_UP && requestIndex == index && pageIndex == requestPage) {
                    pageIndex--;
                }
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject responseObject) throws JSONException {
                // The snapshot tab selects the parser, so a reply is parsed for the tab it was
                // requested for.
                if (requestIndex == 0) {
                    return JsonEntityUtils.getOfficedocList(responseObject);
                }
                return JsonEntityUtils.getOfficedocUndisposeList(responseObject);
            }
        });
        String path = requestIndex == 0 ? "/remote/openapi/office/remoteOfficedocList"
            : "/remote/openapi/office/remoteHaveDoOfficedocList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("officedocType", requestIndex == 0 ? getPendingType() : getHandledType());
        // At this point pageIndex still equals requestPage, since nothing has run since the
        // snapshot.
        map.put("pageIndex", pageIndex + "");
        map.put("pageSize", PAGE_SIZE + "");
        map.put("userId", getLoginedUser().getSyncUserId());
        baseHttpTask.execute(new Params(getLoginedUser().getTicket()), new Params(getLoginedUser().getOaApiDomain() + path),
            new Params(map));
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return officeDocList.size();
        }

        @Override
        public Object getItem(int position) {
            return officeDocList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // A new row view is inflated on every call; contentView is not reused.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.work_listview_item, null);
            TextView noticeTitle = (TextView) view.findViewById(R.id.notice_title);
            RelativeLayout rightBlueIcon = (RelativeLayout) view.findViewById(R.id.right_blue_icon);
            TextView workStatus = (TextView) view.findViewById(R.id.work_status);
            RelativeLayout attachmentLayout = (RelativeLayout) view.findViewById(R.id.attachment_layout);
            RelativeLayout fileLayout = (RelativeLayout) view.findViewById(R.id.file_layout);
            TextView attachmentTx = (TextView) view.findViewById(R.id.attachment_tx);
            TextView fileTx = (TextView) view.findViewById(R.id.file_tx);
            TextView timeTx = (TextView) view.findViewById(R.id.time_tx);
            TextView schoolName = (TextView) view.findViewById(R.id.schoolName);

            final OfficeDoc officeDoc = officeDocList.get(position);
            // A level-3 document, or one with an empty urgency name, shows the bare title. Any
            // other document shows the urgency name in brackets before the title.
            if (officeDoc.getUrgencyLevel() == 3 || Validators.isEmpty(officeDoc.getUrgencyLevelName())) {
                noticeTitle.setText(officeDoc.getContentTitle());
            } else {
                noticeTitle.setText("[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle());
            }
            if (!Validators.isEmpty(officeDoc.getTaskName())) {
                rightBlueIcon.setVisibility(View.VISIBLE);
                workStatus.setText(officeDoc.getTaskName());
            } else {
                rightBlueIcon.setVisibility(View.GONE);
            }
            // The count text is set even when its layout is hidden, so it is correct whenever the
            // row is shown.
            fileLayout.setVisibility(officeDoc.getConAttNumber() > 0 ? View.VISIBLE : View.GONE);
            fileTx.setText(officeDoc.getConAttNumber() + "个正文");
            attachmentLayout.setVisibility(officeDoc.getAttsNumber() > 0 ? View.VISIBLE : View.GONE);
            attachmentTx.setText(officeDoc.getAttsNumber() + "个附件");
            timeTx.setText(DateUtils.officeDocTimeRule(officeDoc.getDrafterTime()));
            schoolName.setText(officeDoc.getSendUnitName());

            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(getContext(), OfficeDocDetailActivity.class);
                    intent.putExtra("officedocModule", getOfficedocModule());
                    // The type is read from index at click time; because loadTab clears the rows
                    // on every switch, the visible rows belong to that tab.
                    intent.putExtra("officedocType", index == 0 ? getPendingType() : getHandledType());
                    intent.putExtra("archId", officeDoc.getArchId());
                    intent.putExtra("taskId", officeDoc.getTaskId());
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("subApps", subApps);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * WorkMainActivity转来的刷新命令：args[0]为true时显示已处理
     */
    @Override
    public boolean callByActivity(int command, Object... args) {
        // A null frameHead means the views have not been injected yet, so the command is passed to
        // the base class instead.
        if (frameHead == null) {
            return super.callByActivity(command, args);
        }
        boolean isDeal = false;
        // Only a Boolean first argument is honoured; no arguments, or any other type, selects the
        // pending tab.
        if (args != null && args.length > 0 && args[0] instanceof Boolean) {
            isDeal = (Boolean) args[0];
        }
        // The command value is only logged; every command reloads the chosen tab and refreshes the
        // count.
        LogUtils.debug(getTitle(), "callByActivity()---command：" + command + "，isDeal：" + isDeal);
        loadTab(isDeal ? 1 : 0);
        refreshNum();
        return true;
    }
}
