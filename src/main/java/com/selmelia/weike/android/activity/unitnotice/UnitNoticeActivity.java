/*
 * Shows school notices in up to three tabs (received, pending, sent), first filling the list from
 * the local notice table and then replacing or extending it with pages fetched through
 * BaseHttpTask. onCreate reads the stored permission JSON, which decides whether the tabs and the
 * write button appear. initList then chooses a refresh policy, and every list event passes through
 * setAdapter, isNeedRequest, initParam and requestNoticeData in that order. The shared fields
 * currentTab, schoolNoticeList, isRefreshing and isLoading link the tab clicks, the
 * pull-to-refresh callbacks and the async callbacks, and a response whose captured tab differs
 * from currentTab is dropped. MyNoticeAdapter draws each row, and the row actions (delete, send,
 * send SMS) call the server first and then update both the in-memory list and the local table.
 */
package com.selmelia.weike.android.activity.unitnotice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.weike.android.activity.clazzcircle.SchoolSendNoticeActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.SchoolNoticeDaoAdapter;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SchoolNotice;
import com.selmelia.weike.android.entity.SerializableMap;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.NoticeAuthEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.weike.android.view.dialog.MultiSelDialog;
import com.selmelia.weike.android.view.imageview.ClassCircleImageView;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;
import com.selmelia.weike.android.view.textview.CollapsibleTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 校级通知页面
 */
public class UnitNoticeActivity extends BaseActivity {
    public static final String TAG = "UnitNoticeActivity";
    /**
     * Intent extra key for the SchoolNotice carried by the SCHOOL_SHARE_CHANGE broadcast that
     * shareChangeReceiver reads.
     */
    public static final String PARAM_NOTICE = "param.notice";
    /**
     * Read in initData with a default of 0, so a caller that omits it opens the received tab.
     */
    public static final String PARAM_CURRENT_TAB = "param.current.tab";
    /**
     * Part of every preference key built here and of the home-page unread-count cache key, so each
     * target keeps its own refresh state.
     */
    public static final String PARAM_TO_ID = "param.toId";
    /**
     * Key under which authMap, wrapped in a SerializableMap, is handed to
     * SchoolSendNoticeActivity.
     */
    public static final String PARAM_AUTH_MAP = "param.auth.map";

    // 接受/待发送/已发送
    public static final int RECEIVE_TAB = 0;
    /**
     * The tab values serve as indexes into textViews, as the tab argument for noticeDao queries
     * and preference keys, and as the notice type that the broadcast receiver compares against.
     */
    public static final int UNSEND_TAB = 1;
    public static final int SEND_TAB = 2;

    /**
     * A refresh that returns fewer rows than this turns off pull-up loading, because the server
     * has no further page.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Only a RESULT_OK reply to this request code triggers any action, and the action is a scroll
     * to the top.
     */
    public static final int REQUEST_WRITE_NOTICE = 1002;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;

    /**
     * Hidden when the user lacks write permission; in that case the screen stays on the tab given
     * by the intent.
     */
    @InjectView(R.id.tabLayout)
    private LinearLayout tabLayout;
    @InjectView(R.id.receiveTab)
    private TextView receiveTab;
    @InjectView(R.id.unSendTab)
    private TextView unSendTab;
    @InjectView(R.id.sendTab)
    private TextView sendTab;

    /**
     * Write entrance in the header, shown only when canWrite holds.
     */
    @InjectView(R.id.noticeBtn)
    private RelativeLayout noticeBtn;

    @InjectView(R.id.noticeListView)
    private PullToRefreshListView listView;

    /**
     * Empty-state panel that checkData shows in place of the list whenever schoolNoticeList is
     * empty.
     */
    @InjectView(R.id.no_result)
    private RelativeLayout noResult;
    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;
    @InjectView(R.id.noticeContent)
    private TextView noticeContent;

    /**
     * The active tab. setSelector assigns it, and most methods and callbacks read it;
     * requestNoticeData captures a copy so that late responses can be detected.
     */
    private int currentTab;
    /**
     * Both flags are derived from authMap in initAuth and stay false when no permission string is
     * stored.
     */
    private boolean canWrite;
    private boolean canDelete;
    private boolean isUrgent = false;

    private MyNoticeAdapter noticeAdapter;
    private List<TextView> textViews = new ArrayList<TextView>();

    /**
     * Maps the authType (as a decimal string) to its authName and keeps JSON order; it is
     * forwarded to the write screen.
     */
    private Map<String, String> authMap = new LinkedHashMap<>();
    private String toId;

    /**
     * Backing data for MyNoticeAdapter. loadLocalData reassigns this field, and the adapter reads
     * it on every call, so the reassignment takes effect at once.
     */
    private List<SchoolNotice> schoolNoticeList = new ArrayList<SchoolNotice>();

    /**
     * Plays voice notices and is stopped before any reload or navigation, so audio tied to a row
     * does not continue after that row is replaced.
     */
    private MediaPlayerModel mediaPlayerModel;

    private SchoolNoticeDaoAdapter noticeDao = DBManager.getSchoolNoticeDaoAdapter();
    private HomePageMsgListDaoAdapter homePageMsgListDao = DBManager.getHomePageMsgListDaoAdapter();

    private BroadcastReceiver shareChangeReceiver;

    /**
     * Both flags prevent overlapping requests: they are set when a request is prepared, cleared in
     * the success and fail callbacks, and reset on a tab click.
     */
    private boolean isRefreshing = false;
    private boolean isLoading = false;

    /**
     * The order matters. initData must set canWrite before getTab decides whether the tabs exist,
     * initTab must fill textViews before setSelector styles them, and the adapter must be attached
     * before the receiver can call notifyDataSetChanged.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_notice);

        initData();
        initReceiver();
        getTab();
        setSelector(currentTab);
        initList();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed writes leave the list untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_WRITE_NOTICE:
                // Only scrolls to the top; nothing is reloaded here.
                moveToFirstPosition();
                break;
        }
    }

    /**
     * initAuth must run before initHead because initWriteEntrance reads canWrite.
     */
    private void initData() {
        currentTab = getIntent().getIntExtra(PARAM_CURRENT_TAB, 0);
        toId = getIntent().getStringExtra(PARAM_TO_ID);
        mediaPlayerModel = new MediaPlayerModel(this);

        initAuth();
        initHead();
        initAdapter();
    }

