/*
 * Lists exam score reports for each of the logged-in parent's children, one tab per child, with
 * pull-to-refresh and load-more paging. The child list comes from the "children" cache or, on a
 * miss, from the server, whose reply then fills the cache. When the list is not empty, tabs are
 * built, the child matching the toId extra (or the first) is selected and scrolled into view, and
 * the first page is loaded. setSelector records the current child, and setAdapter uses it to fetch
 * pages and merge them into scoreDetailList, which the inner adapter renders with month headers.
 * Back navigation starts MainActivity on a chosen tab and finishes this screen.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.ScoreReceive;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.WidgetController;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ScoreManageActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    // 孩子tab内容
    @InjectView(R.id.childTabs)
    private LinearLayout childTabs;

    @InjectView(R.id.tabScrollView)
    private HorizontalScrollView tabScrollView;

    //显示列表
    @InjectView(R.id.scorelistView)
    private AutoListView listView;

    /**
     * Tab labels, one per child in children order, so index i styles child i's tab.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    private BaseAdapter msgListAdapter;
    /**
     * Rows shown by MyAdapter; setAdapter replaces or extends this list, and MyAdapter reads the
     * field on every call, so a replaced reference is picked up on the next notify or setAdapter.
     */
    private List<ScoreReceive> scoreDetailList = new ArrayList<ScoreReceive>();

    /**
     * Left x offset of each tab in the tab row, in children order; entry i is the summed width of
     * tabs before it, used to scroll the initially selected tab into view.
     */
    private ArrayList<Integer> scrollXValue = new ArrayList<Integer>();

    private List<Student> children;
    /**
     * Index and id of the selected child, both set only by setSelector; currentChildId is sent as
     * userId in every score request.
     */
    private int currentIndex;
    
    private String currentChildId;
    
    public static final String PARAM_TO_ID = "toId";
    
    /**
     * Id of the child to show first, from the toId extra; an empty or unmatched value falls back
     * to the first child.
     */
    private String toId;
    
    /**
     * Read only by onBackPress to choose which MainActivity tab to open.
     */
    private boolean isFromHomePage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_manage);
        isFromHomePage = getIntent().getBooleanExtra("isFromHomePage", false);
        listView.setNoDataMessageImage("暂无成绩单");
        toId = getIntent().getStringExtra(PARAM_TO_ID);
        initWidgits();
    }
    
    /**
     * Linear scan for the first child whose id equals toId; if toId matches the third child's id
     * it returns 2. Needs children non-null, and both callers reach it only with a non-empty list.
     */
    private int chooseFirstShowChild() {
        if (Validators.isEmpty(toId)) {
            return 0;
        }else {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).getId().equals(toId)) {
                    return i;
                }
            }
        }
        
        return 0;
    }

    private void initWidgits() {
        title.setText("考试成绩单");

        msgListAdapter = new MyAdapter();

        // Only when nothing is cached under "children" is the list fetched from the server.
        final Object obj = CacheUtils.getObjectFromCache("children");

        if (obj != null) {
            children = (List<Student>) obj;
            
            // An empty list runs sendOppoBroadcast and initListener, then returns before any tab
            // or list is built.
            if (children.size() == 0) {
                sendOppoBroadcast();
                initListener();
                return;
            }
            // setSelector must follow getTab because it indexes textViews; the scroll is posted 10
            // ms later so it runs after this method returns, using the stored offset of the
            // selected tab.
            int page = chooseFirstShowChild();
            getTab(children);
            setSelector(page);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabScrollView.scrollTo(scrollXValue.get(currentIndex), 0);
                }
            }, 10);
            // type 0 is the initial load: the reply replaces the list and the adapter is attached.
            setAdapter(0);
        }
        else {
            BaseHttpTask task = new BaseHttpTask(ScoreManageActivity.this, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    children = (List<Student>) results.getObject();
                    // Cached even when empty, so later visits take the cached branch and its
                    // empty-list handling.
                    CacheUtils.setObjectToCache("children", children);
                    
                    // An empty reply builds no tabs and loads nothing, leaving currentChildId
                    // unset.
                    if (children.size() == 0) {
                        return;
                    }
                    
                    int page = chooseFirstShowChild();
                    getTab(children);
                    setSelector(page);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabScrollView.scrollTo(scrollXValue.get(currentIndex), 0);
                        }
                    }, 10);

                    setAdapter(0);// 默认值

                }
            });
            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject resultObj) throws JSONException {
                    return JsonEntityUtils.getChildrenInfo(resultObj);
                }
            });
            Params params = new Params(getLoginedUser().getTicket());
            String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/getChildListByUserId.htm";
            Params Urlparams = new Params(url);

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("userId", getLoginedUser().getUserId());

            task.execute(params, Urlparams, new Params(requestParams));
        }

        // Reached on the non-empty cached path and right after the fetch is started, so the
        // listeners are installed whether or not the child list has arrived yet.
        sendOppoBroadcast();

        initListener();
    }

    /**
     * Load-more maps to PAGE_UP and pull-to-refresh to PAGE_DOWN, both for the currently selected
     * child.
     */
    private void initListener() {
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                setAdapter(EventTypeEnum.PAGE_UP.getValue());
            }
        });

        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setAdapter(EventTypeEnum.PAGE_DOWN.getValue());
            }
        });

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPress();
            }
        });
    }

    /**
     * Adds one tab per child labelled with the child's name. A click selects that child, clears
     * the list's load-full flag so load-more can run again, and reloads from the first page.
     */
    private void getTab(List<Student> children) {
        int sWidth = 0;
        for (int i = 0; i < children.size(); i++) {
            LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            final TextView tv = (TextView) ll.findViewById(R.id.tabTextView);
            tv.setText(children.get(i).getName());
            final int id = i;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelector(id);
                    listView.setLoadFull(false);
                    setAdapter(0);
                }
            });
            childTabs.addView(ll);
            textViews.add(tv);
            // The offset is recorded before this tab's width is added; with the first two tabs 120
            // and 90 wide, three tabs get offsets 0, 120 and 210.
            scrollXValue.add(sWidth);
            sWidth += WidgetController.getWidth(ll);
        }
    }

    /**
     * Only records the selection and restyles the tabs; it loads nothing, so callers follow it
     * with setAdapter. page must be a valid index into children and textViews.
     */
    public void setSelector(int page) {

        currentIndex = page;
        currentChildId = children.get(page).getId();

        for (int i = 0; i < children.size(); i++) {
            if (page == i) {
                textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
            }
            else {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }
    }

    /**
     * Requests one page of the current child's score reports from stuExamList.htm. type 0 is a
     * fresh load, PAGE_DOWN a refresh and PAGE_UP a load of further rows; the same type decides
     * how the reply is merged and which completion call the list gets.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(final int type) {
        BaseHttpTask task = new BaseHttpTask(ScoreManageActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ArrayList<ScoreReceive> list = (ArrayList<ScoreReceive>) results.getObject();
                if (type == EventTypeEnum.PAGE_DOWN.getValue()) {
                    // The old rows are cleared, so the reply list alone becomes the data after a
                    // refresh.
                    scoreDetailList.clear();
                    list.addAll(scoreDetailList);
                    scoreDetailList = list;
                    msgListAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
                else if (type == EventTypeEnum.PAGE_UP.getValue()) {
                    // Load-more appends; setResultSize gets only this page's count.
                    scoreDetailList.addAll(list);
                    msgListAdapter.notifyDataSetChanged();
                    listView.onLoadComplete();
                    listView.setResultSize(list.size());
                }
                else {
                    scoreDetailList = list;
                    listView.setAdapter(msgListAdapter);
                    listView.setResultSize(list.size());
                }

                // Runs after every successful branch, ending any refresh indicator.
                listView.onRefreshComplete();
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // A failed load-more stops the footer and reports zero results, a failed first
                // load shows an empty list, and any other failure just ends the refresh.
                if (type == EventTypeEnum.PAGE_UP.getValue()) {
                    listView.onLoadComplete();
                    listView.setResultSize(0);

                }
                else if (type == 0) {
                    scoreDetailList = new ArrayList<ScoreReceive>();
                    listView.setAdapter(msgListAdapter);
                    listView.setResultSize(0);
                }
                else {
                    listView.onRefreshComplete();
                }
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject resultObj) throws JSONException {
                return JsonEntityUtils.getWithScoreReceive(resultObj);
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/exam/stuExamList.htm";
        Params Urlparams = new Params(url);

        Map<String, String> requestParams = new HashMap<String, String>();

        long salt = 0l;
        long creationTimpstamp = 0l;
        if (type == EventTypeEnum.PAGE_DOWN.getValue()) {
            if (scoreDetailList.size() != 0) {
                ScoreReceive mds = scoreDetailList.get(0);
            }
        }
        else if (type == EventTypeEnum.PAGE_UP.getValue()) {
            // Load-more is anchored on the last row: its send time and creation time in
            // milliseconds go as salt and creationTimpstamp. With no rows both are sent as "0".
            if (scoreDetailList.size() != 0) {
                ScoreReceive mds = scoreDetailList.get(scoreDetailList.size() - 1);
                if (mds != null) {
                    salt = mds.getSendTime().getTime();
                    creationTimpstamp = mds.getCreationTime().getTime();
                }

            }
            requestParams.put("salt", "" + salt);
            requestParams.put("creationTimpstamp", "" + creationTimpstamp);

        }

        // eventType is omitted for the initial load.
        if (type != 0) {
            requestParams.put("eventType", "" + type);
        }

        // userId is the selected child's id and parentId the logged-in user's id.
        requestParams.put("userId", currentChildId);

        requestParams.put("parentId", getLoginedUser().getUserId());

        task.execute(params, Urlparams, new Params(requestParams));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders scoreDetailList. Rows report themselves disabled, so the list view ignores item
     * clicks and each row's own click listener opens the transcript instead.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return scoreDetailList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final ScoreReceive scoreReceive = scoreDetailList.get(position);

            // New rows get a ViewHolder stored as the tag; recycled rows reuse it, so each
            // visibility below is set on both branches.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ScoreManageActivity.this).inflate(R.layout.listview_reportcard_item, null);
                holder.view = convertView;
                holder.name = (TextView) convertView.findViewById(R.id.testName);
                holder.time = (TextView) convertView.findViewById(R.id.testTime);
                holder.status = (TextView) convertView.findViewById(R.id.testStatus);
                holder.monthTxt = (TextView) convertView.findViewById(R.id.monthTxt);
                holder.sendStatuIcon = (ImageView) convertView.findViewById(R.id.send_statu_icon);

                holder.sendHint = (ImageView) convertView.findViewById(R.id.sendHint);
                holder.listviewDirver = (ImageView) convertView.findViewById(R.id.listviewDirver);

                holder.statusbar = (LinearLayout) convertView.findViewById(R.id.statusbar);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(scoreReceive.getExamName());
            String time = DateUtils.date2String(scoreReceive.getSendTime(), "MM月dd日");

            holder.time.setText(time);

            holder.status.setText(scoreReceive.getSubjectName());

            // A month header is shown on the first row and wherever the send month differs from
            // the row above; two reports sent in the same month show the header only on the first,
            // and the second shows the divider.
            if (position > 0) {
                final ScoreReceive mds1 = scoreDetailList.get(position - 1);
                String theCurrentDate = DateUtils.date2String(scoreReceive.getSendTime(), "yyyy年MM月");

                String lastDate = DateUtils.date2String(mds1.getSendTime(), "yyyy年MM月");
                if (theCurrentDate.equals(lastDate)) {
                    holder.monthTxt.setVisibility(View.GONE);
                    holder.listviewDirver.setVisibility(View.VISIBLE);
                }
                else {
                    holder.monthTxt.setVisibility(View.VISIBLE);

                    holder.listviewDirver.setVisibility(View.GONE);
                }

            }
            else {
                holder.monthTxt.setVisibility(View.VISIBLE);
                holder.listviewDirver.setVisibility(View.GONE);
            }
            String date = DateUtils.date2String(scoreReceive.getSendTime(), "yyyy年MM月");

            holder.monthTxt.setText(date);

            // Only parent users get these styles; for other user types these views keep whatever
            // the inflated or recycled row had.
            if (getLoginedUser().getUserType() == UserType.PARENT) {
                holder.sendHint.setVisibility(View.GONE);
                holder.statusbar.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.statu_green));
                holder.sendStatuIcon.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.subject_green_icon));
            }

            // The listener is set on each bind, so a recycled row opens the transcript of the
            // report it now shows.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonWebViewActivity.showWebViewPageByUrl(ScoreManageActivity.this, scoreReceive.getTranscriptUrl(),
                            null, true, false, true);

                }

            });

            return convertView;
        }
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        TextView name;
        TextView time;
        TextView status;
        ImageView testMoney;
        TextView monthTxt;

        ImageView sendStatuIcon;

        ImageView sendHint;
        LinearLayout statusbar;
        ImageView listviewDirver;
        View view;

    }
    
    /**
     * Starts MainActivity and finishes. currentTab is 1 when the new home is shown and either the
     * screen was not opened from the home page or AreaPackageConfig.isBinJiang() is true,
     * otherwise 0; new home shown, opened from the home page and not BinJiang gives 0.
     */
    @Override
    public void onBackPress() {
        Intent intent = new Intent(ScoreManageActivity.this, MainActivity.class);
        intent.putExtra("currentTab", AreaPackageConfig.isShowNewHome() && (!isFromHomePage || AreaPackageConfig.isBinJiang()) ? 1 : 0);
        startActivity(intent);
        finish();
    }
}
