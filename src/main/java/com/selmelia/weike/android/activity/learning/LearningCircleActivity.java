/*
 * Shows the learning-circle feed of the logged-in user and handles what is done on it. Shares
 * stored by LearningCircleDao are shown first, then refreshData decides whether to fetch a newer
 * page from the server, and pulling up at the end fetches older pages through
 * loadLearningCircleData. The item list feeds LearningShareAdapter: index 0 holds a placeholder
 * item of type 0 with no LearningCircle, and shares follow from index 1. Adapter callbacks point
 * one shared input box at a share or a comment through the lastX fields, and sendComment posts to
 * that target. Unsent text is kept per target in LearningCircleCacheDB, and broadcast receivers
 * registered in initWidgets are unregistered in onDestroy.
 */
package com.selmelia.weike.android.activity.learning;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.MediaRecorderActivity;
import com.selmelia.weike.android.activity.common.SendVideoActivity;
import com.selmelia.weike.android.adapter.learning.LearningShareAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.LearningCircleCacheDB;
import com.selmelia.weike.android.db.LearningCircleDao;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.dto.LearningCircleCommentDto;
import com.selmelia.weike.android.dto.LearningCirclePraiseDto;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UserInfo;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.entity.learning.LearningCircleItem;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.inputbox.InputBoxModel;
import com.selmelia.weike.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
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
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.video.VideoPlayerModel;
import com.selmelia.weike.android.view.LearningListView;
import com.selmelia.weike.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 学习圈
 *
 */
