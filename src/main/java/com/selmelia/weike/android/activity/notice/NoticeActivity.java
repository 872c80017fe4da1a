/*
 * Shows a scrolling list of notices loaded page by page from the server. init sets up the adapter,
 * asks for the first page and has the list view's load listener ask for each later page. getNotice
 * sends a request carrying the salt cursor. Its success callback either replaces noticeList (first
 * page) or appends to it, then moves salt to the last notice's begin time. NoticeAdapter reads
 * noticeList directly, so each change shows after notifyDataSetChanged, and tapping a row opens
 * that notice's URL in a web view.
 */
package com.selmelia.weike.android.activity.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.notice.Notice;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends BaseActivity
{

    @InjectView(R.id.noticeListView)
    private AutoListView noticeListView;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView       title;

    private List<Notice>   noticeList = new ArrayList<>();

    private NoticeAdapter  noticeAdapter;

    /**
     * Paging cursor. 0 means no page is loaded yet. After each successful load it holds the begin
     * time of the last notice in noticeList, and getNotice sends it as the "salt" post field.
     */
    private long           salt       = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list);

        noticeListView.setNoOfficialNoticeImage("暂无公告");

        init();
    }

    private void init()
    {
        title.setText("官方公告");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        // The adapter must exist before the first request is sent, because the success callback
        // calls noticeAdapter.notifyDataSetChanged.
        noticeAdapter = new NoticeAdapter();
        noticeListView.setAdapter(noticeAdapter);

        getNotice();

        // Each later load reuses getNotice, so it sends whatever salt the previous success left
        // behind.
        noticeListView.setOnLoadListener(new AutoListView.OnLoadListener()
        {

            @Override
            public void onLoad()
            {
                getNotice();
            }
        });
    }

    private void getNotice()
    {
        BaseHttpTask getNoticeTask = new BaseHttpTask(this, false);
        getNoticeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Results rs)
            {
                // The cast assumes the result object is the notice list returned by the data
                // callback below.
                List<Notice> array = (List<Notice>) rs.getObject();
                // salt 0 is the first page, so the returned list replaces noticeList outright. If
                // that page is empty, salt stays 0 and the next load again takes this branch.
                if (salt == 0)
                {
                    noticeList = array;

                    noticeListView.setResultSize(noticeList.size());

                    if (!Validators.isEmpty(noticeList))
                    {
                        // For example, if the last notice has begin time 5000, the next request
                        // posts salt=5000.
                        salt = noticeList.get(noticeList.size() - 1).getBeginTime();
                    }
                }
                else
                {
                    // On a later page only the new items are appended, and only their count is
                    // reported to the list view. An empty page hides the footer.
                    noticeList.addAll(array);

                    noticeListView.onLoadComplete();

                    noticeListView.setResultSize(array.size());

                    if (array.size() == 0)
                    {
                        noticeListView.setHiddenFooter();
                    }

                    if (!Validators.isEmpty(noticeList))
                    {
                        salt = noticeList.get(noticeList.size() - 1).getBeginTime();
                    }
                }
                noticeAdapter.notifyDataSetChanged();
            }
        });

        getNoticeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results rs)
            {
                // On failure the loading state ends and the footer is hidden. noticeList and salt
                // are left as they were.
                noticeListView.onLoadComplete();

                noticeListView.setResultSize(0);

                noticeListView.setHiddenFooter();
            }
        });

        getNoticeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {

            @Override
            public Object dataCallback(JSONObject resultObj) throws JSONException
            {
                // Turns the raw JSON response into the result object that the success callback
                // reads.
                return JsonEntityUtils.getNoticeData(resultObj);
            }
        });

        Params param = new Params(getLoginedUser().getTicket());
        Params url = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/notice/noticeList.htm");
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("deviceType", "1");
        postData.put("eventType", "1");
        // On the first request this posts "0".
        postData.put("salt", salt + "");
        postData.put("ownerType", getLoginedUser().getUserType().getValue() + "");
        postData.put("mapType", getLoginedUser().getMapType() + "");
        getNoticeTask.execute(param, url, new Params(postData));
    }

    /**
     * Reads the activity's noticeList field on every call, so it sees a list swapped in by the
     * success callback.
     */
    private class NoticeAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return noticeList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder as the tag, which avoids findViewById
            // on every bind.
            if (view != null)
            {
                holder = (ViewHolder) view.getTag();
            }
            else
            {
                view = LayoutInflater.from(NoticeActivity.this).inflate(R.layout.listview_notice_item, null);
                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.titleText);
                holder.creationTime = (TextView) view.findViewById(R.id.creationTimeText);

                view.setTag(holder);
            }

            final Notice notice = noticeList.get(position);

            holder.title.setText(notice.getName());
            // The begin time is taken as epoch milliseconds and formatted as a short date.
            holder.creationTime.setText(DateUtils.date2ShortStringByYear(new Date(notice.getBeginTime())));

            // The listener is set again on every bind because a recycled view still holds the
            // listener for its previous notice. The final notice captured here is the one bound at
            // this position.
            view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    CommonWebViewActivity.showWebViewPageByUrl(NoticeActivity.this, notice.getNoticeUrl(), true);
                }
            });

            return view;
        }

    }

    /**
     * Caches a row's two text views once, when the row is inflated.
     */
    private static class ViewHolder
    {
        TextView title;
        TextView creationTime;
    }
}
