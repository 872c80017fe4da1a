/*
 * Shows one circle's profile and lets the user join it, edit it, share it or change its icon,
 * while keeping the local database in step with the server. onCreate reads the circle id from the
 * intent and draws any copy the local database holds, then asks the server for the detail. Each
 * circle record that arrives goes through initLocalData, which sets the joined and admin flags;
 * initWidget and initEvent then shape the views and listeners from those two flags. The circle
 * field, hasJoined and isAdmin are shared by the click handlers, so they are wired only after a
 * record is set. An icon change runs album or camera, then crop, local resizing, a two-step file
 * upload and a server call that records the new logo path, while activity results are routed by
 * the request-code constants.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.qr.QRInfoActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.CircleInfoDao;
import com.selmelia.weike.android.db.CircleListDao;
import com.selmelia.weike.android.db.CircleMemberDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.CircleInfo;
import com.selmelia.weike.android.entity.CircleMessage;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.QRInfo;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.QRCodeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.view.textview.CanDoubleClickTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.quatenex.weixinserver.enums.MsgType;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 圈子信息
 */

public class CircleInfoActivity extends BaseActivity implements OnClickListener
{

    /**
     * Request codes for the icon flow: picking or shooting a photo leads to the matching crop
     * request, and onActivityResult switches on all four.
     */
    private static final int LOAD_IMAGE_FROM_ALBUM = 1;
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
    private static final int LOAD_IMAGE_FROM_CAMERA = 3;
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;

    /**
     * Id of the circle shown, read from the "circleId" extra; it keys database lookups, request
     * parameters and the local icon file paths.
     */
    private String          circleId;

    /**
     * When true, a finished join request opens the circle list before this screen finishes;
     * otherwise the screen just finishes.
     */
    private boolean         isFromSearch            = false;

    @InjectView(R.id.rightBtn2)
    private Button          rightBtn;
    @InjectView(R.id.enterCircle)
    private TextView        enterCircle;
    @InjectView(R.id.invite_other)
    private TextView        inviteOther;
    @InjectView(R.id.title)
    private CanDoubleClickTextView          title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout  returnBtn;
    @InjectView(R.id.circle_name_area)
    private RelativeLayout  circleNameArea;
    @InjectView(R.id.circle_number_area)
    private RelativeLayout  circleNumberArea;
    @InjectView(R.id.circle_member_area)
    private RelativeLayout  circleMemberArea;
    @InjectView(R.id.scan_code_area)
    private RelativeLayout  scanCodeArea;
    @InjectView(R.id.circle_icon_area)
    private RelativeLayout  circleIconArea;
    @InjectView(R.id.brief_area)
    private RelativeLayout  briefArea;
    @InjectView(R.id.member_invite_area)
    private LinearLayout    memberInviteArea;
    @InjectView(R.id.rootLayout)
    private RelativeLayout  rootLayout;
    @InjectView(R.id.circle_icon)
    private ImageView       circleIcon;
    @InjectView(R.id.circle_name)
    private TextView        circleName;
    @InjectView(R.id.circle_number)
    private TextView        circleNumber;
    @InjectView(R.id.admin_name)
    private TextView        hostName;
    @InjectView(R.id.circle_remark)
    private TextView        circleRemark;
    @InjectView(R.id.member_count)
    private TextView        memberCount;
    @InjectView(R.id.foreground)
    private View            foreGround;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout    rightBtnArea;
    @InjectView(R.id.set_notice)
    private TextView        setNotice;
    @InjectView(R.id.rightBtn)
    private ImageView       rightMore;
    @InjectView(R.id.scrollView)
    private ScrollView      scrollView;
    @InjectView(R.id.nameArrow)
    private ImageView       nameArrow;
    @InjectView(R.id.iconArrow)
    private ImageView       iconArrow;
    @InjectView(R.id.briefArrow)
    private ImageView       briefArrow;

    /**
     * noticeDb is keyed by the user id and carries the camera capture URI from takePhoto to
     * onActivityResult; yunNoticeDb holds the "yunMode" value that decides whether a new icon is
     * uploaded.
     */
    private NoticeDB        noticeDb;
    private NoticeDB        yunNoticeDb;

    /**
     * Current circle detail from the database or from the server response; it stays null until one
     * of them yields a record, and the listeners that read it are attached only after it is set.
     */
    private CircleInfo      circle;

    private String          titleName;
    /**
     * Share sheet built by initPopupWindow; its dismiss listener swaps in a new instance each time
     * it closes.
     */
    private PopupWindow     bottomPopupWindow       = null;

    /**
     * Derived in initLocalData from circle.getIn() and from comparing the logged-in user id with
     * the admin id; together they pick which rows, arrows and listeners appear.
     */
    private boolean         hasJoined               = false;
    private boolean         isAdmin                 = false;

    private CircleInfoDao   circleInfoDao           = DBManager.getCircleInfoDao();
    private CircleMemberDao circleMemberDao         = DBManager.getCircleMemberDao();

    // 生成二维码相关
    private String          host;

    // 共享
    public static String    SHARE_ICON_PATH         = Constants.SDCARD + "/weike/share_circle_green.png";
    private String          squarePic               = "";
    /**
     * QR link for this circle, built in initData from the host page, the circle id and the user's
     * map type; handed to QRInfoActivity.
     */
    private String          targetUrl               = "";

