/*
 * Shows the notices of one category for the logged-in user as a pull-to-refresh, load-more list.
 * The category id and title come from the launching intent. onCreate first fills the list from the
 * local database, then init asks the server for the newest page. updateData either replaces the
 * list and the stored rows (refresh) or appends an older page (load more, keyed by the last item's
 * creation time). BasicAdapter draws each row from the shared msgDetails list, either from plain
 * text or from a downloaded template, and adds view or approve/refuse buttons whose audit requests
 * rewrite the row's stored status.
 */
package com.selmelia.weike.android.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.sysandappnotice.NoticeCategoryMsgDetailDaoAdapter;
import com.selmelia.weike.android.db.sysandappnotice.NoticeCategoryTempleteDaoAdapter;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategoryMsgDetail;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategoryTemplete;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 通知内容列表
 */
public class NoticeCategoryMsgListActivity extends BaseActivity
{
    //日志识别标志
    public static final String TAG = "NoticeCategoryMsgListActivity";
    /**
     * Intent extra keys that callers must set: the category id used for every query and request,
     * and the text shown in the title bar.
     */
    public static final String NOTICE_ID = "notice_id";
    public static final String NOTICE_NAME = "notice_name";
    
    private String noticeId;
    private String titleName;
    /**
     * Templates keyed by the contentModel number found in each notice's content; loaded once in
     * onCreate and only read afterwards, by showTextArea.
     */
    private Map<Integer, NoticeCategoryTemplete> templetes = new HashMap<Integer, NoticeCategoryTemplete>();
    
    /**
     * Backing list for the adapter, kept newest first by the server order. updateData may replace
     * the reference, so the adapter always reads this field rather than holding its own copy.
     */
    private List<NoticeCategoryMsgDetail> msgDetails = new ArrayList<NoticeCategoryMsgDetail>();
    