    @SuppressWarnings({"unchecked"})
    private void initAuth() {
        // The permissions are a JSON array string saved in the notice store; if the key is missing
        // or empty, the result is an empty map and therefore no write or delete rights.
        String auth = getNoticeDB().getStringValue("school.notice.auth");
        authMap = getNoticeAuthList(auth);

        // A right is granted when authMap has a key equal to the enum's value; the emptiness check
        // yields false before any lookup.
        canWrite = authMap.isEmpty() ? false : authMap.containsKey(NoticeAuthEnum.WRITE.getValue());
        canDelete = authMap.isEmpty() ? false : authMap.containsKey(NoticeAuthEnum.DELETE.getValue());
    }

    private void initHead() {
        returnBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });

        initTitle();
        initWriteEntrance();
    }

    private void initTitle() {
        // The heading depends only on the user type, not on the tab or the permissions.
        if (getLoginedUser().getUserType() == UserType.TEACHER) {
            title.setText("单位通知");
        } else {
            title.setText("学校通知");
        }
    }

    private void initWriteEntrance() {
        if (canWrite) {
            noticeBtn.setVisibility(View.VISIBLE);
            noticeBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Stops any playing voice before the write screen opens, so audio does not
                    // keep playing in the background.
                    if (mediaPlayerModel != null) {
                        mediaPlayerModel.stopPlaying();
                    }
                    Intent intent = new Intent(UnitNoticeActivity.this, SchoolSendNoticeActivity.class);
                    SerializableMap serializableMap = new SerializableMap();
                    // Intent extras need a Serializable, so the map is placed in a SerializableMap
                    // wrapper before it is attached.
                    serializableMap.setMap(authMap);
                    intent.putExtra(PARAM_AUTH_MAP, serializableMap);
                    startActivityForResult(intent, REQUEST_WRITE_NOTICE);
                }
            });
        } else {
            noticeBtn.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        noticeAdapter = new MyNoticeAdapter();
        listView.setAdapter(noticeAdapter);
    }

    private void initReceiver() {
        // Adds a notice received by broadcast to the top of the list when its type equals the tab
        // being shown; nothing is written to noticeDao here. The receiver is registered in
        // onCreate and unregistered in onDestroy.
        shareChangeReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                SchoolNotice notice = (SchoolNotice) intent.getSerializableExtra(PARAM_NOTICE);

                if (notice == null) {
                    return;
                }

                // For example, a notice of type 2 is inserted only while SEND_TAB (2) is active;
                // on any other tab it is ignored until a later reload.
                if (notice.getType() == currentTab) {
                    schoolNoticeList.add(0, notice);
                    noticeAdapter.notifyDataSetChanged();
                    checkData();
                }
            }
        };
        registerReceiver(shareChangeReceiver, new IntentFilter(Constants.SCHOOL_SHARE_CHANGE));
    }

    private void getTab() {
        // Without write permission textViews stays empty, and setSelector then only records the
        // tab.
        if (!canWrite) {
            tabLayout.setVisibility(View.GONE);
        } else {
            initTab();
        }
    }

    private void initTab() {
        tabLayout.setVisibility(View.VISIBLE);

        // The add order matches RECEIVE_TAB, UNSEND_TAB and SEND_TAB (0, 1, 2), so the loop index
        // passed to setSelector is the tab constant.
        textViews.add(receiveTab);
        textViews.add(unSendTab);
        textViews.add(sendTab);

        for (int i = 0; i < textViews.size(); i++) {
            final int index = i;
            textViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelector(index);
                    // Clearing both flags lets the new tab start a request even while one for the
                    // old tab is still pending; the old response is then dropped by the requestTab
                    // check in requestNoticeData.
                    isRefreshing = false;
                    isLoading = false;
                    // Restores pull-up, which a short page on the previous tab may have turned
                    // off.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    moveToFirstPosition();
                    // Passing false makes the stored first-entry and staleness rules decide
                    // whether the new tab goes to the server.
                    setAdapter(EventTypeEnum.PAGE_STATIC, false);
                }
            });
        }
    }

    private void moveToFirstPosition() {
        // Posted to the handler so the scroll runs after the current work on the main thread, such
        // as an adapter refresh. The focus requests come before setSelection(0), which moves the
        // list to its first row.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((ListView) listView.getRefreshableView()).setFocusable(true);
                ((ListView) listView.getRefreshableView()).setFocusableInTouchMode(true);
                ((ListView) listView.getRefreshableView()).requestFocus();
                ((ListView) listView.getRefreshableView()).requestFocusFromTouch();
                ((ListView) listView.getRefreshableView()).setSelection(0);
            }
        });
    }

    private void initList() {
        // The preference is kept per target, tab and user and defaults to true, so a combination
        // that has never been opened forces a server request; the success callback sets it to
        // false.
        boolean isFirstInList = getPreferenceModel().getBoolean(PreferenceConstants.getIsFirstInSchoolList(toId, currentTab, getLoginedUser().getUserId()), true);

        if (isFirstInList) { // 首次进入列表，主动刷新
            setAdapter(EventTypeEnum.PAGE_STATIC, true);
        } else {
            setAdapter(EventTypeEnum.PAGE_STATIC, false);
        }

        listView.setMode(PullToRefreshBase.Mode.BOTH); // 设置模式
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down that arrives while a refresh is already pending starts no second
                // request.
                if (isRefreshing) {
                    return;
                }

                setAdapter(EventTypeEnum.PAGE_DOWN, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Likewise, only one load-more request runs at a time.
                if (isLoading) {
                    return;
                }

                setAdapter(EventTypeEnum.PAGE_UP, false);
            }
        });
    }

    /**
     * Every list event passes through here. The steps are: stop audio, let isNeedRequest reject
     * impossible events, let initParam prepare state (which may reload local rows and set the busy
     * flags), and finally request only if the returned parameters ask for it.
     */
    private void setAdapter(EventTypeEnum eventType, boolean isFirstInList) {
        if (mediaPlayerModel != null) {
            mediaPlayerModel.stop();
        }

        // This check runs before initParam, so load-more never reaches initLoadMoreParams with an
        // empty list.
        if (!isNeedRequest(eventType)) {
            return;
        }

        // initParam returns null for event values other than 1, 2 and 3.
        NoticeParams noticeParams = initParam(eventType, isFirstInList);
        if (noticeParams == null) {
            return;
        }

        long salt = noticeParams.getSalt();
        boolean needRequest = noticeParams.isNeedRequest();
        boolean isFirstLoad = noticeParams.isFirstLoad();

        // Example: reopening a tab two minutes after the last visit with no unread count shows the
        // cached rows from loadLocalData and sends no request.
        if (!needRequest) {
            return;
        }

        requestNoticeData(eventType, isFirstLoad, isFirstInList, salt);
    }

    /**
     * Builds the cursor for the next page from the last row shown. The caller guarantees that the
     * list is not empty, because this method reads its final element.
     */
    private NoticeParams initLoadMoreParams() {
        // 接收和已发送的，salt用发送时间；待发送的用创建时间
        long salt = 0;

        // The received and sent tabs page by send time and the pending tab by creation time, so
        // the cursor matches the order of each list.
        if (currentTab == RECEIVE_TAB || currentTab == SEND_TAB) {
            salt = schoolNoticeList.get(schoolNoticeList.size() - 1).getSendTime();
        } else {
            salt = schoolNoticeList.get(schoolNoticeList.size() - 1).getCreationTime();
        }
        // Set before the request is sent, so another pull-up is ignored until the callback clears
        // it.
        isLoading = true;

        return new NoticeParams(salt, false, true);
    }

    /**
     * Handles both refresh events. Value 2 always goes to the server, while the other value defers
     * to the first-entry and staleness rules. In both cases cached rows are loaded first, and the
     * salt is 0 so that paging starts from the top.
     */
    private NoticeParams initRefreshParams(EventTypeEnum eventType, boolean isFirstInList) {
        boolean isFirstLoad = false;
        boolean needRequest = false;

        // This branch also sets isRefreshing, so pull-downs made during the request return early.
        if (eventType.getValue() == 2) { // 下拉刷新要强制刷新
            isRefreshing = true;
            needRequest = true;
        } else {
            NoticeParams noticeParams = initPageStaticParams(isFirstInList);
            if (noticeParams != null) {
                needRequest = noticeParams.isNeedRequest();
                isFirstLoad = noticeParams.isFirstLoad();
            }
        }

        // Runs after the decision, so the local rows are visible while a request is in flight and
        // even when no request is made.
        loadLocalData();

        return new NoticeParams(0, isFirstLoad, needRequest);
    }

    /**
     * isFirstInList is true only on the initList path; tab clicks pass false, and the stored
     * per-tab flag is consulted instead.
     */
    protected NoticeParams initPageStaticParams(boolean isFirstInList) {
        boolean isFirstLoad = false;
        boolean needRequest = false;

        if (isFirstInList) { // 首次进入列表，刷新
            // Records the entry time even when the refresh is forced, so the five-minute window
            // starts now.
            putLastInSchoolListTime();
            isRefreshing = true;
            needRequest = true;
        } else {
            NoticeParams noticeParams = initEachTabParams(getIsFirstInSchoolList());
            if (noticeParams != null) {
                needRequest = noticeParams.isNeedRequest();
                isFirstLoad = noticeParams.isFirstLoad();
            }
        }

        return new NoticeParams(0L, isFirstLoad, needRequest);
    }

    /**
     * Decides whether a tab that is not being refreshed by force needs a server request. A first
     * visit always does, and isFirstLoad is then set so that a successful response clears the
     * stored first-entry flag.
     */
    private NoticeParams initEachTabParams(boolean isForFirst) {
        String latestRefreshTime;
        boolean isFirstLoad = false;
        boolean needRequest = false;

        if (isForFirst) {
            putLastInSchoolListTime();
            isRefreshing = true;
            needRequest = true;
            isFirstLoad = true;
        } else {
            // The previous time is read before it is overwritten with now; reversing these two
            // calls would make every check compare against the current moment and never refresh.
            latestRefreshTime = getLastInSchoolListTime();
            putLastInSchoolListTime();

            if (currentTab == RECEIVE_TAB) { // 接收列表
                // 看notice列表是否有未读，如有则刷新
                Object newsCount = CacheUtils.getHomePageCache("noread_num" + toId);

                // A positive unread count cached for this target forces a refresh of the received
                // tab and is reset to 0, so it triggers only once.
                if (newsCount != null && (Integer) newsCount > 0) {
                    isRefreshing = true;
                    needRequest = true;
                    CacheUtils.setHomePageCache("noread_num" + toId, 0);
                } else if (DateUtils.addMinute(DateUtils.string2DateTime(latestRefreshTime), 5).before(new Date())) {
                    isRefreshing = true;
                    needRequest = true;
                }
            } else {
                // Staleness rule: with a last visit at 10:00:00, a visit at 10:04 sends no
                // request, while a visit at 10:06 does, because 10:05 is then before now.
                if (DateUtils.addMinute(DateUtils.string2DateTime(latestRefreshTime), 5).before(new Date())) {
                    isRefreshing = true;
                    needRequest = true;
                }
            }
        }

        return new NoticeParams(0, isFirstLoad, needRequest);
    }

    /**
     * Stores the current time at second precision under the key for target, tab and user.
     */
    private void putLastInSchoolListTime() {
        getPreferenceModel().putString(PreferenceConstants.getLastInSchoolListTime(toId, currentTab, getLoginedUser().getUserId()), DateUtils.date2StringBySecond(new Date()));
    }

    /**
     * A missing value defaults to the current time, so a tab with no stored time counts as fresh.
     */
    private String getLastInSchoolListTime() {
        String latestRefreshTime = getPreferenceModel().getString(PreferenceConstants.getLastInSchoolListTime(toId,
                currentTab, getLoginedUser().getUserId()), DateUtils.date2StringBySecond(new Date()));

        return latestRefreshTime;
    }

    private boolean getIsFirstInSchoolList() {
        boolean isForFirst = getPreferenceModel().getBoolean(PreferenceConstants.getIsFirstInSchoolList(toId, currentTab, getLoginedUser().getUserId()), true);

        return isForFirst;
    }

    private void loadLocalData() {
        // The clear is followed by reassignment of the field to the DAO result for this user and
        // tab.
        schoolNoticeList.clear();

        // 获取本地数据
        schoolNoticeList = noticeDao.getSchoolNotice(getLoginedUser().getUserId(), currentTab);
        noticeAdapter.notifyDataSetChanged();
        checkData();
    }

    /**
     * Event value 1 selects the load-more cursor; values 2 and 3 select the refresh rules. Any
     * other value returns null, which setAdapter treats as "do nothing".
     */
    private NoticeParams initParam(final EventTypeEnum eventTypeEnum, boolean isFirstInList) {

        NoticeParams noticeParams = null;
        switch (eventTypeEnum.getValue()) {
            case 1: // 翻下页
                noticeParams = initLoadMoreParams();
                break;
            case 2: // pageStatic | pageDown
            case 3:
                noticeParams = initRefreshParams(eventTypeEnum, isFirstInList);
                break;
            default:
                break;
        }

        return noticeParams;
    }

    private boolean isNeedRequest(EventTypeEnum eventTypeEnum) {
        switch (eventTypeEnum.getValue()) {
            case 1: // 翻下页
                // Load-more needs a last row to compute its cursor, so an empty list rejects it.
                if (schoolNoticeList.size() == 0) {
                    return false;
                }
                break;
            case 2: // pageStatic/pageDown
            case 3:
                return true;
            default:
                return false;
        }

        return true;
    }

    private void requestNoticeData(final EventTypeEnum eventTypeEnum, final boolean isFirstLoad, final boolean isForFirst, long salt) {
        // Captures the tab at send time. The callbacks compare it with currentTab and discard
        // responses that belong to a tab the user has since left.
        final int requestTab = currentTab;
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // Called before the tab check, so the pull indicator stops even when the response
                // is discarded.
                listView.onRefreshComplete();
                if (requestTab != currentTab) {
                    return;
                }
                List<SchoolNotice> list = (List<SchoolNotice>) results.getObject();

                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN || eventTypeEnum == EventTypeEnum.PAGE_STATIC) {
                    // Must come before the clear, because refreshFlag iterates over the rows being
                    // replaced to remove their saved collapse states.
                    refreshFlag();
                    schoolNoticeList.clear();

                    if (!Validators.isEmpty(list)) {
                        // 自己发出的通知
                        List<String> idList = new ArrayList<String>();
                        for (SchoolNotice notice : list) {
                            // Collects the received notices that the current user sent, so their
                            // copies can be removed from the local table.
                            if (getLoginedUser().getUserId().equals(notice.getUserId()) && currentTab == RECEIVE_TAB) {
                                idList.add(notice.getId());
                            }
                        }

                        schoolNoticeList.addAll(list);

                        // 从本地待发送中删除，并更新首页最新消息
                        if (currentTab == RECEIVE_TAB) {
                            if (!Validators.isEmpty(idList)) {
                                // The literal 1 equals UNSEND_TAB.
                                noticeDao.deleteSchoolNoticeBatch(getLoginedUser().getUserId(), idList, 1);
                            }

                            // Pushes a summary of the first row of the new page to the home-page
                            // message entry; this runs only on the received tab.
                            updateLatestMsg(schoolNoticeList.get(0));
                        }
                    }

                    noticeAdapter.notifyDataSetChanged();
                    // Example: a refresh returning 7 rows leaves only pull-down, while 10 rows
                    // re-enable pull-up for the next page.
                    if (schoolNoticeList.size() < PAGE_SIZE) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    checkData();
                    isRefreshing = false;
                    // Clears the first-entry flag after a successful first refresh, so later
                    // visits follow the five-minute staleness rule.
                    if (isForFirst || isFirstLoad) {
                        getPreferenceModel().putBoolean(PreferenceConstants.getIsFirstInSchoolList(toId,
                                currentTab, getLoginedUser().getUserId()), false);
                    }

                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    // An empty page means the end of the list, so pull-up is turned off; a
                    // non-empty page is appended below the current rows.
                    if (!Validators.isEmpty(list)) {
                        schoolNoticeList.addAll(list);
                        noticeAdapter.notifyDataSetChanged();
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    isLoading = false;
                }
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // Failures show the server message if there is one and then release the busy flag
                // for the event, so the user can retry.
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(UnitNoticeActivity.this, results.getMessage());
                }
                listView.onRefreshComplete();
                if (requestTab != currentTab) {
                    return;
                }

                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN || eventTypeEnum == EventTypeEnum.PAGE_STATIC) {
                    isRefreshing = false;
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    isLoading = false;
                }
            }
        });

        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                // Parsing receives requestTab rather than currentTab, so the parsed rows are
                // tagged with the tab that issued the request even if the user has switched tabs.
                return JsonEntityUtils.getSchoolNoticeList(result, getLoginedUser().getUserId(), eventTypeEnum,
                        requestTab, noticeDao);
            }
        });

        // BaseHttpTask receives three Params in this order: the login ticket, the endpoint URL and
        // the form fields.
        Params tokenParams = new Params(getLoginedUser().getTicket());
        String url ="";
        // Each tab has its own list endpoint; a currentTab outside 0 to 2 leaves the URL empty.
        switch (currentTab) {
            case RECEIVE_TAB:
                url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/schoolNoticeList4Received.htm";
                break;
            case UNSEND_TAB:
                url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/schoolNoticeList4Unsend.htm";
                break;
            case SEND_TAB:
                url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/schoolNoticeList4Sended.htm";
                break;
        }

        Params urlParams = new Params(url);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        // Event value 3 is sent as "2", so the server receives one refresh code for both refresh
        // events; the salt is 0 for refreshes and a timestamp for load-more.
        if (eventTypeEnum.getValue() == 3) {
            paramsMap.put("eventType", "2");
        } else {
            paramsMap.put("eventType", "" + eventTypeEnum.getValue());
        }
        paramsMap.put("salt", salt + "");

        Params singleParams = new Params(paramsMap);
        baseHttpTask.execute(tokenParams, urlParams, singleParams);
    }

    private void setSelector(int currentTab) {
        this.currentTab = currentTab;

        // currentTab is assigned first, so users without tabs still get the tab from the intent;
        // only the styling is skipped.
        if (!canWrite) {
            return;
        }

        for (int i = 0; i < textViews.size(); i++) {
            if (currentTab == i) {
                // The selected tab takes its drawable and color from SkinResourcesUtils, so it
                // follows the active skin, while unselected tabs use fixed resources.
                textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
            } else {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }
    }

    private LinkedHashMap<String, String> getNoticeAuthList(String authStr) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        // With a null or empty string, the result is an empty map and therefore no permissions.
        if (Validators.isEmpty(authStr)) {
            return linkedHashMap;
        }

        // fastjson's parseArray throws on text that is not a JSON array.
        JSONArray arr = JSON.parseArray(authStr);
        if (arr == null || arr.size() == 0) {
            return linkedHashMap;
        }
        for (int i = 0; i < arr.size(); i++) {
            JSONObject json = arr.getJSONObject(i);
            // getIntValue yields 0 when authType is absent, so such an entry is stored under key
            // "0".
            int authType = json.getIntValue("authType");
            String authName = json.getString("authName");
            // Example: [{"authType":1,"authName":"n"}] gives {"1" → "n"}; a repeated authType
            // replaces the name but keeps its first position.
            linkedHashMap.put(String.valueOf(authType), authName);
        }
        return linkedHashMap;
    }

    private void checkData() {
        if (Validators.isEmpty(schoolNoticeList)) {
            noResult.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            noticeImage.setBackgroundResource(R.drawable.not_available_notice);

            // The pending and sent tabs point the user to the write button in the header; the
            // received tab shows only the plain text.
            if (currentTab == RECEIVE_TAB) {
                noticeContent.setText("暂无通知");
            } else if (currentTab == UNSEND_TAB) {
                noticeContent.setText("暂无通知，点击右上角可编辑通知");
            } else if (currentTab == SEND_TAB) {
                noticeContent.setText("暂无通知，点击右上角可编辑通知");
            }
        } else {
            noResult.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    private void updateLatestMsg(SchoolNotice schoolNotice) {
        // The text precedence is picture, then voice, then text content, then the default
        // placeholder. Example: a notice with both a picture and text is summarized as "[图片]".
        if (schoolNotice == null) {
            return;
        }

        long sendTime = schoolNotice.getSendTime();
        String latestContent = "暂无消息";

        if (!Validators.isEmpty(schoolNotice.getPicUrl())) {
            latestContent = "[图片]";
        } else if (!Validators.isEmpty(schoolNotice.getSoundUrl())) {
            latestContent = "[语音]";
        } else if (!Validators.isEmpty(schoolNotice.getContent())) {
            latestContent = schoolNotice.getContent();
        }

        // The existing home-page title is reused, so only the time and the summary text change.
        HomePageMsg newHomePage = homePageMsgListDao.getHomePageSingle(getLoginedUser().getUserId(), NewMsgTypeEnum.NOTICE.getValue());
        String title = "";
        if (newHomePage != null) {
            title = newHomePage.getTitle();
        }

        homePageMsgListDao.modifyModifyTime(NewMsgTypeEnum.NOTICE.getValue(), getLoginedUser().getUserId(),
                new java.sql.Date(sendTime), latestContent, title);
    }

    private Map<String, Object> getConvertView(View convertView) {
        ViewHolder viewHolder;
        View view = convertView;

        Map<String, Object> map = new HashMap<>();
        // Standard view-holder reuse: a new row inflates the layout and caches its children in the
        // tag, and a recycled row reads them back from the tag. Both results are returned in a map
        // under the keys "holder" and "view".
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this).inflate(R.layout.listview_unit_notice_item, null);

            viewHolder.time = (TextView) view.findViewById(R.id.time);

            viewHolder.senderName = (TextView) view.findViewById(R.id.senderName);
            viewHolder.unitName = (TextView) view.findViewById(R.id.unitName);
            viewHolder.line = view.findViewById(R.id.line);
            viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
            viewHolder.contentText = (CollapsibleTextView) view.findViewById(R.id.contentText);

            viewHolder.imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
            viewHolder.singleImage = (ClassCircleImageView) view.findViewById(R.id.singleImage);

            viewHolder.voiceLayout = (LinearLayout) view.findViewById(R.id.voiceLayout);
            viewHolder.voiceBtn = (ImageButton) view.findViewById(R.id.voiceBtn);
            viewHolder.voiceLength = (TextView) view.findViewById(R.id.voiceLength);
            viewHolder.sendTime = (TextView) view.findViewById(R.id.sendTime);

            viewHolder.operationLayout = (LinearLayout) view.findViewById(R.id.operationLayout);

            viewHolder.deleteArea = (LinearLayout) view.findViewById(R.id.deleteArea);
            viewHolder.lin = view.findViewById(R.id.lin);

            viewHolder.sendArea = (LinearLayout) view.findViewById(R.id.sendArea);
            viewHolder.lin1 = view.findViewById(R.id.lin1);

            viewHolder.sendSmsArea = (LinearLayout) view.findViewById(R.id.sendSmsArea);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        map.put("holder", viewHolder);
        map.put("view", view);

        return map;
    }

    private void initTime(SchoolNotice schoolNotice, int currentTab, ViewHolder holder) {
        long creationTime = schoolNotice.getCreationTime();

        // Pending notices have no actual send time yet, so they show their creation time; the
        // other tabs show the send time.
        long timeStamp = creationTime;
        if (currentTab == RECEIVE_TAB || currentTab == SEND_TAB) {
            timeStamp = schoolNotice.getSendTime();
        }
        String timeString = DateUtils.getSendTimeString(timeStamp);
        holder.time.setText(timeString);
    }

    private void initSchoolName(SchoolNotice schoolNotice, ViewHolder holder) {
        // Showing the school name also shows the divider below it; initContentLayout later reads
        // this visibility to choose rounded corners.
        if (!Validators.isEmpty(schoolNotice.getSchoolName())) {
            holder.unitName.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            holder.unitName.setBackgroundResource(R.drawable.bg_ffffff_top_corners);
            holder.unitName.setText(schoolNotice.getSchoolName());
        } else {
            holder.unitName.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }
    }

    private void initOperationLayout(final SchoolNotice schoolNotice, int currentTab, final ViewHolder holder) {
        // Only the pending and sent tabs show row actions. The listeners are set again on every
        // bind, so a recycled row acts on its current notice rather than the one it showed before.
        if (currentTab == UNSEND_TAB || currentTab == SEND_TAB) {
            holder.operationLayout.setVisibility(View.VISIBLE);
            initOperationVisible(currentTab, holder, schoolNotice);
            initDeleteListener(schoolNotice, holder, currentTab);
            initSendListener(schoolNotice, holder);

            if (currentTab == SEND_TAB) {
                holder.sendSmsArea.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Value 1 means SMS has already been sent and shows a notice, value 2
                        // starts the SMS request, and any other value does nothing.
                        int sendSms = schoolNotice.getShowSendSms();
                        switch (sendSms) {
                            case 1:
                                ToastUtils.displayTextShort(UnitNoticeActivity.this, "已给未读家长和老师下发短信");
                                break;
                            case 2:
                                sendSms(schoolNotice);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        } else {
            holder.operationLayout.setVisibility(View.GONE);
        }
    }

    private void initOperationVisible(final int currentTab, final ViewHolder holder, final SchoolNotice schoolNotice) {
        switch (currentTab) {
            case UNSEND_TAB:
                // On the pending tab the delete action depends on canDelete, and the send action
                // is always offered.
                if (canDelete) {
                    holder.deleteArea.setVisibility(View.VISIBLE);
                    holder.lin.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteArea.setVisibility(View.GONE);
                    holder.lin.setVisibility(View.GONE);
                }

                holder.sendArea.setVisibility(View.VISIBLE);
                holder.lin1.setVisibility(View.GONE);
                holder.sendSmsArea.setVisibility(View.GONE);
                break;
            // On the sent tab the delete action is shown whatever canDelete holds, and the SMS
            // action is hidden only when showSendSms is 0.
            case SEND_TAB:
                holder.deleteArea.setVisibility(View.VISIBLE);
                holder.lin.setVisibility(View.GONE);

                holder.sendArea.setVisibility(View.GONE);

                if (schoolNotice.getShowSendSms() == 0) {
                    holder.sendSmsArea.setVisibility(View.GONE);
                    holder.lin1.setVisibility(View.GONE);
                } else {
                    holder.sendSmsArea.setVisibility(View.VISIBLE);
                    holder.lin1.setVisibility(View.VISIBLE);
                }
                break;
            default:
                holder.deleteArea.setVisibility(View.VISIBLE);
                holder.lin.setVisibility(View.GONE);

                holder.sendArea.setVisibility(View.GONE);
                holder.lin1.setVisibility(View.GONE);
                holder.sendSmsArea.setVisibility(View.GONE);
                break;
        }
    }

    private void initDeleteListener(final SchoolNotice schoolNotice, final ViewHolder holder, final int currentTab) {
        // Asks for confirmation before deleting. The tab captured at bind time is passed on, so
        // the local delete targets the rows of that tab.
        holder.deleteArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                AlterDialogUtils2.OkOnclickListner okListener = new AlterDialogUtils2.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        deleteNotice(schoolNotice, currentTab);
                        dialog.dismiss();
                    }
                };

                AlterDialogUtils2.CancelOnclickListner cancelListener = new AlterDialogUtils2.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                AlterDialogUtils2.show(UnitNoticeActivity.this, okListener, cancelListener, "确定删除吗？", "确定", "取消");
            }
        });
    }

    private void initSendListener(final SchoolNotice schoolNotice, final ViewHolder holder) {
        holder.sendArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Asks for confirmation; the actual request and the list update happen in
                // sendNotice.
                AlterDialogUtils2.OkOnclickListner okListener = new AlterDialogUtils2.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        sendNotice(schoolNotice);
                        dialog.dismiss();
                    }
                };

                AlterDialogUtils2.CancelOnclickListner cancelListener = new AlterDialogUtils2.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                AlterDialogUtils2.show(UnitNoticeActivity.this, okListener, cancelListener, "确定发送吗？", "确定", "取消");
            }
        });
    }

    private void initContentLayout(ViewHolder holder) {
        boolean hasSchoolName = false;
        boolean hasOperationLayout = false;

        // Reads visibilities set by initSchoolName and initOperationLayout, so it must run after
        // both. The background rounds only the edges that have no neighbouring section: with both
        // sections the background is plain white, with neither all four corners are rounded.
        if (holder.unitName.getVisibility() == View.VISIBLE) {
            hasSchoolName = true;
        }
        if (holder.operationLayout.getVisibility() == View.VISIBLE) {
            hasOperationLayout = true;
        }

        if (hasSchoolName && hasOperationLayout) {
            holder.contentLayout.setBackgroundResource(R.color.color_white);
        } else if (hasSchoolName) {
            holder.contentLayout.setBackgroundResource(R.drawable.bg_ffffff_bottom_corners);
        } else if (hasOperationLayout) {
            holder.contentLayout.setBackgroundResource(R.drawable.bg_ffffff_top_corners);
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.bg_ffffff_top_bottom_corners);
        }
    }

    private void initContentText(final SchoolNotice schoolNotice, int currentTab, final ViewHolder holder) {
        // Content may be absent on picture-only or voice-only notices; the text view is then
        // hidden.
        if (!Validators.isEmpty(schoolNotice.getContent())) {
            holder.contentText.setVisibility(View.VISIBLE);

            // The collapse state is applied before the text is set.
            initTextCollapsible(schoolNotice, currentTab, holder);
            TextViewHtmlUtil.setTextFinalVersion(UnitNoticeActivity.this, holder.contentText,
                    holder.contentText.getmText(), schoolNotice.getContent(), true);

            // The long-press menu has a single entry; its label must match the string compared in
            // showDialogForLongPressed.
            String arrs[] = {"复制"};
            showDialogForLongPressed(holder.contentText.getmText(), schoolNotice, arrs);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
    }

    private void initTextCollapsible(final SchoolNotice schoolNotice, final int currentTab, final ViewHolder holder) {
        // The key is "schoolNotice_" + tab + "_" + notice id, for example schoolNotice_0_ plus the
        // id on the received tab. A missing key defaults to true, which selects state 2.
        boolean isExpand = getNoticeDB().getBooleanValue("schoolNotice_" + currentTab + "_" + schoolNotice.getId(), true);

        if (isExpand) {
            holder.contentText.setmState(2);
        } else {
            holder.contentText.setmState(1);
        }

        // 折叠状态变化时保存标记
        holder.contentText.setChangeStateCallBack(new CollapsibleTextView.changeState() {
            @Override
            public void changeFlag(View view) {
                // State 1 is stored as false and state 2 as true, matching how the stored value is
                // mapped back when the row is bound.
                if (holder.contentText.getmState() == 1) {
                    getNoticeDB().setBooleanValue("schoolNotice_" + currentTab + "_" + schoolNotice.getId(), false);
                } else if (holder.contentText.getmState() == 2) {
                    getNoticeDB().setBooleanValue("schoolNotice_" + currentTab + "_" + schoolNotice.getId(), true);
                }
            }
        });
    }

    private void initSendTimeAndName(SchoolNotice schoolNotice, int currentTab, ViewHolder holder) {
        // On the received tab the sender appears only when it is non-empty and isShowSender is 1;
        // pending rows show their send time and no sender; sent rows show neither.
        if (currentTab == RECEIVE_TAB) {
            holder.sendTime.setVisibility(View.GONE);

            if (!Validators.isEmpty(schoolNotice.getSender()) && schoolNotice.getIsShowSender() == 1) {
                holder.senderName.setVisibility(View.VISIBLE);
                holder.senderName.setText("发件人：" + schoolNotice.getSender());
            } else {
                holder.senderName.setVisibility(View.GONE);
            }
        } else if (currentTab == UNSEND_TAB) {
            holder.sendTime.setVisibility(View.VISIBLE);
            holder.sendTime.setText(DateUtils.getSendTimeString(schoolNotice.getSendTime()));
            holder.senderName.setVisibility(View.GONE);
        } else {
            holder.sendTime.setVisibility(View.GONE);
            holder.senderName.setVisibility(View.GONE);
        }
    }

    private void initVoice(final SchoolNotice schoolNotice, final ViewHolder holder) {
        // Runs after initSendTimeAndName because the 15 dp bottom margin depends on whether the
        // send time or the sender line is visible below.
        if (!Validators.isEmpty(schoolNotice.getSoundUrl())) {
            holder.voiceLayout.setVisibility(View.VISIBLE);

            if (holder.sendTime.getVisibility() == View.VISIBLE || holder.senderName.getVisibility() == View.VISIBLE) {
                ((LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams()).setMargins(0, 0, 0, (int) DisplayUtils.getPxByDp(UnitNoticeActivity.this, 15));
            } else {
                ((LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
            }

            // timeLength is multiplied by 1000 before formatting, so it is treated as seconds.
            String timeLength = ClassCircleHelper.getTimeLength(schoolNotice.getTimeLength() * 1000L);
            holder.voiceLength.setText(timeLength);

            holder.voiceLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Playback starts 200 ms after the tap, with the row's voice button passed to
                    // the player.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mediaPlayerModel.playVoiceByUrl(UnitNoticeActivity.this, schoolNotice.getSoundUrl(), holder.voiceBtn);
                        }
                    }, 200);
                }
            });
        } else {
            holder.voiceLayout.setVisibility(View.GONE);
        }
    }

    private void initImage(final SchoolNotice schoolNotice, final ViewHolder holder) {
        // Runs last among the row steps, because its bottom margin depends on the voice, send time
        // and sender views already being set.
        if (!Validators.isEmpty(schoolNotice.getPicUrl())) {
            holder.imageLayout.setVisibility(View.VISIBLE);

            holder.singleImage.setImageMode(1, schoolNotice.getPicTip());
            setImageLayoutParams(holder);
            loadImage(schoolNotice, holder);

        } else {
            holder.imageLayout.setVisibility(View.GONE);
        }

    }

    private void setImageLayoutParams(ViewHolder holder) {
        if (holder.voiceLayout.getVisibility() == View.VISIBLE || holder.sendTime.getVisibility() == View.VISIBLE || holder.senderName.getVisibility() == View.VISIBLE) {
            ((LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams()).setMargins(0, 0, 0, (int) DisplayUtils.getPxByDp(UnitNoticeActivity.this, 15));
        } else {
            ((LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
    }

    private void loadImage(final SchoolNotice schoolNotice, final ViewHolder holder) {
        // picUrl is split on commas. Only a single URL is drawn; with several URLs the image view
        // is hidden while imageLayout stays visible.
        String[] picArr = schoolNotice.getPicUrl().split(",");
        if (picArr.length == 1) {
            holder.singleImage.setVisibility(View.VISIBLE);

            // The thumbnail path is derived with the "m" type, and the same path is opened in the
            // viewer.
            final String imagePathMiddle = ImageUtils.getImageForType(picArr[0], "m");

            BitmapUtils.loadImg4Url(this, holder.singleImage, imagePathMiddle, ImageEnums.IMAGE_N);

            // The viewer's load type is 2 when the path contains "http" and 3 otherwise.
            final int finalLoadType = picArr[0].contains("http") ? 2 : 3;

            holder.singleImage.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    ActivityHelper.gotoViewImageActivity(UnitNoticeActivity.this, finalLoadType, 0, imagePathMiddle);
                }
            });

        } else {
            holder.singleImage.setVisibility(View.GONE);
        }
    }

    private void deleteNotice(final SchoolNotice schoolNotice, final int currentTab) {
        // The row changes only after the server confirms. On success the notice is removed from
        // the list (matched by object) and from the local table for the tab captured at bind time;
        // on failure only a message is shown.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                schoolNoticeList.remove(schoolNotice);

                noticeDao.deleteSchoolNoticeSingle(getLoginedUser().getUserId(), schoolNotice.getId(), currentTab);
                noticeAdapter.notifyDataSetChanged();
                checkData();
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(UnitNoticeActivity.this, results.getMessage());
                }
            }
        });

        Params tokenParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/removeSchoolNotice.htm";
        Params urlParams = new Params(url);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("noticeId", schoolNotice.getId());
        paramsMap.put("userId", getLoginedUser().getUserId());

        Params singleParams = new Params(paramsMap);
        baseHttpTask.execute(tokenParams, urlParams, singleParams);
    }

    private void sendNotice(final SchoolNotice schoolNotice) {
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {

                // Records the send in the local table; the two integer arguments are passed to the
                // DAO as they stand.
                noticeDao.updateNoticeTypeAndSendTime(getLoginedUser().getUserId(), schoolNotice.getId(),
                        1, 2);

                // The send action is only visible on the pending tab, so normally the row is
                // removed. If the user has switched to the sent tab before the response arrives,
                // the notice is instead stamped with the current time, given type 2 (SEND_TAB) and
                // inserted at the top.
                if (currentTab == SEND_TAB) {
                    schoolNotice.setSendTime(new Date().getTime());
                    schoolNotice.setType(2);
                    schoolNoticeList.add(0, schoolNotice);
                } else {
                    schoolNoticeList.remove(schoolNotice);
                }
                noticeAdapter.notifyDataSetChanged();
                checkData();
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(UnitNoticeActivity.this, results.getMessage());
                }
            }
        });

        Params tokenParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/sendSchoolNotice4Now.htm";
        Params urlParams = new Params(url);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("noticeId", schoolNotice.getId());
        paramsMap.put("userId", getLoginedUser().getUserId());

        Params singleParams = new Params(paramsMap);
        baseHttpTask.execute(tokenParams, urlParams, singleParams);
    }

    private void sendSms(final SchoolNotice schoolNotice) {
        // Unlike the other requests here, this task is built with true as its second argument.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                // Sets the flag to 1 both in the table and on the object, so later taps show the
                // "already sent" notice instead of sending again.
                noticeDao.updateShowSendSms(getLoginedUser().getUserId(), schoolNotice.getId(), 1);

                schoolNotice.setShowSendSms(1);
                noticeAdapter.notifyDataSetChanged();
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(UnitNoticeActivity.this, results.getMessage());
                }
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(UnitNoticeActivity.this, results.getMessage());
                }
            }
        });

        Params tokenParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/sendSchoolNoticeSms.htm";
        Params urlParams = new Params(url);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("noticeId", schoolNotice.getId());
        paramsMap.put("userId", getLoginedUser().getUserId());

        Params singleParams = new Params(paramsMap);
        baseHttpTask.execute(tokenParams, urlParams, singleParams);
    }

    private void showDialogForLongPressed(final View longPressedTextView, final SchoolNotice schoolNotice, final String[] arrs) {
        // Returning true consumes the long press. The copy action puts the notice's raw content on
        // the clipboard, not the text as rendered.
        longPressedTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The tag is set to false on the long-pressed text view before the menu opens.
                if (v instanceof TextView) {
                    v.setTag(false);
                }
                MultiSelDialog dialog = new MultiSelDialog(UnitNoticeActivity.this);

                dialog.setItems(arrs, new MultiSelDialog.OnClickListener() {
                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String item) {
                        if ("复制".equals(item)) {
                            ClipboardUtils.copyText(UnitNoticeActivity.this, schoolNotice.getContent());
                        }
                    }
                });
                dialog.show();

                return true;
            }
        });
    }

    /**
     * Rows are drawn from schoolNoticeList and the current tab, with no per-row state kept in the
     * adapter.
     */
    private class MyNoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows.
            return Validators.isEmpty(schoolNoticeList) ? 0 : schoolNoticeList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * The step order matters: the background step reads the name and action visibilities, and
         * the voice and image steps read the visibilities set before them to choose margins.
         */
        @SuppressWarnings("unchecked")
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Map<String, Object> map = getConvertView(convertView);
            ViewHolder viewHolder = (ViewHolder) map.get("holder");
            View view = (View) map.get("view");

            // Index i addresses the field as it is now, so the list must not be replaced without a
            // following notifyDataSetChanged.
            SchoolNotice schoolNotice = schoolNoticeList.get(i);

            // Rows are drawn for the tab active at bind time, not the tab the data was loaded for.
            int currentTab = UnitNoticeActivity.this.currentTab;

            // 时间
            initTime(schoolNotice, currentTab, viewHolder);
            // 学校名称
            initSchoolName(schoolNotice, viewHolder);
            // 底部操作
            initOperationLayout(schoolNotice, currentTab, viewHolder);
            // 内容区背景
            initContentLayout(viewHolder);
            // 文字
            initContentText(schoolNotice, currentTab, viewHolder);
            // 发送时间和人名
            initSendTimeAndName(schoolNotice, currentTab, viewHolder);
            // 语音处理
            initVoice(schoolNotice, viewHolder);
            // 图片处理
            initImage(schoolNotice, viewHolder);

            return view;
        }
    }

    /**
     * Cached child views of one row, stored in the row's tag by getConvertView.
     */
    private static class ViewHolder {
        protected TextView time;
        protected TextView senderName;
        protected TextView unitName;
        protected View line;

        protected LinearLayout contentLayout;
        protected CollapsibleTextView contentText;

        protected RelativeLayout imageLayout;
        protected ClassCircleImageView singleImage;

        protected LinearLayout voiceLayout;
        protected ImageButton voiceBtn;
        protected TextView voiceLength;
        protected TextView sendTime;

        protected LinearLayout operationLayout;

        protected LinearLayout deleteArea;
        protected View lin;

        protected LinearLayout sendArea;
        protected View lin1;

        protected LinearLayout sendSmsArea;
    }

    /**
     * Result of the parameter step: a paging cursor timestamp (0 for refreshes), whether this is
     * the first load for the tab, and whether to contact the server at all.
     */
    private class NoticeParams {
        private long salt = 0;
        private boolean isFirstLoad = false;
        private boolean needRequest = false;

        public NoticeParams() {

        }

        public NoticeParams(long salt, boolean isFirstLoad, boolean needRequest) {
            super();
            this.salt = salt;
            this.isFirstLoad = isFirstLoad;
            this.needRequest = needRequest;
        }

        public long getSalt() {
            return salt;
        }

        public void setSalt(long salt) {
            this.salt = salt;
        }

        public boolean isFirstLoad() {
            return isFirstLoad;
        }

        public void setFirstLoad(boolean isFirstLoad) {
            this.isFirstLoad = isFirstLoad;
        }

        public boolean isNeedRequest() {
            return needRequest;
        }

        public void setNeedRequest(boolean needRequest) {
            this.needRequest = needRequest;
        }
    }

    /**
     * Releases the player and the receiver registered in onCreate, then removes the saved collapse
     * states of the rows still in the list.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.release();
        }
        if (shareChangeReceiver != null) {
            unregisterReceiver(shareChangeReceiver);
        }
        // 清除当前tab下通知的折叠状态标记
        refreshFlag();
    }

    public void refreshFlag() {
        // Removes the collapse keys for the current tab only; rows of other tabs keep their saved
        // state.
        for (SchoolNotice notice : schoolNoticeList) {
            if (notice != null) {
                getNoticeDB().removeKey("schoolNotice_" + currentTab + "_" + notice.getId());
            }
        }
    }
}