    /**
     * Reloads circle from the database when a setting-change broadcast arrives; registered in
     * initReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver   modifySettingReceiver;
    private String adminId;
    /**
     * Request codes for the edit screens; onActivityResult reads the "newName", "newBrief" or
     * "memberNum" extra for each.
     */
    public static final int MODIFY_NAME = 10002, MODIFY_BRIEF = 10003, MODIFY_MEMBER = 10004;
    // 头像上传
    private NewProgressDialog progressDialog;
    /**
     * Per-user preference key. While its stored flag is true (the default), an admin sees the
     * quick-add prompt in place of the member count; tapping the member row stores false.
     */
    private final String IS_FIRST = PreferenceConstants.getIsFirstToCircleMemberList(getLoginedUser().getUserId());
    /**
     * Photo source chooser built in initIconPopupWindow and opened from the admin's icon row.
     */
    private Dialog dialog;
    private Dialog rightWindow;
    /**
     * Set after the first camera tap, so the runtime camera permission is requested once per
     * activity instance; later taps without the permission only show a toast.
     */
    private boolean cameraClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_info);
        PermissionManager.readExternalPermission(this, null);
        // initData has to run first because it reads circleId, which initDetail and the QR URL
        // need; the two popups built last are used only from click handlers.
        initData();
        initReceiver();
        initDetail();
        initTitle();
        initPopupWindow();
        initIconPopupWindow();
    }

    /**
     * 初始化
     */
    private void initData() {
        // noticeDb is scoped to the user, while yunNoticeDb uses a fixed name.
        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        yunNoticeDb = new NoticeDB(this, "upYun");
        progressDialog = new NewProgressDialog(this);
        // Base page for QR links, derived from the user's website configuration.
        host = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/qrCode.htm";

        Intent intent = getIntent();
        if (intent != null) {
            circleId = intent.getStringExtra("circleId");
            isFromSearch = intent.getBooleanExtra("isFromCircleSearch", false);
            titleName = intent.getStringExtra("circleName");
        }

        // 是否为蓝色图标
        boolean isBlueSquare = false;
        // Teachers with both a sync user id and an OA domain get the blue share icon and everyone
        // else gets the green one; the static path is rewritten on every launch, so it follows the
        // current user.
        if (UserType.TEACHER == getLoginedUser().getUserType() && !Validators.isEmpty(getLoginedUser().getSyncUserId())
                && !Validators.isEmpty(getLoginedUser().getOaApiDomain())) {
            isBlueSquare = true;
            SHARE_ICON_PATH = Constants.SDCARD + "/weike/share_circle_blue.png";
        } else {
            SHARE_ICON_PATH = Constants.SDCARD + "/weike/share_circle_green.png";
        }

        squarePic = SHARE_ICON_PATH;
        // The circle type value is passed as a string, with the map type, to build the link the QR
        // screen encodes.
        targetUrl = BaseActivityUtils.getQRUrl(host, circleId, QRCodeEnum.CIRCLE.getValue() + "", getLoginedUser()
                .getMapType());

        // Writes the selected raw icon to SHARE_ICON_PATH only when no file exists there yet.
        copyImageToSD(isBlueSquare, SHARE_ICON_PATH);
    }

    private void initReceiver()
    {
        modifySettingReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Only the circle field is reloaded; no view is redrawn here, so new values
                    // reach the screen through later reads of circle, such as the extras for the
                    // settings screen.
                    circle = circleInfoDao.findCircleDetailById(circleId, getLoginedUser().getUserId());
                }
            }
        };

        registerReceiver(modifySettingReceiver, new IntentFilter(Constants.MODIFY_SETTING_BROADCAST));
    }

    private void initMorePopWindow(final int num) {
        List<PopupWindowUtils.OnPopupItemClick> onPopupItemClicks = new ArrayList<>();
        PopupWindowUtils.OnPopupItemClick popupItem = new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                CommonDialogUtils.show(CircleInfoActivity.this, "确定要退出圈子吗？", null,
                        "确定", new CommonDialogUtils.OkOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int whichButton) {
                                memberOut(num);
                                dialog.dismiss();
                            }
                        },
                        "取消", new CommonDialogUtils.CancelOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }, "", null);
            }
        };
        onPopupItemClicks.add(popupItem);
        rightWindow = PopupWindowUtils.show(CircleInfoActivity.this,
                new String[]{"退出圈子"}, new String[]{"#ff3e3e"},
                onPopupItemClicks, "", null, true);
    }

    private void initDetail()
    {
        // Cached data is drawn first, so the screen has content while the request runs;
        // getCircleDetail runs whether or not a cached copy was found.
        circle = circleInfoDao.findCircleDetailById(circleId, getLoginedUser().getUserId());
        if (circle != null) {
            initLocalData();
        }

        getCircleDetail();
    }

    private void initLocalData()
    {
        scrollView.setVisibility(View.VISIBLE);
        adminId = circle.getAdminId();

        // Values other than 0 or 1 leave hasJoined as it was.
        int in = circle.getIn();
        if (0 == in) {
            hasJoined = false;
        } else if (1 == in) {
            hasJoined = true;
        }

        if (getLoginedUser().getUserId().equals(adminId)) {
            isAdmin = true;
        } else {
            isAdmin = false;

        }
        // initWidget and initEvent depend on the flags set just above. This method can run twice,
        // once for the cache and once for the server reply; each run attaches listeners again, and
        // each view keeps only the latest one.
        initWidget();
        initEvent();
        // Non-members get a join button. It disables itself on tap, and memberIn enables it again
        // when the request ends with either result.
        if (!hasJoined) {
            rightBtnArea.setVisibility(View.GONE);
            rightBtn.setText("加入");
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setEnabled(true);
            rightBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    rightBtn.setEnabled(false);
                    memberIn(circle.getId(), circle.getName());
                }
            });
        } else {
            rightBtnArea.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            // Admins read the IS_FIRST flag (default true) to choose between the quick-add prompt
            // and the count; other members always see the count.
            if (isAdmin) {
                Boolean isQuickAdd = (Boolean) getPreferenceModel().getSystemProperties(IS_FIRST, true, Types.BOOLEAN);
                setMemberCount(isQuickAdd);
            } else {
                setMemberCount(false);
            }
        }

        SkinChooseUtil.setDrawableRight(setNotice, R.drawable.green_line);

        // 消息提醒
        setNotice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The settings screen receives the circle id, the admin id and the audit setting
                // from the current circle.
                Intent intent = new Intent(CircleInfoActivity.this, CircleSettingActivity.class);
                intent.putExtra("circleId", circleId);
                intent.putExtra("adminId", circle.getAdminId());
                intent.putExtra("auditEnable", circle.getAuditEnable());
                startActivity(intent);
            }
        });

        // 查看头像
        setCircleIcon();
        circleName.setText(circle.getName());
        circleNumber.setText(circle.getSequence());

        // Non-members see the admin name with its first character replaced by "*". For example,
        // "Alice" becomes "*lice", and a one-character name is shown unchanged.
        if (hasJoined) {
            hostName.setText(circle.getAdminName());
        } else {
            String hostNameStr = circle.getAdminName();
            if (hostNameStr.length() > 1) {
                hostNameStr = "*" + hostNameStr.substring(1);
            }
            hostName.setText(hostNameStr);
        }

        // The hint shows only while the brief is empty: admins are invited to write an
        // introduction, and others are told there is none.
        if (isAdmin) {
            circleRemark.setHint("简单介绍你的圈子");
        } else {
            circleRemark.setHint("还没有介绍");
        }
        circleRemark.setText(circle.getBrief());
    }

    private void setCircleIcon() {
        // Returns early once the activity is finishing, because upload callbacks can also reach
        // this method after the user has left.
        if (isFinishing()) {
            return;
        }
        Drawable defaultDrawable = SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list);
        // Only values starting with "http" go through Glide, with the skin's default drawable as
        // both placeholder and error image; an empty value or any other value shows the default
        // directly.
        if (!Validators.isEmpty(circle.getHeadIcon()) && circle.getHeadIcon().startsWith("http")) {
            Glide.with(this).load(circle.getHeadIcon()).placeholder(defaultDrawable).error(defaultDrawable)
                    .dontAnimate().centerCrop().into(circleIcon);
        } else {
            circleIcon.setImageDrawable(defaultDrawable);
        }
        // The tap-to-view listener is attached only when an icon value exists, and it passes that
        // raw value to the viewer.
        if (!Validators.isEmpty(circle.getHeadIcon())) {
            circleIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ActivityHelper.gotoViewImageActivity(CircleInfoActivity.this, 2, 0, circle.getHeadIcon());
                }
            });
        }

    }

    private void setMemberCount(boolean isQuickAdd) {
        if (isQuickAdd) {
            memberCount.setText("快速添加成员");
            memberCount.setTextColor(SkinResourcesUtils.getColor(R.color.skin_color));
        } else {
            // A count below 1 is raised to 1 on the circle object itself before display, so a
            // stored 0 shows as "1人". The quick-add branch leaves the count untouched.
            if (circle.getMemberNum() < 1) {
                circle.setMemberNum(1);
            }
            memberCount.setText(circle.getMemberNum() + "人");
            memberCount.setTextColor(Color.parseColor("#9b9b9b"));
        }

    }

    private void initTitle()
    {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText("圈子资料");
        // View.setAlpha exists only from API 11. The foreground is the dimming layer shown behind
        // the share sheet at 30% opacity.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            foreGround.setAlpha((float) 0.3);
        }
    }

    public void popupWindwShow()
    {
        // Needs initPopupWindow to have run first. Shows the share sheet at the bottom of
        // rootLayout and reveals the dimming layer, which the dismiss listener hides again.
        bottomPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        foreGround.setVisibility(View.VISIBLE);
    }

    private void initPopupWindow()
    {
        // Inflated without a parent because the view becomes the popup's content.
        RelativeLayout pupopView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.invite_friend_popup, null);
        Button cancel = (Button) pupopView.findViewById(R.id.cancel);

        cancel.setOnClickListener(this);
        TextView weikeFriends = (TextView) pupopView.findViewById(R.id.communication_friends);
        TextView weChatFriend = (TextView) pupopView.findViewById(R.id.weChat_friend);
        TextView friendCircle = (TextView) pupopView.findViewById(R.id.friend_circle);
        TextView qqFriend = (TextView) pupopView.findViewById(R.id.qq_friend);

        // 隐藏其他分享

        weikeFriends.setVisibility(View.GONE);
        // All four share rows are hidden, including the in-app friends row; the loop below still
        // routes every child of invite_content to onClick.
        weChatFriend.setVisibility(View.GONE);
        friendCircle.setVisibility(View.GONE);
        qqFriend.setVisibility(View.GONE);


        LinearLayout inviteContent = (LinearLayout) pupopView.findViewById(R.id.invite_content);
        // Each child of invite_content is cast to TextView, so that container must hold only
        // TextViews.
        for (int i = 0; i < inviteContent.getChildCount(); i++) {
            TextView textView = (TextView) inviteContent.getChildAt(i);
            textView.setOnClickListener(this);
        }
        // Created focusable, so the sheet takes input while it shows. The empty BitmapDrawable
        // background set below is what lets outside touches close it on older platform versions.
        bottomPopupWindow = new PopupWindow(pupopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        bottomPopupWindow.setOutsideTouchable(true);
        bottomPopupWindow.setTouchable(true);
        bottomPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                foreGround.setVisibility(View.GONE);
                // A new popup is built after every dismiss, so the next show uses a fresh instance
                // with fresh listeners.
                CircleInfoActivity.this.initPopupWindow();
            }
        });
        bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        bottomPopupWindow.setAnimationStyle(R.style.anim_popupwindow);
    }

    private void initIconPopupWindow() {

        // The first listener handles the camera choice and the second handles the album choice;
        // each rejects double taps.
        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {//拍照
                // Both choices need storage read permission. Without it they show a toast and stop
                // before any camera or picker starts.
                if (!PermissionManager.checkReadExternalPermission(CircleInfoActivity.this)) {
                    ToastUtils.displayTextShort(CircleInfoActivity.this, "没有文件读写权限，无法正常使用拍照");
                    return;
                }
                boolean hasPermission = PermissionManager.checkPermission(CircleInfoActivity.this, Manifest.permission.CAMERA);
                // On the first tap without camera permission it requests the permission and takes
                // the photo once it is granted. Because cameraClick then stays true, each later
                // tap without permission only shows a toast.
                if (!cameraClick && !hasPermission) {//用户第一次点击拍照，未授予相机权限
                    PermissionManager.cameraPermission(CircleInfoActivity.this, new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(String[] allPermissions, String[] onePermissions) {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions) {
                            ToastUtils.displayTextShort(CircleInfoActivity.this, "没有相机权限，无法正常使用拍照");
                        }
                    });
                    cameraClick = true;
                } else {
                    if (!cameraClick) {
                        cameraClick = true;
                    }
                    if (!hasPermission) {
                        ToastUtils.displayTextShort(CircleInfoActivity.this, "没有相机权限，无法正常使用拍照");
                    } else {
                        takePhoto();
                    }
                }
            }
        }, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!PermissionManager.checkReadExternalPermission(CircleInfoActivity.this)) {
                    ToastUtils.displayTextShort(CircleInfoActivity.this, "没有文件读写权限，无法正常使用相册");
                    return;
                }
                // Opens the single-image picker; its result arrives as LOAD_IMAGE_FROM_ALBUM.
                ImageContextUtils.getMediaStoreImageForSingle(CircleInfoActivity.this, LOAD_IMAGE_FROM_ALBUM);
            }
        });
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // 拍照完后保存的临时路径
        Entry<String, Uri> entry = ImageContextUtils.getImageFromCamera(CircleInfoActivity.this,
                LOAD_IMAGE_FROM_CAMERA);
        // The capture URI is stored in noticeDb so onActivityResult can read it back as saveUri.
        // The chooser is closed here for the camera, while the album path closes it in
        // onActivityResult.
        noticeDb.setPhotoUrl(entry.getValue().toString());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Any result other than RESULT_OK, including an edit screen closed without saving, is
        // ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Parsed for every request code, but used only by the camera crop and the deletion of the
        // temporary capture file.
        Uri saveUri = Uri.parse(noticeDb.getPhotoUrl());
        Bitmap photo = null;
        switch (requestCode) {
            case LOAD_IMAGE_FROM_ALBUM:
                Uri uri = data.getData();

                // The album image is cropped into the big icon path, and the crop result returns
                // as REQUEST_CUT_IMAGE_4_ALBUM.
                ImageContextUtils.getCutImage(CircleInfoActivity.this, uri, REQUEST_CUT_IMAGE_4_ALBUM,
                        ImageUtils.getCirclePathBig(this, circleId));
                dialog.dismiss();
                break;
            case REQUEST_CUT_IMAGE_4_ALBUM:
            case REQUEST_CUT_IMAGE_4_CAMERA:
                try {
                    // Both crop requests write to the big icon path, which is decoded here. The
                    // decoded bitmap is then saved at 160x160 to the small path and at 640x640
                    // back to the big path, the two files the upload uses.
                    photo = BitmapFactory.decodeFile(ImageUtils.getCirclePathBig(this, circleId));
                    if (photo != null) {
                        Map<String, String> unPickPicPathsMap = new HashMap<String, String>();
                        unPickPicPathsMap.put("s", ImageUtils.getCirclePathSmall(this, circleId));
                        unPickPicPathsMap.put("l", ImageUtils.getCirclePathBig(this, circleId));

                        // 压缩并且保存
                        BitmapUtils.saveBitmap2FileName(photo, unPickPicPathsMap.get("s"), 160, 160);
                        BitmapUtils.saveBitmap2FileName(photo, unPickPicPathsMap.get("l"), 640, 640);
                    }
                } catch (Exception e) {
                    LogUtils.error("error.out", e);
                }
                // The icon is redrawn only when decoding succeeded. The upload starts only when
                // "yunMode" is non-zero, so with 0 the new icon stays local.
                if (photo != null) {
                    setCircleIcon();

                    if (yunNoticeDb.getIntegerValue("yunMode") != 0) {
                        ProgressDialogUtils.show("正在更换头像", progressDialog);
                        // Remote folder is "/upload/circle/" followed by the date index name and a
                        // new id; upyUpload appends "/l.jpg" or "/s.jpg".
                        String savePath = "/upload/circle/" + DateUtils.getIndexName() + UUIDUtils.createId();
                        this.upyUpload(ImageUtils.getCirclePathBig(this, circleId), savePath, true);
                    }
                }

                // 删除本地临时文件
                if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                    // Only the camera path creates a temporary capture file, and it is deleted
                    // after cropping whether or not decoding worked.
                    File temp = new File(saveUri.getPath());
                    temp.delete();
                }
                break;
            case LOAD_IMAGE_FROM_CAMERA:
                // The camera capture is cropped into the same big icon path that the album path
                // uses.
                ImageContextUtils.getCutImage(CircleInfoActivity.this, saveUri, REQUEST_CUT_IMAGE_4_CAMERA,
                        ImageUtils.getCirclePathBig(this, circleId));
                break;

            case MODIFY_NAME:
                if (data != null) {
                    String name = data.getStringExtra("newName");
                    // Only the label changes here; the circle object keeps its previous name.
                    circleName.setText(name);
                }
                break;
            case MODIFY_BRIEF:
                if (data != null) {
                    String brief = data.getStringExtra("newBrief");
                    circleRemark.setText(brief);
                    // The brief is shown as returned, and a null or empty value is stored on
                    // circle as "".
                    circle.setBrief(Validators.isEmpty(brief) ? "" : brief);
                }
                break;

            case MODIFY_MEMBER:
                if (data != null) {
                    // A value of -1 redraws the stored count in grey, which replaces a quick-add
                    // prompt. A value of 0, which is also the default when the extra is missing,
                    // is ignored, as is an unchanged count. Any other value is saved to circle,
                    // shown and written to the database: a stored 5 and a result of 7 give "7人"
                    // and updateMemberNum(7, circleId).
                    int memberNum = data.getIntExtra("memberNum", 0);
                    if (memberNum == -1) {
                        memberCount.setText(circle.getMemberNum() + "人");
                        memberCount.setTextColor(Color.parseColor("#9b9b9b"));
                    } else if (memberNum != 0 && circle.getMemberNum() != memberNum) {
                        circle.setMemberNum(memberNum);
                        memberCount.setText(memberNum + "人");
                        memberCount.setTextColor(Color.parseColor("#9b9b9b"));
                        circleInfoDao.updateMemberNum(memberNum, circleId);
                    }
                }
                break;
        }
    }

    /**
     * 事件监听
     */
    private void initEvent()
    {
        // Non-members get no listeners here, only the join button from initLocalData. Members get
        // the QR, member, invite and enter actions, and admins also get icon, name and brief
        // editing.
        if (hasJoined) {
            if (isAdmin) {
                circleIconArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // 需要检查网络状态
                        if (!ContextUtils.hasNetwork(CircleInfoActivity.this)) {
                            ToastUtils.displayTextShort(CircleInfoActivity.this, "请先连接Wifi或蜂窝网络");
                            return;
                        }
                        if (!ContextUtils.hasSdCard()) {
                            ToastUtils.displayTextShort(CircleInfoActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                            return;
                        }
                        dialog.show();
                    }
                });

                circleNameArea.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The trimmed current text is the editor's starting value. With isFromName
                        // true the editor works on the name and its result returns under
                        // MODIFY_NAME; the brief row sends false and uses MODIFY_BRIEF.
                        String oldName = circleName.getText().toString().trim();
                        Intent intent = new Intent(CircleInfoActivity.this, ModifyCircleInfo.class);
                        intent.putExtra("circleId", circleId);
                        intent.putExtra("oldName", oldName);
                        intent.putExtra("isFromName", true);
                        startActivityForResult(intent, MODIFY_NAME);
                    }
                });

                briefArea.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        String oldBrief = circleRemark.getText().toString().trim();
                        Intent intent = new Intent(CircleInfoActivity.this, ModifyCircleInfo.class);
                        intent.putExtra("circleId", circleId);
                        intent.putExtra("oldBrief", oldBrief);
                        intent.putExtra("isFromName", false);
                        startActivityForResult(intent, MODIFY_BRIEF);
                    }
                });
            }
            scanCodeArea.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The QR screen receives a QRInfo carrying the circle's name and icon, the
                    // circle type, fixed tip and title texts, and targetUrl.
                    Intent intent = new Intent(CircleInfoActivity.this, QRInfoActivity.class);
                    QRInfo qrInfo = new QRInfo();
                    qrInfo.setName(circle.getName());
                    qrInfo.setIconUrl(circle.getHeadIcon());
                    qrInfo.setQrCodeEnum(QRCodeEnum.CIRCLE);
                    qrInfo.setTip("扫一扫上面的二维码图案，加入圈子");
                    qrInfo.setTitle("圈子二维码");
                    qrInfo.setUrl(targetUrl);

                    intent.putExtra("param_qr_info", qrInfo);
                    CircleInfoActivity.this.startActivity(intent);
                }
            });

            circleMemberArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the member list clears the quick-add flag permanently and switches
                    // the label to the count at once.
                    getPreferenceModel().saveSystemProperties(IS_FIRST, false, Types.BOOLEAN);
                    setMemberCount(false);
                    Intent intent = new Intent(CircleInfoActivity.this, ChooseCircleMemberActivity.class);
                    intent.putExtra("circleId", circleId);
                    intent.putExtra("adminId", adminId);
                    startActivityForResult(intent, MODIFY_MEMBER);
                }
            });

            inviteOther.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindwShow();
                }
            });

            enterCircle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    // The launching intent's "type" extra defaults to 1. For 10121 this screen
                    // just finishes; for any other value it opens the circle screen.
                    int type = intent.getIntExtra("type", 1);
                    if (type == 10121) {
                        finish();
                    } else {
                        Intent intent_C = new Intent(CircleInfoActivity.this, MyCircleActivity.class);
                        intent_C.putExtra("circleId", circleId);
                        intent_C.putExtra("circleName", circle.getName());
                        intent_C.putExtra("allowTopic", circle.getAllowTopic());
                        // messageNum adds the count of new stored messages for this circle to the
                        // unread status of the first list entry whose id matches, and stays 0 when
                        // the circle is not in the list. Inside the loop the variable circle hides
                        // the field and refers to the list entry.
                        int messageNum = 0;
                        CircleListDao circleListDao = DBManager.getCircleListDao();
                        List<MyCircle> myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
                        if (!Validators.isEmpty(myCircleList)) {
                            for (MyCircle circle : myCircleList) {
                                if (circle.getId().equals(circleId)) {
                                    List<CircleMessage> circleMessageList = DBManager.getCircleMessageDao().getNewMessageListByOwerUserId(circleId, getLoginedUser().getUserId());
                                    if (circleMessageList != null) {
                                        messageNum = circleMessageList.size();
                                    }
                                    messageNum += circle.getUnReadStatus();
                                    break;
                                }
                            }
                        }
                        intent_C.putExtra("messageNum", messageNum);
                        startActivity(intent_C);
                    }

                }
            });
        }
    }

    private void getCircleDetail()
    {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                // A null parsed object changes nothing, so whatever the cache drew stays on
                // screen.
                CircleInfo circleInfo = (CircleInfo) results.getObject();
                if (circleInfo != null) {
                    // An empty name marks a disbanded circle. With a cached copy the screen is
                    // redrawn as for a non-member with a join button; without one, the content and
                    // both buttons are hidden.
                    if (Validators.isEmpty(circleInfo.getName())) {
                        ToastUtils.displayTextShort(CircleInfoActivity.this, "该圈子已解散");
                        if (circle != null) {
                            scrollView.setVisibility(View.VISIBLE);
                            hasJoined = false;
                            isAdmin = false;
                            initWidget();
                            initEvent();

                            rightBtnArea.setVisibility(View.GONE);
                            rightBtn.setText("加入");
                            rightBtn.setVisibility(View.VISIBLE);
                            rightBtn.setEnabled(true);
                            rightBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    rightBtn.setEnabled(false);
                                    memberIn(circle.getId(), circle.getName());
                                }
                            });
                            circleName.setText(circle.getName());
                            // hasJoined was set to false just above, so the masked-name branch is
                            // the one that runs.
                            if (hasJoined) {
                                hostName.setText(circle.getAdminName());
                            } else {
                                String hostNameStr = circle.getAdminName();
                                if (hostNameStr.length() > 1) {
                                    hostNameStr = "*" + hostNameStr.substring(1);
                                }
                                hostName.setText(hostNameStr);
                            }
                            circleRemark.setHint("还没有介绍");
                            circleRemark.setText(circle.getBrief());
                        } else {
                            scrollView.setVisibility(View.GONE);
                            rightBtnArea.setVisibility(View.GONE);
                            rightBtn.setVisibility(View.GONE);
                        }
                    } else {
                        // For a non-empty name the response replaces circle, the screen is
                        // rebuilt, the record is saved and a name-and-icon broadcast lets other
                        // screens update.
                        circle = circleInfo;
                        initLocalData();
                        circleInfoDao.addCircleInfo(circle);
                        sendNameUpdateBroadCast(circleInfo.getName(), circleInfo.getHeadIcon());
                    }
                }

            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                // On failure the content and buttons are hidden, even when cached data had already
                // been drawn.
                ToastUtils.displayTextShort(CircleInfoActivity.this, "连接服务器失败");
                rightBtn.setVisibility(View.GONE);
                rightBtnArea.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);

            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject)
                    throws JSONException {
                // Parsing takes the user id, because the detail includes this user's membership
                // state.
                return JsonEntityUtils.getCircleDetail(jsonObject, getLoginedUser().getUserId());
            }
        });

        // The cached update stamp, or 0 when no cache exists, is sent with the circle and user
        // ids.
        long updatestamp = 0;
        if (circle != null) {
            updatestamp = circle.getUpdatestamp();
        }

        Params tokenParams = new Params(getLoginedUser().getTicket());
        String getCircleDetailURL = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/detail.json";
        Params circleParams = new Params(getCircleDetailURL);
        Map<String, String> circleMap = new HashMap<String, String>();
        circleMap.put("updatestamp", String.valueOf(updatestamp));
        circleMap.put("circleId", circleId);
        circleMap.put("userId", getLoginedUser().getUserId());
        // Arguments go in the order ticket, URL, form map, the same order every request in this
        // class uses.
        task.execute(tokenParams, circleParams, new Params(circleMap));
    }

    @Override
    public void onClick(View v) {
        // Runs for the cancel button and for every share row. It reads circle, which is already
        // set before the invite row that opens the sheet gets its listener.
        String weikeMsg = "使用" + AreaPackageConfig.getCurrentEnum().getNameValue() + "，通过圈号[" + circle.getSequence()
                + "]加入[" + circle.getName() + "]，找兴趣相投的朋友。";
        String messgae = "邀请您加入" + circle.getName();
        switch (v.getId()) {
            case R.id.weike_friends:

                // The in-app share stores a temporary circle-card message under a fixed id and
                // opens ForwordActivity with that same id. The extras carry the invite title, the
                // icon and either the brief or, when it is empty, a default line built from the
                // user's nickname.
                MsgDetail msgDetail = new MsgDetail("99999999999999999999999999999999", getLoginedUser().getUserId(), "", 0,
                        getLoginedUser().getUserId(), true, MsgType.CIRCLE.getValue(), circleId, new Date(), VoiceMsgType.READED,
                        ChatSendEnum.SENDING.getValue(), getNoticeDB().getIntegerValue("needBack"), new Date());

                msgDetail.setContentExt("邀请你加入" + circle.getName());
                msgDetail.setContentExtOne(circle.getHeadIcon());
                String brief = circle.getBrief();
                msgDetail.setContentExtTwo(Validators.isEmpty(brief) ? (getLoginedUser().getNickName() + "邀请你加入该圈子，进入可查看详情") : brief);

                DBManager.getMsgDetailDaoAdapter().addTempDetail(msgDetail);
                Intent fwIntent = new Intent(this, ForwordActivity.class);
                fwIntent.putExtra(ForwordActivity.PARAM_MSGID, "99999999999999999999999999999999");
                startActivity(fwIntent);
                break;
            default:
                break;
        }
        // Every click closes the sheet, whether it was cancel, a handled row or an unmatched id,
        // and closing triggers the rebuild in the dismiss listener.
        bottomPopupWindow.dismiss();

    }

    /**
     * 初始化组件
     */
    private void initWidget()
    {
        // Non-members lose the number, QR, invite and action rows and all three edit arrows. The
        // name and icon are pushed to the right edge with fixed dp margins converted to pixels.
        if (!hasJoined) {
            circleNumberArea.setVisibility(View.GONE);
            scanCodeArea.setVisibility(View.GONE);
            memberInviteArea.setVisibility(View.GONE);
            nameArrow.setVisibility(View.GONE);
            iconArrow.setVisibility(View.GONE);
            // The existing layout params are changed in place here, whereas the admin branch
            // builds new ones and sets them.
            LayoutParams circleNameLp = (LayoutParams) circleName.getLayoutParams();
            circleNameLp.addRule(RelativeLayout.RIGHT_OF, R.id.circle_name_tip);
            circleNameLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            circleNameLp.setMargins((int) DisplayUtils.getPxByDp(this, 32), (int) DisplayUtils.getPxByDp(this, 10),
                    (int) DisplayUtils.getPxByDp(this, 17), (int) DisplayUtils.getPxByDp(this, 10));
            LayoutParams circleIconLp = (LayoutParams) circleIcon.getLayoutParams();
            circleIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            circleIconLp.setMargins(0, 0, (int) DisplayUtils.getPxByDp(this, 17), 0);

            briefArrow.setVisibility(View.GONE);
            enterCircle.setVisibility(View.GONE);
            setNotice.setVisibility(View.GONE);
        } else {
            enterCircle.setVisibility(View.VISIBLE);
            setNotice.setVisibility(View.VISIBLE);
            circleNumberArea.setVisibility(View.VISIBLE);
            scanCodeArea.setVisibility(View.VISIBLE);
            memberInviteArea.setVisibility(View.VISIBLE);
            if (!isAdmin) {
                nameArrow.setVisibility(View.GONE);
                iconArrow.setVisibility(View.GONE);
                LayoutParams circleNameLp = (LayoutParams) circleName.getLayoutParams();
                circleNameLp.addRule(RelativeLayout.RIGHT_OF, R.id.circle_name_tip);
                circleNameLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                circleNameLp.setMargins((int) DisplayUtils.getPxByDp(this, 32), (int) DisplayUtils.getPxByDp(this, 10),
                        (int) DisplayUtils.getPxByDp(this, 17), (int) DisplayUtils.getPxByDp(this, 10));
                LayoutParams circleIconLp = (LayoutParams) circleIcon.getLayoutParams();
                circleIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                circleIconLp.setMargins(0, 0, (int) DisplayUtils.getPxByDp(this, 17), 0);

                briefArrow.setVisibility(View.GONE);
            } else {
                nameArrow.setVisibility(View.VISIBLE);
                iconArrow.setVisibility(View.VISIBLE);
                briefArrow.setVisibility(View.VISIBLE);
                // Admins get new params: the name sits between its label and nameArrow, and the
                // icon is a 58 dp square left of iconArrow with a 10 dp gap. A rule value of -1
                // equals RelativeLayout.TRUE.
                RelativeLayout.LayoutParams circleNameLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                circleNameLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                circleNameLp.addRule(RelativeLayout.RIGHT_OF, R.id.circle_name_tip);
                circleNameLp.addRule(RelativeLayout.LEFT_OF, R.id.nameArrow);
                circleNameLp.setMargins((int) DisplayUtils.getPxByDp(this, 32), (int) DisplayUtils.getPxByDp(this, 10),
                        (int) DisplayUtils.getPxByDp(this, 10), (int) DisplayUtils.getPxByDp(this, 10));
                circleName.setLayoutParams(circleNameLp);

                int size = (int) DisplayUtils.getPxByDp(this, 58);
                RelativeLayout.LayoutParams circleIconLp = new RelativeLayout.LayoutParams(size, size);
                circleIconLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                circleIconLp.addRule(RelativeLayout.LEFT_OF, R.id.iconArrow);
                circleIconLp.setMargins(0, 0, (int) DisplayUtils.getPxByDp(this, 10), 0);
                circleIcon.setLayoutParams(circleIconLp);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created in onCreate, so normally it is non-null here; the check covers a
        // failure before registration.
        if (null != modifySettingReceiver) {
            unregisterReceiver(modifySettingReceiver);
        }
    }

    public void sendNameUpdateBroadCast(String name, String icon)
    {
        // Other screens receive the new name, icon and circle id through this broadcast.
        Intent intent = new Intent(Constants.MODIFY_NAME_ICON_BROADCAST);
        intent.putExtra("name", name);
        intent.putExtra("icon", icon);
        intent.putExtra("circleId", circleId);
        sendBroadcast(intent);
    }

    /**
     * 加入圈子
     */
    private void memberIn(final String circleId, final String circleName)
    {
        // Called from the join button, which is enabled again on either outcome.
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                rightBtn.setEnabled(true);
                Map<String, Object> resultMap = (Map<String, Object>) results.getObject();
                boolean isApply = (Boolean) resultMap.get("isApply");
                // When isApply is false the user joined immediately: the local count goes up by
                // one (12 becomes 13), the membership flag is set to 1, and a MyCircle built from
                // the result is broadcast. When it is true, the request waits for the admin's
                // approval and nothing local changes.
                if (!isApply) {
                    circleInfoDao.updateMemberNum(circle.getMemberNum() + 1, circleId);
                    circleInfoDao.modifyIn(1, circleId, getLoginedUser().getUserId());

                    // 生成我的圈子
                    MyCircle myCircle = new MyCircle();
                    myCircle.setId(circleId);
                    myCircle.setName(circleName);
                    myCircle.setHeadIcon(circle.getHeadIcon());
                    myCircle.setOwner_id(getLoginedUser().getUserId());
                    myCircle.setShareTime(new Date().getTime());
                    myCircle.setSummary("");
                    myCircle.setUnReadStatus(0);
                    myCircle.setAllowSendTopic((Integer) resultMap.get("allowTopic"));

                    Intent intent = new Intent(Constants.ADD_CIRCLE_BROADCAST);
                    intent.putExtra("circle", myCircle);
                    sendBroadcast(intent);
                    ToastUtils.displayTextShort(CircleInfoActivity.this, "加入成功");
                } else {
                    ToastUtils.displayTextShort(CircleInfoActivity.this, "申请成功，请等待圈主审核");
                }
                // Both branches finish this screen; when it was opened from search, the circle
                // list opens first.
                if (isFromSearch) {
                    Intent intent = new Intent(CircleInfoActivity.this, MyCircleListActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                // The server's message is shown as the error text.
                ToastUtils.displayTextShort(CircleInfoActivity.this, results.getMessage());
                rightBtn.setEnabled(true);
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject)
                    throws JSONException {
                return JsonEntityUtils.getMemberIn(jsonObject);
            }
        });
        Params tokenParams = new Params(getLoginedUser().getTicket());
        String getCircleDetailURL = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member_in.json";
        Params circleParams = new Params(getCircleDetailURL);
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("userId", getLoginedUser().getUserId());
        paraMap.put("realName", getLoginedUser().getNickName());
        // The user type is sent as its numeric value in string form.
        paraMap.put("ownerType", getLoginedUser().getUserType().getValue() + "");
        paraMap.put("circleId", circleId);
        task.execute(tokenParams, circleParams, new Params(paraMap));
    }

    /**
     * 退出圈子
     */
    private void memberOut(final int memberNum) {
        // The member count passed in is written to the database as given, so the caller works out
        // the new value.
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(CircleInfoActivity.this, results.getMessage());

                // On success the local member row is removed, the count and the membership flag
                // are updated, and a per-circle quit flag is stored. A disband broadcast tells
                // other screens, then the circle list opens and this screen finishes.
                circleMemberDao.removeMemberByIds(circleId, getLoginedUser().getUserId());
                circleInfoDao.updateMemberNum(memberNum, circleId);
                circleInfoDao.modifyIn(0, circleId, getLoginedUser().getUserId());
                // The key is "hasQuit" followed by the circle id, so circle "abc" gives "hasQuit"
                // + "abc" in the user's notice store.
                noticeDb.setBooleanValue("hasQuit" + circleId, true);

                Intent intent = new Intent(Constants.DISBAND_CIRCLE_BROADCAST);
                intent.putExtra("circleId", circleId);
                sendBroadcast(intent);

                Intent intent_C = new Intent(CircleInfoActivity.this, MyCircleListActivity.class);
                startActivity(intent_C);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(CircleInfoActivity.this, results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject)
                    throws JSONException {
                // The raw JSON is returned, since only the result message is read.
                return jsonObject;
            }
        });
        Params tokenParams = new Params(getLoginedUser().getTicket());
        String getCircleDetailURL = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member_out.json";
        Params circleParams = new Params(getCircleDetailURL);
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("userId", getLoginedUser().getUserId());
        paraMap.put("circleId", circleId);
        task.execute(tokenParams, circleParams, new Params(paraMap));
    }

    public void copyImageToSD(boolean isBlueSquare, String path) {
        // The copy runs only while external storage is mounted; otherwise a long toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            // An existing file is kept as it is, so only a missing icon is written.
            if (!file.exists()) {// 判断文件是否存在
                InputStream is = this.getResources().openRawResource(isBlueSquare ? R.raw.icon_my_circle_list_blue
                        : R.raw.icon_my_circle_list);
                OutputStream os = null;
                try {
                    os = new FileOutputStream(path);
                    // The copy uses 1 KB chunks and stops when read returns 0 or -1. On an
                    // exception the partial file is removed so a later run copies it again.
                    byte[] buffer = new byte[1024];
                    int length = is.read(buffer);
                    while (length > 0) {
                        os.write(buffer, 0, length);
                        length = is.read(buffer);
                    }
                    os.flush();
                    is.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                } finally {
                    // The streams are closed again in finally, ignoring errors from streams that
                    // are already closed.
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } else {
            ToastUtils.displayTextLong(this, "没有SD卡");
        }
    }

    private static Bitmap imageZoom(Bitmap bitmap, double maxkb) {
        if (null == bitmap) {
            bitmap = BitmapFactory.decodeFile(SHARE_ICON_PATH);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int kb = baos.toByteArray().length / 1024;
        // 逐步缩小，直到大小不超过 maxkb
        while (kb > maxkb) {
            double i = kb / maxkb;
            double j = Math.sqrt(i);
            bitmap = zoomImage(bitmap, bitmap.getWidth() / j, bitmap.getHeight() / j);
            kb = bmpToByteArray(bitmap, false).length / 1024;
        }

        return bitmap;
    }

    /**
     * Scales the whole source to the target size through a matrix with filtering. For example,
     * 800x600 with targets 400 and 300 gives scale factors of 0.5 each and a 400x300 bitmap.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height,
                matrix, true);
        return bitmap;
    }

    static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. Recycling comes after
        // compression, so the bytes are complete, but a recycled bitmap cannot be used afterwards.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void bitmapRecycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 上传头像图片，先传大图，再传小图
     */
    private void upyUpload(final String filePath, final String savePath, final boolean isBigImg) {
        // Uploads are chained: the big file goes to savePath/l.jpg, and its success uploads the
        // small file to savePath/s.jpg, whose returned URL goes to uploadHead. For example,
        // "/upload/circle/X" gives ".../X/l.jpg" and then ".../X/s.jpg".
        String realSavePath = isBigImg ? savePath + "/l.jpg" : savePath + "/s.jpg";
        FileUploadModel.uploadFile(new WeakReference<Activity>(this), getLoginedUser(), filePath, realSavePath, null,
                null, new CommonCallback() {
                    @Override
                    public void onSuccess(Results results) {
                        String upyunUrl = (String) results.getObject();
                        if (!isBigImg) {
                            uploadHead(upyunUrl);
                        } else {
                            upyUpload(ImageUtils.getCirclePathSmall(CircleInfoActivity.this, circleId), savePath, false);
                        }
                    }

                    @Override
                    public void onFailed(Results results) {
                        // A failure at either step closes the progress dialog and shows the server
                        // message when there is one.
                        ProgressDialogUtils.dismiss(handler, progressDialog, CircleInfoActivity.this);
                        if(!Validators.isEmpty(results.getMessage())){
                            ToastUtils.displayTextShort(CircleInfoActivity.this,results.getMessage());
                        }

                    }
                });
    }

    /**
     * Records the small icon's uploaded URL as the circle logo. The server sends the stored path
     * back as logoPath, and that value, not the argument, is put on circle.
     */
    private void uploadHead(final String logoPath) {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The progress dialog shown in onActivityResult is closed on both outcomes.
                ProgressDialogUtils.dismiss(handler, progressDialog, CircleInfoActivity.this);
                String logoPath = (String) results.getObject();
                final String bigPath = ImageUtils.getCirclePathBig(CircleInfoActivity.this, circleId);
                circle.setHeadIcon(logoPath);
                sendNameUpdateBroadCast(circle.getName(), circle.getHeadIcon());
                // The icon is redrawn only after the cache entry under the local big path has been
                // cleared, so the redraw does not reuse the old cached image.
                BitmapUtils.clearByKey(bigPath, new AfterClearCacheListener() {
                    @Override
                    public void afterClearCache(int count) {
                        setCircleIcon();
                    }
                });
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ProgressDialogUtils.dismiss(handler, progressDialog, CircleInfoActivity.this);
                ToastUtils.displayTextShort(CircleInfoActivity.this, "头像上传失败");
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject)
                    throws JSONException {
                // The only field taken from the response is "logoPath".
                return jsonObject.getString("logoPath");
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        String getCircleDetailURL = getLoginedUser().getWebsiteConfig().getEtohUrl()
                + "/circle/modify_circle_logopath.json";
        Params urlParams = new Params(getCircleDetailURL);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("circleId", circleId);
        paramMap.put("logoPath", logoPath);
        task.execute(params, urlParams, new Params(paramMap));
    }


}