public class LearningCircleActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnButton;
    @InjectView(R.id.title)
    private CanDoubleClickTextView title;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightButton;
    @InjectView(R.id.rightBtn)
    private ImageView rightImage;
    @InjectView(R.id.learningCircleLayout)
    private RelativeLayout learningCircleLayout;
    @InjectView(R.id.learningCircleListView)
    private LearningListView learningCircleListView;
    @InjectView(R.id.inputBoxLayout)
    private InputFaceRelativeLayout inputBoxLayout;
    @InjectView(R.id.content)
    private EmotionEditText content;
    @InjectView(R.id.pressSpeakBtn)
    private Button pressSpeakBtn;
    @InjectView(R.id.emoticonBtn)
    private Button emoticonBtn;
    @InjectView(R.id.addBtn)
    private Button addBtn;
    @InjectView(R.id.toVoiceBtn)
    private Button toVoiceBtn;
    @InjectView(R.id.toTextBtn)
    private Button toTextBtn;
    @InjectView(R.id.weixinTool)
    private View weixinTool;
    @InjectView(R.id.faceLayout)
    private RelativeLayout faceLayout;
    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;
    @InjectView(R.id.sendBtn)
    private Button sendBtn;

    private String TAG = LearningCircleActivity.class.getSimpleName();
    /**
     * Request code for LearningWriteShareActivity; onActivityResult scrolls the feed to the top
     * only for this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE = 13125;
    /**
     * Rows backing the adapter. Both rebuild paths clear it and add a placeholder of type 0 at
     * index 0 that carries no LearningCircle. That is why every loop over it checks
     * getLearningCircle() for null, and why a new share is inserted at index 1.
     */
    private List<LearningCircleItem> learningCircleItemList = new ArrayList<LearningCircleItem>();
    private LearningCircleDao learningCircleDao = DBManager.getLearningCircleDao();
    private LearningShareAdapter learningShareAdapter;
    /**
     * Static, so one draft cache is shared by every instance of this activity in the process;
     * getCacheDB creates it lazily with the user id logged in at that moment.
     */
    private static LearningCircleCacheDB cacheDB;

    private String lastTopId;// 记录发布回复或评论的分享/评论的id
    private String lastReplyUserId = "";// 记录要回复的id
    private String lastReplyName = "";// 记录要回复的真名
    private String lastReplyShowName = "";// 记录要回复的显示名
    private String preLastReplyUserId = "";// 记录要回复的id
    private String preLastTopId = "";// 标记在回复框隐藏前的要回复的id
    private String preCommentId = "";// 标记在回复框隐藏前的要回复的评论id

    private String lastVoiceId = "";// 保存发送时选取的声音文件的文件名
    private long lastVoiceTimeLength = 0;// 保存发送时选取的声音文件的秒数
    private String lastVoicePath = "";// 保存发送时选取的声音文件的文件路径，上传成功后清空
    /**
     * Id of the comment being replied to, or empty when commenting on a share; it is one of the
     * three parts of the draft key built by getDbKey.
     */
    private String commentId;
    private int lastTopPosition = 0;// 评论的topid的索引

    private Dialog noticeDialog;// 弹出框，选择写分享还是拍视频
    private Dialog dialog;// 相机及相片
    private BroadcastReceiver learningCircleShareReceiver;
    private BroadcastReceiver videoReceiver;
    private InputBoxModel inputBoxModel;
    private NoticeDB noticeDB;
    private NoticeDB yunDB;// 记录选择的云模式
    private VideoPlayerModel videoPlayerModel = new VideoPlayerModel();
    /**
     * Set after the first tap on the camera item, so the camera permission request is made at most
     * once per activity instance; later taps without the permission only show a toast.
     */
    private boolean cameraClick = false;

    /**
     * Storage, camera and microphone permissions requested before the short-video recorder is
     * opened from the popup.
     */
    private final String[] necessaryPer = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
    /**
     * Size of the recorded short video. Both stay 0 until findBestPreviewSizeValue runs; once set,
     * that method returns at once, so the camera is opened only for the first recording.
     */
    private int smallVideoWidth;
    private int smallVideoHeight;
    /**
     * Largest allowed gap between a preview size's width/height ratio and 4:3 in the fallback
     * search. For example 352x288 gives 1.222, which is 0.111 away from 1.333 and is accepted;
     * 720x480 gives 1.5, which is 0.167 away and is rejected.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;


    /**
     * Order matters here: the saved popup state is restored first and the list view listeners are
     * installed by initWidgets. Only then does loadLearningLocalData build the adapter and call
     * refreshData, which drives those listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate." + savedInstanceState);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // popupWindowType is read back from the Bundle, so onResume, which runs after onCreate,
        // can still act on a cover-image action that was pending when the activity was recreated.
        loadIfdestroy(savedInstanceState);
        setContentView(R.layout.learning_circle);
        PermissionManager.readExternalPermission(this, null);

        yunDB = new NoticeDB(this, "upYun");

        initWidgets();

        initSmallVideo();

        // When a remark name changes, the new name is written into every loaded share so the
        // adapter shows it without reloading. It goes into the author's realName, the showName of
        // each matching praise, and both showName and replyShowName of matching comments.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
            public void callBack(String userId, String remarkName) {
                for (LearningCircleItem item : learningCircleItemList) {
                    LearningCircle learningCircle = item.getLearningCircle();
                    if (learningCircle == null) {
                        continue;
                    }

                    // The author's display name is kept in realName, matching
                    // getItemByLearningCircle, which writes the resolved name there too.
                    if (userId.equals(learningCircle.getUserId())) {
                        learningCircle.setRealName(remarkName);
                    }

                    List<LearningCirclePraiseDto> praiseList = learningCircle.getPraiseList();
                    if (!Validators.isEmpty(praiseList)) {
                        for (LearningCirclePraiseDto dto : praiseList) {
                            if (userId.equals(dto.getUserId())) {
                                dto.setShowName(remarkName);
                            }
                        }
                    }

                    List<LearningCircleCommentDto> commentList = learningCircle.getCommentList();
                    if (!Validators.isEmpty(commentList)) {
                        for (LearningCircleCommentDto dto : commentList) {
                            if (userId.equals(dto.getUserId())) {
                                dto.setShowName(remarkName);
                            }
                            if (userId.equals(dto.getReplyUserId())) {
                                dto.setReplyShowName(remarkName);
                            }
                        }
                    }
                }
                // One redraw after all items are patched, rather than one per match.
                learningShareAdapter.notifyDataSetChanged();
            }
        });
        loadLearningLocalData();

        this.noticeDB = new NoticeDB(this, this.getLoginedUser().getUserId());
    }

    /**
     * Points the short-video library at the app's video directory; this runs in onCreate, before
     * goSmallVideo can be reached.
     */
    private void initSmallVideo() {
        JianXiCamera.setVideoCachePath(FileUtils.getVideoDir(this));
        JianXiCamera.initialize(false, null);
    }

    /**
     * 旋转后等，恢复数据用
     */
    private void loadIfdestroy(Bundle savedInstanceState) {
        // Null on a fresh start, so popupWindowType keeps its default; only a recreated activity
        // restores it.
        if (null != savedInstanceState) {
            popupWindowType = savedInstanceState.getInt("popupWindowType");
        }
    }

    /**
     * 旋转时暂存用
     *
     */
    private void saveIfdestroy(Bundle outState) {
        // Saves the pending cover-image action across rotation; loadIfdestroy reads it back.
        outState.putInt("popupWindowType", popupWindowType);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    /**
     * 右上角的弹出框显示
     */
    private void initRightPopWindow() {
        // The dialog is rebuilt on each tap of the top-right button. The click list is positional:
        // the first listener belongs to the first label passed to PopupWindowUtils.show and the
        // second to the second, so reordering only one of them swaps the actions.
        List<PopupWindowUtils.OnPopupItemClick> itemClickList = new ArrayList<>();
        itemClickList.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // Started for a result, so onActivityResult can jump the feed back to the top row,
                // next to where the share broadcast inserts the new item.
                Intent intent = new Intent();
                intent.setClass(LearningCircleActivity.this, LearningWriteShareActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        itemClickList.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                ClosePlayer();
                // 请求返回true或Android 6.0以下时，拍摄小视频
                if (PermissionManager.requestPermissions(LearningCircleActivity.this, necessaryPer, new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {
                        // Recording starts from this callback only when no permission was refused;
                        // otherwise both lists are only logged and nothing opens.
                        if (Validators.isEmpty(refusedPermissions)) {
                            // 拍摄小视频
                            goSmallVideo();
                        } else {
                            List<String> usedPermissions = Arrays.asList(allPermissions);
                            List<String> refusedPermissionList = Arrays.asList(refusedPermissions);
                            LogUtils.info(TAG, "允许权限：" + JSONObject.toJSONString(usedPermissions) + "，原先已拒绝的权限：" + JSONObject.toJSONString(refusedPermissionList));
                        }
                    }

                    @Override
                    public void onPermissionDenied(String[] refusedPermissions) {
                        if (refusedPermissions != null) {
                            List<String> refusedList = Arrays.asList(refusedPermissions);
                            LogUtils.info(TAG, "拒绝权限：" + JSONObject.toJSONString(refusedList));
                        }
                    }
                }) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Reached when requestPermissions returns true, or on systems below Android
                    // 6.0, where permissions are granted at install time.
                    goSmallVideo();
                }


            }
        });
        // noticeDialog is only assigned here; the right-button click listener shows it straight
        // after this method returns.
        noticeDialog = PopupWindowUtils.show(LearningCircleActivity.this, new String[]{"写分享", "拍视频"}, itemClickList, "", null, true);
    }

    /**
     * 拍摄小视频
     */
    private void goSmallVideo() {
        // Fills smallVideoWidth and smallVideoHeight from the camera before they are copied into
        // the recorder config.
        findBestPreviewSizeValue();
        LogUtils.debug(TAG, "小视频预览的宽高：" + smallVideoWidth + "，" + smallVideoHeight);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", "");
        bundle.putString("groupName", "");
        bundle.putInt("fromWhere", 1);
        // Recording length limits, frame rate and bitrate are fixed values; only the frame size
        // depends on the camera. The bundle is handed to the recorder together with the class name
        // of SendVideoActivity.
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
     * 找相机支持的预览尺寸，计算小视频的宽高。
     */
    private void findBestPreviewSizeValue() {
        // Sizes are computed once per activity instance; later recordings reuse them without
        // opening the camera.
        if (smallVideoWidth != 0 && smallVideoHeight != 0) {
            return;
        }
        boolean hasSupportedSize = false;
        // Opens camera 0 only to read its parameters; both normal exits below release it, so the
        // recorder can open the camera afterwards.
        Camera camera = Camera.open(0);
        List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();

        if (Validators.isEmpty(supportedPreviewSizes)) {
            camera.release();
            return;
        }

        // 根据面积降序排列
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(final Camera.Size a, final Camera.Size b) {

                // Orders sizes by pixel area, largest first. Equal areas keep their relative
                // order, because Collections.sort is stable.
                int av = a.height * a.width;
                int bv = b.height * b.width;
                // Returning -1 when a has the larger area puts it earlier, giving a descending
                // order: 640x480 (307200) comes before 320x240 (76800).
                if (bv < av) {
                    return -1;
                }
                if (bv > av) {
                    return 1;
                }
                return 0;
            }
        });
        LogUtils.debug(TAG, "摄像头支持的预览列表：" + JSON.toJSONString(supportedPreviewSizes));
        // 检查是否有适合的尺寸
        for (Camera.Size size : supportedPreviewSizes) {
            // Because the list is sorted by area in descending order, the first match is the
            // largest supported of 640x480, 480x360 and 320x240. Only the height is kept; the
            // width is derived from it at the end.
            if ((size.height == 240 && size.width == 320) ||
                    (size.height == 360 && size.width == 480) ||
                    (size.height == 480 && size.width == 640)) {
                smallVideoHeight = size.height;
                hasSupportedSize = true;
                break;
            }
        }

        // 找不到时，从最小的尺寸开始按4:3比例或屏幕尺寸查找
        if (!hasSupportedSize) {
            // Walks from the smallest size upward. It takes the first size that is exactly 4:3,
            // within MAX_ASPECT_DISTORTION of 4:3, or equal to the screen size with width and
            // height swapped.
            for (int j = supportedPreviewSizes.size() - 1; j >= 0; j--) {
                Camera.Size size = supportedPreviewSizes.get(j);
                // Exact ratio test in floating point: 800x600 gives the same double as 4.0/3. Any
                // size that passes this test would also pass the tolerance test below.
                if (size.width / (size.height * 1.0) == 4.0 / 3) {
                    smallVideoHeight = size.height;
                    hasSupportedSize = true;
                    break;
                } else if (Math.abs(size.width / (size.height * 1.0) - 4.0 / 3) <= MAX_ASPECT_DISTORTION) {
                    // 接近4：3比例
                    smallVideoHeight = size.height;
                    hasSupportedSize = true;
                    break;
                } else if (size.height == DisplayUtils.getDisplayMetrics().widthPixels &&
                        size.width == DisplayUtils.getDisplayMetrics().heightPixels) {
                    // Matches a preview size equal to the screen held in portrait: the preview
                    // height is compared with the display width, and the preview width with the
                    // display height.
                    smallVideoHeight = size.height;
                    hasSupportedSize = true;
                    break;
                }
            }
        }
        // 都找不到时使用相机默认的预览尺寸
        if (!hasSupportedSize) {
            // Falls back to the height of the camera's current preview size when no listed size
            // qualified.
            smallVideoHeight = camera.getParameters().getPreviewSize().height;
        }
        // Width is three quarters of the height: height 480 gives 360, and height 240 gives 180.
        smallVideoWidth = (int) (smallVideoHeight * 3 / 4F);
        camera.release();
    }

    /**
     * Sets up the title, buttons, list listeners, input box, cover-picture dialog and both
     * broadcast receivers; the receivers are unregistered in onDestroy.
     */
    private void initWidgets() {
        title.setText("学习圈");
        title.setOnDoubleClickListener(new CanDoubleClickTextView.OnDoubleClickListener() {

            @Override
            public void onDoubleClick(View v) {
                // A double tap on the title scrolls the list back to its first row.
                learningCircleListView.requestFocusFromTouch();
                learningCircleListView.setSelection(0);
            }
        });
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                    cachePreInputText();
                    inputBoxLayout.setVisibility(View.GONE);
                }
                // The back path also comes through here, since onBackPress clicks this button. Any
                // open draft is saved before the activity finishes and MainActivity is opened on
                // an explicit tab.
                LearningCircleActivity.this.finish();
                Intent intent = new Intent(LearningCircleActivity.this, MainActivity.class);
                // The tab index depends on the build configuration: 5 when
                // AreaPackageConfig.isBinJiang() is true, otherwise 4 when isShowNewHome() is
                // true, otherwise 3.
                intent.putExtra("currentTab", AreaPackageConfig.isBinJiang() ? 5 : (AreaPackageConfig.isShowNewHome() ? 4 : 3));
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_in_reset);
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.write_selector));

        // 第一次进入的提示
        if (!(getNoticeDB().getBooleanValue("learning.circle.first.in"))) {
            // The first-visit tip is shown once: the flag is stored in the notice store right
            // after the dialog is shown, so later visits that read the same store skip it.
            CommonDialogUtils.show(LearningCircleActivity.this, getResources().getString(R.string.learning_circle_first_tip), null, "", null, "", null, "知道了",
                    new CommonDialogUtils.NeutralOnclickListner() {
                        @Override
                        public void onClick(View v, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            getNoticeDB().setBooleanValue("learning.circle.first.in", true);
        }

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh noticeDialog is built before it is shown.
                initRightPopWindow();
                noticeDialog.show();
            }
        });

        learningCircleListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch down, the adapter's action-layout check runs and an open input box
                // is closed after its text is saved as a draft. Returning false lets the list
                // still receive the touch and scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    learningShareAdapter.isShowActionLayout();
                    if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                        cachePreInputText();
                        inputBoxLayout.setVisibility(View.GONE);
                        setSoftInputStatus(content, false);
                    }
                }
                return false;
            }
        });

        // The cover header is built from the logged-in user's id, nickname, head icon and cover
        // URL.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(getLoginedUser().getUserId());
        userInfo.setName(getLoginedUser().getNickName());
        userInfo.setHeadIconUrl(getLoginedUser().getHeadIcon());
        userInfo.setCoverImageUrl(getLoginedUser().getCoverImageUrl());
        // 初始化封面图及封面点击相关信息
        learningCircleListView.initCoverImage(userInfo);
        // Tapping the cover hides the keyboard and input box, sets popupWindowType to 2 and shows
        // the photo/album dialog. That dialog is assigned further down in this method, before any
        // tap can happen.
        learningCircleListView.setOnUpdateCoverImageListener(new LearningListView.OnUpdateCoverImageListener() {

            @Override
            public void onUpdateCoverImage() {
                setSoftInputStatus(content, false);
                popupWindowType = 2;
                if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                    cachePreInputText();
                    inputBoxLayout.setVisibility(View.GONE);
                }
                dialog.show();
            }
        });

        // Pull-down fetches the newest page and pull-up fetches the next older one; neither passes
        // the unread map.
        learningCircleListView.setOnRefreshListener(new LearningListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLearningCircleData(EventTypeEnum.PAGE_DOWN.getValue(), null);
            }
        });

        learningCircleListView.setOnLoadListener(new LearningListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadLearningCircleData(EventTypeEnum.PAGE_UP.getValue(), null);
            }
        });

        // 输入框模块
        inputBoxModel = new InputBoxModel(this, 3, learningCircleLayout, inputBoxLayout, new InputBoxModel.OnSendBtnClickListener() {

            @Override
            public void onSendBtnClick() {
                // The input box's send button posts the current text, plus any stored voice path,
                // to the current target.
                sendComment();
            }
        });

        // Camera handler: without file permission it stops with a toast. Without camera
        // permission, the first tap asks for it and takes the photo once it is granted, while
        // later taps only show a toast. With the permission it takes the photo at once.
        dialog = initPicSelectPopupWindow("设置个人封面", new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!PermissionManager.checkReadExternalPermission(LearningCircleActivity.this)) {
                    ToastUtils.displayTextShort(LearningCircleActivity.this, "没有文件读写权限，无法正常使用拍照");
                    return;
                }
                boolean isPermission = PermissionManager.checkPermission(LearningCircleActivity.this, android.Manifest.permission.CAMERA);
                if (!cameraClick && !isPermission) {
                    PermissionManager.cameraPermission(LearningCircleActivity.this, new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionDenied(String[] refusedPermissions) {
                            ToastUtils.displayTextShort(LearningCircleActivity.this, "没有相机权限，无法正常使用拍照");
                        }
                    });
                    // cameraClick is set whatever the result of the request, so the request is not
                    // repeated.
                    cameraClick = true;
                } else {
                    if (!cameraClick) {
                        cameraClick = true;
                    }
                    if (!isPermission) {
                        ToastUtils.displayTextShort(LearningCircleActivity.this, "没有相机权限，无法正常使用拍照");
                        return;
                    }
                    takePhoto();
                }

            }
        }, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!PermissionManager.checkReadExternalPermission(LearningCircleActivity.this)) {
                    ToastUtils.displayTextShort(LearningCircleActivity.this, "没有文件读写权限，无法正常使用相册");
                    return;
                }
                // The album handler opens the album picker in single-selection mode; it needs the
                // same file permission as the camera path.
                Intent intent = new Intent();
                intent.setClass(LearningCircleActivity.this, AlbumDirectoryActivity.class);
                intent.putExtra("isMiltiSelectImage", false);
                startActivity(intent);
            }
        });

        // Two cases, chosen by status. Any status other than ING updates the matching loaded
        // share's status, pictures and creation time (set to now), and persists the pictures and
        // status through the DAO. ING inserts the share at index 1, just below the placeholder, so
        // it shows first.
        learningCircleShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LearningCircle tempShare = (LearningCircle) intent.getSerializableExtra("learningCircle");
                if (tempShare.getStatus() != ShareStatusEnum.ING.getValue()) {
                    for (LearningCircleItem item : learningCircleItemList) {
                        LearningCircle learningCircle = item.getLearningCircle();
                        if (learningCircle == null) {
                            continue;
                        }
                        // Matching is by share id and stops at the first hit; the DAO updates run
                        // even when no loaded item matched.
                        if (learningCircle.getId().equals(tempShare.getId())) {
                            learningCircle.setStatus(tempShare.getStatus());
                            learningCircle.setCreationTime(new Date().getTime());
                            learningCircle.setPics(tempShare.getPics());
                            break;
                        }
                    }
                    learningCircleDao.modifyLearningPics(tempShare.getPics(), tempShare.getId());
                    learningCircleDao.modifyLearningCircleStatus(tempShare.getStatus(), tempShare.getId());
                } else {
                    //写学习分享开始
                    learningCircleItemList.add(1, getItemByLearningCircle(tempShare));
                }
                learningShareAdapter.notifyDataSetChanged();
            }
        };
        // 动态注册广播
        registerReceiver(learningCircleShareReceiver, new IntentFilter(Constants.LEARNING_CIRCLE_SHARE_CHANGE));

        // On a video update broadcast, the list is focused and scrolled to its first row; the work
        // is posted on the inherited handler with a 200 ms delay instead of running inside
        // onReceive.
        videoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        learningCircleListView.setFocusable(true);
                        learningCircleListView.setFocusableInTouchMode(true);
                        learningCircleListView.requestFocus();
                        learningCircleListView.requestFocusFromTouch();
                        learningCircleListView.setSelection(0);
                        learningCircleListView.setNoDataHidden();
                    }
                }, 200);

            }
        };
        // 注册广播
        registerReceiver(videoReceiver, new IntentFilter(Constants.LEARNING_VIDEO_UPDATE));
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Opens the in-app camera screen, then dismisses the cover dialog if it is still showing.
        Intent intent0 = new Intent(LearningCircleActivity.this, MyCameraActivity.class);
        startActivity(intent0);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For every request code, any result other than RESULT_OK ends the method here.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }

        // After a share is written, the list scrolls to the top row and hides its no-data view.
        if (requestCode == REQUEST_CODE) {
            learningCircleListView.requestFocusFromTouch();
            learningCircleListView.setSelection(0);
            learningCircleListView.setNoDataHidden();
        }
    }

    /**
     * Rebuilds the list from local storage alone: the placeholder first, then every share the DAO
     * returns for the logged-in user, with display names resolved. Each call creates a new
     * adapter, so the local refresh in onResume also replaces the adapter. The method ends by
     * calling refreshData.
     */
    private void loadLearningLocalData() {

        this.learningCircleItemList.clear();
        this.learningCircleItemList.add(new LearningCircleItem(0));
        List<LearningCircle> learningCircles = learningCircleDao.findLearningCircleList(getLoginedUser().getUserId());
        if (!Validators.isEmpty(learningCircles)) {
            for (LearningCircle learningCircle : learningCircles) {
                this.learningCircleItemList.add(getItemByLearningCircle(learningCircle));
            }
        }

        // The first callback points the input box at a target; the second removes a deleted
        // comment and saves the change.
        learningShareAdapter = new LearningShareAdapter(LearningCircleActivity.this, getLoginedUser(), videoPlayerModel, learningCircleItemList, new Callback2() {
            @Override
            public void callback(Object... params) {

                // The box is opened with focus and keyboard before the target is set, so the
                // target's draft can be loaded into it below.
                content.setFocusableInTouchMode(true);
                content.requestFocus();
                setSoftInputStatus(content, true);
                inputBoxLayout.setVisibility(View.VISIBLE);// 微信输入框

                if (faceLayout.getVisibility() == View.VISIBLE) {
                    emoticonBtn.setTag(false);
                    emoticonBtn.performClick();
                }

                // Parameter layout from the adapter: params[0] is the action type and params[2] is
                // the row position that sendComment later uses. params[1] is the share id for a
                // comment on a share, or the comment dto for a reply; params[3] is the share id
                // for a reply.
                int typeInt = (Integer) params[0];
                lastTopPosition = (Integer) params[2];
                // 评论共享
                if (typeInt == COMMENT_TO_SHARE) {
                    // A comment on a share clears every reply field, so its draft key is made of
                    // the user id and the share id only.
                    lastTopId = (String) params[1];
                    lastReplyUserId = "";
                    lastReplyName = "";
                    lastReplyShowName = "";
                    content.setHint("");
                    commentId = "";
                    // Order matters: cachePreInputText runs while the pre fields still name the
                    // previous target, so the old text is saved under the old key. The new
                    // target's draft is loaded next, and only then are the pre fields moved to the
                    // new target. Swapping these steps would store the old text under the new key.
                    cachePreInputText();
                    String key = getDbKey(commentId, lastReplyUserId, lastTopId);
                    reShowLastInput(key);
                    preLastTopId = (String) params[1];
                    preLastReplyUserId = "";
                    preCommentId = "";
                    // 回复评论
                } else if (typeInt == REPLY_TO_COMMENT) {
                    // A reply keeps the comment's author as reply target plus the comment id, so
                    // its draft key differs from a plain comment on the same share.
                    lastTopId = (String) params[3];
                    LearningCircleCommentDto dto = (LearningCircleCommentDto) params[1];
                    lastReplyUserId = dto.getUserId();
                    lastReplyName = dto.getRealName();
                    lastReplyShowName = dto.getShowName();
                    content.setHint("回复 " + lastReplyShowName);
                    commentId = dto.getCommentId();
                    cachePreInputText();
                    String key = getDbKey(commentId, lastReplyUserId, lastTopId);
                    reShowLastInput(key);
                    preLastTopId = (String) params[3];
                    preLastReplyUserId = dto.getUserId();
                    preCommentId = dto.getCommentId();
                } else {
                    // Any other type clears the current target but leaves the pre fields as they
                    // were.
                    lastTopId = "";
                    lastReplyUserId = "";
                    lastReplyName = "";
                    lastReplyShowName = "";
                    commentId = "";
                }

            }
        }, new Callback2() {// 把更新的数据存到数据库中
            // Called after a comment is deleted: params[0] is the row and params[1] the removed
            // comment dto.
            @Override
            public void callback(Object... params) {
                content.setHint("");
                inputBoxLayout.setVisibility(View.GONE);
                int position = (Integer) params[0];
                LearningCircleCommentDto dto = (LearningCircleCommentDto) params[1];
                // The dto is removed from the in-memory list by equals. The list is then
                // serialized to JSON and written back both to the share and, through the DAO,
                // under the share id.
                LearningCircle learningCircle = learningCircleItemList.get(position).getLearningCircle();
                List<LearningCircleCommentDto> commentDtos = learningCircle.getCommentList();
                commentDtos.remove(dto);
                learningCircle.setCommentList(commentDtos);
                learningCircle.setCommentData(JsonEntityUtils.getJsonByCommentList(commentDtos));

                learningCircleDao.modifyLearningCircleCommentData(learningCircle.getId(), JsonEntityUtils.getJsonByCommentList(commentDtos));

                learningShareAdapter.isShowActionLayout();
                learningShareAdapter.notifyDataSetChanged();
            }
        });

        learningCircleListView.setAdapter(learningShareAdapter);

        // 刷新数据
        refreshData();
    }

    /**
     * Wraps a share in a row typed by its share type and replaces each name with the display name
     * RemarkNameUtil gives for the logged-in user. The author's name goes into realName, praisers
     * and commenters into showName, and reply targets into replyShowName.
     */
    private LearningCircleItem getItemByLearningCircle(LearningCircle learningCircle) {
        LearningCircleItem item = new LearningCircleItem(learningCircle.getShareType());
        // A row whose cache type is 99 has its type set to 99 as well.
        if (item.getCacheType() == 99) {
            item.setType(99);
        }

        item.setLearningCircle(learningCircle);
        // 设置备注名
        learningCircle.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), learningCircle.getUserId(), learningCircle.getRealName()));
        List<LearningCirclePraiseDto> praiseList = learningCircle.getPraiseList();
        if (!Validators.isEmpty(praiseList)) {
            for (LearningCirclePraiseDto dto : praiseList) {
                dto.setShowName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), dto.getUserId(), dto.getRealName()));
            }
        }

        List<LearningCircleCommentDto> commentList = learningCircle.getCommentList();
        if (!Validators.isEmpty(commentList)) {
            for (LearningCircleCommentDto dto : commentList) {
                String showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), dto.getUserId(), dto.getRealName());
                String replyShowName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), dto.getReplyUserId(), dto.getReplyName());
                dto.setShowName(showName);
                dto.setReplyShowName(replyShowName);
            }
        }
        return item;
    }

    /**
     * 刷新
     *
     */
    private void refreshData() {
        // Fetches from the server when the unread cache flag needRefresh is "true", when the
        // stored fetch time is 0, or when the last fetch is more than 5 minutes old. For example,
        // a fetch at 10:00 is reused at 10:04 and repeated at 10:06. Otherwise the method only
        // sets the list's loading state.
        Map<String, Object> map = null;
        boolean isRefresh = false;
        Object unreadCache = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
        if (unreadCache != null) {// 学习圈标识
            // The cached map is passed to loadLearningCircleData, so its success path can reset
            // the counters in it.
            map = (Map<String, Object>) unreadCache;
            Object needRefresh = map.get("needRefresh");
            isRefresh = "true".equals(needRefresh != null ? (String) needRefresh : "false");
        }

        if (!isRefresh) {
            long timeMillis = getNoticeDB().getLearningDate(getLoginedUser().getUserId());
            if (timeMillis == 0 || DateUtils.addMinute(new Date(timeMillis), 5).before(new Date())) {
                isRefresh = true;
            }
        }

        if (isRefresh) {
            learningCircleListView.setRefreshing(true);
            loadLearningCircleData(EventTypeEnum.PAGE_DOWN.getValue(), map); //拉取云端数据
        } else {
            // A size of 1 means only the placeholder row is present, so no shares were stored
            // locally.
            if (learningCircleItemList.size() == 1) {
                learningCircleListView.setLoading(1, 0);
            } else {
                learningCircleListView.setLoading(false, 0, 0);
            }
        }
    }

    /**
     * Fetches one page of shares: PAGE_DOWN replaces the list and resets the unread counters,
     * while PAGE_UP appends the returned shares. Any playing video is stopped and marked canceled
     * first, since the rows are about to change.
     */
    private void loadLearningCircleData(int eventType, final Map<String, Object> map) {
        if (this.videoPlayerModel != null && this.videoPlayerModel.getPlayerView() != null) {
            this.videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
            this.videoPlayerModel.setBackGroundVisible(View.VISIBLE);
            this.videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
            this.videoPlayerModel.stopVideo();
            this.videoPlayerModel.getPlayerView().setIsCanceled(true);
        }
        final int finalEventType = eventType;
        BaseHttpTask baseHttpTask = new BaseHttpTask(LearningCircleActivity.this, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                // Clears the per-share notice keys of the rows loaded before this response, before
                // the list is replaced.
                refreshFlag();
                List<LearningCircle> learningCircleList = (List<LearningCircle>) results.getObject();
                // For PAGE_DOWN the list is rebuilt from the DAO, not from the returned list; the
                // data callback hands the DAO and the event type to
                // JsonEntityUtils.getLearningCircleData while parsing.
                if (finalEventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    learningCircleItemList.clear();
                    learningCircleItemList.add(new LearningCircleItem(0));
                    Map<String, Object> map2 = new HashMap<String, Object>();
                    // Without a caller's map, the cached unread map object itself is edited, or a
                    // fresh empty map is used if nothing is cached. With a caller's map, its
                    // entries are copied into a new map.
                    if (map == null) {
                        Object unreadCache = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
                        if (unreadCache != null) {// 学习圈标识
                            map2 = (Map<String, Object>) unreadCache;
                        }
                    } else {
                        map2.putAll(map);
                    }
                    // 未读数清空
                    map2.put("shareCount", 0);
                    // Marks the feed as seen: the share count becomes 0 and needRefresh becomes
                    // "false", and a broadcast reports that the learning circle changed.
                    map2.put("needRefresh", "false");
                    CacheUtils.setObjectToCache("unread_num" + getLoginedUser().getUserId(), map2);
                    Intent i = new Intent(Constants.ACTION_STDUY_BAO_CHANGED);
                    i.putExtra("learningCirleChanged", true);
                    sendBroadcast(i);
                    learningCircleListView.onRefreshComplete();
                    // Stores the fetch time that refreshData compares against its 5-minute limit.
                    getNoticeDB().setLearningDate(getLoginedUser().getUserId(), (new Date()).getTime());
                    List<LearningCircle> learningCircles = learningCircleDao.findLearningCircleList(getLoginedUser().getUserId());
                    if (!Validators.isEmpty(learningCircles)) {
                        for (LearningCircle learningCircle : learningCircles) {
                            learningCircleItemList.add(getItemByLearningCircle(learningCircle));
                        }
                    }
                } else {
                    // Pull-up appends the returned page after the rows already shown.
                    learningCircleListView.onLoadComplete();
                    if (!Validators.isEmpty(learningCircleList)) {
                        for (LearningCircle learningCircle : learningCircleList) {
                            learningCircleItemList.add(getItemByLearningCircle(learningCircle));
                        }
                    }
                }
                // Passes the total row count, placeholder included, and the size of the page just
                // returned.
                learningCircleListView.setLoading(learningCircleItemList.size(), learningCircleList.size());
                learningShareAdapter.notifyDataSetChanged();
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(final Results results) {
                // Ends whichever indicator was running and reports zero new rows, keeping the rows
                // already shown.
                if (finalEventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    learningCircleListView.onRefreshComplete();
                } else if (finalEventType == EventTypeEnum.PAGE_UP.getValue()) {
                    learningCircleListView.onLoadComplete();
                }
                learningCircleListView.setLoading(learningCircleItemList.size(), 0);
                ToastUtils.displayTextShort(LearningCircleActivity.this, "数据加载失败：" + results.getMessage());
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                // Whatever this returns is read back as results.getObject() in the success
                // callback and cast to a list of shares there.
                return JsonEntityUtils.getLearningCircleData(json, finalEventType, learningCircleDao, getLoginedUser().getUserId());
            }
        });
        Params p = new Params(getLoginedUser().getTicket());
        // The request goes to the URL from the user's website config, with the login ticket as the
        // first parameter.
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/userShareList.htm";
        Params u = new Params(url);

        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("userId", getLoginedUser().getUserId());
        // PAGE_DOWN sends an empty salt. PAGE_UP sends the creation time of the last row, so the
        // requested page is anchored at the rows already shown.
        if (learningCircleItemList != null && !learningCircleItemList.isEmpty()) {
            if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                requestMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
                requestMap.put("salt", "");
            } else {
                requestMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
                requestMap.put("salt", String.valueOf(learningCircleItemList.get(learningCircleItemList.size() - 1).getLearningCircle().getCreationTime()));
            }
        }
        Params r = new Params(requestMap);
        baseHttpTask.execute(p, u, r);
    }

    /**
     * 发表评论
     */
    private void sendComment() {

        // Sends the input text, and the voice path if one is set, as a comment on lastTopId or as
        // a reply to lastReplyUserId.
        final String text = content.getEditableText().toString().trim();
        // The text may be empty as long as a voice path is present.
        if (text.equals("") && lastVoicePath.equals("")) {
            ToastUtils.displayTextLong(LearningCircleActivity.this, "亲，写点啥呗");
            return;
        }

        // The limit applies to StringUtil.getRealLength, not to the plain character count; above
        // 1000 nothing is sent.
        if (StringUtil.getRealLength(text) > 1000) {
            ToastUtils.displayTextShort(LearningCircleActivity.this, "文字内容不能超过500个汉字");
            return;
        }

        BaseHttpTask asyncTask = new BaseHttpTask(LearningCircleActivity.this, true);
        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The target fields are read here when the response arrives, not when the request
                // was sent. The draft is removed only for a text-only comment.
                if (lastVoiceId.equals("") && lastVoicePath.equals("")) {
                    String key = getDbKey(commentId, lastReplyUserId, lastTopId);
                    getCacheDB().removeKey(key);
                }
                inputBoxLayout.setVisibility(View.GONE);
                content.setHint("");
                content.setText("");
                setSoftInputStatus(content, false);

                // The server returns the new comment id; a local dto is built from it and from the
                // sent values, so the row updates without a reload.
                String commentId = (String) results.getObject();
                LearningCircleCommentDto dto = new LearningCircleCommentDto();
                dto.setCommentId(commentId);
                dto.setTopId(lastTopId);
                dto.setUserId(getLoginedUser().getUserId());
                dto.setRealName(getLoginedUser().getNickName());
                dto.setShowName(getLoginedUser().getNickName());
                dto.setHeadIconUrl(getLoginedUser().getHeadIcon());
                dto.setWords(text);
                dto.setSounds(FileUtils.getVoiceFile(lastVoiceId));
                // The voice length is formatted by getStringTimeLength and parsed back to an int;
                // with no voice the length is 0.
                dto.setTimeLength(Integer.parseInt(getStringTimeLength(lastVoiceTimeLength)));
                dto.setReplyUserId(lastReplyUserId);
                dto.setReplyName(lastReplyName);
                dto.setReplyShowName(lastReplyShowName);
                dto.setCreationTime(new Date().getTime());

                // lastTopPosition is the row the adapter reported when the box opened; a null
                // comment list is replaced by a new one before the dto is appended.
                LearningCircle learningCircle = learningCircleItemList.get(lastTopPosition).getLearningCircle();
                List<LearningCircleCommentDto> list = learningCircle.getCommentList();
                if (list == null) {
                    list = new ArrayList<LearningCircleCommentDto>();
                }

                list.add(dto);
                learningCircle.setCommentList(list);
                learningCircle.setCommentData(JsonEntityUtils.getJsonByCommentList(list));

                // Persists under lastTopId, the same share id the request was sent for.
                learningCircleDao.modifyLearningCircleCommentData(lastTopId, JsonEntityUtils.getJsonByCommentList(list));

                learningShareAdapter.notifyDataSetChanged();

                // The voice fields are cleared only on success, so a failed send keeps the voice
                // for another attempt.
                lastVoiceId = "";
                lastVoiceTimeLength = 0;
                lastVoicePath = "";
            }
        });
        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextLong(LearningCircleActivity.this, "发送失败：" + result.getMessage());
            }
        });
        asyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                return JsonEntityUtils.addLearningCircleComment(json);
            }

        });
        Params requestParameter = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/comment.htm";
        Params uri = new Params(url);
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("userId", getLoginedUser().getUserId());
        requestMap.put("words", text);
        // needForbidden, salt (the current time) and storeType (the integer yunMode from yunDB)
        // are sent along with the comment fields.
        requestMap.put("needForbidden", "true");
        requestMap.put("sounds", lastVoicePath);
        requestMap.put("shareType", "" + ShareTypeEnum.COMMENT.getValue());
        requestMap.put("topId", lastTopId);
        requestMap.put("replyUserId", lastReplyUserId);
        requestMap.put("replyName", lastReplyName);
        requestMap.put("timeLength", getStringTimeLength(lastVoiceTimeLength));
        requestMap.put("salt", "" + new Date().getTime());
        requestMap.put("storeType", String.valueOf(yunDB.getIntegerValue("yunMode")));

        Params requestBody = new Params(requestMap);
        asyncTask.execute(requestParameter, uri, requestBody);
    }

    @Override
    public void onBackPress() {
        // Back goes through the return button's listener, so it also saves the draft and opens
        // MainActivity.
        returnButton.performClick();
    }

    @Override
    protected void onResume() {
        LogUtils.debug(TAG, "onResume popupWindowType." + popupWindowType);
        super.onResume();

        // popupWindowType 20 uploads the new cover through uploadUserCoverImage and shows the URL
        // it returns; 21 shows the logged-in user's cover URL. Both reset the value to 0, so each
        // action runs once.
        if (popupWindowType == 20) {// 用于拍照
            uploadUserCoverImage(new Callback2() {
                @Override
                public void callback(Object... params) {
                    learningCircleListView.updateLearningCoverImage(params[0].toString());
                }
            });
            popupWindowType = 0;
        }
        if (popupWindowType == 21) {
            learningCircleListView.updateLearningCoverImage(getLoginedUser().getCoverImageUrl());
            popupWindowType = 0;
        }

        // The unread cache decides the refresh: "true" fetches from the server, "local" rebuilds
        // from the DAO and resets the flag to "false", and anything else redraws only when
        // newMessageCount is above 0.
        Object unreadCache = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
        if (unreadCache != null) {// 学习圈标识
            Map<String, Object> map = (Map<String, Object>) unreadCache;
            Object needRefresh = map.get("needRefresh");
            String flag = needRefresh != null ? (String) needRefresh : "false";

            if ("true".equals(flag)) {
                learningCircleListView.setRefreshing(true);
                loadLearningCircleData(EventTypeEnum.PAGE_DOWN.getValue(), map);
            } else if ("local".equals(flag)) {// 本地刷新
                loadLearningLocalData();
                // 标识清空
                map.put("needRefresh", "false");
                CacheUtils.setObjectToCache("unread_num" + getLoginedUser().getUserId(), map);
            } else {// 标识自己有新的
                Object newMessageCount = map.get("newMessageCount");
                int count = newMessageCount != null ? (Integer) newMessageCount : 0;
                if (count > 0) {
                    learningShareAdapter.notifyDataSetChanged();
                }
            }

        }

        // The adapter is redrawn on every resume, whatever the flag said.
        learningShareAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onStop() {
        // When the screen stops, the draft is saved and the box closed, so on return the box is
        // closed and the text waits in the draft cache.
        if (inputBoxLayout != null && inputBoxLayout.getVisibility() == View.VISIBLE) {
            cachePreInputText();
            inputBoxLayout.setVisibility(View.GONE);
            setSoftInputStatus(content, false);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            ClosePlayer();
        }
        // 确保锁屏后视频也暂停播放
        if (this.videoPlayerModel != null) {
            // Pausing the video here also covers the screen being locked while a video plays.
            this.videoPlayerModel.pauseVideo();
        }
        // The draft is saved on pause as well as on stop, so it survives either path.
        if (inputBoxLayout.getVisibility() == View.VISIBLE) {
            cachePreInputText();
            inputBoxLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The inherited mediaPlayer and the video player are stopped before super.onDestroy.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        mediaPlayer.release();
        if (this.videoPlayerModel != null) {
            this.videoPlayerModel.stopVideo();
        }
        super.onDestroy();
        // Unregistering the share receiver is wrapped in try/catch, so a failure is logged instead
        // of ending the rest of onDestroy.
        if (learningCircleShareReceiver != null) {
            try {
                unregisterReceiver(learningCircleShareReceiver);
            } catch (Exception e) {
                LogUtils.error(TAG, "注销广播接受器失败：learningCircleShareReceiver", e);
            }
        }
        if (videoReceiver != null) {
            unregisterReceiver(videoReceiver);
        }
        // Clears the notice keys of all loaded shares as the screen goes away.
        refreshFlag();
    }

    protected LearningCircleCacheDB getCacheDB() {
        // Created on first use with the base context and the current user id.
        if (cacheDB == null) {
            cacheDB = new LearningCircleCacheDB(getBaseContext(), getLoginedUser().getUserId());
        }
        return cacheDB;
    }

    /**
     * 暂存
     *
     */
    private void cachePreInputText() {

        // The draft key uses the pre fields when any of them is set, and the current target
        // otherwise. An empty trimmed text deletes the key; any other text replaces the stored
        // value.
        String value = content.getEditableText().toString().trim();
        String cacheKey = "";
        // All three pre fields stay empty until the adapter first opens the box on a target.
        if (TextUtils.isEmpty(preCommentId) && TextUtils.isEmpty(preLastReplyUserId) && TextUtils.isEmpty(preLastTopId)) {
            // 还未发生布局变化时
            cacheKey = getDbKey(commentId, lastReplyUserId, lastTopId);
        } else {
            cacheKey = getDbKey(preCommentId, preLastReplyUserId, preLastTopId);
        }
        if (!value.equals("")) {
            getCacheDB().removeKey(cacheKey);
            getCacheDB().setStringValue(cacheKey, value);
        } else {
            getCacheDB().removeKey(cacheKey);
        }
    }

    /**
     * 重展示
     *
     */
    private void reShowLastInput(String key) {
        // Loads a draft with emoticon images rendered by TextViewHtmlUtil and puts the cursor
        // after its last character; with no draft the box is cleared.
        String input = getCacheDB().getStringValue(key);
        if (!Validators.isEmpty(input)) {
            TextViewHtmlUtil.setTextByBqImg(this, content, input, 0, 0);
            // 将光标置于最后。
            content.setSelection(input.length());
        } else {
            content.setText("");
        }
    }

    /**
     * Builds the draft key from the user id and whichever parts are non-empty. With user u1 and
     * share t9, a comment on the share gives "LearningCircleu1t9", and a reply to u2's comment c3
     * gives "LearningCircleu1u2c3t9". No argument may be null, since each is compared with
     * equals("").
     */
    private String getDbKey(String commentId, String userId, String lastTopId) {
        String localKey = "LearningCircle" + getLoginedUser().getUserId();
        if (!commentId.equals("")) {
            if (!userId.equals("")) {
                localKey += userId + commentId + lastTopId;
            } else {
                localKey += commentId + lastTopId;
            }
        } else {
            if (!userId.equals("")) {
                localKey += userId + lastTopId;
            } else {
                localKey += lastTopId;
            }
        }
        return localKey;
    }

    /**
     * 清除列表中各分享的标识
     */
    public void refreshFlag() {
        // For every loaded share, removes the key "learnCircle_" plus its id from this.noticeDB;
        // the placeholder row is skipped.
        for (LearningCircleItem item : learningCircleItemList) {
            LearningCircle learningCircle = item.getLearningCircle();
            if (learningCircle != null) {
                this.noticeDB.removeKey("learnCircle_" + learningCircle.getId());
            }
        }
    }

}
