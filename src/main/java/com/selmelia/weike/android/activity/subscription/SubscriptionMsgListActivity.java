/*
 * Shows one subscription account's message history for the logged-in user as a chat-style list,
 * with an optional bottom menu bar. onCreate reads the account id from the intent, resets the
 * unread counters and loads the account, then init wires the title bar, loads or fetches the menu,
 * builds the list adapter and sets up pull-to-load paging of older messages. The list's data lives
 * in subMsgDetailList: paging prepends older pages to it and menu actions append new messages to
 * it, and each change is followed by notifyDataSetChanged. Menu taps open a web page through a
 * signed link, add a locally built text message, or fetch a message by id from the server.
 * filterLSpan and filterRSpan split notice bodies into HtmlLine rows.
 */
package com.selmelia.weike.android.activity.subscription;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.MyHomeworkActivity;
import com.selmelia.weike.android.activity.MySpokenworkActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.learning.ReportReasonActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.db.SubMenuDaoAdapter;
import com.selmelia.weike.android.db.SubMsgDetailDaoAdapter;
import com.selmelia.weike.android.db.SubscriptionDaoAdapter;
import com.selmelia.weike.android.entity.HtmlLine;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.db.Pagination;
import com.selmelia.weike.android.entity.subscription.SubData;
import com.selmelia.weike.android.entity.subscription.SubMenu;
import com.selmelia.weike.android.entity.subscription.SubMsgDetail;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.enums.DocumentSourceEnum;
import com.selmelia.weike.android.enums.DocumentTypeEnums;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.OfficeCodeEnum;
import com.selmelia.weike.android.enums.OfficeDocPushEnum;
import com.selmelia.weike.android.enums.ReportSourceEnum;
import com.selmelia.weike.android.enums.SubscriptionTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.view.AutoListView;
import com.selmelia.weike.android.view.HtmlLineLinearLayout;
import com.selmelia.weike.android.view.RelativeLayout2;
import com.selmelia.weike.android.view.dialog.MultiSelDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 公众号消息列表
 */
public class SubscriptionMsgListActivity extends BaseActivity {

    @InjectView(R.id.listView)
    private AutoListView listView;

    @InjectView(R.id.menuLayout)
    private LinearLayout menuLayout;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;

    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;

    /**
     * Anchor that initSecondMenusTip uses to place the second-level menu popup near the bottom of
     * the screen.
     */
    @InjectView(R.id.rootLayout)
    private RelativeLayout2 rootLayout;

    /**
     * Container for the menu bar; it is hidden when the account's menu is disabled or has no
     * entries.
     */
    @InjectView(R.id.sub_menu_layout)
    private LinearLayout subMenuLayout;

    @InjectView(R.id.title)
    private TextView title;

    // 上个页面点击过来,true会跳回首页
    private boolean isFromDetail;

    // 公众号id
    private String publicId;

    // 公众号
    private Subscription subscription;

    // 公众号底部 菜单
    private SubData subData = new SubData();

    /**
     * Menu read from the local database in init; null means nothing is stored yet, which forces a
     * network fetch followed by an insert instead of an update.
     */
    private SubData localSubData;

    /**
     * Notice state read from NoticeDB in onCreate under the key "notice:" plus the account id.
     */
    private boolean isReceive;

    // 公众号分页
    private Pagination page;

    // 公众号消息
    private List<SubMsgDetail> subMsgDetailList;

    // 公众号 DAO
    private SubscriptionDaoAdapter subscriptionDaoAdapter = DBManager.getSubscriptionDaoAdapter();

    /**
     * Message DAO; it supplies pages of stored messages, image messages for the viewer, and read
     * marking.
     */
    private SubMsgDetailDaoAdapter subMsgDetailDaoAdapter = DBManager.getSubMsgDetailDaoAdapter();

    /**
     * Menu DAO; it holds the menu header (enable flag, updatestamp) and the menu entries per
     * account.
     */
    private SubMenuDaoAdapter subMenuDaoAdapter = DBManager.getSubMenuDaoAdapter();

    // 菜单弹框
    private PopupWindow popupWindow;

    // 消息列表adapter
    private BaseAdapter msgListAdapter;

    // 是否结束
    private boolean isOver = false;

    // 时间戳
    private long lastTime = 0;

    /**
     * Per-user store created in onCreate; besides notice state it keeps the time of the last menu
     * fetch, which init's staleness test reads.
     */
    private NoticeDB noticeDB;

    // 滑动加载
    private Handler handler = new Handler();

    // 初始100高
    int px100 = 100;

    /**
     * Maps the contentUrl value of a TOACTIVITY message ("1" or "2") to a target screen; the click
     * handler compares the looked-up class with these entries to choose gotoZXZY or gotoKYZY.
     */
    @SuppressWarnings("rawtypes")
    private final Map<String, Class> jumpMap = new HashMap<String, Class>() {
        {
            put("1", MyHomeworkActivity.class);
            put("2", MySpokenworkActivity.class);
        }
    };

