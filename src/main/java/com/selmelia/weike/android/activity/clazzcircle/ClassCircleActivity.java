/*
 * Shows one class's feed of shares with their praises and comments, and lets the user switch
 * class, switch tab, page the list, and post text or voice comments. onCreate calls init, which
 * runs its steps in a fixed order so that each step finds what it needs: the class lists, intent
 * extras, media models, the shared ParamWraper, the broadcast receivers, the title, the adapter,
 * the tabs and then the first load. classCircleItemList is the one in-memory list that setAdapter,
 * four of the five receivers and the comment sender edit before pushing it to GroupShareAdapter
 * together with paramWraper. On the receive tab, index 0 holds a fixed header item of type 0, so
 * real shares start at index 1. Unsent comment drafts are kept in NoticeDB under comment_ or
 * reply_ keys.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.bitmap.cache.LruMemoryCache;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookClassActivity;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.MediaRecorderActivity;
import com.selmelia.weike.android.activity.common.SendVideoActivity;
import com.selmelia.weike.android.adapter.clazzcircle.ChooseClazzAdapter;
import com.selmelia.weike.android.adapter.clazzcircle.ClassCircleItem;
import com.selmelia.weike.android.adapter.clazzcircle.GroupShareAdapter;
import com.selmelia.weike.android.adapter.clazzcircle.ParamWraper;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.GroupShareDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.GroupSharePraise;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.SignStatus;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.inputbox.InputBoxModel;
import com.selmelia.weike.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.model.GroupShareModel;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils.OnPopupItemClick;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.video.VideoPlayerModel;
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase.Mode;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 班级圈页面
 */
public class ClassCircleActivity extends BaseActivity {

    public static final String TAG = "ClassCircleActivity";

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;
    @InjectView(R.id.noticeBtn)
    private RelativeLayout noticeBtn;
    @InjectView(R.id.alumniRecordBtn)
    private RelativeLayout alumniRecordBtn;
    @InjectView(R.id.writeIv)
    private ImageView writeIv;
    @InjectView(R.id.r3)
    private RelativeLayout r3;
    @InjectView(R.id.forGround)
    private View forGround;
    /**
     * Built lazily by initChoosePop on the first title tap and reused afterwards. Its dismiss
     * listener hides forGround, restores the down arrow and sets the title tag back to false.
     */
    private PopupWindow chooseClazzPop;

    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;
    @InjectView(R.id.noticeContent)
    private TextView noticeContent;
    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;
    @InjectView(R.id.classCircleListView)
    private PullToRefreshListView classCircleListView;
    @InjectView(R.id.sendBtn)
    private Button sendBtn;
    @InjectView(R.id.content)
    private EmotionEditText content;
    @InjectView(R.id.emoticonBtn)
    private Button emoticonBtn;
    @InjectView(R.id.addBtn)
    private Button addBtn;
    @InjectView(R.id.toVoiceBtn)
    private Button toVoiceBtn;
    @InjectView(R.id.toTextBtn)
    private Button toTextBtn;
    @InjectView(R.id.pressSpeakBtn)
    private Button pressSpeakBtn;
    @InjectView(R.id.inputBoxLayout)
    private InputFaceRelativeLayout inputBoxLayout;
    /**
     * Created only by initInputBox, which init skips for graduated classes, so this field stays
     * null on those pages.
     */
    private InputBoxModel inputBoxModel;
    @InjectView(R.id.weixinTool)
    private View weixinTool;
    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;
    @InjectView(R.id.faceLayout)
    private RelativeLayout faceLayout;
    /**
     * Inflated by hand in onCreate rather than set by layout id, so that the same instance can be
     * handed to InputBoxModel as its parent view.
     */
    private RelativeLayout rootView;
    @InjectView(R.id.tabLayout)
    private LinearLayout tabLayout;
    @InjectView(R.id.receiveTab)
    private TextView receiveTab;
    @InjectView(R.id.unSendTab)
    private TextView unSendTab;
    private Dialog dialog;

    /**
     * Local store for shares. Receivers and callbacks write to it so the list rebuilt by
     * setAdapter on the next entry matches what was shown.
     */
    private final GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();
    private final CollectShareDao collectShareDao = DBManager.getCollectShareDao();
    private String groupId;
    private String groupName;
    private boolean isLeader;
    /**
     * True when groupId is not among the logged-in user's joined class ids. It hides the notice
     * button and the tab bar for teachers, and is recomputed whenever the class changes.
     */
    private boolean isAuth;// 是否授权
    private boolean isGraduation;
    /**
     * Share the next comment is attached to. The adapter's comment callback sets it, and it is
     * sent as topId and then cleared after a successful send.
     */
    private String topId; // 评论的话题id
    private String replyUserId; // 回复的人
    private String replyName;// 回复的人姓名
    /**
     * Previous comment target, used to save the typed text before the box is reused. The comment
     * callback keeps at most one of lastTopId and lastCommentId non-null.
     */
    private String lastTopId; // 记录上一次输入的话题id
    private String lastCommentId;// 记录上一次输入的评论id
    /**
     * Intent extra keys and request codes shared with the activities this page starts and with the
     * senders of its broadcasts.
     */
    public static final String PRARM_GROUPID = "groupId";
    public static final String PRARM_GROUPNAME = "groupName";
    public static final int REQUEST_MESSAGE = 10022;
    public static final int REQUEST_SEND_NOTICE = 10023;
    public static final String PARAM_SHARE = "groupShare";
    public static final String PARAM_CURRENT_TAB = "currentTab";
    public static final String PARAM_IS_LEADER = "isLeader";
    public static final String PARAM_IS_GRADUATION = "isGraduation";
    public static final String PARAM_IS_NITIFICATION = "isNotification";
    public static final String PARAM_IS_SEND_NOW = "isSend4Now";
    private GroupShareAdapter groupShareAdapter;
    private ListView mListView;
    /**
     * Rows shown by the adapter. On RECEIVE_TAB the first row is a type-0 header with no share, so
     * "only header" means size 1. On UNSEND_TAB there is no header and the list can be truly
     * empty.
     */
    private final List<ClassCircleItem> classCircleItemList = new ArrayList<ClassCircleItem>();
    /**
     * Voice comment state. A non-empty lastVoicePath makes sendComment treat the comment as voice
     * and ignore the typed text. All three values are reset after a successful send.
     */
    private String lastVoiceId = "";
    private long lastVoiceTimeLength = 0;
    private String lastVoicePath = "";
    private String conStr;
    // 0：评论 1：回复
    private int commentType = 0;
    private MediaPlayerModel mediaPlayerModel;
    private VideoPlayerModel videoPlayerModel = new VideoPlayerModel();
    private List<TextView> textViews = new ArrayList<TextView>();
    /**
     * Guards against starting a second request from the same pull direction while one is running.
     * Switching class or tab resets both flags.
     */
    private boolean isRefreshing = false;
    private boolean isLoading = false;
    /**
     * Page length. The receive tab compares list size with PAGE_SIZE + 1 because of its header
     * row, while the unsend tab compares with PAGE_SIZE directly.
     */
    public static final int PAGE_SIZE = 10;
    public static final int RECEIVE_TAB = 0;
    public static final int UNSEND_TAB = 1;
    /**
     * Tab index, 0 for RECEIVE_TAB and 1 for UNSEND_TAB. It picks the DAO query, the server URL,
     * the header row and which broadcasts touch the list.
     */
    private int currentTab;
    /**
     * Adapter position of the share being commented on. It is set by the comment callback and
     * reset to 0 after sending, and sendRequestTask only appends the new comment locally when it
     * is above 0.
     */
    private int position;
    /**
     * Unread count for the current class. When it is above zero, entering the receive tab forces a
     * server refresh instead of waiting five minutes since the last entry.
     */
    private int messageNum;

    private BroadcastReceiver clazzCircleReceiver;
    private BroadcastReceiver clazzShareReceiver;
    private BroadcastReceiver shareChangeReceiver;
    private BroadcastReceiver deleteShareReceiver;
    private BroadcastReceiver videoReceiver;
    private boolean isNotification;
    private boolean isFromHome;// 是否是首页
    private List<Clazz> clazzList = new ArrayList<Clazz>();
    /**
     * Ids from the logged-in user's own class list. Classes shown in the chooser but not in this
     * list count as authorised (isAuth).
     */
    private List<String> joinedClazzIds = new ArrayList<String>();// 班级圈已加入的班级
    /**
     * Mutable state object shared with GroupShareAdapter. Its groupId, groupName, currentTab and
     * isLeader are reassigned in place by the chooser and the tabs before notifyDataSetChanged is
     * called.
     */
    private ParamWraper paramWraper;
    private Drawable upDrawable;
    private Drawable downDrawable;
    /**
     * Two dp converted to pixels. It is the left and right margin of the emoticon button when
     * inputBoxToTextFormAndGone rebuilds its layout.
     */
    private int dp2;
    /**
     * Permissions requested before opening the small video recorder: storage for the file, camera
     * for capture and microphone for sound.
     */
    private final String[] necessaryPer = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO" };

