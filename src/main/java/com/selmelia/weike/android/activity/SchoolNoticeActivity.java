package com.selmelia.weike.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.SchoolNoticeDaoAdapter;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SchoolNotice;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.view.AutoListView;
import com.selmelia.weike.android.view.ChooseDialog;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学校通知界面
 * 
 */
public class SchoolNoticeActivity extends BaseActivity {
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.schoolNoticeList)
    private AutoListView schoolNoticeList;
    
    private NoticeAdapter noticeListAdapter;
    
    private List<SchoolNotice> noticeList = new ArrayList<SchoolNotice>();
    
    /**
     * The DAO is fetched once, when the activity is constructed.
     */
    private final SchoolNoticeDaoAdapter adapter = DBManager.getSchoolNoticeDaoAdapter();
    
    public static final String PARAM_TO_ID = "toId";
    
    private String toId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_notice);
        this.schoolNoticeList.setNoDataMessage("还没有发通知");
        this.schoolNoticeList.setLoadFullText("");
        // Keep this equal to the "pageSize" value sent with each request.
        this.schoolNoticeList.setPageSize(50);
        initWidgits();
    }
    
    private void initWidgits() {
        if (this.getLoginedUser().getUserType() == UserType.TEACHER) {
            title.setText("单位通知");
        }
        else {
            title.setText("学校通知");
        }
        noticeListAdapter = new NoticeAdapter();
        schoolNoticeList.setAdapter(noticeListAdapter);
        // toId has to be read before initListener, because it forms part of the unread cache key.
        // If the extra is absent, the key ends in "null".
        toId = this.getIntent().getStringExtra(PARAM_TO_ID);
        initListener();
    }
    
    private void initListener() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SchoolNoticeActivity.this.finish();
            }
        });
        schoolNoticeList.setDividerHeight(0);
        schoolNoticeList.setOnLoadListener(new AutoListView.OnLoadListener() {
            
            @Override
            public void onLoad() {
                getNoticeList(EventTypeEnum.PAGE_UP.getValue());
            }
            
        });
        
        schoolNoticeList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                getNoticeList(EventTypeEnum.PAGE_DOWN.getValue());
            }
        });
        // Notices stored locally are shown first. The network refresh starts right away only when
        // the cached unread count is positive or a toId was passed in.
        loadLocalDataAndRefresh();
        Object unReadNumObj = CacheUtils.getHomePageCache("noread_num" + toId);
        // The cached value must be an Integer, or this cast throws. The success callback stores 0,
        // which autoboxes to Integer.
        if ((unReadNumObj != null && (Integer) unReadNumObj > 0) || !TextUtils.isEmpty(toId)) {
            schoolNoticeList.setRefreshing(true);
            getNoticeList(EventTypeEnum.PAGE_DOWN.getValue());
        }
    }
    
    /**
     * type must be PAGE_UP or PAGE_DOWN. Any other value sends no eventType or salt, and a
     * successful response then changes nothing.
     */
    public void getNoticeList(final int type) {
        BaseHttpTask noticeTask = new BaseHttpTask(this, false);
        AsyncTaskSuccessCallback atsc = new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results rst) {
                // The unread counter is reset on every successful response, even when no list
                // comes back.
                CacheUtils.setHomePageCache("noread_num" + toId, 0);
                ArrayList<SchoolNotice> receives = (ArrayList<SchoolNotice>) rst.getObject();
                
                if (receives != null) {
                    // A refresh replaces everything, including rows loaded from the local
                    // database. A load only appends.
                    if (type == EventTypeEnum.PAGE_DOWN.getValue()) {
                        noticeList.clear();
                        noticeList.addAll(receives);
                        
                        noticeListAdapter.notifyDataSetChanged();
                        schoolNoticeList.onRefreshComplete();
                        // Gets the size of this batch, not the total number of rows shown.
                        schoolNoticeList.setResultSize(receives.size());
                        
                    }
                    else if (type == EventTypeEnum.PAGE_UP.getValue()) {
                        noticeList.addAll(receives);
                        noticeListAdapter.notifyDataSetChanged();
                        schoolNoticeList.onLoadComplete();
                        schoolNoticeList.setResultSize(receives.size());
                    }
                }
                else if (type == EventTypeEnum.PAGE_DOWN.getValue()) {
                    schoolNoticeList.onRefreshComplete();
                }
                else if (type == EventTypeEnum.PAGE_UP.getValue()) {
                    schoolNoticeList.onLoadComplete();
                }
            }
        };
        AsyncTaskFailCallback atfc = new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results rst) {
                // Only a failed page load is marked as an error. A failed refresh just stops the
                // indicator.
                if (type == EventTypeEnum.PAGE_UP.getValue()) {
                    schoolNoticeList.onLoadComplete();
                    schoolNoticeList.setLoadError();
                }
                else if (type == EventTypeEnum.PAGE_DOWN.getValue()) {
                    schoolNoticeList.onRefreshComplete();
                }
            }
            
        };
        noticeTask.setAsyncTaskSuccessCallback(atsc);
        noticeTask.setAsyncTaskFailCallback(atfc);
        AsyncTaskDataCallback chatContentCallback = new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jo) throws JSONException {
                return JsonEntityUtils.dealWithSchoolNotice(jo, getLoginedUser(), type);
            }
        };
        noticeTask.setAsyncTaskDataCallback(chatContentCallback);
        
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/schoolNoticeList.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // salt is the creation time of the last notice in the list. For example, a last notice
        // created at 5000 sends "5000". It stays 0 when the list is empty or the last entry is
        // null.
        long salt = 0;
        if (type == EventTypeEnum.PAGE_UP.getValue() && noticeList.size() != 0) {
            SchoolNotice receive = noticeList.get(noticeList.size() - 1);
            if (receive != null) {
                salt = receive.getCreationTime();
            }
        }
        
        if (type == EventTypeEnum.PAGE_UP.getValue()) {
            paramsMap.put("eventType", "" + type);
            paramsMap.put("salt", "" + salt);
            
        }
        else if (type == EventTypeEnum.PAGE_DOWN.getValue()) {
            paramsMap.put("eventType", "" + type);
            // A refresh sends an empty salt rather than a time.
            paramsMap.put("salt", "");
            
        }
        paramsMap.put("pageSize", "50");
        paramsMap.put("userId", this.getLoginedUser().getUserId());
        
        Params param3 = new Params(paramsMap);
        noticeTask.execute(param1, param2, param3);
        
    }
    
    private void loadLocalDataAndRefresh() {
        final List<SchoolNotice> tempList = adapter.getSchoolNoticeBySchoolId(this.getLoginedUser().getUserId());
        // The rows are appended, not replaced. This runs once, before any network result arrives.
        noticeList.addAll(tempList);
        noticeListAdapter.notifyDataSetChanged();
        schoolNoticeList.setResultSize(tempList.size());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private class NoticeAdapter extends BaseAdapter {
        
        public NoticeAdapter() {
        }
        
        @Override
        public int getCount() {
            return noticeList.size();
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.listview_school_notice_item, null);
            TextView time = null;
            TextView schoolName = null;
            TextView content = null;
            final SchoolNotice notice = noticeList.get(position);
            time = (TextView) view.findViewById(R.id.time);
            schoolName = (TextView) view.findViewById(R.id.schoolName);
            content = (TextView) view.findViewById(R.id.content);
            // getCreationTime must not be null, because unboxing it with longValue would throw.
            time.setText(DateUtils.getChatDateString3(new Date(notice.getCreationTime().longValue())));
            schoolName.setText(notice.getSchoolName());
            TextViewHtmlUtil.setTextFinalVersion(SchoolNoticeActivity.this, content, notice.getContent(), true);
            content.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    v.setTag(false);
                    List<String> eventsList = new ArrayList<String>();
                    eventsList.add("复制");
                    ChooseDialog.Builder builder = new ChooseDialog.Builder(SchoolNoticeActivity.this);
                    builder.setItems(eventsList, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            // Item 0 is the only entry, "复制". It copies the raw notice content,
                            // not the rendered text.
                            switch (which) {
                                case 0:
                                    ClipboardManager cmb = (ClipboardManager) SchoolNoticeActivity.this
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(notice.getContent());
                                    break;
                            }
                        }
                    });
                    
                    Dialog dialog = builder.createNew();
                    dialog.show();
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    // The width is applied to the window after show(). 600 goes through
                    // DisplayUtils.getRealPx rather than being used as raw pixels.
                    lp.width = DisplayUtils.getRealPx(SchoolNoticeActivity.this, 600);
                    dialog.getWindow().setAttributes(lp);
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
            return view;
        }
    }
}