    /**
     * Counters are reset and messages marked read before the account null check, so these side
     * effects happen even when the account is missing from the local database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_msg_list);
        // When true, leaving this screen goes to MainActivity instead of simply finishing.
        isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
        // 距离边
        px100 = DisplayUtils.getRealPx(this, 80);
        publicId = getIntent().getStringExtra("publicId");
        // Clears the cached unread count kept under "noread_num" plus the account id, so the home
        // page shows zero for this account.
        CacheUtils.setHomePageCache("noread_num" + publicId,0);
        subscription = subscriptionDaoAdapter.getSubscriptionById(getLoginedUser().getUserId(), publicId);
        // Marks all stored messages of this account as read for the current user before the list
        // loads.
        subMsgDetailDaoAdapter.modifyMsgReaded(publicId, getLoginedUser().getUserId());
        sendOppoBroadcast();
        // On a missing account, init never runs, so msgListAdapter stays null and the screen stays
        // empty; onResume checks for that null adapter.
        if (subscription == null) {
            ToastUtils.displayTextLong(this, "没有该公众号信息");
            return;
        }

        noticeDB = new NoticeDB(this, getLoginedUser().getUserId());
        // Reads the notice state under the "notice:" key for this account.
        isReceive = noticeDB.getNoticeState("notice:" + publicId);

        // Paging starts at index 0; the pull-to-refresh handler raises the index by one each time
        // to load the next older page.
        page = new Pagination(0, 5, false);

        init();
    }

    /**
     * Setting isOver first stops a pending refresh callback from loading another page after the
     * user has left. Coming from a detail screen, MainActivity opens on tab 1 when the new home
     * page is enabled and on tab 0 otherwise.
     */
    @Override
    public void onBackPress() {
        // 上页为详情点击过来，需要跳回首页,其他返回上页
        isOver = true;
        if (isFromDetail) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("currentTab", AreaPackageConfig.isShowNewHome() ? 1:0);
            startActivity(intent);
            finish();
        }
        else {
            finish();
        }
    }

    /**
     * Runs after the account is known: sets up the title bar, shows the menu from cache or server,
     * builds the message adapter, loads the first page and registers paging. subscription must be
     * non-null here, which onCreate guarantees.
     */
    private void init() {
        title.setText(subscription.getName());
        returnBtn.setVisibility(View.VISIBLE);
        // Same exit logic as onBackPress, so the on-screen back button and the hardware back key
        // behave the same.
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上页为详情点击过来，需要跳回首页,其他返回上页
                isOver = true;
                if (isFromDetail) {
                    Intent intent = new Intent(SubscriptionMsgListActivity.this, MainActivity.class);
                    intent.putExtra("currentTab", AreaPackageConfig.isShowNewHome() ? 1:0);
                    startActivity(intent);
                    finish();
                }
                else {
                    finish();
                }
            }
        });
        // 查看详情
        if (subscription.getIsShowInfo() == 1) {
            // Only accounts whose isShowInfo flag is 1 get the info button; it opens
            // SubscriptionDetailActivity and passes isFromMsgList so that screen knows where it
            // was opened from.
            rightBtnArea.setVisibility(View.VISIBLE);
            rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.chat_single_selector));
            rightBtnArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SubscriptionMsgListActivity.this, SubscriptionDetailActivity.class);
                    intent.putExtra("publicId", publicId);
                    intent.putExtra("isFromMsgList", true);
                    startActivity(intent);
                }
            });
        }
        else {
            rightBtnArea.setVisibility(View.GONE);
        }
        // 本地没有菜单或是一天以上没有更新
        // 公众号菜单
        boolean flag = !DateUtils.isInOneDay(new Date(noticeDB.getSubMenuDate(publicId)), new Date()) && DateUtils.addHour(DateUtils.currentStartDate(), 2).getTime() < new Date().getTime();
        localSubData = subMenuDaoAdapter.getSubData(publicId);
        // A network fetch happens when the menu is stale or nothing is stored locally; otherwise
        // the stored menu is shown with no request.
        if (flag || localSubData == null) {
            BaseHttpTask subMenuTask = new BaseHttpTask(this, true);
            subMenuTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    // The fetch time is saved even when the server reports no change, so later
                    // openings on the same day read from the cache.
                    noticeDB.setSubMenuDate(publicId, new Date().getTime());
                    subData = (SubData) results.getObject();
                    // First fetch for this account: the menu is inserted, and the bar is built
                    // only if the insert succeeded and the response has entries. A failed insert
                    // hides the bar.
                    if (localSubData == null) {
                        Boolean i = subMenuDaoAdapter.addSubMenu(subData, publicId);
                        LogUtils.debug("tomw", i + "service");
                        if (i) {
                            if (subData.getSubMenuList() != null && subData.getSubMenuList().size() > 0) {
                                initSubMenu(subData);
                            }
                        }
                        else {
                            subMenuLayout.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // An updatestamp of "0" in the response means nothing changed, so the
                        // stored rows are kept. Any other value replaces them through
                        // modifySubMenu and then reloads the header. If menuEnable is not 1, the
                        // bar is left as it was.
                        boolean isSame = subData.getUpdatestamp().equals("0");
                        if (!isSame) {
                            subMenuDaoAdapter.modifySubMenu(subData, publicId);
                        }
                        if (subData.getMenuEnable() == 1) {
                            if (!isSame) {
                                localSubData = subMenuDaoAdapter.getSubData(publicId);
                            }
                            // Entries are always read back from the database rather than taken
                            // from the response, so the bar shows exactly what is stored.
                            List<SubMenu> subMenuList = subMenuDaoAdapter.getSubMenu(publicId);
                            if (subMenuList != null && subMenuList.size() > 0) {
                                localSubData.setSubMenuList(subMenuList);
                                initSubMenu(localSubData);
                            }
                            else {
                                subMenuLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
            subMenuTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    ToastUtils.displayTextLong(SubscriptionMsgListActivity.this, "菜单获取失败：" + results.getMessage());
                }
            });
            subMenuTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject data) throws JSONException {
                    // Turns the raw JSON response into a SubData, which the success callback then
                    // reads from results.getObject().
                    return JsonEntityUtils.getSubMenuData(data);
                }
            });
            // execute receives the login ticket, the endpoint URL and the form fields, in that
            // order.
            Params ticket = new Params(getLoginedUser().getTicket());
            String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/getPublicMenu.htm";
            Params params = new Params(url);
            Map<String, String> map = new HashMap<String, String>();
            map.put("publicId", publicId);
            // Sending the stored updatestamp lets the server answer "0" when nothing changed; "0"
            // is sent when no menu is stored yet.
            map.put("updatestamp", localSubData != null ? localSubData.getUpdatestamp() : "0");
            subMenuTask.execute(ticket, params, new Params(map));
        }
        else {
            // Cache-only path: the bar is built only for an enabled menu that has stored entries;
            // a disabled menu leaves the bar untouched.
            if (localSubData != null && localSubData.getMenuEnable() == 1) {
                List<SubMenu> subMenuList = subMenuDaoAdapter.getSubMenu(publicId);
                if (subMenuList != null && subMenuList.size() > 0) {
                    localSubData.setSubMenuList(subMenuList);
                    initSubMenu(localSubData);
                }
                else {
                    subMenuLayout.setVisibility(View.GONE);
                }
            }
        }

        // 消息列表适配器
        msgListAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                // subMsgDetailList is assigned after this adapter is created but before
                // setAdapter, so it is non-null when the list first asks for the count.
                return subMsgDetailList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            // Chooses the row layout from the numeric message type: 8 and 9 are link or screen
            // cards, 11 is a structured notice, 6 is a document, 1, 2 and 7 are left-side bubbles,
            // 3 and 4 are article or recipe cards, and any other type shows an upgrade prompt.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final SubMsgDetail msg = subMsgDetailList.get(position);
                // Holds the view that is returned; each case sets it to the view it built.
                View convetview = null;
                final int msgType = msg.getMsgType();
                switch (msgType){
                    case 8:
                    case 9:
                        convertView = getLayoutInflater().inflate(R.layout.msg_homework, null);

                        TextView tipTime = (TextView) convertView.findViewById(R.id.timearea);
                        // The date header is hidden when this message is less than 24 hours
                        // (86,400,000 ms) after the previous one. For a previous message at 10:00,
                        // a message at 09:59 the next day is 86,340,000 ms later and gets no
                        // header, while one at 10:01 the next day shows one.
                        if (position > 0) {
                            SubMsgDetail last = subMsgDetailList.get(position - 1);
                            if (msg.getCreateTime().getTime() - last.getCreateTime().getTime() < 24 * 3600 * 1000L) {
                                tipTime.setVisibility(View.GONE);
                            }
                        }
                        tipTime.setText(DateUtils.getChatDateString(msg.getCreateTime()));

                        LinearLayout tuwenLayout = (LinearLayout) convertView.findViewById(R.id.tuwenLayout);
                        TextView sub_msg_title = (TextView) convertView.findViewById(R.id.sub_msg_title);
                        TextView sub_msg_time = (TextView) convertView.findViewById(R.id.sub_msg_time);
                        TextView sub_msg_summer = (TextView) convertView.findViewById(R.id.sub_msg_summer);
                        sub_msg_title.setText(msg.getTitle());
                        sub_msg_time.setText(DateUtils.date2String(msg.getCreateTime(), "MM月dd日"));

                        // The summary text goes through the HTML-aware text helper, so markup in
                        // remark is rendered.
                        TextViewHtmlUtil.setTextFinalVersion(SubscriptionMsgListActivity.this, sub_msg_summer, msg.getRemark(), true);

                        tuwenLayout.setVisibility(View.VISIBLE);
                        String url = msg.getContentUrl();

                        String jumpUrl = "";
                        Class jumpClass = null;
                        // For CUSTOMLINK messages, contentUrl holds a JSON object with linkUrl and
                        // an optional param, and the param is appended as a query. For example,
                        // linkUrl "a/b" with param "x=1" becomes "a/b?x=1", and "a/b?y=2" becomes
                        // "a/b?y=2&x=1".
                        if(msg.getMsgType() == SubscriptionTypeEnum.CUSTOMLINK.getValue()){
                            Map<String, String> map = JsonUtils.getMapByJsonString(url);
                            String linkUrl = map.get("linkUrl");
                            String param = map.get("param");
                            if(!TextUtils.isEmpty(param)){
                                if (!linkUrl.contains("?")){
                                    linkUrl += "?";
                                }else {
                                    linkUrl += "&";
                                }
                                linkUrl += param;
                            }
                            jumpUrl = linkUrl;
                        }else if (msg.getMsgType() == SubscriptionTypeEnum.TOACTIVITY.getValue()){
                            // For TOACTIVITY messages, contentUrl is the key into jumpMap; an
                            // unknown key gives null, and the card then does nothing when tapped.
                            jumpClass = jumpMap.get(url);
                        }

                        final String fJumpUrl = jumpUrl;
                        final Class fJumpClass = jumpClass;
                        tuwenLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Links that start with "http" open in the in-app web view.
                                // Anything else is handed to the system as an ACTION_VIEW intent,
                                // and a failure there (no app that can handle it, or a bad URI) is
                                // only printed.
                                if(msg.getMsgType() == SubscriptionTypeEnum.CUSTOMLINK.getValue()){
                                    if (!TextUtils.isEmpty(fJumpUrl) && fJumpUrl.startsWith("http")) {
                                        CommonWebViewActivity.showWebViewPageByUrl(SubscriptionMsgListActivity.this, fJumpUrl);
                                    }
                                    else {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fJumpUrl));
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }else if(msg.getMsgType() == SubscriptionTypeEnum.TOACTIVITY.getValue()){
                                    // Branches on the class identity against the jumpMap entries,
                                    // so only keys "1" and "2" lead anywhere.
                                    if(fJumpClass != null){
                                        if (fJumpClass == jumpMap.get("1")){
                                            gotoZXZY();
                                        }else if (fJumpClass == jumpMap.get("2")){
                                            gotoKYZY();
                                        }
                                    }
                                }
                            }
                        });

                        // A long press on these cards offers only the anonymous report option.
                        setLongClickSubsReport(msg, tuwenLayout);
                        convetview = convertView;
                        break;
                    case 11:
                        // Notice card. noticeMsg is JSON with optional head (icon, title), body,
                        // foot, jumpType, code, ext, url and isPublicUrl. All three sections start
                        // hidden, and each one is shown only when its data is present.
                        convetview = getLayoutInflater().inflate(R.layout.sub_notice_msg_item, null);
                        tipTime = (TextView) convetview.findViewById(R.id.timearea);
                        if (position > 0) {
                            SubMsgDetail last = subMsgDetailList.get(position - 1);
                            if (msg.getCreateTime().getTime() - last.getCreateTime().getTime() < 24 * 3600 * 1000L) {
                                tipTime.setVisibility(View.GONE);
                            }
                        }
                        tipTime.setText(DateUtils.getChatDateString(msg.getCreateTime()));
                        LinearLayout r1 = (LinearLayout)convetview.findViewById(R.id.l1);

                        RelativeLayout noticeHead = (RelativeLayout)convetview.findViewById(R.id.noticeHead);
                        ImageView noticeIcon = (ImageView)convetview.findViewById(R.id.noticeIcon);
                        TextView noticeName = (TextView)convetview.findViewById(R.id.noticeName);

                        RelativeLayout noticeBody = (RelativeLayout)convetview.findViewById(R.id.noticeBody);
                        HtmlLineLinearLayout noticeContent = (HtmlLineLinearLayout)convetview.findViewById(R.id.noticeContent);

                        View footLine = convetview.findViewById(R.id.footLine);
                        RelativeLayout noticeFoot = (RelativeLayout)convetview.findViewById(R.id.noticeFoot);
                        TextView noticeDetail = (TextView)convetview.findViewById(R.id.noticeDetail);

                        String noticeMsg = msg.getNoticeMsg();
                        noticeHead.setVisibility(View.GONE);
                        noticeBody.setVisibility(View.GONE);
                        noticeFoot.setVisibility(View.GONE);
                        if(!Validators.isEmpty(noticeMsg)){
                            // A blank noticeMsg, or one that parses to null, leaves the card with
                            // every section hidden and no click handler.
                            JSONObject jb1 = JSON.parseObject(noticeMsg);
                            if(jb1 != null){
                                JSONObject head =  jb1.getJSONObject("head");
                                if(head != null){
                                    noticeHead.setVisibility(View.VISIBLE);
                                    String icon = JsonEntityUtils.getNotNullString(head, "icon");
                                    String title = JsonEntityUtils.getNotNullString(head,"title");
                                    if(!Validators.isEmpty(icon)){
                                        noticeIcon.setVisibility(View.VISIBLE);
                                        // The head icon is shown only when its URL is non-empty;
                                        // otherwise the image view is removed from the layout.
                                        BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, noticeIcon, icon, ImageEnums.AVATAR_SMALL_C);
                                    }else {
                                        noticeIcon.setVisibility(View.GONE);
                                    }
                                    noticeName.setText(title);
                                }
                                String body = JsonEntityUtils.getNotNullString(jb1,"body");
                                if(!Validators.isEmpty(body)){
                                    noticeBody.setVisibility(View.VISIBLE);
                                    // The body is split into rows by filterLSpan; if that yields
                                    // no rows, the body section is hidden again.
                                    List<HtmlLine> list = filterLSpan(body);
                                    if(!Validators.isEmpty(list)){
                                        noticeContent.setView(list);
                                    }else {
                                        noticeBody.setVisibility(View.GONE);
                                    }
                                }
                                String foot = JsonEntityUtils.getNotNullString(jb1,"foot");
                                // With a footer, the divider above it takes the normal line color;
                                // without one, the divider is made transparent so no stray line
                                // shows.
                                if(!Validators.isEmpty(foot)){
                                    footLine.setBackgroundResource(R.color.common_divider_line_color);
                                    noticeFoot.setVisibility(View.VISIBLE);
                                    noticeDetail.setText(foot);
                                }else {
                                    footLine.setBackgroundResource(R.color.color_transparent);
                                }

                                //跳转动作，0表示跳转网页onWebView业务，1表示跳转原生view业务
                                int jumpType = jb1.getIntValue("jumpType");
                                final String code = jb1.getString("code");
                                final String ext = jb1.getString("ext");
                                LogUtils.debug("lina", "position="+position+" ,jumpType="+jumpType+" ,code="+code+" ,ext="+ext);
                                // getIntValue gives 0 when jumpType is absent, so a notice without
                                // jumpType takes the web-link path. A click handler is bound only
                                // when url starts with "http".
                                if(jumpType == 0){
                                    final String noticeUrl = JsonEntityUtils.getNotNullString(jb1,"url");
                                    final int isPublicUrl = jb1.getIntValue("isPublicUrl");//是否站内链接
                                    if(!Validators.isEmpty(noticeUrl) && noticeUrl.startsWith("http")){
                                        r1.setOnClickListener(new OnClickListener() {
                                            @Override public void onClick(View v) {
                                                // Links with isPublicUrl 1 open the in-app web view
                                                // with the account and message ids. Other links get
                                                // syncUserId appended and open through
                                                // showWebViewPageByUrl with a copy-button flag.
                                                if (isPublicUrl == 1){
                                                    Intent i = new Intent(SubscriptionMsgListActivity.this, CommonWebViewActivity.class);
                                                    i.putExtra("isPublic", true);
                                                    i.putExtra("publicMsgId", msg.getId());
                                                    i.putExtra("publicId", msg.getPublicId());
                                                    i.putExtra("content.url", noticeUrl);
                                                    startActivity(i);
                                                }else{
                                                    String url1 = appendParam(noticeUrl, "syncUserId", getLoginedUser().getSyncUserId());
                                                    LogUtils.debug("lina", "公文url："+url1);
                                                    boolean showCopyBtn = true;
                                                    // The copy button stays visible unless the URL has
                                                    // hideRightButton=1. A missing or non-numeric value
                                                    // leaves hideRightButton at 0, so the button is
                                                    // shown; for example "...&hideRightButton=1" hides
                                                    // it.
                                                    if(url1.contains("hideRightButton=")){
                                                        Uri uri = Uri.parse(url1);
                                                        String hideRightButtonStr = uri.getQueryParameter("hideRightButton");
                                                        int hideRightButton = 0;
                                                        try {
                                                            hideRightButton = Integer.parseInt(hideRightButtonStr);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if(hideRightButton != 1){
                                                            showCopyBtn = true;
                                                        }else {
                                                            showCopyBtn = false;
                                                        }
                                                    }
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("needCopyBtn", showCopyBtn);
                                                    CommonWebViewActivity.showWebViewPageByUrl(SubscriptionMsgListActivity.this, url1, bundle, true);
                                                }
                                            }
                                        });
                                    }
                                }else if(jumpType == 1) {
                                    // Native jump: ext must be JSON with appSubCode. The code
                                    // field picks an OfficeCodeEnum, whose OfficeDocPushEnum for
                                    // that appSubCode names the target activity. If any step
                                    // yields nothing, the card gets no click handler. The raw ext
                                    // string is passed on as an extra.
                                    if (!Validators.isEmpty(ext)) {
                                        JSONObject json = JSON.parseObject(ext);
                                        if (json != null && json.containsKey("appSubCode")) {
                                            String appSubCode = json.getString("appSubCode");
                                            OfficeCodeEnum officeCodeEnum = OfficeCodeEnum.getOfficeCodeEnum(code);
                                            if(!(Validators.isEmpty(appSubCode) || officeCodeEnum == null)){
                                                OfficeDocPushEnum pushEnum = officeCodeEnum.getOfficeDocPushEnum(appSubCode);
                                                if(pushEnum != null){
                                                    final Class className = pushEnum.getClassName();
                                                    if(className != null){
                                                        r1.setOnClickListener(new OnClickListener() {
                                                            @Override public void onClick(View v) {
                                                                Intent i = new Intent();
                                                                i.setClass(SubscriptionMsgListActivity.this, className);
                                                                i.putExtra("ext", ext);
                                                                startActivity(i);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Document row. remark has the form "size,type", for example "1.2M,3": the
                    // size text becomes "1.2M", and type 3 picks the icon and enables opening. A
                    // non-numeric type keeps the default icon and adds no click handler.
                    case 6:
                        // 文档URL 消息,应文档接口提供
                        convetview = getLayoutInflater().inflate(R.layout.msg_left_item_sub, null);
                        initCommonArea(convetview, position, msg, "");
                        // 文件信息
                        RelativeLayout docArea = (RelativeLayout) convetview.findViewById(R.id.docArea);
                        docArea.setVisibility(View.VISIBLE);
                        ImageView docIcon = (ImageView) convetview.findViewById(R.id.docIcon);
                        TextView docName = (TextView) convetview.findViewById(R.id.docName);
                        TextView docSize = (TextView) convetview.findViewById(R.id.docSize);
                        docName.setText(msg.getTitle());
                        docName.setMaxWidth(DisplayUtils.getRealPx(SubscriptionMsgListActivity.this, 375));
                        // The long-press menu offers adding to documents or reporting; contentUrl
                        // is passed as the content, so "add to documents" stores the document URL.
                        docArea.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ReportReason(msg.getReportId(), msg.getContentUrl(), new String[]{"添加到文档", "匿名举报"});
                                return false;
                            }
                        });
                        String docMsg = msg.getRemark();
                        String[] temp = docMsg.split(",");
                        // When split gives no parts, the whole remark is shown as the size text.
                        if (Validators.isEmpty(temp)) {
                            docSize.setText(docMsg);
                        }
                        else {
                            docSize.setText(temp[0]);
                            if (temp.length > 1) {
                                final String docType = temp[1];
                                int docTp = 0;
                                try {
                                    docTp = Integer.parseInt(docType);
                                    docIcon.setImageResource(DocumentTypeEnums.getTypeImage(docTp));
                                    final int tt = docTp;
                                    docArea.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FileUtils.openDocument(SubscriptionMsgListActivity.this, msg.getTitle(), msg.getContentUrl(), tt);
                                        }
                                    });
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    // Left-side bubble shared by text, rich-text and image messages; the
                    // sub-branches below decide whether the text view or the image view is shown.
                    case 1:
                    case 2:
                    case 7:
                        // 文本信息left
                        convetview = getLayoutInflater().inflate(R.layout.msg_left_item_sub, null);
                        ImageView icon = (ImageView) convetview.findViewById(R.id.icon);
                        // The avatar is squared to px100, the real-pixel size that onCreate
                        // computes from 80.
                        icon.getLayoutParams().width = px100;
                        icon.getLayoutParams().height = px100;
                        // The avatar links to the account detail only when the account allows it;
                        // otherwise any listener is cleared.
                        if (subscription.getIsShowInfo() == 1) {
                            icon.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(SubscriptionMsgListActivity.this, SubscriptionDetailActivity.class);
                                    intent.putExtra("publicId", publicId);
                                    intent.putExtra("isFromMsgList", true);
                                    startActivity(intent);
                                }
                            });
                        }
                        else {
                            icon.setOnClickListener(null);
                        }
                        TextView time = (TextView) convetview.findViewById(R.id.time);
                        if (position > 0) {
                            SubMsgDetail last = subMsgDetailList.get(position - 1);
                            if (msg.getCreateTime().getTime() - last.getCreateTime().getTime() < 24 * 3600 * 1000L) {
                                time.setVisibility(View.GONE);
                            }
                        }
                        time.setText(DateUtils.getChatDateString(msg.getCreateTime()));
                        TextView content = (TextView) convetview.findViewById(R.id.content);
                        content.setMaxWidth(DisplayUtils.getRealPx(SubscriptionMsgListActivity.this, 440));
                        final ImageView image = (ImageView) convetview.findViewById(R.id.image);
                        final View r = convetview.findViewById(R.id.r1);

                        // The copy option is offered only for type 1 messages, and both the text
                        // and the surrounding row copy the remark.
                        content.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                v.setTag(false);
                                ReportReason(msg.getReportId(), msg.getRemark(), msgType == 1?new String[]{"复制", "匿名举报"}:new String[]{"匿名举报"});
                                return false;

                            }
                        });
                        r.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                v.setTag(false);
                                ReportReason(msg.getReportId(), msg.getRemark(), msgType == 1?new String[]{"复制", "匿名举报"}:new String[]{"匿名举报"});
                                return false;
                            }
                        });
                        // 设置头像
                        if (subscription.getIconUrl() != null && !"".equals(subscription.getIconUrl())) {
                            // The account avatar is loaded only when an icon URL is set; otherwise
                            // the layout's default image stays.
                            BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, icon, subscription.getIconUrl(), ImageEnums.AVATAR_SMALL);
                        }
                        // 文字消息
                        if (SubscriptionTypeEnum.WENZI.getValue() == msg.getMsgType()) {
                            TextViewHtmlUtil.setTextFinalVersion(SubscriptionMsgListActivity.this, content, msg.getRemark(), true);
                        }
                        // 富文本消息
                        else if (SubscriptionTypeEnum.HTML.getValue() == msg.getMsgType()) {
                            // Rich text is rendered with clickable links first, and then their
                            // underlines are removed by stripUnderlines, which needs the text to
                            // be Spannable by then.
                            TextViewHtmlUtil.setTextWordLink(content, msg.getRemark(), SubscriptionMsgListActivity.this);
                            stripUnderlines(content);
                        }
                        // 图片消息
                        else if (SubscriptionTypeEnum.TUPIAN.getValue() == msg.getMsgType()) {
                            content.setVisibility(View.GONE);
                            image.setVisibility(View.VISIBLE);
                            // An image message with no picture URL shows the error icon and gets
                            // no tap handler.
                            if (Validators.isEmpty(msg.getPicsUrl())) {
                                image.setImageResource(R.drawable.icon_error);
                            }
                            else {
                                setImageWH(msg.getPicsTip(), image);
                                BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, image, msg.getPicsUrl(), ImageEnums.CHAT_M);

                                // On tap, all image messages of this account are read from the
                                // database to build the gallery, and the tapped message's position
                                // is found by id. For example, with three images and this one
                                // second, urlIndex is 1. URLs that do not start with "http" are
                                // turned into file names through FileUtils with "/l" appended.
                                r.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        List<SubMsgDetail> imgList = subMsgDetailDaoAdapter.getImageMsg(publicId, getLoginedUser().getUserId(),SubscriptionTypeEnum.TUPIAN.getValue());
                                        LogUtils.info("TAG", "公众号图片size:" + imgList.size());
                                        if (!Validators.isEmpty(imgList)) {
                                            String[] urls = new String[imgList.size()];
                                            int urlIndex = 0;
                                            for (int i = 0; i <= imgList.size() - 1; i++) {
                                                SubMsgDetail detail = imgList.get(i);
                                                if (detail.getId().equals(msg.getId())) {
                                                    urlIndex = i;
                                                }
                                                String picUrl = detail.getPicsUrl();
                                                if (Validators.isEmpty(picUrl) || !picUrl.startsWith("http")) {
                                                    picUrl = FileUtils.getDrawableFileName(detail.getPicsUrl() + "/l");
                                                }
                                                urls[i] = picUrl;
                                            }
                                            ActivityHelper.gotoViewImageActivity(SubscriptionMsgListActivity.this, 2, urlIndex, urls);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    // TUWEN messages with no subSubMsg become a single article card. With
                    // subSubMsg they become a multi-article card, where the main article is the
                    // large header and each JSON entry is a small row. Other type 3 or 4 messages
                    // use the recipe block of msg_center_item.
                    case 3:
                    case 4:
                        if(msg.getMsgType() == SubscriptionTypeEnum.TUWEN.getValue()){
                            if(StringUtils.isEmpty(msg.getSubSubMsg())){
                                convertView = getConvertView(R.layout.msg_center_item, position, msg);
                                tuwenLayout = (LinearLayout) convertView.findViewById(R.id.tuwenLayout);
                                sub_msg_title = (TextView) convertView.findViewById(R.id.sub_msg_title);
                                sub_msg_time = (TextView) convertView.findViewById(R.id.sub_msg_time);
                                ImageView sub_msg_titleImage = (ImageView) convertView.findViewById(R.id.sub_msg_titleImage);
                                sub_msg_summer = (TextView) convertView.findViewById(R.id.sub_msg_summer);
                                sub_msg_title.setText(msg.getTitle());
                                sub_msg_time.setText(DateUtils.date2String(msg.getCreateTime(), "MM月dd日"));

                                if (!Validators.isEmpty(msg.getPicsUrl())) {
                                    BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, sub_msg_titleImage, msg.getPicsUrl(), ImageEnums.IMAGE_S);
                                }
                                sub_msg_summer.setText(msg.getRemark());

                                tuwenLayout.setVisibility(View.VISIBLE);
                                setOnClickToMsgDetail(msg, tuwenLayout);
                                setLongClickSubsReport(msg, tuwenLayout);
                                convetview = convertView;
                            }else{
                                // Multi-article layout: only the large header gets the main
                                // message's click and report handlers; each small row gets its
                                // own.
                                convertView = getConvertView(R.layout.msg_multi_graphic, position, msg);

                                tuwenLayout = (LinearLayout) convertView.findViewById(R.id.tuwenLayout);
                                RelativeLayout tuwenBigLayout = (RelativeLayout) convertView.findViewById(R.id.tuwenBigLayout);
                                LinearLayout tuwenSmallLayout = (LinearLayout) convertView.findViewById(R.id.tuwenSmallLayout);
                                sub_msg_title = (TextView) convertView.findViewById(R.id.sub_msg_title);
                                ImageView sub_msg_titleImage = (ImageView) convertView.findViewById(R.id.sub_msg_titleImage);
                                sub_msg_title.setText(msg.getTitle());

                                if (!Validators.isEmpty(msg.getPicsUrl())) {
                                    BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, sub_msg_titleImage, msg.getPicsUrl(), ImageEnums.IMAGE_S);
                                }

                                tuwenLayout.setVisibility(View.VISIBLE);
                                setOnClickToMsgDetail(msg, tuwenBigLayout);
                                // getMutiGraphicFromString returns null for text that is empty or
                                // not a JSON array, and in that case the small-row area is hidden.
                                List<SubMsgDetail> list = getMutiGraphicFromString(msg.getSubSubMsg());
                                if(list != null && list.size() > 0){
                                    int i = 0;
                                    for (SubMsgDetail detail : list){
                                        i++;
                                        View view = getLayoutInflater().inflate(R.layout.tuwen_small_item, null);
                                        TextView leftTv = (TextView) view.findViewById(R.id.leftTv);
                                        ImageView rightIv = (ImageView) view.findViewById(R.id.rightIv);
                                        leftTv.setText(detail.getTitle());
                                        if (!Validators.isEmpty(detail.getSquareImgUrl())) {
                                            BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, rightIv, detail.getSquareImgUrl(), ImageEnums.IMAGE_S);
                                        }

                                        // i counts from 1, so the row with i equal to list.size()
                                        // is the last one and gets the background with the closing
                                        // corners.
                                        if(i == list.size()){
                                            view.setBackgroundResource(R.drawable.subsub_last_selector);
                                        }else{
                                            view.setBackgroundResource(R.drawable.subs_small_selector);
                                        }

                                        setOnClickToMsgDetail(detail, view);
                                        setLongClickSubsReport(detail, view);

                                        // A 1-pixel divider goes before every row except the
                                        // first, so n rows get n−1 dividers; for example, 3 rows
                                        // get 2.
                                        if(i != 1){
                                            View divider = new View(SubscriptionMsgListActivity.this);
                                            RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,1);
                                            divider.setLayoutParams(dividerParam);
                                            divider.setBackgroundResource(R.color.color_e5e5e5);
                                            tuwenSmallLayout.addView(divider);
                                        }
                                        tuwenSmallLayout.addView(view);
                                    }
                                    tuwenSmallLayout.setVisibility(View.VISIBLE);
                                }else{
                                    tuwenSmallLayout.setVisibility(View.GONE);
                                }
                                setLongClickSubsReport(msg,tuwenBigLayout);
                                convetview = convertView;
                            }
                        }
                        else{
                            // Recipe path: it uses the shipuLayout block of msg_center_item with
                            // the title and picture, and gets the same click and report handlers
                            // as an article.
                            convertView = getConvertView(R.layout.msg_center_item, position, msg);
                            View shipuView = convertView;
                            RelativeLayout shipuLayout = (RelativeLayout) shipuView.findViewById(R.id.shipuLayout);
                            TextView sub_msg_shipuText = (TextView) shipuView.findViewById(R.id.sub_msg_shipuText);
                            ImageView sub_msg_shipuImage = (ImageView) shipuView.findViewById(R.id.sub_msg_shipuImage);
                            sub_msg_shipuText.setText(msg.getTitle());
                            if (!Validators.isEmpty(msg.getPicsUrl())) {
                                BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, sub_msg_shipuImage, msg.getPicsUrl(), ImageEnums.IMAGE_S);
                            }

                            shipuLayout.setVisibility(View.VISIBLE);
                            setOnClickToMsgDetail(msg, shipuLayout);
                            setLongClickSubsReport(msg, shipuLayout);
                            convetview = shipuView;
                        }
                        break;
                    // 默认 提升版本
                    default:
                        // Unknown message types show the header, avatar and a notice asking the
                        // user to upgrade to the latest version.
                        convetview = getLayoutInflater().inflate(R.layout.msg_left_item_sub, null);
                        initCommonArea(convetview, position, msg, "您的版本过低不能显示该内容，请升级到最新版本");
                        break;
                }
                return convetview;
            }

            // Shared setup for the document and default rows: avatar size and link, a date header
            // that follows the same 24-hour rule as the other rows, the account icon, and an
            // optional text line.
            public void initCommonArea(final View convertView, int position, final SubMsgDetail msg, String content) {
                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                icon.getLayoutParams().width = px100;
                icon.getLayoutParams().height = px100;
                if (subscription.getIsShowInfo() == 1) {
                    icon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(SubscriptionMsgListActivity.this, SubscriptionDetailActivity.class);
                            intent.putExtra("publicId", publicId);
                            intent.putExtra("isFromMsgList", true);
                            startActivity(intent);
                        }
                    });
                }
                else {
                    icon.setOnClickListener(null);
                }
                TextView time = (TextView) convertView.findViewById(R.id.time);
                if (position > 0) {
                    SubMsgDetail last = subMsgDetailList.get(position - 1);
                    if (msg.getCreateTime().getTime() - last.getCreateTime().getTime() < 24 * 3600 * 1000L) {
                        time.setVisibility(View.GONE);
                    }
                }

                // 设置头像
                if (subscription.getIconUrl() != null && !"".equals(subscription.getIconUrl())) {
                    BitmapUtils.loadImg4Url(SubscriptionMsgListActivity.this, icon, subscription.getIconUrl(), ImageEnums.AVATAR_SMALL);
                }
                time.setText(DateUtils.getChatDateString(msg.getCreateTime()));
                TextView tv = (TextView) convertView.findViewById(R.id.content);
                // An empty content string, as the document row passes, hides the text view
                // entirely; otherwise the text is capped at 370 real pixels wide.
                if (Validators.isEmpty(content)) {
                    tv.setVisibility(View.GONE);
                }
                else {
                    tv.setMaxWidth(DisplayUtils.getRealPx(SubscriptionMsgListActivity.this, 370));
                    tv.setText(content);
                }
            }
        };
        // 设置adapter
        subMsgDetailList = subMsgDetailDaoAdapter.getSubMsgDetails(publicId, getLoginedUser().getUserId(), page);
        listView.setAdapter(msgListAdapter);
        listView.setNoDataMessage("");
        listView.setLoadFullText("");
        listView.setLoadFull(true);
        listView.setPageSize(5);
        // 刷新到底部
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getAdapter().getCount() - 1);
                listView.setVisibility(View.VISIBLE);
            }
        }, 300);
        // Pull-to-load of older messages. A one-shot Timer waits 1 second, and then the work is
        // posted to the main thread because views may only be touched there.
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新方法
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside the task ends the timer thread after its single run.
                        timer.cancel();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();// 千万别忘了告诉控件刷新完毕了哦！
                                // When isOver is set the user is leaving, so no further page is
                                // read.
                                if (!isOver) {
                                    // 1.处理返回结果
                                    // 2.刷新listView
                                    page.setPageIndex(page.getPageIndex() + 1);
                                    List<SubMsgDetail> list = subMsgDetailDaoAdapter.getSubMsgDetails(publicId, getLoginedUser().getUserId(), page);
                                    // Older messages are prepended so the list stays oldest first.
                                    // Selecting position list.size() + 1, 200 px from the top,
                                    // keeps the view near where the user was: after adding 5
                                    // messages, the selection moves to index 6.
                                    subMsgDetailList.addAll(0, list);
                                    listView.setResultSize(subMsgDetailList.size());
                                    msgListAdapter.notifyDataSetChanged();
                                    // 选定位置
                                    listView.setSelectionFromTop(list.size() + 1, 200);
                                }
                            }
                        });
                    }
                }, 1000);
            }
        });
    }

    /**
     * Binds a long press that offers only the anonymous report, with empty content.
     */
    private void setLongClickSubsReport(final SubMsgDetail msg, View child) {
        child.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ReportReason(msg.getReportId(), "", new String[]{"匿名举报"});
                return false;
            }
        });
    }

    /**
     * Inflates a card layout and fills its date header with the same 24-hour rule as the other
     * rows; the layout must contain R.id.timearea.
     */
    private View getConvertView(int layoutId, int position, SubMsgDetail msg) {
        View convetview;
        convetview = getLayoutInflater().inflate(layoutId, null);

        TextView tipTime = (TextView) convetview.findViewById(R.id.timearea);
        if (position > 0) {
            SubMsgDetail last = subMsgDetailList.get(position - 1);
            if (msg.getCreateTime().getTime() - last.getCreateTime().getTime() < 24 * 3600 * 1000L) {
                tipTime.setVisibility(View.GONE);
            }
        }
        tipTime.setText(DateUtils.getChatDateString(msg.getCreateTime()));
        return convetview;
    }

    /**
     * Only messages whose contentUrl starts with "http" become clickable. The web view receives
     * the account and message ids, the URL, the preview flag and the share title, summary and
     * image, with a null remark sent as an empty summary.
     */
    private void setOnClickToMsgDetail(final SubMsgDetail msg, View view) {
        if(!TextUtils.isEmpty(msg.getContentUrl()) && msg.getContentUrl().startsWith("http")){
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SubscriptionMsgListActivity.this, CommonWebViewActivity.class);
                    i.putExtra("isPublic", true);
                    i.putExtra("publicId", publicId);
                    i.putExtra("shareTitle", msg.getTitle().trim());
                    i.putExtra("shareSummary", TextUtils.isEmpty(msg.getRemark())?"":msg.getRemark().trim());
                    i.putExtra("shareImagUrl", msg.getSquareImgUrl());
                    i.putExtra("publicMsgId", msg.getId());
                    i.putExtra("content.url", msg.getContentUrl());
                    i.putExtra("preview", msg.isPreview());
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Returns null for empty input or text that fastjson cannot parse as an array; otherwise it
     * returns one SubMsgDetail per array element, in array order.
     */
    private List<SubMsgDetail> getMutiGraphicFromString(String subSubMsg) {
        if(Validators.isEmpty(subSubMsg)){
            return null;
        }
        JSONArray json = null;
        try {
            json = JSON.parseArray(subSubMsg);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(json == null){
            return null;
        }
        List<SubMsgDetail> list = new ArrayList<SubMsgDetail>();
        for (int i = 0; i < json.size(); i++){
            SubMsgDetail detail = getOneMsgFromJson(json.getJSONObject(i));
            list.add(detail);
        }
        return list;
    }

    /**
     * Builds a message from one JSON element. DOC messages take their link from docUrl, all others
     * from contentUrl. A missing creationTime reads as 0, which gives the epoch date. The message
     * is marked unread and belongs to the logged-in user.
     */
    private SubMsgDetail getOneMsgFromJson(JSONObject json) {
        SubMsgDetail detail = new SubMsgDetail();
        detail.setUserId(getLoginedUser().getUserId());
        detail.setMsgType(json.getIntValue("msgType"));
        if(detail.getMsgType() == SubscriptionTypeEnum.DOC.getValue()){
            detail.setContentUrl(json.getString("docUrl"));
        }else{
            detail.setContentUrl(json.getString("contentUrl"));
        }
        long time = json.getLongValue("creationTime");
        detail.setCreateTime(new Date(time));
        detail.setId(json.getString("id"));
        detail.setPicsUrl(json.getString("picsUrl"));
        detail.setPublicId(json.getString("publicId"));
        detail.setReaded(false);
        detail.setRemark(json.getString("remark"));
        detail.setTitle(json.getString("title"));
        detail.setShare(json.getBooleanValue("share"));
        detail.setSquareImgUrl(json.getString("squareImgUrl"));
        detail.setPicsTip(json.getString("picsTip"));
        detail.setPreview(json.getBooleanValue("preview"));
        return detail;
    }

    /**
     * 匿名举报原因 弹出列表
     */
    private void ReportReason(final String id, final String content, final String[] titles) {
        // Shows the given options and matches the chosen one by its text: report opens
        // ReportReasonActivity with the GZH source and the id, copy puts the content on the
        // clipboard, and add to documents passes the content to collectDocRequest. Only the report
        // option dismisses the dialog here.
        MultiSelDialog msd = new MultiSelDialog(SubscriptionMsgListActivity.this);
        msd.setItems(titles, new MultiSelDialog.OnClickListener() {
            @Override
            public void onClick(MultiSelDialog dialog, int which, String title) {
                if ("匿名举报".equals(title)) {
                    Intent intent = new Intent(SubscriptionMsgListActivity.this, ReportReasonActivity.class);
                    intent.putExtra("report_source_type", ReportSourceEnum.GZH);
                    intent.putExtra("report_share_id", id);
                    startActivity(intent);
                    dialog.dismiss();
                }
                else if ("复制".equals(title)) {
                    ClipboardUtils.copyText(SubscriptionMsgListActivity.this, content);
                }
                else if ("添加到文档".equals(title)) {
                    collectDocRequest("", content, DocumentSourceEnum.PUBLIC);
                }
            }
        });
        msd.show();
    }

    /**
     * Reassigned in initSecondMenusTip to the item container of the most recently opened popup.
     */
    @InjectParamThis(LinearLayout.class)
    private LinearLayout sub_layout;


    /**
     * Builds one equal-weight cell per first-level menu entry when menuEnable is 1, and the same
     * flag sets the bar's visibility. Entries with a second-level list show an icon next to the
     * name and open a popup; the others act directly.
     */
    private void initSubMenu(SubData subData) {
        boolean flag = subData.getMenuEnable() == 1 ? true : false;
        subMenuLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (subData.getSubMenuList() != null && subData.getSubMenuList().size() > 0) {
            if (flag) {
                for (int i = 0; i < subData.getSubMenuList().size(); i++) {
                    RelativeLayout subMenu = new RelativeLayout(this);
                    subMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    subMenu.setBackgroundResource(R.color.color_white);
                    subMenu.setGravity(Gravity.CENTER_VERTICAL);

                    final List<SubMenu> secondMenuList = subData.getSubMenuList().get(i).getSecondMenuList();
                    // 有二级菜单 左移
                    if (secondMenuList != null && secondMenuList.size() > 0) {
                        LinearLayout secondLayout = new LinearLayout(this);
                        secondLayout.setOrientation(LinearLayout.HORIZONTAL);
                        LayoutParams secondLayoutParam = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        secondLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                        secondLayout.setLayoutParams(secondLayoutParam);
                        ImageView iconMenu = new ImageView(this);
                        iconMenu.setImageResource(R.drawable.sub_menu_icon);
                        LayoutParams iv_params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        iv_params.addRule(RelativeLayout.CENTER_VERTICAL);
                        iv_params.addRule(RelativeLayout.LEFT_OF, i);
                        iconMenu.setLayoutParams(iv_params);
                        secondLayout.addView(iconMenu);
                        TextView tv_menu = new TextView(this);
                        // The entry index is used as the view id, which is what the icon's LEFT_OF
                        // rule refers to.
                        tv_menu.setId(i);
                        tv_menu.setPadding(8, 0, 0, 0);
                        tv_menu.setText(subData.getSubMenuList().get(i).getMenuName());
                        tv_menu.setTextColor(getResources().getColor(R.color.color_sub_menu));
                        tv_menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        secondLayout.addView(tv_menu);
                        subMenu.addView(secondLayout);
                    }
                    else {
                        TextView tv_menu = new TextView(this);
                        tv_menu.setId(i);
                        tv_menu.setText(subData.getSubMenuList().get(i).getMenuName());
                        tv_menu.setTextColor(getResources().getColor(R.color.color_sub_menu));
                        tv_menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        tv_menu.setLayoutParams(lp);
                        subMenu.addView(tv_menu);
                    }

                    // 分栏符添加，首项宽度为0
                    View view = new View(this);
                    view.setBackgroundResource(R.color.color_sub_menu_line);
                    // The separator is 0 wide for the first cell and 1 pixel for the rest, so
                    // three entries show two dividers.
                    LayoutParams view_lt = new LayoutParams(i == 0 ? 0 : 1, LinearLayout.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(view_lt);
                    subMenu.addView(view);

                    menuLayout.addView(subMenu);
                    final SubMenu menu = subData.getSubMenuList().get(i);
                    // The number of entries and this entry's index decide where initSecondMenusTip
                    // places the popup.
                    final int fristMenuNum = subData.getSubMenuList().size();

                    final int index = i;
                    subMenu.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (secondMenuList != null && secondMenuList.size() > 0) {
                                // 初始二级菜单的view
                                initSecondMenusTip(secondMenuList, fristMenuNum, index, subData.getAppoint());
                            }
                            else {
                                // 点击一级菜单：5 H5菜单，1 文字，7 富文本，其余按消息id获取
                                if (menu.getEventType() == 5) {
                                    // H5 entries open the web view with the link signed by
                                    // linkParams using the account's appoint value.
                                    Intent intent = new Intent();
                                    intent.putExtra("param.url", linkParams(menu.getContent(), subData.getAppoint()));
                                    intent.putExtra("menu", true);
                                    intent.setClass(SubscriptionMsgListActivity.this, CommonWebViewActivity.class);
                                    intent.putExtra("param.support.html5", true);
                                    startActivity(intent);
                                }
                                else if (menu.getEventType() == 1 || menu.getEventType() == 7) {
                                    // Text and rich-text entries add a local message with the
                                    // entry's content instead of calling the server.
                                    textAdapterUpdate(menu.getContent(), menu.getEventType());
                                }
                                else {
                                    // For any other event type, the entry's content is a message
                                    // id that is fetched from the server.
                                    getMenuMsgById(menu);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows a focusable popup of second-level entries about 55 dp above the bottom of rootLayout,
     * with horizontal position chosen from the first-level count and index. In the default
     * arrangement, index 0 is placed left, index 1 centered and any later index right, with 10 px
     * side offsets. A background drawable is set so that outside touches dismiss it.
     */
    private void initSecondMenusTip(final List<SubMenu> secondMenuList, int fristMenuNum, int i, final String appoint) {
        int dp55 = (int) DisplayUtils.getPxByDp(SubscriptionMsgListActivity.this, 55);
        View view = LayoutInflater.from(this).inflate(R.layout.sub_menu_tip, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
        // 点击其他区域 隐藏
        popupWindow.setOutsideTouchable(true);

        // 按一级菜单数量和位置决定弹框位置
        switch (fristMenuNum) {
            case 1:
                // 居中
                popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp55);
            case 2:
                // 居左或居右 偏移量10
                if (i == 0) {
                    popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.LEFT, 10, dp55);
                }
                else {
                    popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.RIGHT, 10, dp55);
                }
            // 居左和居右
            case 3:
            default:
                // 左
                if (i == 0) {
                    popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.LEFT, 10, dp55);
                }
                else if (i == 1) {
                    // 居中
                    popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp55);
                }
                else {
                    // 中右
                    popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.RIGHT, 10, dp55);
                }
                break;
        }
        // 给item布局赋值
        // 分栏设置
        int press15 = DisplayUtils.getRealPx(SubscriptionMsgListActivity.this, 15);
        int press4 = DisplayUtils.getRealPx(SubscriptionMsgListActivity.this, 4);
        sub_layout = (LinearLayout) view.findViewById(R.id.sub_layout);
        for (int j = 0; j < secondMenuList.size(); j++) {
            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.color_sub_menu));
            // 内容大小
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // 四周内边距
            textView.setPadding(press15, press15, press15, press15);
            textView.setBackgroundResource(R.drawable.rounded_second_menu_tip);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 四周外边距
            lp.setMargins(press4, press4, press4, press4);
            textView.setLayoutParams(lp);
            textView.setText(secondMenuList.get(j).getMenuName());
            sub_layout.addView(textView);
            // 添加分隔符 最后一个项不需要
            View secondView = new View(this);
            secondView.setBackgroundResource(R.color.color_sub_menu_line);
            // Separators are 1 pixel high except after the last item, where the height is 0.
            LayoutParams secondMenuLine = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, j == secondMenuList.size() - 1 ? 0 : 1);
            secondView.setLayoutParams(secondMenuLine);
            sub_layout.addView(secondView);
            // 二级菜单点击事件
            final SubMenu secondMenu = secondMenuList.get(j);
            final int eventType = secondMenuList.get(j).getEventType();
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // eventType：5 H5菜单，1 文字，7 富文本，其余按消息id获取
                    // 跳转H5
                    if (eventType == 5) {
                        Intent intent = new Intent();
                        intent.putExtra("param.url", linkParams(secondMenu.getContent(), appoint));
                        intent.putExtra("menu", true);
                        intent.putExtra("param.support.html5", true);
                        intent.setClass(SubscriptionMsgListActivity.this, CommonWebViewActivity.class);
                        startActivity(intent);
                    }
                    else if (eventType == 1 || eventType == 7) {
                        textAdapterUpdate(secondMenu.getContent(), eventType);
                    }
                    else {
                        getMenuMsgById(secondMenu);
                    }
                    // The popup is dismissed after any item action, whichever branch ran.
                    popupWindow.dismiss();
                }

            });
        }
    }

    // 文字和富文本消息补充
    private void textAdapterUpdate(String content, int eventType) {
        // 设置富文本、文本
        subscription.setType(SubscriptionTypeEnum.WENZI);
        // The account's list summary becomes this text with the current time, and is saved through
        // modifyModifyTime. A local message is then built (HTML for event 7, plain text
        // otherwise), stored, appended, marked read and shown. The scroll is posted so it runs
        // after the list has taken the new row.
        subscription.setUpdateTime(new Date());
        subscription.setContent(content);
        subscriptionDaoAdapter.modifyModifyTime(subscription);
        SubMsgDetail detail;
        if (eventType == 7) {
            detail = newSubMsgDetail(content, SubscriptionTypeEnum.HTML.getValue());
        }
        else {
            detail = newSubMsgDetail(content, SubscriptionTypeEnum.WENZI.getValue());
        }
        subMsgDetailDaoAdapter.addDetails(detail);
        subMsgDetailList.add(detail);
        subMsgDetailDaoAdapter.modifyMsgReaded(publicId, getLoginedUser().getUserId());
        msgListAdapter.notifyDataSetChanged();

        // 刷新到底部
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getAdapter().getCount() - 1);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a locally created message with a new UUID, the current user and account, the given
     * type and content, stamped with the current time; the other constructor arguments are fixed
     * empty strings and flags.
     */
    private SubMsgDetail newSubMsgDetail(String content, int types) {
        // 自添消息
        SubMsgDetail details = new SubMsgDetail(UUIDUtils.createId(), getLoginedUser().getUserId(), publicId, types, "", content, "", "", new Date(), true, false, "", "", false, "");
        return details;
    }

    /**
     * H5MENU 超链接
     */
    private String linkParams(String link, String appoint) {
        // salt is the current time in milliseconds. key is the MD5 of the encrypted user token,
        // the salt and the decrypted appoint value. Empty appoint, or failed decryption,
        // contributes an empty string; failed encryption leaves the token empty.
        String time = new Date().getTime() + "";
        String userId = getLoginedUser().getUserId();
        String key = "";
        if (!StringUtils.isEmpty(appoint)) {
            try {
                key = SecurityUtils.decrypt(appoint, "YOUR_16_CHAR_KEY");
            } catch (Exception e) {
                e.printStackTrace();
                key = "";
            }
        }
        String token = "";
        try {
            token = SecurityUtils.encrypt(userId, "YOUR_16_CHAR_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hash is taken over the raw token before URL encoding; reversing these steps would
        // change key.
        key = SecurityUtils.encodeByMD5(token + time + key);

        try {
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The parameters join with "&" when the link already has a query and with "?" otherwise:
        // "page" becomes "page?token=...&salt=...&key=...".
        if (link.indexOf("?") != -1) {
            link += "&token=" + token + "&salt=" + time + "&key=" + key;
        }
        else {
            link += "?token=" + token + "&salt=" + time + "&key=" + key;
        }
        return link;
    }

    /**
     * 点击菜单加载数据库
     */
    private void getMenuMsgById(SubMenu menu) {
        // Sends the menu content as msgId. On success, the account summary is updated by message
        // type: remark for types 1 and 7, title for 3 and 4, title prefixed with "[文档]" for 6, and
        // empty otherwise. The message is then stored, appended, marked read and scrolled into
        // view. A null result changes nothing.
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                SubMsgDetail msgdetail = (SubMsgDetail) results.getObject();
                if (msgdetail != null) {
                    subscription.setType(SubscriptionTypeEnum.get(msgdetail.getMsgType()));
                    subscription.setUpdateTime(msgdetail.getCreateTime());

                    switch (msgdetail.getMsgType()) {
                        case 1:
                            subscription.setContent(msgdetail.getRemark());
                            break;
                        case 3:
                        case 4:
                            subscription.setContent(msgdetail.getTitle());
                            break;
                        case 7:
                            subscription.setContent(msgdetail.getRemark());
                            break;
                        case 6:
                            subscription.setContent("[文档]" + msgdetail.getTitle());
                            break;
                        default:
                            subscription.setContent("");
                            break;
                    }
                    subscriptionDaoAdapter.modifyModifyTime(subscription);
                    subMsgDetailDaoAdapter.addDetails(msgdetail);
                    subMsgDetailList.add(msgdetail);
                    subMsgDetailDaoAdapter.modifyMsgReaded(publicId, getLoginedUser().getUserId());
                    msgListAdapter.notifyDataSetChanged();

                    // 刷新到底部
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(listView.getAdapter().getCount() - 1);
                            listView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextLong(SubscriptionMsgListActivity.this, "消息获取失败：" + results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return JsonEntityUtils.getSubMenuMsg(data, getLoginedUser().getUserId());
            }
        });
        Params ticket = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/getMsgById.htm";
        Params params = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("msgId", menu.getContent());
        task.execute(ticket, params, new Params(map));
    }

    @Override
    protected void onResume() {
        // Reloads the first page into a local Pagination, leaving the field untouched. Only an
        // empty result replaces the list, which clears the screen when the stored messages are
        // gone; a non-empty result keeps the list as it is. The adapter check covers onCreate
        // returning early.
        Pagination page = new Pagination(0, 5, false);
        List<SubMsgDetail> list = subMsgDetailDaoAdapter.getSubMsgDetails(publicId, getLoginedUser().getUserId(), page);
        if (list.size() == 0) {
            if (msgListAdapter != null) {
                subMsgDetailList = list;
                msgListAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 去掉URLSpan中的下划线
     * 
     * @param textView
     */
    private void stripUnderlines(TextView textView) {
        // The cast requires the text to be Spannable. Each URLSpan is swapped in place for a
        // URLSpanNoUnderline with the same URL and range, so links still work and only the
        // underline goes away.
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * Keeps the platform link styling from super.updateDrawState and then turns only the underline
     * off.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * 过滤列Span
     * 
     * @param body
     * @return
     */
    private static List<HtmlLine> filterLSpan(String body){
        // Splits a notice body into rows. Text outside <L>…</L> becomes plain rows, and each
        // tagged segment becomes a line row through filterRSpan. For "A<L>x</L>B" the result is
        // plain "A", a line row for x, and plain "B". Empty input returns null; input without both
        // tags returns one plain row.
        if(Validators.isEmpty(body)){
            return null;
        }

        if(body.contains("<L>") && body.contains("</L>")){
            List<HtmlLine> htmlList = new ArrayList<HtmlLine>();

            Pattern p = Pattern.compile("<L>.*?</L>");
            Matcher m = p.matcher(body);
            // When both tags occur but never form a match, for example only in reversed order, or
            // with a line break inside, since "." does not match one, the whole body becomes a
            // single plain row.
            if(!p.matcher(body).find()){
                HtmlLine htmlLine = new HtmlLine();
                htmlLine.setLine(false);
                htmlLine.setAllStr(body);
                htmlList.add(htmlLine);
                return htmlList;
            }else{
                int lastEnd = 0;
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    String str = body.substring(lastEnd,start);
                    if(!Validators.isEmpty(str)) {
                        HtmlLine htmlLine = new HtmlLine();
                        htmlLine.setLine(false);
                        htmlLine.setAllStr(str);
                        htmlList.add(htmlLine);
                    }
                    HtmlLine htmlLine = filterRSpan(m.group());
                    if(htmlLine != null){
                        htmlList.add(htmlLine);
                    }

                    lastEnd = end;
                    // The loop stops early when a match ends one character before the end of the
                    // body; that last character is still added by the tail step below.
                    if(end == body.length()-1){
                        break;
                    }
                }
                String str = body.substring(lastEnd);
                if(!Validators.isEmpty(str)) {
                    HtmlLine htmlLine = new HtmlLine();
                    htmlLine.setLine(false);
                    htmlLine.setAllStr(str);
                    htmlList.add(htmlLine);
                }

                return htmlList;
            }
        }else{
            List<HtmlLine> htmlList = new ArrayList<HtmlLine>();
            HtmlLine htmlLine = new HtmlLine();
            htmlLine.setLine(false);
            htmlLine.setAllStr(body);
            htmlList.add(htmlLine);
            return htmlList;
        }
    }

    /**
     * Strips the 3-character <L> prefix and the 4-character </L> suffix, then looks for a
     * right-hand part in <R per="n">text</R>. `<R per="30">Yes</R>` gives an empty left, right
     * "Yes" and per 30. `Name<R per="40">Tom</R>` gives left "Name", right "Tom" and per 40.
     * Without an R match the whole string becomes the left part with per 0.
     */
    private static HtmlLine filterRSpan(String lineStr) {
        if(lineStr.contains("<L>") && lineStr.contains("</L>")){
            lineStr = lineStr.substring(3,lineStr.length()-4);
        }
        if(lineStr.contains("<R per=") && lineStr.contains("</R>")){
            HtmlLine htmlLine = new HtmlLine();
            htmlLine.setLine(true);

            Pattern p = Pattern.compile("<R per=\"(\\d*)\".*?</R>");
            Matcher m = p.matcher(lineStr);
            if(m.find()){
                int start = m.start();
                if(start == 0){
                    String rightStr = "";
                    int i1 = lineStr.indexOf(">");
                    if(i1 != -1){
                        rightStr = lineStr.substring(i1+1, lineStr.length()-4);
                    }
                    // An R tag with nothing between its '>' and the final 4 characters keeps the
                    // whole string as the left text with per 0.
                    if("".equals(rightStr)){
                        htmlLine.setLeftStr(lineStr);
                        htmlLine.setRightStr("");
                        htmlLine.setRightPer(0);
                    }else{
                        htmlLine.setLeftStr("");
                        htmlLine.setRightStr(rightStr);
                        htmlLine.setRightPer(Integer.parseInt(m.group(1)));
                    }
                    return htmlLine;
                }else{
                    String leftStr = lineStr.substring(0,start);

                    String rightStr = "";
                    // The right part is taken from the string with the left prefix removed, then
                    // cut after its first '>' and before the closing 4-character tag.
                    String rightInfo = lineStr.replace(leftStr, "");

                    int i1 = rightInfo.indexOf(">");
                    if(i1 != -1){
                        rightStr = rightInfo.substring(i1+1, rightInfo.length()-4);
                    }

                    htmlLine.setLeftStr(leftStr);
                    htmlLine.setRightStr(rightStr);
                    htmlLine.setRightPer(Integer.parseInt(m.group(1)));
                    return htmlLine;
                }
            }else{
                htmlLine.setLeftStr(lineStr);
                htmlLine.setRightStr("");
                htmlLine.setRightPer(0);
                return htmlLine;
            }
        }else{
            HtmlLine htmlLine = new HtmlLine();
            htmlLine.setLine(true);
            htmlLine.setLeftStr(lineStr);
            htmlLine.setRightStr("");
            htmlLine.setRightPer(0);
            return htmlLine;
        }
    }
}