    /**
     * Allowed gap between a preview size's width/height ratio and 4/3. For example, 352x288 gives
     * 1.222, a gap of 0.111, and is accepted. 720x480 gives 1.5, a gap of 0.167, and is rejected.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;
    /**
     * Recorder output size from findBestPreviewSizeValue. Zero means it has not been computed yet,
     * and any non-zero pair is reused for later recordings.
     */
    private int smallVideoWidth;
    private int smallVideoHeight;
    private NewProgressDialog newProgressDialog;
    /**
     * Ids under which the current draft is saved or deleted. Unlike lastTopId and lastCommentId,
     * they are not cleared when the other kind of target is chosen.
     */
    private String curTopId;
    private String curCommentId;
    /**
     * Separate NoticeDB store whose yunMode integer is sent as storeType with every comment.
     */
    private NoticeDB yunDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate()");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Inflated with a null parent, so the layout's root parameters come from setContentView.
        rootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_circle, null);
        setContentView(rootView);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume()");
        // Refreshes rows when returning from another screen, since shares may have changed in the
        // DAO or in memory while this page was hidden.
        groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
        setSoftInputStatus(content, false);
    }

    /**
     * The order matters. initChooseClazz fills joinedClazzIds before initIntentData computes
     * isAuth. initData creates mediaPlayerModel before prepareParamWraper and initInputBox read
     * it. initListView creates the adapter that initClassCircleList's first setAdapter notifies.
     */
    private void init() {
        initSmallVideo();
        initChooseClazz();
        initIntentData();
        initData();
        // Zeroes the cached count for this class on the home page. initIntentData has already
        // added it into messageNum, so the refresh decision still sees it.
        CacheUtils.setHomePageCache("nostatus_banjiquan" + groupId, 0);
        prepareParamWraper();
        // Graduated classes register no receivers and get no input box. onDestroy's null checks
        // rely on this.
        if(!isGraduation) {
            initBroadcastReceiver();
        }
        initTitle();
        initListView();
        getTab();
        setSelector(currentTab);
        initClassCircleList();
        if(!isGraduation) {
            initInputBox(rootView);
        }
    }

    /**
     * Configures the recorder library once per page: video cache directory first, then initialize
     * with the arguments shown.
     */
    private void initSmallVideo() {
        //设置视频缓存路径
        JianXiCamera.setVideoCachePath(FileUtils.getVideoDir(this));
        JianXiCamera.initialize(false, null);
    }

    private void initInputBox(RelativeLayout parentView) {
        // An empty listener still makes r3 clickable, so touches on it are consumed by r3 instead
        // of reaching the views behind it.
        r3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Wires the input box: the send button calls sendComment; a finished recording is uploaded
        // and then sent; starting a recording stops any playing audio; and a permission check asks
        // for the microphone.
        inputBoxModel = new InputBoxModel(this, mediaPlayerModel.getMediaPlayer(), parentView, inputBoxLayout,
                new InputBoxModel.OnSendBtnClickListener() {

                    @Override
                    public void onSendBtnClick() {
                        sendComment();
                    }
                }, new InputBoxModel.OnVoiceRecorderSuccessListener() {
            @Override
            public void onVoiceRecorderSuccess(String voiceId, long timeLength, final String amrPath) {
                // lastVoicePath is cleared here and set only by the upload success callback, so a
                // failed upload never sends a voice comment.
                lastVoiceId = voiceId;
                lastVoiceTimeLength = timeLength;
                lastVoicePath = "";
                final String uri = FileUtils.getVoiceFile(voiceId);
                String indexName = DateUtils.getIndexName();
                String fileName = voiceId + ".amr";
                // Upload path is "/upload/class/" + DateUtils.getIndexName() + voiceId + ".amr".
                // The local file comes from FileUtils.getVoiceFile(voiceId).
                String uplodUrl = "/upload/class/" + indexName + fileName;
                String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/uploadSound.htm?ticket=" + getLoginedUser().getTicket();
                String userId = getLoginedUser().getUserId();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);

                // The upload helper gets the activity through a weak reference, so the pending
                // upload does not keep a finished page in memory.
                final WeakReference<ClassCircleActivity> ctx = new WeakReference<>(ClassCircleActivity.this);

                FileUploadModel.uploadFile(ctx, getLoginedUser(), uri, uplodUrl, params, url, new CommonCallback() {
                    @Override
                    public void onFailed(Results result) {
                        if(!Validators.isEmpty(result.getMessage())) {
                            ToastUtils.displayTextShort(ClassCircleActivity.this, result.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Results results) {
                        // The result object is the stored path. With it set, sendComment skips the
                        // typed text and sends sounds=path with the recorded length.
                        lastVoicePath = (String) results.getObject();
                        sendComment();
                    }
                });

            }
        }, new InputBoxModel.OnVoiceRecorderStartListener() {
            @Override
            public void onVoiceRecorderStart() {
                if(mediaPlayerModel != null) {
                    mediaPlayerModel.stop();
                }
            }
        }, new InputBoxModel.OnVoicePermissionListener() {
            @Override
            public void onCheckPermission() {
                // Only denial is handled, with a toast saying the microphone is unavailable. When
                // permission is granted nothing more happens here.
                PermissionManager.recordPermission(ClassCircleActivity.this, new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {
                    }

                    @Override
                    public void onPermissionDenied(String[] refusedPermissions) {
                        ToastUtils.displayTextShort(ClassCircleActivity.this, "没有麦克风权限，无法正常使用录音");
                    }
                });

            }
        });
    }

    /**
     * Sets up the state that prepareParamWraper and initInputBox read, including mediaPlayerModel,
     * and the arrow drawables that the title uses.
     */
    private void initData() {
        yunDb = new NoticeDB(this, "upYun");
        upDrawable = getResources().getDrawable(R.drawable.icon_head_arrow_up);
        downDrawable = getResources().getDrawable(R.drawable.icon_head_arrow_down);
        dp2 = (int)DisplayUtils.getPxByDp(this, 2);
        mediaPlayerModel = new MediaPlayerModel(this);
        noticeImage.setBackgroundResource(R.drawable.not_available_content);
        // When a remark name changes, every loaded share is walked. The author, each praiser, each
        // commenter and each reply target whose user id matches get the new name. The header row
        // has no share and is skipped, and the adapter is refreshed once at the end.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String userId, String remakeName) {
                for(Iterator<ClassCircleItem> iterator = classCircleItemList.iterator(); iterator.hasNext(); ) {
                    ClassCircleItem next = iterator.next();
                    GroupShare groupShare = next.getGroupShare();
                    if(groupShare == null) {
                        continue;
                    }

                    if(userId.equals(groupShare.getUserId())) {
                        groupShare.setRealName(remakeName);
                    }

                    List<GroupSharePraise> praiseList = groupShare.getPraiseList();
                    if(!Validators.isEmpty(praiseList)) {
                        for(GroupSharePraise groupSharePraise : praiseList) {
                            if(userId.equals(groupSharePraise.getUserId())) {
                                groupSharePraise.setRemakName(remakeName);
                            }
                        }
                    }

                    List<GroupComment> commentList = groupShare.getCommentList();
                    if(!Validators.isEmpty(commentList)) {
                        for(GroupComment groupComment : commentList) {
                            if(userId.equals(groupComment.getUserId())) {
                                groupComment.setCommentRemarkName(remakeName);
                            }

                            if(userId.equals(groupComment.getReplyUserId())) {
                                groupComment.setReplyRemarkName(remakeName);
                            }
                        }
                    }
                }

                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
            }
        });
    }

    private ChooseClazzAdapter chooseClazzAdapter;

    /**
     * 初始化选择班级弹出框
     */
    private void initChoosePop() {
        // Builds the class chooser from clazzList with the current groupId marked. Choosing a
        // class resets most per-class state and reloads.
        View popView = LayoutInflater.from(ClassCircleActivity.this).inflate(R.layout.choose_clazz_popupwindow, null);
        ListView clazzLv = (ListView)popView.findViewById(R.id.clazzLv);
        chooseClazzAdapter = new ChooseClazzAdapter(ClassCircleActivity.this, clazzList, groupId, new ChooseClazzAdapter.ChooseClazzListener() {
            @Override
            public void onChooseComplete(String groupId, String groupName) {
                if(chooseClazzPop != null) {
                    chooseClazzPop.dismiss();
                }
                // An empty id closes the popup without changing class.
                if(Validators.isEmpty(groupId)) {
                    return;
                }
                ClassCircleActivity.this.groupId = groupId;
                ClassCircleActivity.this.groupName = groupName;
                messageNum = setUnReadMsgCount();
                currentTab = RECEIVE_TAB;
                isAuth = joinedClazzIds.contains(ClassCircleActivity.this.groupId) ? false : true;
                LogUtils.debug(TAG, "切换班级---是否是授权班级：" + isAuth);
                // 初始化标题
                initTitle();
                CacheUtils.setHomePageCache("nostatus_banjiquan" + ClassCircleActivity.this.groupId, 0);
                // paramWraper is shared with the adapter, so it is updated in place before the
                // adapter is told to redraw.
                paramWraper.groupId = ClassCircleActivity.this.groupId;
                paramWraper.groupName = ClassCircleActivity.this.groupName;
                paramWraper.currentTab = currentTab;
                paramWraper.isLeader = isLeader;
                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                isRefreshing = false;
                isLoading = false;
                // Reset to BOTH before loading. checkData then narrows the mode to fit how many
                // rows end up in the list.
                classCircleListView.setMode(Mode.BOTH);
                moveToFirstPosition();
                getTab();
                setSelector(currentTab);
                initClassCircleList();
            }
        });
        clazzLv.setAdapter(chooseClazzAdapter);
        // Passing true makes the popup focusable. Together with a background and
        // outside-touchable, a tap outside the popup dismisses it.
        chooseClazzPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        chooseClazzPop.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
        chooseClazzPop.setOutsideTouchable(true);
        chooseClazzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                forGround.setVisibility(View.GONE);
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
                title.setTag(false);
            }
        });
    }

    /**
     * Loads every class the home list knows about for the chooser, and collects the user's joined
     * class ids for the isAuth checks.
     */
    private void initChooseClazz() {
        List<Clazz> clazzList = DBManager.getHomePageMsgListDaoAdapter().getAllClazzLists(getLoginedUser().getUserId(), getLoginedUser().isJxhdEnable());
        if(Validators.isEmpty(clazzList)) {
            LogUtils.debug(TAG, "首页没有任何班级");
        }
        List<Clazz> joinedClazzList = getLoginedUser().getClassList();
        if(!Validators.isEmpty(joinedClazzList)) {
            for(Clazz clazz : joinedClazzList) {
                if(clazz == null) {
                    continue;
                }
                joinedClazzIds.add(clazz.getId());
            }
        }
        // The local list from the DAO is copied into the field, so the chooser adapter keeps
        // working on the same list object.
        this.clazzList.clear();
        this.clazzList.addAll(clazzList);
    }

    /**
     * 初始化由通知跳转进来的数据
     */
    private void initIntentData() {
        // Reads the launch extras. groupId and groupName come from PRARM_GROUPID and
        // PRARM_GROUPNAME, and currentTab defaults to RECEIVE_TAB.
        Intent intent = getIntent();
        isNotification = intent.getBooleanExtra(PARAM_IS_NITIFICATION, false);// 是否从通知进来
        isFromHome = intent.getBooleanExtra("isFromHomePage", false);
        groupId = intent.getStringExtra(PRARM_GROUPID);
        groupName = intent.getStringExtra(PRARM_GROUPNAME);
        // Opening from a notification counts as one unread message, so the receive tab refreshes
        // from the server on entry instead of showing only the cache.
        if(isNotification) {
            messageNum = 1;
        } else {
            // 不是通知跳转则需要获取未读数量
            messageNum = setUnReadMsgCount();
        }
        currentTab = intent.getIntExtra(PARAM_CURRENT_TAB, RECEIVE_TAB);
        isGraduation = intent.getBooleanExtra(PARAM_IS_GRADUATION, false);
        isLeader = intent.getBooleanExtra(PARAM_IS_LEADER, false);
        // Needs joinedClazzIds, which is why init calls initChooseClazz first.
        isAuth = joinedClazzIds.contains(groupId) ? false : true;
        LogUtils.debug(TAG, "是否毕业：" + isGraduation + "，是否是领导：" + isLeader + "，是否是授权班级：" + isAuth);
    }

    /**
     * Copies the current page state into a new ParamWraper that the adapter reads. The chooser and
     * the tabs later change its fields directly rather than building a new one.
     */
    private void prepareParamWraper() {
        paramWraper = new ParamWraper();
        paramWraper.groupId = groupId;
        paramWraper.groupName = groupName;
        paramWraper.classCircleListView = classCircleListView;
        paramWraper.loginedUser = getLoginedUser();
        paramWraper.mediaPlayerModel = mediaPlayerModel;
        paramWraper.videoPlayerModel = videoPlayerModel;
        paramWraper.userType = getLoginedUser().getUserType().getValue();
        paramWraper.isGraduation = isGraduation;
        paramWraper.isLeader = isLeader;
        paramWraper.currentTab = currentTab;
    }

    /**
     * Registers five receivers, each bound to one Constants action: single share update, send
     * result, share state change, video update and delete. onDestroy unregisters them.
     */
    private void initBroadcastReceiver() {
        // 班级圈单条分享更新
        clazzCircleReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Rebuilds one share through ClassCircleHelper and merges it into the matching
                // row. Header rows (type 0) are skipped, and when no row matches the list only
                // redraws.
                String shareId = arg1.getStringExtra("shareId");
                GroupShare groupShare = ClassCircleHelper.getSingleGroupShareJsonStr(shareId, getLoginedUser().getUserId(), 0);
                for(ClassCircleItem item : classCircleItemList) {
                    if(item.getType() == 0) {
                        continue;
                    }
                    GroupShare targetShare = item.getGroupShare();
                    if(shareId.equals(targetShare.getId())) {
                        if(groupShare != null) {
                            // Display names are applied before the data is merged into the
                            // existing row's GroupShare, so the adapter keeps the same object.
                            getGroupShareItem(groupShare);
                            targetShare.setGroupShare(groupShare);
                        }
                        break;
                    }
                }
                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
            }
        };

        registerReceiver(clazzCircleReceiver, new IntentFilter(Constants.CLAZZ_CIRCLE_UPDATE));

        // 注册班级发送成功通知
        clazzShareReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Only successful sends are handled. Other statuses leave the list as it is.
                int success = arg1.getIntExtra("success", 0);
                if(success == ShareStatusEnum.SUCCESS.getValue()) {
                    String shareId = arg1.getStringExtra("shareId");
                    boolean isWebShare = arg1.getBooleanExtra("isWebShare", false);
                    int type = arg1.getIntExtra("type", 0);
                    // A web share sends parallel comma lists. For shareId "s1,s2" and groupId
                    // "g1,g2" while viewing g2, the index is 1, so s2 is loaded and inserted.
                    // Nothing happens unless this class is in the list and the receive tab is
                    // open.
                    if(isWebShare) {
                        String groupIds = arg1.getStringExtra("groupId");
                        String[] shareIdItems = StringUtils.split(shareId, ",");
                        String[] groupIdItems = StringUtils.split(groupIds, ",");
                        int index = -1;
                        for(int i = 0; i < shareIdItems.length; i++) {
                            if(groupIdItems[i].equals(groupId)) {
                                index = i;
                                break;
                            }
                        }
                        if(index != -1 && currentTab == RECEIVE_TAB) {
                            GroupShare groupShare = ClassCircleHelper.getSingleGroupShareJsonStr(shareIdItems[index], getLoginedUser().getUserId(), 0);
                            if(groupShare == null) {
                                return;
                            }
                            ClassCircleItem singleItem = new ClassCircleItem(groupShare.getShareType());
                            getGroupShareItem(groupShare);
                            singleItem.setGroupShare(groupShare);
                            // 网页版分享直接将记录添加到内存列表
                            classCircleItemList.add(1, singleItem);
                            groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                        }
                    } else {
                        // A share from this device is already in the list. It is replaced with the
                        // reloaded data, or only its status is updated when reloading returned
                        // null.
                        GroupShare groupShare = ClassCircleHelper.getSingleGroupShareJsonStr(shareId, getLoginedUser().getUserId(), type);
                        for(ClassCircleItem item : classCircleItemList) {
                            if(item.getType() == 0) {
                                continue;
                            }
                            GroupShare targetShare = item.getGroupShare();
                            if(shareId.equals(targetShare.getId())) {
                                if(groupShare != null) {
                                    getGroupShareItem(groupShare);
                                    targetShare.setGroupShare(groupShare);
                                } else {
                                    targetShare.setStatus(success);
                                }
                                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                break;
                            }
                        }
                    }
                }
            }
        };

        registerReceiver(clazzShareReceiver, new IntentFilter(Constants.CLAZZ_NOTICE_UPDATE));

        // 分享状态变化时与列表中的分享对比，然后刷新列表
        shareChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                GroupShare groupShare = (GroupShare)intent.getSerializableExtra(PARAM_SHARE);
                if(groupShare == null) {
                    return;
                }
                boolean isSend4Now = intent.getBooleanExtra(PARAM_IS_SEND_NOW, false);
                // The notice becomes a received share sent now. The DAO row's type goes from 1
                // (unsend) to 0 (receive), and its send time and data are rewritten for type 0.
                if(isSend4Now) {
                    groupShare.setType(0);
                    groupShare.setSendTime(new Date().getTime());
                    groupShareDao.modifyType(groupShare.getId(), getLoginedUser().getUserId(), 1, 0);
                    groupShareDao.modifySendTimeBatch(groupShare.getId(), getLoginedUser().getUserId(), 0);
                    groupShareDao.modifyShareDataBatch(groupShare, getLoginedUser().getUserId(), 0);

                    // On the unsend tab the notice leaves the list. On the receive tab it is added
                    // below the header. Either way the home page preview is updated afterwards.
                    if(currentTab != ClassCircleActivity.RECEIVE_TAB) {
                        ArrayList<ClassCircleItem> copyData = new ArrayList<ClassCircleItem>(classCircleItemList);
                        for(ClassCircleItem item : copyData) {
                            GroupShare groupShare2 = item.getGroupShare();
                            if(groupShare.getId().equals(groupShare2.getId())) {
                                classCircleItemList.remove(item);
                                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                noticeContent.setText("暂未编辑定时通知");
                                if(Validators.isEmpty(classCircleItemList)) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    classCircleListView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    classCircleListView.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }
                    } else {
                        ClassCircleItem singleItem = new ClassCircleItem(groupShare.getShareType());
                        getGroupShareItem(groupShare);
                        singleItem.setGroupShare(groupShare);
                        // 立即发送的定时通知直接将记录添加到内存列表
                        classCircleItemList.add(1, singleItem);
                        emptyView.setVisibility(View.GONE);
                        classCircleListView.setVisibility(View.VISIBLE);
                        // Pull modes by size. With header plus fewer than 10 shares there is
                        // nothing more to page, so pull-up is off; with header plus 10 shares
                        // (size 11) both directions are on. A graduated class without leader
                        // rights cannot pull down.
                        if(classCircleItemList.size() < PAGE_SIZE + 1) {
                            if(isGraduation && !isLeader){
                                classCircleListView.setMode(Mode.DISABLED);
                            }else {
                                classCircleListView.setMode(Mode.PULL_FROM_START);
                            }
                        } else {
                            if(isGraduation && !isLeader){
                                classCircleListView.setMode(Mode.PULL_FROM_END);
                            }else{
                                classCircleListView.setMode(Mode.BOTH);
                            }
                        }
                        groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                    }
                    updateLatestMsg(groupShare, groupShare.getShareType());
                    return;
                }
                int success = groupShare.getStatus();
                if(success == ShareStatusEnum.SUCCESS.getValue()) {
                    // The share's type is its tab. It is handled only when it matches the tab
                    // being shown.
                    int currentTab = groupShare.getType();
                    if(currentTab == ClassCircleActivity.this.currentTab) {
                        if(currentTab == RECEIVE_TAB) {
                            // 找出当前班级对应的分享id
                            String[] shareIdItems = StringUtils.split(groupShare.getId(), ",");
                            if(shareIdItems == null || shareIdItems.length == 0) {
                                return;
                            }
                            String[] groupIdItems = StringUtils.split(groupShare.getGroupId(), ",");
                            int index = -1;
                            for(int i = 0; i < shareIdItems.length; i++) {
                                if(groupIdItems[i].equals(groupId)) {
                                    index = i;
                                    break;
                                }
                            }
                            if(index != -1) {
                                groupShare.setId(shareIdItems[index]);
                                groupShare.setGroupId(groupIdItems[index]);
                                // The flag stays true when no row has this id. In that case the
                                // share is inserted as a new row instead of having its status and
                                // times updated.
                                boolean readed = true;
                                for(ClassCircleItem item : classCircleItemList) {
                                    if(item.getType() == 0) {
                                        continue;
                                    }
                                    GroupShare targetShare = item.getGroupShare();
                                    if(targetShare.getId().equals(groupShare.getId())) {
                                        targetShare.setStatus(groupShare.getStatus());
                                        targetShare.setPicsTip(groupShare.getPicsTip());
                                        targetShare.setCreationTime(groupShare.getCreationTime());
                                        targetShare.setSendTime(groupShare.getSendTime());
                                        readed = false;
                                        break;
                                    }
                                }
                                if(readed) {
                                    ClassCircleItem singleItem = new ClassCircleItem(groupShare.getShareType());
                                    getGroupShareItem(groupShare);
                                    singleItem.setGroupShare(groupShare);
                                    classCircleItemList.add(1, singleItem);
                                    emptyView.setVisibility(View.GONE);
                                    classCircleListView.setVisibility(View.VISIBLE);
                                    if(classCircleItemList.size() < PAGE_SIZE + 1) {
                                        if(isGraduation && !isLeader){
                                            classCircleListView.setMode(Mode.DISABLED);
                                        }else {
                                            classCircleListView.setMode(Mode.PULL_FROM_START);
                                        }
                                    } else {
                                        if(isGraduation && !isLeader){
                                            classCircleListView.setMode(Mode.PULL_FROM_END);
                                        }else{
                                            classCircleListView.setMode(Mode.BOTH);
                                        }
                                    }
                                }
                                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                            }
                        } else {
                            boolean readed = true;
                            for(ClassCircleItem item : classCircleItemList) {
                                GroupShare targetShare = item.getGroupShare();
                                if(targetShare.getId().equals(groupShare.getId())) {
                                    targetShare.setStatus(groupShare.getStatus());
                                    targetShare.setCreationTime(groupShare.getCreationTime());
                                    readed = false;
                                    break;
                                }
                            }
                            if(readed) {
                                ClassCircleItem singleItem = new ClassCircleItem(groupShare.getShareType());
                                getGroupShareItem(groupShare);
                                singleItem.setGroupShare(groupShare);
                                // The unsend tab has no header, so new rows go to index 0 and the
                                // size limits use PAGE_SIZE without the +1.
                                classCircleItemList.add(0, singleItem);
                                emptyView.setVisibility(View.GONE);
                                classCircleListView.setVisibility(View.VISIBLE);
                                if(classCircleItemList.size() < PAGE_SIZE) {
                                    classCircleListView.setMode(Mode.PULL_FROM_START);
                                } else {
                                    classCircleListView.setMode(Mode.BOTH);
                                }
                            }
                            groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                        }
                    }
                } else {
                    // A share that has not succeeded yet is shown on the receive tab only. An
                    // existing row gets its status and times updated, or a new row is inserted
                    // below the header.
                    if(ClassCircleActivity.this.currentTab == ClassCircleActivity.RECEIVE_TAB) {
                        // 找出当前班级对应的分享id
                        String[] shareIdItems = StringUtils.split(groupShare.getId(), ",");
                        if(shareIdItems == null || shareIdItems.length == 0) {
                            return;
                        }
                        String[] groupIdItems = StringUtils.split(groupShare.getGroupId(), ",");
                        int index = -1;
                        for(int i = 0; i < shareIdItems.length; i++) {
                            if(groupIdItems[i].equals(groupId)) {
                                index = i;
                                break;
                            }
                        }
                        if(index != -1) {
                            groupShare.setId(shareIdItems[index]);
                            groupShare.setGroupId(groupIdItems[index]);
                            boolean readed = true;
                            for(ClassCircleItem item : classCircleItemList) {
                                if(item.getType() == 0) {
                                    continue;
                                }
                                GroupShare targetShare = item.getGroupShare();
                                if(targetShare.getId().equals(groupShare.getId())) {
                                    targetShare.setStatus(groupShare.getStatus());
                                    targetShare.setCreationTime(groupShare.getCreationTime());
                                    targetShare.setSendTime(groupShare.getSendTime());
                                    readed = false;
                                    break;
                                }
                            }
                            if(readed) {
                                ClassCircleItem singleItem = new ClassCircleItem(groupShare.getShareType());
                                getGroupShareItem(groupShare);
                                singleItem.setGroupShare(groupShare);
                                classCircleItemList.add(1, singleItem);
                                emptyView.setVisibility(View.GONE);
                                classCircleListView.setVisibility(View.VISIBLE);
                                if(classCircleItemList.size() < PAGE_SIZE + 1) {
                                    if(isGraduation && !isLeader){
                                        classCircleListView.setMode(Mode.DISABLED);
                                    }else {
                                        classCircleListView.setMode(Mode.PULL_FROM_START);
                                    }
                                } else {
                                    if(isGraduation && !isLeader){
                                        classCircleListView.setMode(Mode.PULL_FROM_END);
                                    }else{
                                        classCircleListView.setMode(Mode.BOTH);
                                    }
                                }
                            }
                            groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                        }
                    }
                }
            }
        };

        registerReceiver(shareChangeReceiver, new IntentFilter(Constants.CLASS_CIRCLE_SHARE_CHANGE));

        // Scrolls to the top when a video share update arrives, so the new item is visible.
        videoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                moveToFirstPosition();
            }
        };

        registerReceiver(videoReceiver, new IntentFilter(Constants.CLAZZ_VIDEO_UPDATE));

        // Type 0 shares are looked up on the receive list and skip the header row. Other types are
        // looked up on the unsend list. The matching row is removed from memory and from the DAO.
        deleteShareReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                GroupShare groupShare = (GroupShare)intent.getSerializableExtra(PARAM_SHARE);
                if(groupShare != null) {
                    if(groupShare.getType() == 0) {
                        // Iterates a copy so that removing from classCircleItemList inside the
                        // loop does not break the iteration.
                        ArrayList<ClassCircleItem> copyData = new ArrayList<ClassCircleItem>(classCircleItemList);
                        for(ClassCircleItem item : copyData) {
                            if(item.getType() == 0) {
                                continue;
                            }
                            GroupShare groupShare2 = item.getGroupShare();
                            if(groupShare.getId().equals(groupShare2.getId())) {
                                classCircleItemList.remove(item);
                                // 删除数据库中数据
                                groupShareDao.removeById(groupShare2.getId(), groupShare2.getOwnerUserId(), 0);
                                // Index 1 in the copy was the newest share. The home page preview
                                // moves to the next share, or the empty view is shown when only
                                // the header remains.
                                if(copyData.indexOf(item) == 1) {
                                    if(classCircleItemList.size() > 1) {
                                        ClassCircleItem oldItem = classCircleItemList.get(1);
                                        GroupShare oldShare = oldItem.getGroupShare();
                                        updateLatestMsg(oldShare, oldItem.getType());
                                    } else {
                                        noticeContent.setText("暂无内容");
                                        emptyView.setVisibility(View.VISIBLE);
                                        classCircleListView.setVisibility(View.GONE);
                                    }
                                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                } else {
                                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                }
                                break;
                            }
                        }
                    } else {
                        ArrayList<ClassCircleItem> copyData = new ArrayList<ClassCircleItem>(classCircleItemList);
                        for(ClassCircleItem item : copyData) {
                            GroupShare groupShare2 = item.getGroupShare();
                            if(groupShare.getId().equals(groupShare2.getId())) {
                                classCircleItemList.remove(item);
                                // 删除数据库中数据
                                groupShareDao.removeById(groupShare2.getId(), groupShare2.getOwnerUserId(), groupShare2.getType());
                                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                // After a scheduled notice is deleted, the empty-view text becomes
                                // the no-scheduled-notice message, and the empty view shows only
                                // if no rows remain.
                                noticeContent.setText("暂未编辑定时通知");
                                if(Validators.isEmpty(classCircleItemList)) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    classCircleListView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    classCircleListView.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        };

        registerReceiver(deleteShareReceiver, new IntentFilter(Constants.CLAZZ_SHARE_DELETE));
    }

    /**
     * 初始化创建信息
     */
    private void initRightPopWindow() {
        List<OnPopupItemClick> listener = new ArrayList<OnPopupItemClick>();
        listener.add(new OnPopupItemClick() {

            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.putExtra(PRARM_GROUPID, groupId);
                intent.putExtra(PRARM_GROUPNAME, groupName);
                intent.setClass(ClassCircleActivity.this, ClassSendNoticeActivity.class);
                startActivityForResult(intent, REQUEST_SEND_NOTICE);
            }
        });
        listener.add(new OnPopupItemClick() {
            @Override
            public void onClick() {
                // Stops any playing media before the recorder takes the camera and microphone.
                ClosePlayer();
                // goSmallVideo runs at once when requestPermissions returns true, or on devices
                // below M, which have no runtime permissions. Otherwise it runs from the callback
                // when no permission was refused.
                if(PermissionManager.requestPermissions(ClassCircleActivity.this, necessaryPer, new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {
                        if (Validators.isEmpty(refusedPermissions)) {
                            goSmallVideo();
                        } else {
                            List<String> allPerList = Arrays.asList(allPermissions);
                            List<String> refuPerList = Arrays.asList(refusedPermissions);
                            LogUtils.info(TAG, "允许权限：" + JSONObject.toJSONString(allPerList) + "，原先已拒绝的权限：" + JSONObject.toJSONString(refuPerList));
                        }
                    }

                    @Override
                    public void onPermissionDenied(String[] refusedPermissions) {
                        if(refusedPermissions != null) {
                            List<String> refuPerList = Arrays.asList(refusedPermissions);
                            LogUtils.info(TAG, "拒绝权限：" + JSONObject.toJSONString(refuPerList));
                        }
                    }
                }) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    goSmallVideo();
                }
            }
        });
        listener.add(new OnPopupItemClick() {

            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.putExtra(PRARM_GROUPID, groupId);
                intent.putExtra(PRARM_GROUPNAME, groupName);
                intent.setClass(ClassCircleActivity.this, ClassCircleVoteActivity.class);
                startActivityForResult(intent, REQUEST_SEND_NOTICE);
            }
        });

        dialog = PopupWindowUtils.show(ClassCircleActivity.this, new String[] { "通知", "小视频", "投票" }, listener, "", null, true);
    }

    /**
     * Computes the preview-based size first, then opens the recorder with the group id, group name
     * and fromWhere 0, and SendVideoActivity as the next page.
     */
    private void goSmallVideo() {
        findBestPreviewSizeValue();
        LogUtils.debug(TAG, "小视频预览的宽高：" + smallVideoWidth + "，" +smallVideoHeight);

        Bundle bundle = new Bundle();
        bundle.putString(PRARM_GROUPID, groupId);
        bundle.putString(PRARM_GROUPNAME, groupName);
        bundle.putInt("fromWhere", 0);
        //录制小视频页面
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(false)
                .smallVideoWidth(smallVideoWidth)
                .smallVideoHeight(smallVideoHeight)
                .recordTimeMax(Integer.valueOf("8500"))
                .recordTimeMin(Integer.valueOf("1500"))
                .maxFrameRate(Integer.valueOf("30"))
                .videoBitrate(Integer.valueOf("580000"))
                .captureThumbnailsTime(1)
                .build();
        MediaRecorderActivity.goSmallVideoRecorder(this, SendVideoActivity.class.getName(), config, bundle);
    }

    /**
     * Opens camera 0 and picks a preview height. The recorder size is then three quarters of that
     * height wide and that height tall. The result is kept, so the camera is opened only until a
     * size is found.
     */
    private void findBestPreviewSizeValue() {
        if(smallVideoWidth != 0 && smallVideoHeight != 0) {
            return;
        }
        int bestX = 0;
        int bestY = 0;
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        // With no sizes listed, it returns early and leaves both fields at zero, so the next
        // recording tries again.
        if (Validators.isEmpty(rawSupportedSizes)) {
            camera.release();
            return;
        }

        // 按照分辨率从大到小排序
        List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(rawSupportedSizes);
        // Sorts by pixel count, largest first. 640x480 (307200) therefore comes before 480x360 and
        // 320x240.
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        LogUtils.debug(TAG, "摄像头支持的预览列表：" + JSON.toJSONString(supportedPreviewSizes));
        boolean isFind = false;
        for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
            // The first pass takes the largest of three fixed sizes the camera supports. Both
            // bestX and bestY take that size's height.
            if((supportedPreviewSize.height == 240 && supportedPreviewSize.width == 320)
                    || (supportedPreviewSize.height == 360 && supportedPreviewSize.width == 480)
                    || (supportedPreviewSize.height == 480 && supportedPreviewSize.width == 640)) {
                bestX = supportedPreviewSize.height;
                bestY = supportedPreviewSize.height;
                isFind = true;
                break;
            }
        }

        if(!isFind) {
            // 从最小的分辨率开始查找接近4:3的尺寸
            for (int i = supportedPreviewSizes.size() - 1; i >= 0; i--) {
                Camera.Size supportedPreviewSize = supportedPreviewSizes.get(i);
                if ((double) supportedPreviewSize.width / (double) supportedPreviewSize.height == 4.0 / 3.0) {
                    bestX = supportedPreviewSize.height;
                    bestY = supportedPreviewSize.height;
                    isFind = true;
                    break;
                } else if (Math.abs((supportedPreviewSize.width / (double) supportedPreviewSize.height) - 4.0 / 3.0) <= MAX_ASPECT_DISTORTION) {
                    bestX = supportedPreviewSize.height;
                    bestY = supportedPreviewSize.height;
                    isFind = true;
                    break;
                } else if(supportedPreviewSize.height == DisplayUtils.getDisplayMetrics().widthPixels
                        && supportedPreviewSize.width == DisplayUtils.getDisplayMetrics().heightPixels){
                    bestX = supportedPreviewSize.height;
                    bestY = supportedPreviewSize.height;
                    isFind = true;
                    break;
                }
            }
        }

        // If nothing matched, the camera's current preview height is used.
        if(!isFind) {
            bestX = camera.getParameters().getPreviewSize().height;
            bestY = camera.getParameters().getPreviewSize().height;
        }

        // For example, 640x480 gives bestX = bestY = 480, so the width is 480 * 3 / 4 = 360 and
        // the height is 480.
        smallVideoWidth = (int) ((float)bestX * 3f / 4f);
        smallVideoHeight = bestY;

        // Released here so the recorder page can open the camera itself.
        camera.release();
    }

    /**
     * 初始化标题
     */
    private void initTitle(){
        // Hides the input box and keyboard before finishing, so the keyboard does not stay on
        // screen after the page closes.
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(inputBoxLayout.getVisibility() == View.VISIBLE) {
                    inputBoxLayout.setVisibility(View.GONE);
                    setSoftInputStatus(content, false);
                }
                finish();
            }
        });
        // Sets the class name as the title, with its emoticon codes drawn as images. The tag false
        // marks the chooser as closed.
        TextViewHtmlUtil.setTextByBqImg(this, title, groupName, 0, 0);
        title.setTag(false);
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null); // 设置下箭头
        // Toggles the class chooser. It does nothing for graduated or leader views, or when there
        // is at most one class to choose from.
        title.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if(isGraduation || isLeader || clazzList == null || clazzList.size() <= 1) {
                    return;
                }
                if((Boolean)title.getTag()) {
                    if(chooseClazzPop != null && chooseClazzPop.isShowing()) {
                        chooseClazzPop.dismiss();
                    }
                } else {
                    // Reuses an existing popup and only moves its selection to the current
                    // groupId. The first tap builds it.
                    if(chooseClazzPop != null && chooseClazzAdapter != null) {
                        chooseClazzAdapter.notifyDataSetChanged(groupId);
                    } else {
                        initChoosePop();
                    }
                    // Stops here if the activity is already finishing, so no popup is shown on a
                    // closing page.
                    if(isFinishing()) {
                        return;
                    }
                    chooseClazzPop.showAsDropDown(title);
                    // Hides the input box and saves the draft under its current key before the
                    // chooser covers the page.
                    inputBoxToTextFormAndGone();
                    if(commentType == 0) {
                        insertCacheBySp(curTopId, commentType, content.getText().toString().trim());
                    } else if(commentType == 1) {
                        insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
                    }
                    setSoftInputStatus(content, false);
                    // The dim layer appears 50 ms later, after the popup has been shown.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            forGround.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null); // 设置上箭头
                    title.setTag(true);
                }
            }
        });
        // Graduated and leader views get no class arrow and no notice button. Only a graduated,
        // non-leader view gets the alumni record button, which opens the class address book in
        // graduated mode.
        if(isGraduation || isLeader) {
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); // 去掉箭头
            noticeBtn.setVisibility(View.INVISIBLE);
            alumniRecordBtn.setVisibility(View.VISIBLE);
            if(isLeader) {
                alumniRecordBtn.setVisibility(View.GONE);
            }
            alumniRecordBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ClassCircleActivity.this, AddressBookClassActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("is_graduated", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                }
            });
        } else {
            if(clazzList == null || clazzList.size() <= 1) {
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); // 去掉箭头
            }
            alumniRecordBtn.setVisibility(View.GONE);
            // Only a teacher of a joined, non-authorised class can create notices, small videos or
            // votes.
            if(getLoginedUser().getUserType() == UserType.TEACHER && !isAuth) {
                noticeBtn.setVisibility(View.VISIBLE);
            } else {
                noticeBtn.setVisibility(View.INVISIBLE);
            }
            noticeBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mediaPlayerModel != null) {
                        mediaPlayerModel.stopPlaying();
                    }
                    // The create dialog is rebuilt on each tap, so its listeners capture the
                    // current groupId and groupName.
                    initRightPopWindow();
                    dialog.show();
                }
            });
        }
    }

    /**
     * 初始化班级圈列表信息
     */
    private void initListView() {
        // The first callback opens the input box for a target. params[0] is the action, params[1]
        // is the share id or the GroupComment, params[2] is the row position and params[3] is the
        // share id for replies.
        mListView = (ListView)classCircleListView.getRefreshableView();
        groupShareAdapter = new GroupShareAdapter(this, paramWraper, classCircleItemList, collectShareDao, new Callback2() {

            @Override
            public void callback(Object... params) {
                content.setFocusableInTouchMode(true);
                content.requestFocus();
                setSoftInputStatus(content, true);
                inputBoxLayout.setVisibility(View.VISIBLE);
                // performClick closes the face panel, and toTextBtn is clicked to leave voice
                // mode, so the text field is ready.
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    emoticonBtn.setTag(false);
                    emoticonBtn.performClick();
                }
                if (toTextBtn.getVisibility() == View.VISIBLE) {
                    toTextBtn.performClick();
                }
                int actionType = (int)params[0];
                position = (int)params[2];
                if (actionType == BaseActivity.COMMENT_TO_SHARE) {
                    pressSpeakBtn.setText(getResources().getString(R.string.an_zhu_comment));
                    topId = (String)params[1];
                    replyUserId = "";
                    replyName = "";

                    content.setHint("");
                    commentType = 0;

                    // 记录上一次输入的数据
                    insertCacheBySp(lastTopId, commentType, content.getText().toString().trim());
                    insertCacheBySp(lastCommentId, 1, content.getText().toString().trim());
                    lastCommentId = null;
                    lastTopId = topId;
                    curTopId = topId;

                    // 获取缓存中的数据
                    String cache = findCacheBySp(topId, commentType);
                    content.setText(cache);
                    content.setSelection(cache.length());
                } else if (actionType == BaseActivity.REPLY_TO_COMMENT) {
                    pressSpeakBtn.setText(getResources().getString(R.string.an_zhu_reply));
                    topId = (String)params[3];
                    GroupComment comment = (GroupComment)params[1];
                    replyUserId = comment.getUserId();
                    replyName = comment.getRealName();

                    // Replies show a hint naming the comment author's display name and send that
                    // author's id and real name as the reply target.
                    content.setHint("回复" + comment.getCommentRemarkName() + ":");
                    commentType = 1;

                    // 记录上一次输入的数据
                    insertCacheBySp(lastCommentId, commentType, content.getText().toString().trim());
                    insertCacheBySp(lastTopId, 0, content.getText().toString().trim());
                    lastTopId = null;
                    lastCommentId = comment.getId();
                    curCommentId = comment.getId();

                    // 获取缓存中的数据
                    String cache = findCacheBySp(comment.getId(), commentType);
                    content.setText(cache);
                    content.setSelection(cache.length());
                } else {
                    topId = "";
                    replyUserId = "";
                    replyName = "";
                }
            }
        }, new Callback2() {

            @Override
            public void callback(Object... params) {
                // The second callback deletes a comment. It is removed from the row's share, the
                // shortened list is saved with the share's type, and the list is redrawn.
                int position = (int)params[0];
                GroupComment item = (GroupComment)params[1];
                ClassCircleItem circleItem = classCircleItemList.get(position);
                GroupShare groupShare = circleItem.getGroupShare();
                groupShare.getCommentList().remove(item);
                GroupShareModel.addShareCommentList(groupShare.getId(), getLoginedUser().getUserId(), groupShare.getType(), groupShare.getCommentList());
                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
            }
        });
        mListView.setAdapter(groupShareAdapter);
    }

    /**
     * 设置tab
     */
    private void getTab(){
        // The tab bar appears only for a teacher in an active, joined class that is not a leader
        // view. Everyone else always works on whatever currentTab holds.
        if(getLoginedUser().getUserType() == UserType.TEACHER && !isGraduation && !isLeader && !isAuth) {
            tabLayout.setVisibility(View.VISIBLE);
            textViews.clear();
            textViews.add(receiveTab);
            textViews.add(unSendTab);
            for(int i = 0; i < textViews.size(); i++) {
                final int id = i;
                textViews.get(i).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Switching tab updates currentTab and paramWraper, clears the paging
                        // flags, scrolls up and reloads through PAGE_STATIC.
                        setSelector(id);
                        paramWraper.currentTab = currentTab;
                        isRefreshing = false;
                        isLoading = false;
                        classCircleListView.setMode(Mode.BOTH);
                        moveToFirstPosition();
                        setAdapter(EventTypeEnum.PAGE_STATIC, false);
                    }
                });
            }
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 滚动到列表顶部
     */
    private void moveToFirstPosition() {
        // The 200 ms delay lets the list lay out new rows first. The list takes focus so that
        // setSelection(0) reaches the top.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.setFocusable(true);
                mListView.setFocusableInTouchMode(true);
                mListView.requestFocus();
                mListView.requestFocusFromTouch();
                mListView.setSelection(0);
            }
        }, 200);
    }

    /**
     * 设置tab切换
     *
     * @param currentTabIndex
     */
    private void setSelector(int currentTabIndex){
        // currentTab is stored even when the tab bar is hidden. Only the highlight depends on the
        // tab conditions.
        currentTab = currentTabIndex;
        if(getLoginedUser().getUserType() == UserType.TEACHER && !isGraduation && !isLeader && !isAuth) {
            for(int i = 0; i < textViews.size(); i++) {
                if(currentTabIndex == i) {
                    textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                    textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
                } else {
                    textViews.get(i).setBackgroundResource(R.color.color_transparent);
                    textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
                }
            }
        }
    }

    /**
     * 设置适配器数据
     *
     * @param eventTypeEnum
     */
    private void setAdapter(final EventTypeEnum eventTypeEnum, final boolean isForFirst) {
        long updateTime = 0;
        boolean isUpdateData = false;
        boolean isFirst = false;
        // Stops audio and video first, since rows are about to change under any player.
        if(mediaPlayerModel != null) {
            mediaPlayerModel.stop();
        }
        if(videoPlayerModel != null) {
            if(videoPlayerModel.getPlayerView() != null) {
                videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
                videoPlayerModel.setBackGroundVisible(View.VISIBLE);
                videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                videoPlayerModel.stopVideo();
                videoPlayerModel.getPlayerView().setIsCanceled(true);
            }
        }
        switch (eventTypeEnum.getValue()) {
            case 1: // 上拉加载更多
                // There is nothing to page from when the receive tab has only the header or the
                // unsend tab is empty.
                if(currentTab == RECEIVE_TAB && classCircleItemList.size() <= 1 || currentTab == UNSEND_TAB && classCircleItemList.size() == 0) {// 上拉到最底部，不用再刷新
                    return;
                }
                isUpdateData = true;
                if(currentTab == RECEIVE_TAB) {
                    // The cursor is the last row's send time on the receive tab, or its creation
                    // time on the unsend tab. It is sent as salt.
                    updateTime = classCircleItemList.get(classCircleItemList.size() - 1).getGroupShare().getSendTime();
                } else {
                    updateTime = classCircleItemList.get(classCircleItemList.size() - 1).getGroupShare().getCreationTime();
                }
                isLoading = true;
                break;
            case 2: // 下拉刷新
            case 3: // 进入页面
                if(eventTypeEnum.getValue() == 2) {
                    isUpdateData = true;
                    updateTime = 0;
                    isRefreshing = true;
                } else if(isForFirst) {
                    isFirst = true;
                    isUpdateData = true;
                    updateTime = 0;
                    isRefreshing = true;
                    getPreferenceModel().putString(PreferenceConstants.getLastInClassCircleTime(groupId, currentTab, getLoginedUser().getUserId()),
                            DateUtils.date2StringBySecond(new Date()));
                } else {
                    // The first visit to this class and tab by this user (preference default true)
                    // always loads from the server, with cursor 0, and stamps the entry time.
                    if(getPreferenceModel().getBoolean(PreferenceConstants.getIsFirstInClassCircle(groupId, currentTab, getLoginedUser().getUserId()), true)) {// 第一次进入该班级tab
                        // 从服务端加载数据
                        isFirst = true;
                        isUpdateData = true;
                        updateTime = 0;
                        isRefreshing = true;
                        getPreferenceModel().putString(PreferenceConstants.getLastInClassCircleTime(groupId, currentTab, getLoginedUser().getUserId()),
                                DateUtils.date2StringBySecond(new Date()));
                    } else {
                        // 数据库有数据，则直接进入，根据时间触发数据请求
                        String date = getPreferenceModel().getString(
                                PreferenceConstants.getLastInClassCircleTime(groupId, currentTab, getLoginedUser().getUserId()),
                                DateUtils.date2StringBySecond(new Date()));
                        // 重新记录进入时间
                        getPreferenceModel().putString(PreferenceConstants.getLastInClassCircleTime(groupId, currentTab, getLoginedUser().getUserId()),
                                DateUtils.date2StringBySecond(new Date()));

                        if(currentTab == RECEIVE_TAB) {
                            if(isGraduation && !isLeader) {
                                // 毕业班级不请求数据
                            } else if(messageNum > 0) {
                                isUpdateData = true;
                                isRefreshing = true;
                            } else {
                                // Refreshes only when the last entry was more than five minutes
                                // ago. Six minutes ago refreshes; three minutes ago shows the
                                // cache only. Unread messages on the receive tab skip this check.
                                if(DateUtils.addMinute(DateUtils.string2DateTime(date), 5).before(new Date())) {
                                    isUpdateData = true;
                                    isRefreshing = true;
                                }
                            }
                        } else {
                            if(DateUtils.addMinute(DateUtils.string2DateTime(date), 5).before(new Date())) {
                                isUpdateData = true;
                                isRefreshing = true;
                            }
                        }
                    }
                }

                // Rebuilds from the DAO, with the header first on the receive tab, so the page
                // shows cached rows before any server reply.
                classCircleItemList.clear();
                if(currentTab == RECEIVE_TAB) {
                    classCircleItemList.add(new ClassCircleItem(0)); // 固定tag
                }
                List<ClassCircleItem> cacheList = groupShareDao.getClassCircleListByIdAndType(groupId, getLoginedUser().getUserId(), currentTab);
                if(!Validators.isEmpty(cacheList)) {
                    getClassCircleItem(cacheList);
                    classCircleItemList.addAll(cacheList);
                }
                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                checkData();
                break;
            default:
                break;
        }
        // With no server request needed, the cached list and the modes set by checkData stay as
        // they are.
        if(!isUpdateData) {
            return;
        }
        BaseHttpTask task = new BaseHttpTask(this, false);
        final boolean finalIsFirst = isFirst;
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                classCircleListView.onRefreshComplete();
                // Pull up appends the returned shares. Pull down and entry instead reread the DAO
                // and rebuild the whole list, without using the returned object.
                if(eventTypeEnum != EventTypeEnum.PAGE_DOWN && eventTypeEnum != EventTypeEnum.PAGE_STATIC) {
                    List<ClassCircleItem> listItem = ClassCircleHelper.getClassCircleItemList((List<GroupShare>)((Result)result.getObject()).getValue());
                    if(!Validators.isEmpty(listItem)) {
                        // Read receipts are sent only for parents and students on the receive tab
                        // of an active class.
                        if(!isGraduation && (getLoginedUser().getUserType() == UserType.PARENT || getLoginedUser().getUserType() == UserType.STUDENT) && currentTab == RECEIVE_TAB) {
                            markReaded(listItem);
                        }
                        getClassCircleItem(listItem);

                        for(ClassCircleItem item : listItem) {
                            classCircleItemList.add(item);
                        }

                        groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                    } else {
                        // An empty page means there is nothing older, so pull-up is turned off.
                        if(isGraduation && !isLeader) {
                            classCircleListView.setMode(Mode.DISABLED);
                        } else {
                            classCircleListView.setMode(Mode.PULL_FROM_START);
                        }
                    }
                    isLoading = false;
                } else {
                    List<ClassCircleItem> cacheList2 = groupShareDao.getClassCircleListByIdAndType(groupId, getLoginedUser().getUserId(), currentTab);
                    // Runs on the old rows before the clear below, so their classCircle_ flags are
                    // removed.
                    refreshFlag();
                    classCircleItemList.clear();
                    if(currentTab == RECEIVE_TAB) {
                        classCircleItemList.add(new ClassCircleItem(0)); // 固定tag
                    }
                    if(!Validators.isEmpty(cacheList2)) {
                        if(!isGraduation && (getLoginedUser().getUserType() == UserType.PARENT || getLoginedUser().getUserType() == UserType.STUDENT) && currentTab == RECEIVE_TAB) {
                            markReaded(cacheList2);
                        }
                        getClassCircleItem(cacheList2);
                        // Collects the user's own receive-tab shares as (id, userId, "1") triples
                        // for removeBatchByIds, which removes their stored progress records.
                        List<String[]> deleteIds = new ArrayList<String[]>();
                        for(ClassCircleItem item : cacheList2) {
                            classCircleItemList.add(item);
                            // 记录自己发的分享，用于删除其进度
                            if(getLoginedUser().getUserId().equals(item.getGroupShare().getUserId()) && currentTab == RECEIVE_TAB) {
                                deleteIds.add(new String[] { item.getGroupShare().getId(), getLoginedUser().getUserId(), String.valueOf(1) });
                            }
                        }
                        if(currentTab == RECEIVE_TAB) {
                            if(!Validators.isEmpty(deleteIds)) {
                                // 删除自己所发分享的进度
                                groupShareDao.removeBatchByIds(deleteIds);
                            }
                            // Only reached with a non-empty cache on the receive tab, so index 1
                            // is the newest share. Its preview becomes the home page message.
                            ClassCircleItem oldItem = classCircleItemList.get(1);
                            GroupShare oldShare = oldItem.getGroupShare();
                            updateLatestMsg(oldShare, oldItem.getType());
                        }
                    }
                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                    checkData();
                    isRefreshing = false;

                    // After a first load, the loading dialog is closed and the first-visit flag is
                    // cleared, so later entries use the cache and the five-minute rule.
                    if(isForFirst || finalIsFirst) {
                        if(newProgressDialog != null && newProgressDialog.isShowing()) {
                            newProgressDialog.dismiss();
                        }
                        // 重置为非第一次打开相应应用的对应班级tab
                        getPreferenceModel().putBoolean(
                                PreferenceConstants.getIsFirstInClassCircle(groupId, currentTab, getLoginedUser().getUserId()), false);
                    }
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                if(!Validators.isEmpty(result.getMessage())){
                    ToastUtils.displayTextShort(ClassCircleActivity.this, result.getMessage());
                }
                classCircleListView.onRefreshComplete();
                if(eventTypeEnum != EventTypeEnum.PAGE_DOWN && eventTypeEnum != EventTypeEnum.PAGE_STATIC) {
                    isLoading = false;
                } else {
                    // The dialog exists when isForFirst is true because initClassCircleList
                    // creates it before that call.
                    if(isForFirst && newProgressDialog.isShowing()) { // 第一次打开界面时的加载
                        newProgressDialog.dismiss();
                    }
                    isRefreshing = false;
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                // Parses the reply for this group, event value, user and tab. Its result is what
                // the success callback receives.
                return JsonEntityUtils.getClassShareList(data, groupId, eventTypeEnum.getValue(), getLoginedUser().getUserId(), currentTab);
            }
        });
        Params ticketParam = new Params(getLoginedUser().getTicket());
        String url = "";
        // The tab chooses the endpoint: shares sent to the group, or the user's unsent scheduled
        // notices.
        if(currentTab == RECEIVE_TAB) {
            url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getShareContentByGroupId.htm";
        } else if(currentTab == UNSEND_TAB) {
            url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getGroupShareList4Unsend.htm";
        }
        Params param = new Params(url);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", getLoginedUser().getUserId());
        params.put("groupId", groupId);
        // Page entry is sent to the server as a pull-down (2) with cursor 0.
        if(eventTypeEnum.getValue() == 3) { // 第一次打开也加入到下拉刷新模式
            params.put("eventType", "2");
        } else {
            params.put("eventType", eventTypeEnum.getValue() + "");
        }
        params.put("salt", updateTime + "");
        Params formParam = new Params(params);
        task.execute(ticketParam, param, formParam);
    }

    /**
     * Shows a loading dialog on the first visit to this class and tab, then performs the entry
     * load. It also attaches the pull listeners, each guarded by its busy flag.
     */
    private void initClassCircleList() {
        if(getPreferenceModel().getBoolean(PreferenceConstants.getIsFirstInClassCircle(groupId, currentTab, getLoginedUser().getUserId()), true)) { // 第一次打开应用程序时的加载
            newProgressDialog = new NewProgressDialog(this, "正在加载，请稍后");
            newProgressDialog.show();
            setAdapter(EventTypeEnum.PAGE_STATIC, true);
        } else {
            setAdapter(EventTypeEnum.PAGE_STATIC, false);
        }
        classCircleListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(!isRefreshing) {
                    setAdapter(EventTypeEnum.PAGE_DOWN, false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(!isLoading) {
                    setAdapter(EventTypeEnum.PAGE_UP, false);
                }
            }
        });

        // Any touch on the list closes the input box and saves the draft. Returning false lets
        // scrolling and row clicks go on as usual.
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputBoxToTextFormAndGone();
                if(commentType == 0) {
                    insertCacheBySp(curTopId, commentType, content.getText().toString().trim());
                } else if(commentType == 1) {
                    insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
                }
                setSoftInputStatus(content, false);
                return false;
            }
        });
    }

    /**
     * 输入框恢复成文字输入框，且隐藏表情、微信的扩展信息
     */
    private void inputBoxToTextFormAndGone() {
        inputBoxLayout.setVisibility(View.GONE);

        emoticonBtn.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.GONE);

        sendBtn.setVisibility(View.VISIBLE);

        pressSpeakBtn.setVisibility(View.INVISIBLE);
        toVoiceBtn.setVisibility(View.VISIBLE);
        toTextBtn.setVisibility(View.INVISIBLE);
        content.setVisibility(View.VISIBLE);

        // 恢复表情图片
        LayoutParams emoticonLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        emoticonLp.leftMargin = dp2;
        emoticonLp.rightMargin = dp2;
        emoticonLp.addRule(RelativeLayout.CENTER_VERTICAL);
        emoticonLp.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
        emoticonBtn.setLayoutParams(emoticonLp);
        emoticonBtn.setTag(true);
        emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);

        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.GONE);
        faceLayout.setVisibility(View.GONE);
    }

    /**
     * Applies display names to every share in a list before the list is shown.
     */
    private void getClassCircleItem(List<ClassCircleItem> listItem) {
        for(Iterator<ClassCircleItem> iterator = listItem.iterator(); iterator.hasNext(); ) {
            ClassCircleItem item = iterator.next();
            GroupShare groupShare = item.getGroupShare();
            getGroupShareItem(groupShare);
        }
    }

    /**
     * RemarkNameUtil.getShowName is given the viewer id, the target user id and the fallback name.
     * It is applied to the author, each praiser, each commenter and each reply target.
     */
    private void getGroupShareItem(GroupShare groupShare) {
        groupShare.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), groupShare.getUserId(), groupShare.getRealName()));
        List<GroupSharePraise> praiseList = groupShare.getPraiseList();
        if(!Validators.isEmpty(praiseList)) {
            for(GroupSharePraise groupSharePraise : praiseList) {
                groupSharePraise.setRemakName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), groupSharePraise.getUserId(), groupSharePraise.getRealName()));
            }
        }

        List<GroupComment> commentList = groupShare.getCommentList();
        if(!Validators.isEmpty(commentList)) {
            for(GroupComment groupComment : commentList) {
                groupComment.setCommentRemarkName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), groupComment.getUserId(), groupComment.getRealName()));
                groupComment.setReplyRemarkName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), groupComment.getReplyUserId(), groupComment.getReplyName()));
            }
        }
    }

    /**
     * 标记已读
     *
     * @param listItem
     */
    private void markReaded(List<ClassCircleItem> listItem) {
        List<GroupShare> needSignList = new ArrayList<GroupShare>();
        if(!Validators.isEmpty(listItem)) {
            Map<String, LruMemoryCache<String, Long>> signedMap = (Map)CacheUtils.getObjectFromCache("classSignedList");
            LruMemoryCache<String, Long> map = null;
            if(signedMap == null) {
                map = null;
            } else {
                map = signedMap.get(groupId);
            }
            StringBuilder builder = new StringBuilder();
            boolean haveMap = false;
            // 查询具体班级来设置班级所有签名已读缓存
            if(map != null) {
                haveMap = true;
            }
            // size is the last index, so the loop covers every row in listItem.
            final int size = listItem.size() - 1;
            for(int i = 0; i <= size; i++) {
                GroupShare groupShare = listItem.get(i).getGroupShare();
                if(groupShare.getStatus() != ShareStatusEnum.SUCCESS.getValue()) {
                    continue;
                }
                if(groupShare.getSignStatus() == SignStatus.SIGNED.getValue() || groupShare.getSignSwitch() == 0) {
                    continue;
                }
                // A share already in the cache is marked signed and saved locally without
                // contacting the server.
                if(haveMap) {// 查询到班级已签过到缓存
                    if(map.get(groupShare.getId()) != null) {// 说明该班级通知已经标记为已读
                        groupShare.setSignStatus(SignStatus.SIGNED.getValue());
                        groupShareDao.modifyShareDataBatch(groupShare, getLoginedUser().getUserId(), 0);
                        continue;
                    }
                }
                needSignList.add(groupShare);
                if(builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(groupShare.getId());
            }
            LogUtils.debug(TAG, builder.toString());
            // No request is sent when every share was skipped.
            if(builder.length() == 0) {
                return;
            }
            sendSignRequestTask(builder.toString(), needSignList);
        }
    }

    /**
     * 批量标记通知为已读
     *
     * @param signIds
     */
    private void sendSignRequestTask(String signIds, final List<GroupShare> needSignList) {
        BaseHttpTask signTask = new BaseHttpTask(this, false);
        signTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                LogUtils.debug(TAG, "signTask successCallback: 标记已读成功");
                if(!Validators.isEmpty(needSignList)) {
                    Map<String, LruMemoryCache<String, Long>> signedMap = (Map)CacheUtils.getObjectFromCache("classSignedList");
                    if(signedMap == null) {
                        signedMap= new HashMap();
                    }
                    LruMemoryCache<String, Long> map = signedMap.get(groupId);
                    if(map == null) {
                        map = new LruMemoryCache<String, Long>(20);
                    }
                    // 签过到的插入缓存，10分钟后过期
                    long now = System.currentTimeMillis();
                    long expireTime = now + 600000L;
                    for(GroupShare groupShare : needSignList) {
                        groupShare.setSignStatus(SignStatus.SIGNED.getValue());
                        groupShareDao.modifyShareDataBatch(groupShare, getLoginedUser().getUserId(), 0);
                        map.put(groupShare.getId(), expireTime, expireTime);
                    }
                    signedMap.put(groupId, map);
                    CacheUtils.setObjectToCache("classSignedList", signedMap);
                }
            }
        });

        signTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                LogUtils.debug(TAG, "signTask failCallback: 标记已读失败");
            }
        });

        signTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return JsonEntityUtils.getSign(data);
            }
        });

        Params ticketParam = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/sign.htm";
        Params param = new Params(url);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("userId", getLoginedUser().getUserId());
        params.put("shareId", signIds);
        params.put("ownerType", String.valueOf(getLoginedUser().getUserType().getValue()));
        Params formParam = new Params(params);
        signTask.execute(ticketParam, param, formParam);
        LogUtils.info("info.out", "已经执行了");
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        if(!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(this, "请先连接Wifi或蜂窝网络");
            return;
        }
        conStr = "";
        if(Validators.isEmpty(lastVoicePath)) {
            conStr = content.getEditableText().toString().trim();
        }
        int shareType = ShareTypeEnum.COMMENT.getValue();
        if(Validators.isEmpty(conStr) && Validators.isEmpty(lastVoicePath)) {
            ToastUtils.displayTextLong(this, "亲，写点啥呗");
            return;
        }
        if(StringUtil.getRealLength(conStr) > 1000) {
            ToastUtils.displayTextShort(this, "文字内容不能超过500个汉字");
            return;
        }
        if(Validators.isEmpty(lastVoicePath)) {
            // The send button is disabled only for text comments until a callback re-enables it,
            // so a second tap cannot post the same text twice.
            sendBtn.setEnabled(false);
        }
        sendRequestTask(lastVoicePath, shareType, ClassCircleHelper.getStringTimeLength(lastVoiceTimeLength));
    }

    // 发送请求
    private void sendRequestTask(String soundsId, int shareType, String timeLength) {
        BaseHttpTask circleCommentTask = new BaseHttpTask(this, true);
        circleCommentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                sendBtn.setEnabled(true);
                setSoftInputStatus(content, false);
                // 删除上一次输入的数据
                if(commentType == 0) {
                    deleteCacheBySp(curTopId, commentType);
                } else if(commentType == 1) {
                    deleteCacheBySp(curCommentId, commentType);
                }

                GroupComment groupComment = new GroupComment();
                // The server returns the new comment's id. The remaining fields come from the
                // logged-in user and the current reply target.
                groupComment.setId((String) result.getObject());
                groupComment.setTopId(topId);
                groupComment.setUserId(getLoginedUser().getUserId());
                groupComment.setRealName(getLoginedUser().getNickName());
                groupComment.setReplyUserId(replyUserId);
                groupComment.setReplyName(replyName);
                groupComment.setWords(conStr);

                groupComment.setSounds(lastVoiceId);
                // A text comment has lastVoiceTimeLength 0, which goes through the same formatting
                // and parsing as a voice length.
                groupComment.setTimeLength(Integer.parseInt(ClassCircleHelper.getStringTimeLength(lastVoiceTimeLength)));
                groupComment.setHeadIconUrl(getLoginedUser().getHeadIcon());
                groupComment.setCreationTime(new Date().getTime());
                // Position 0 is the header, or the reset value after a send, so the comment is
                // added only to a real share row and saved as type 0.
                if(position > 0 && classCircleItemList.size() > 1) {
                    ClassCircleItem item = classCircleItemList.get(position);
                    GroupShare groupShare = item.getGroupShare();
                    List<GroupComment> commentList = groupShare.getCommentList();
                    if(commentList == null) {
                        commentList = new ArrayList<GroupComment>();
                    }
                    groupComment.setCommentRemarkName(getLoginedUser().getNickName());
                    groupComment.setReplyRemarkName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), groupComment.getReplyUserId(), replyName));
                    commentList.add(groupComment);
                    groupShare.setCommentList(commentList);
                    GroupShareModel.addShareCommentList(groupShare.getId(), getLoginedUser().getUserId(), 0, commentList);
                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                }

                // For voice comments the typed text is kept. It was not sent.
                if(Validators.isEmpty(lastVoicePath)) {
                    content.setText("");
                }
                inputBoxToTextFormAndGone();
                // Clears the target and voice state so the next comment starts empty.
                lastVoiceId = "";
                lastVoicePath = "";
                lastVoiceTimeLength = 0;
                position = 0;
                topId = "";
                replyUserId = "";
                replyName = "";
                conStr = "";
            }
        });
        circleCommentTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                sendBtn.setEnabled(true);
                ToastUtils.displayTextShort(ClassCircleActivity.this, result.getMessage());
            }
        });

        circleCommentTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return JsonEntityUtils.getClassAddComments(data);
            }
        });

        Params ticketParam = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/share.htm";
        Params param = new Params(url);
        HashMap<String, String> pa = new HashMap<String, String>();
        pa.put("userId", getLoginedUser().getUserId());
        pa.put("groupId", groupId);

        // Words and needForbidden are sent only with text. Sounds are sent only with a voice path,
        // and the reply fields only when set.
        if(!Validators.isEmpty(conStr)) {
            pa.put("words", conStr);
            pa.put("needForbidden", "true");
        }
        if(!Validators.isEmpty(soundsId)) {
            pa.put("sounds", soundsId);
        }
        pa.put("shareType", shareType + "");
        pa.put("topId", topId);
        if(!Validators.isEmpty(replyUserId)) {
            pa.put("replyUserId", replyUserId);
        }
        if(!Validators.isEmpty(replyName)) {
            pa.put("replyName", replyName);
        }
        pa.put("timeLength", timeLength);
        pa.put("salt", new Date().getTime() + "");
        pa.put("storeType", String.valueOf(yunDb.getIntegerValue("yunMode")));
        Params formParam = new Params(pa);
        circleCommentTask.execute(ticketParam, param, formParam);
    }

    /**
     * Only RESULT_OK results are handled. A message screen may ask for a redraw, and a sent notice
     * scrolls the list to the top.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MESSAGE:
                    if(data != null) {
                        boolean needRefresh = data.getBooleanExtra("needRefresh", false);
                        if(needRefresh) {
                            groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                        }
                    }
                    break;
                case REQUEST_SEND_NOTICE:
                    moveToFirstPosition();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Back goes through the return button, so the input box and keyboard are closed before
     * finishing.
     */
    @Override
    protected void onBackPress() {
        returnBtn.performClick();
    }

    /**
     * Stops playback and saves the current draft, so text typed so far is kept if the page is
     * left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "onPause()");
        if(mediaPlayerModel != null) {
            mediaPlayerModel.stopPlaying();
        }
        if(videoPlayerModel != null) {
            videoPlayerModel.pauseVideo();
        }

        if(commentType == 0) {
            insertCacheBySp(curTopId, commentType, content.getText().toString().trim());
        } else if(commentType == 1) {
            insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
        }
    }

    /**
     * Resets the input box and drops focus while hidden, before super.onStop.
     */
    @Override
    protected void onStop() {
        LogUtils.debug(TAG, "onStop()");
        inputBoxToTextFormAndGone();
        setSoftInputStatus(content, false);
        content.clearFocus();
        super.onStop();
    }

    /**
     * Releases the players and unregisters only the receivers that exist, since graduated pages
     * never register any. The refresh flags are then cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "onDestroy()");
        if(mediaPlayerModel != null) {
            mediaPlayerModel.release();
        }
        if(videoPlayerModel != null) {
            videoPlayerModel.stopVideo();
        }
        if(clazzShareReceiver != null) {
            unregisterReceiver(clazzShareReceiver);
        }

        if(shareChangeReceiver != null) {
            unregisterReceiver(shareChangeReceiver);
        }

        if(clazzCircleReceiver != null) {
            unregisterReceiver(clazzCircleReceiver);
        }

        if(videoReceiver != null) {
            unregisterReceiver(videoReceiver);
        }

        if(deleteShareReceiver != null) {
            unregisterReceiver(deleteShareReceiver);
        }
        refreshFlag();
    }

    /**
     * 删除列表中各条分享的刷新标记
     */
    public void refreshFlag() {
        for(ClassCircleItem item : classCircleItemList) {
            GroupShare groupShare = item.getGroupShare();
            if(groupShare != null) {
                getNoticeDB().removeKey("classCircle_" + groupShare.getId());
            }
        }
    }

    /**
     * Sets the empty-view text, visibility and pull mode from the row count. On the receive tab,
     * size 1 means only the header, so the list is hidden and pulling is disabled.
     */
    private void checkData() {
        if(currentTab == RECEIVE_TAB) {
            noticeContent.setText("暂无内容");
            if(classCircleItemList.size() <= 1) {
                emptyView.setVisibility(View.VISIBLE);
                classCircleListView.setVisibility(View.GONE);
                classCircleListView.setMode(Mode.DISABLED);
            } else {
                emptyView.setVisibility(View.GONE);
                classCircleListView.setVisibility(View.VISIBLE);
                if(classCircleItemList.size() < PAGE_SIZE + 1) {
                    if(isGraduation && !isLeader){
                        classCircleListView.setMode(Mode.DISABLED);
                    }else {
                        classCircleListView.setMode(Mode.PULL_FROM_START);
                    }
                } else {
                    if(isGraduation && !isLeader){
                        classCircleListView.setMode(Mode.PULL_FROM_END);
                    }else{
                        classCircleListView.setMode(Mode.BOTH);
                    }
                }
            }
        } else if(currentTab == UNSEND_TAB) {
            noticeContent.setText("暂无通知，点击右上角可编辑通知");
            if(Validators.isEmpty(classCircleItemList)) {
                emptyView.setVisibility(View.VISIBLE);
                classCircleListView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                classCircleListView.setVisibility(View.VISIBLE);
                if(classCircleItemList.size() < PAGE_SIZE) {
                    classCircleListView.setMode(Mode.PULL_FROM_START);
                } else {
                    classCircleListView.setMode(Mode.BOTH);
                }
            }
        }
    }

    /**
     * Saves text under comment_ plus id for tag 0, or reply_ plus id for tag 1. Empty text removes
     * an existing entry instead, and an empty id is ignored.
     */
    private void insertCacheBySp(String id, int tag, String cache) {
        if(Validators.isEmpty(id)) {
            return;
        }
        String topId = "";
        if(tag == 0) {
            topId = "comment_" + id;
        } else if(tag == 1) {
            topId = "reply_" + id;
        }
        if(!Validators.isEmpty(cache)) {
            getNoticeDB().setStringValue(topId, cache);
        } else {
            if(!Validators.isEmpty(getNoticeDB().getStringValue(topId))) {
                getNoticeDB().removeKey(topId);
            }
        }
    }

    private void deleteCacheBySp(String id, int tag) {
        if(Validators.isEmpty(id)) {
            return;
        }
        String topId = "";
        if(tag == 0) {
            topId = "comment_" + id;
        } else if(tag == 1) {
            topId = "reply_" + id;
        }
        getNoticeDB().removeKey(topId);
    }

    /**
     * Returns "" for an empty id. Otherwise it returns what NoticeDB holds under the prefixed key.
     */
    private String findCacheBySp(String id, int tag) {
        if(Validators.isEmpty(id)) {
            return "";
        }
        String topId = "";
        if(tag == 0) {
            topId = "comment_" + id;
        } else if(tag == 1) {
            topId = "reply_" + id;
        }
        return getNoticeDB().getStringValue(topId);
    }

    /**
     * 更新首页数据
     *
     * @param groupShare
     */
    private void updateLatestMsg(GroupShare groupShare, int shareType) {
        if(groupShare == null) {
            return;
        }
        if(groupShare.getStatus() != ShareStatusEnum.SUCCESS.getValue()) {
            return;
        }
        String msgInfo = groupShare.getRealName() + ":";
        long modifyTime = groupShare.getSendTime();
        if(6 == shareType) {
            if(!Validators.isEmpty(groupShare.getDocId())) {
                msgInfo += "[文档]" + groupShare.getDocName();
            } else {
                msgInfo += "[文档]" + groupShare.getTitle();
            }
        } else if(7 == shareType) {
            msgInfo += "[链接]" + groupShare.getTitle();
        } else if(8 == shareType) {
            msgInfo += "[视频]";
        } else if(9 == shareType) {
            msgInfo += "[投票]" + groupShare.getWords();
        } else {
            if(!Validators.isEmpty(groupShare.getPics())) {
                msgInfo += "[图片]";
            } else if(!Validators.isEmpty(groupShare.getSounds())) {
                msgInfo += "[语音]";
            } else {
                msgInfo += groupShare.getWords();
            }
        }
        // 更新首页班级圈的最新消息
        DBManager.getHomePageMsgListDaoAdapter().modifyModifyTime(groupShare.getGroupId(), NewMsgTypeEnum.BANJIQUAN.getValue(), getLoginedUser().getUserId(), new Date(modifyTime), msgInfo);
    }

    /**
     * 根据groupId获取对应的未读消息数量
     *
     * @return
     */
    private int setUnReadMsgCount(){
        Object unReadMsgCount = CacheUtils.getHomePageCache("noread_num" + groupId);
        Object unStatusNum = CacheUtils.getHomePageCache("nostatus_banjiquan" + groupId);
        int unReadNum1 = 0;
        int unReadNum2 = 0;
        if(unReadMsgCount != null) {
            unReadNum1 = (Integer)unReadMsgCount;
        }
        if(unStatusNum != null) {
            unReadNum2 = (Integer)unStatusNum;
        }
        return unReadNum1 + unReadNum2;
    }
}