    /**
     * Pixel unit, set in init from DisplayUtils.getRealPx(this, 8); every margin, padding and
     * button size in the rows is a multiple of it, so it must be set before the first getView.
     */
    private int dp4;
    /**
     * DAO adapters obtained from DBManager when the activity object is built; they cache notice
     * rows per user and category and the template map.
     */
    private NoticeCategoryMsgDetailDaoAdapter msgDetailDaoAdapter = DBManager.getNoticeCategoryMsgDetailDaoAdapter();
    private NoticeCategoryTempleteDaoAdapter templeteDaoAdapter = DBManager.getNoticeCategoryTempleteDaoAdapter();
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.contentArea)
    private AutoListView contentArea;
    @InjectView(R.id.no_msg_result)
    private TextView no_msg_result;
    
    private BasicAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before init, because the @InjectView fields used there refer to
        // views inside this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_category_msg_list);
        
        noticeId = getIntent().getStringExtra(NOTICE_ID);
        titleName = getIntent().getStringExtra(NOTICE_NAME);
        // Local data is read before init so the adapter can show the cached notices while the
        // first network refresh is still running.
        templetes = templeteDaoAdapter.getNoticeCategoryTempleteMap();
        msgDetails = msgDetailDaoAdapter.getNoticeCategoryMsgDetails(getLoginedUser().getUserId(), noticeId);
        init();
    }
    
    /**
     * Wires the title bar and the list callbacks, then starts a first refresh; it relies on
     * onCreate having filled msgDetails and templetes.
     */
    private void init()
    {
        title.setText(titleName);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        // For example, if getRealPx returns 16, item padding becomes 40/80/40/32 px and a button
        // 280 by 120 px.
        dp4 = DisplayUtils.getRealPx(this, 8);
        
        adapter = new BasicAdapter();
        contentArea.setNoDataMessage("暂无记录显示");
        contentArea.setAdapter(adapter);
        // Pull-to-refresh sends eventType 0 with salt 0, which updateData treats as "replace
        // everything".
        contentArea.setOnRefreshListener(new AutoListView.OnRefreshListener()
        {
            
            @Override
            public void onRefresh()
            {
                LogUtils.debug(TAG, "下拉刷新");
                updateData(0, 0);
            }
        });
        contentArea.setOnLoadListener(new AutoListView.OnLoadListener()
        {
            
            @Override
            public void onLoad()
            {
                LogUtils.debug(TAG, "上拉获取更多");
                //取出最后一个的创建时间
                if (!Validators.isEmpty(msgDetails))
                {
                    // The last item is the oldest one shown, so its creation time in milliseconds
                    // is sent as salt to ask for the page after it. With an empty list or a null
                    // time nothing is requested at all.
                    Date creationTime = msgDetails.get(msgDetails.size() - 1).getCreationTime();
                    if (creationTime != null)
                    {
                        long salt = creationTime.getTime();
                        updateData(EventTypeEnum.PAGE_UP.getValue(), salt);
                    }
                }
            }
        });
        
        // Initial load uses the same refresh path as a pull-down, so stored rows are replaced once
        // the server answers.
        updateData(0, 0);
    }
    
    /**
     * Builds one request for the notice list and routes the answer by eventType: PAGE_UP appends,
     * 0 replaces and re-caches, and any other value only updates the counts and redraws. salt is
     * the paging key, 0 on refresh.
     */
    private void updateData(final int eventType, long salt)
    {
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
        
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            public void successCallback(Results results)
            {
                // The list here is whatever dataCallback below returns from the parsed JSON
                // response.
                @SuppressWarnings("unchecked")
                List<NoticeCategoryMsgDetail> list = (List<NoticeCategoryMsgDetail>)results.getObject();
                // The server rows carry no owner, so each is stamped with the current user and
                // this category before any of them are stored or filtered by those keys.
                for (NoticeCategoryMsgDetail entity : list)
                {
                    entity.setUserId(getLoginedUser().getUserId());
                    entity.setNoticeCategoryId(noticeId);
                }
                
                // Each branch also ends the matching loading indicator on the list view.
                if (eventType == EventTypeEnum.PAGE_UP.getValue())
                {
                    contentArea.onLoadComplete();
                    msgDetails.addAll(list);
                }
                else if (eventType == 0)
                {
                    // Replacing the reference, not copying, makes this response the new backing
                    // list that later pages are appended to.
                    contentArea.onRefreshComplete();
                    msgDetails = list;
                    // Old rows for this user and category are deleted first, so the stored set
                    // equals the latest first page rather than growing with duplicates.
                    msgDetailDaoAdapter.deleteByNoticeCategory(getLoginedUser().getUserId(), noticeId);//先清空
                    NoticeCategoryMsgDetail[] noticeCategoryMsgDetail = list.toArray(new NoticeCategoryMsgDetail[0]);
                    msgDetailDaoAdapter.addNoticeCategoryMsgDetail(noticeCategoryMsgDetail);
                }
                // Runs for both branches; the size of the new page, not of the whole list, is
                // handed to the list view.
                contentArea.setResultSize(list.size());
                adapter.notifyDataSetChanged();
                //修改服务器端状态信息
                updateServerStatus(getLoginedUser().getUserId(), noticeId);
                //发送oppo角标数
                sendOppoBroadcast();
            }
        });
        // On failure the list is left as it was; any eventType other than PAGE_UP, including 0,
        // closes the refresh indicator.
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results rs)
            {
                ToastUtils.displayTextShort(NoticeCategoryMsgListActivity.this, "获取数据失败");
                if (eventType == EventTypeEnum.PAGE_UP.getValue())
                {
                    contentArea.onLoadComplete();
                }
                else
                {
                    contentArea.onRefreshComplete();
                }
            }
        });
        // Parses the raw JSON response into the notice list before the success callback runs.
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject response)
                throws JSONException
            {
                return JsonEntityUtils.getNoticeCategoryMsgDetials(response);
            }
        });
        
        // The task is given three Params in a fixed order: the login ticket, the full URL built
        // from the site's base address, and the form fields.
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/system/notice/getNoticeList.htm";
        Params urlParam = new Params(url);
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("userId", getLoginedUser().getUserId());
        requestData.put("categoryId", noticeId);
        // eventType and salt are sent as decimal strings; for a first page both are "0".
        requestData.put("eventType", String.valueOf(eventType));
        requestData.put("salt", String.valueOf(salt));
        Params requestDataVap = new Params(requestData);
        baseHttpTask.execute(params, urlParam, requestDataVap);
    }
    
    /**
     * Adds a right-aligned, vertically centred button to parent. A non-null cs wins; otherwise
     * textColor is resolved through the skin, so callers that pass cs may give 0 for textColor.
     */
    private Button getButton(RelativeLayout parent, String btnName, int res, ColorStateList cs, int textColor)
    {
        Button button = new Button(this);
        button.setBackgroundDrawable(SkinResourcesUtils.getDrawable(res));
        if (cs != null)
        {
            button.setTextColor(cs);
        }
        else
        {
            button.setTextColor(SkinResourcesUtils.getColorStateList(textColor));
        }
        button.setIncludeFontPadding(false);
        button.setPadding(0, 0, 0, 0);
        button.setText(btnName);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The view is added before its layout params are read, because a view has no params until
        // a parent supplies default ones; adding to a RelativeLayout makes the cast below valid.
        parent.addView(button);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)button.getLayoutParams();
        // Sizes scale with dp4: with dp4 = 16 this is 280 by 120 px.
        param.width = (int)(dp4 * 17.5);
        param.height = (int)(dp4 * 7.5);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        
        return button;
    }
    
    /**
     * 显示文本
     */
    private TextView getTextView(RelativeLayout parent, String text, int color)
    {
        // Like getButton, the label is attached to parent first and then aligned right and centred
        // vertically, with a right margin of dp4 * 5.
        TextView textView = new TextView(this);
        textView.setIncludeFontPadding(false);
        textView.setText(text);
        textView.setTextColor(SkinResourcesUtils.getColorStateList(color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        parent.addView(textView);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        param.rightMargin = dp4 * 5;
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        return textView;
    }
    
    /**
     * Writes a new audit status into the notice's content so the next redraw of that row shows a
     * label instead of buttons. Only the in-memory entity is changed here; no DAO call is made.
     */
    private void refreshData(NoticeCategoryMsgDetail msgDetail, int auditStatus)
    {
        JSONObject json = msgDetail.getContent();
        if (json != null)
        {
            JSONObject jsonObject = json.getJSONObject("remark");
            jsonObject.put("auditStatus", auditStatus);
            // The whole content is serialized back with setContentJson so the entity's stored
            // string matches the changed object.
            msgDetail.setContentJson(json.toJSONString());
        }
    }
    
    /**
     * 审核圈子通知
     */
    private void auditCircleMember(JSONObject jsonObject, final NoticeCategoryMsgDetail msgDetail, final int auditStatus, final RelativeLayout area)
    {
        // The remark of a circle join request must hold the applicant's userId and the circleId;
        // both are read when the button is tapped, not when the row was drawn.
        final String userId = jsonObject.getString("userId");
        String circleId = jsonObject.getString("circleId");
        
        // 成功回调
        AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback()
        {
            public void successCallback(Results r)
            {
                area.removeAllViews();
                // The circle endpoint uses pass 1 for agree and 0 for refuse, so the label is
                // chosen from those two values.
                switch (auditStatus)
                {
                    case 0:
                        getTextView(area, "已拒绝", R.color.color_main_text1);
                        break;
                    case 1:
                        getTextView(area, "已同意", R.color.color_main_text1);
                        break;
                }
                // 列表按 2 已同意、3 已拒绝 显示
                refreshData(msgDetail, auditStatus == 1 ? 2 : 3);
            }
        };
        
        // 失败回调
        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback()
        {
            
            // An empty failure handler leaves the buttons in place, so the user can tap again.
            @Override
            public void failCallback(Results results)
            {
                
            }
        };
        
        // Unlike the list fetch, this task is built with true as its second argument; requestHttp
        // receives only the path, the base address being added there.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
        baseHttpTask.setAsyncTaskSuccessCallback(successCallback);
        baseHttpTask.setAsyncTaskFailCallback(failCallback);
        
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("memberId", userId);
        requestData.put("msgId", msgDetail.getId());
        requestData.put("circleId", circleId);
        // pass is sent as "1" or "0", the same value given by the button that was tapped.
        requestData.put("pass", auditStatus+"");
        
        requestHttp(baseHttpTask, "/circle/member_audit.json", requestData);
    }
    
    /**
     * 审核班级通知
     */
    private void auditClassMember(JSONObject jsonObject, final NoticeCategoryMsgDetail msgDetail, final int auditStatus, final RelativeLayout area)
    {
        // Class join requests carry the applicant's userId and a groupId in the remark; the
        // logged-in user is sent as the auditor.
        final String userId = jsonObject.getString("userId");
        String groupId = jsonObject.getString("groupId");
        
        // 成功回调
        AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback()
        {
            public void successCallback(Results r)
            {
                area.removeAllViews();
                switch (auditStatus)
                {
                    case 3:
                        getTextView(area, "已拒绝", R.color.color_main_text1);
                        break;
                    case 2:
                        getTextView(area, "已同意", R.color.color_main_text1);
                        break;
                }
                // Class audits already use the list's own codes, 2 agreed and 3 refused, so the
                // status is stored without translation.
                refreshData(msgDetail, auditStatus);
            }
        };
        
        // No failure callback is set, so on failure the row keeps its buttons.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
        baseHttpTask.setAsyncTaskSuccessCallback(successCallback);
        
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("userId", userId);
        requestData.put("msgId", msgDetail.getId());
        requestData.put("groupId", groupId);
        requestData.put("auditUserId", getLoginedUser().getUserId());
        requestData.put("auditStatus", auditStatus+"");
        
        requestHttp(baseHttpTask, "/group/2/auditGroupUser.json", requestData);
    }
    
    
    /**
     * Caches the four views of a recycled row so findViewById runs once per inflated item.
     */
    private static class ViewHolder
    {
        TextView timeLine;
        TextView timeText;
        LinearLayout adapterArea;
        RelativeLayout btnArea;
    }
    
    /**
     * Draws notices from msgDetails. getItem and getItemId return only placeholders, so code that
     * needs a notice must read msgDetails by position.
     */
    private class BasicAdapter extends BaseAdapter
    {
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // A new row is inflated and its views cached in the tag; a recycled row reuses them
            // and is fully redrawn below.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(NoticeCategoryMsgListActivity.this).inflate(R.layout.notice_category_msg_item, null);
                viewHolder = new ViewHolder();
                viewHolder.timeLine = (TextView) convertView.findViewById(R.id.time);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.timeTag);
                viewHolder.adapterArea = (LinearLayout) convertView.findViewById(R.id.adapterArea);
                viewHolder.btnArea = (RelativeLayout) convertView.findViewById(R.id.btnArea);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            TextView timeLine = viewHolder.timeLine;
            TextView timeText = viewHolder.timeText;
            LinearLayout adapterArea = viewHolder.adapterArea;
            RelativeLayout btnArea = viewHolder.btnArea;
            
            final NoticeCategoryMsgDetail msgDetail = msgDetails.get(position);
            // The time header is shown for the first row and whenever this notice is at least
            // three minutes older than the row above. Example: above at 10:05:00, this at
            // 10:03:30, difference 90 000 ms, under 180 000, so hidden. A negative difference,
            // this item being newer, also hides it.
            if (position > 0)
            {
                long lastTime = msgDetails.get(position - 1).getCreationTime().getTime();
                long creatTime = msgDetail.getCreationTime().getTime();
                if (lastTime - creatTime < 3 * 60 * 1000L)// 三分钟以上的记录才提示
                {
                    timeLine.setVisibility(View.GONE);
                }
                else
                {
                    timeLine.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                timeLine.setVisibility(View.VISIBLE);
            }
            
            //重画
            timeLine.setText(DateUtils.getChatDateString(msgDetail.getCreationTime()));
            timeText.setText(DateUtils.date2StringByMinute(msgDetail.getCreationTime()));
            // A recycled row still holds the views of its previous notice, so both areas are
            // cleared before new content is added.
            adapterArea.removeAllViews();
            btnArea.removeAllViews();
            // With dp4 = 16 this gives 40 px on the sides, 80 px on top and 32 px below.
            int temp = (int)(dp4 * 2.5);
            adapterArea.setPadding(temp, dp4 * 5, temp, dp4 * 2);
            JSONObject content = msgDetail.getContent();
            // Rows whose content is null keep both areas empty; showBtnArea relies on this check
            // because it reads content without testing it.
            if (content != null)
            {
                showTextArea(content, adapterArea);
                showBtnArea(msgDetail, btnArea);
            }
            
            return convertView;
        }
        
        private void showTextArea(JSONObject content, LinearLayout linearLayout)
        {
            // A contentModel of 0 means the content string is shown directly; any other number
            // selects a template from templetes.
            int contentModel = content.getIntValue("contentModel");
            if (contentModel == 0)
            {
                TextView textView = TextViewHtmlUtil.fontLabelToTextView(NoticeCategoryMsgListActivity.this, content.getString("content"));
                linearLayout.addView(textView);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)textView.getLayoutParams();
                param.bottomMargin = dp4 * 3;
            }
            else
            {
                // When the template is missing, updateNoticeCategoryTemplete is called with that
                // number and a placeholder line is shown; the template map of this screen is not
                // reloaded here.
                NoticeCategoryTemplete temp = templetes.get(contentModel);
                if (temp == null)// 模板未下载或已经被删除（都认为要重新下载）
                {
                    // 重新下载模板
                    updateNoticeCategoryTemplete("", contentModel);
                    //临时显示问题
                    TextView textView = TextViewHtmlUtil.fontLabelToTextView(NoticeCategoryMsgListActivity.this, "模板加载失败，请刷新重试");
                    linearLayout.addView(textView);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)textView.getLayoutParams();
                    param.bottomMargin = dp4 * 3;
                }
                else
                {
                    try
                    {
                        // Template text is filled in from remark.replaceList: each params entry
                        // names a placeholder, replaceStr, that is both the text to replace and
                        // the key of its value.
                        String tempString = temp.getContent();
                        JSONObject remarkJson = content.getJSONObject("remark");
                        JSONObject jsonObject = remarkJson.getJSONObject("replaceList");
                        JSONArray array = temp.getParamsJson();
                        // Every occurrence of a placeholder is replaced, each wrapped in a font
                        // label built from the entry's color, weight and type.
                        for (int i = 0; i < array.size(); i++)
                        {
                            JSONObject jsonObject2 = array.getJSONObject(i);
                            String replaceStr = jsonObject2.getString("replaceStr");
                            String replaceValue = jsonObject.getString(replaceStr);
                            String style = jsonObject2.getString("color");
                            int type = jsonObject2.getIntValue("type");
                            int weight = jsonObject2.getIntValue("weight");
                            // Example: template "Hi #n#$_$&_&$_$Bye" with a params entry for "#n#"
                            // and replaceList {"#n#": "Li"} becomes "Hi <label for
                            // Li>$_$&_&$_$Bye".
                            tempString = tempString.replace(replaceStr, TextViewHtmlUtil.setFontLabel(style, weight, replaceValue, type));
                        }
                        
                        //根据$_$ 分隔文本，并把&_&换成一条横线
                        String[] args = tempString.split("\\$_\\$");
                        // The separator is escaped in the split because $ is a regex symbol. The
                        // example above splits into "Hi …", "&_&" and "Bye": a text line, a
                        // divider and a text line. Trailing empty pieces are dropped by split.
                        for (String arg : args)
                        {
                            LogUtils.debug(TAG, arg);
                            // Only a piece that is exactly "&_&" becomes a divider; one mixed with
                            // other text is shown as text.
                            if (arg.equals("&_&"))
                            {
                                View view = new View(NoticeCategoryMsgListActivity.this);
                                view.setBackgroundResource(R.color.common_divider_line_color);
                                linearLayout.addView(view);
                                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)view.getLayoutParams();
                                param.topMargin = dp4 * 2;
                                param.bottomMargin = dp4 * 5;
                                param.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                // The divider fills the width, is 1 px high and sits dp4 * 2 below
                                // the text above and dp4 * 5 above the next piece.
                                param.height = 1;
                            }
                            else
                            {
                                TextView textView = TextViewHtmlUtil.fontLabelToTextView(NoticeCategoryMsgListActivity.this, arg);
                                linearLayout.addView(textView);
                                ((LinearLayout.LayoutParams)textView.getLayoutParams()).bottomMargin = dp4 * 3;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // On any error the views already added stay in the row, so a partly filled
                        // template can be shown.
                        LogUtils.error(TAG, "templete cover error：" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        
        /**
         * Chooses the right-hand controls from content.noticeType: 3 and 4 get a view button, 5
         * (class) and 6 (circle) get approve/refuse buttons or a result label taken from
         * remark.auditStatus; other types get nothing.
         */
        private void showBtnArea(final NoticeCategoryMsgDetail msgDetail, final RelativeLayout relativeLayout)
        {
            JSONObject content = msgDetail.getContent();
            // content is non-null here because getView only calls this method after checking it.
            int type = content.getIntValue("noticeType");
            
            final JSONObject remark = content.getJSONObject("remark");
            switch (type)
            {
                case 3:
                    // For types 3 and 4 an explicit colour list is passed, so the 0 given as
                    // textColor is never used.
                    Button button = getButton(relativeLayout, "查看", R.drawable.btn_notice_category_no1, SkinResourcesUtils.getColorStateList(R.color.btn_notice_category_color_no1), 0);
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            gotoZXZY();
                        }
                    });
                    break;
                case 4:
                    Button button4 = getButton(relativeLayout, "查看", R.drawable.btn_notice_category_no1, SkinResourcesUtils.getColorStateList(R.color.btn_notice_category_color_no1), 0);
                    button4.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            gotoKYZY();
                        }
                    });
                    break;
                case 5: // 班级加入申请
                    if (remark != null)
                    {
                        int auditStatus = remark.getIntValue("auditStatus");
                        switch (auditStatus)
                        {
                            case 1: //待审核
                                //同意   拒绝
                                Button button0 = getButton(relativeLayout, "同意", R.drawable.btn_notice_category_no1, SkinResourcesUtils.getColorStateList(R.color.btn_notice_category_color_no1), 0);
                                // Pending state: both buttons are added, and the tap passes 2
                                // (agree) or 3 (refuse) straight to auditClassMember.
                                button0.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        auditClassMember(remark, msgDetail, 2, relativeLayout);
                                    }
                                });
                                
                                Button button1 = getButton(relativeLayout, "拒绝", R.drawable.btn_notice_category_no2, null, R.color.color_main_text1);
                                button1.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        auditClassMember(remark, msgDetail, 3, relativeLayout);
                                    }
                                });
                                
                                // Both buttons align to the right edge; this margin moves refuse
                                // to the left of agree. With dp4 = 16, agree is 280 px wide and
                                // the margin is 320 px, leaving a 40 px gap.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)button1.getLayoutParams();
                                params.rightMargin = dp4 * 20;
                                
                                break;
                            case 2://已同意
                                getTextView(relativeLayout, "已同意", R.color.color_main_text1);
                                break;
                            case 3://已拒绝
                                getTextView(relativeLayout, "已拒绝", R.color.color_main_text1);
                                break;
                        }
                    }
                    break;
                case 6: // 圈子加入申请
                    if (remark != null)
                    {
                        int auditStatus = remark.getIntValue("auditStatus");
                        switch (auditStatus)
                        {
                            case 1: //待审核
                                //同意   拒绝
                                Button button0 = getButton(relativeLayout, "同意", R.drawable.btn_notice_category_no1, SkinResourcesUtils.getColorStateList(R.color.btn_notice_category_color_no1), 0);
                                button0.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // The circle buttons pass 1 and 0, the codes the circle
                                        // server expects; auditCircleMember turns them into 2 and
                                        // 3 for the stored status that cases 2 and 3 here read.
                                        auditCircleMember(remark, msgDetail, 1, relativeLayout);
                                    }
                                });
                                
                                Button button1 = getButton(relativeLayout, "拒绝", R.drawable.btn_notice_category_no2, null, R.color.color_main_text1);
                                button1.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        auditCircleMember(remark, msgDetail, 0, relativeLayout);                                    }
                                });
                                
                                // Same placement as the class buttons: refuse sits dp4 * 20 from
                                // the right edge, left of agree.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)button1.getLayoutParams();
                                params.rightMargin = dp4 * 20;
                                
                                break;
                            case 2://已同意
                                getTextView(relativeLayout, "已同意", R.color.color_main_text1);
                                break;
                            case 3://已拒绝
                                getTextView(relativeLayout, "已拒绝", R.color.color_main_text1);
                                break;
                        }
                    }
                    break;
            }
        }
        
        
        @Override
        public int getCount()
        {
            // Reads the field on every call, so a list replaced by a refresh is picked up by
            // notifyDataSetChanged.
            return msgDetails.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            // No item objects or ids are exposed; rows are identified only by position.
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
    }
    
}
