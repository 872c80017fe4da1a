/*
 * Lets a user create a circle from a name, a brief and an optional avatar, then posts them to the
 * server's create endpoint. Tapping the icon area opens a picker dialog; the camera or album
 * result comes back through onActivityResult, which starts a crop into the big image path for
 * circleId, then decodes it, saves small and large copies and sets isNeedUpload. When complete is
 * pressed and input passes validation, a picked image is uploaded large-then-small when yunMode is
 * non-zero, and the small upload's response becomes the logo path for createCircle. A successful
 * create broadcasts a MyCircle and finishes. circleId, made once in onCreate, ties the local image
 * files, the request and the broadcast together.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.view.textview.CanDoubleClickTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 创建圈子
 */
public class CreateCircleActivity extends BaseActivity {

    /**
     * Trimmed name read when complete is pressed; kept in a field because sendSuccessBroadCast
     * uses it after the request returns.
     */
    private String name;

    /**
     * Trimmed brief read at the same time as name and sent only in the create request.
     */
    private String brief;

    /**
     * Generated once per screen; names the local avatar files and is sent as the circle id and
     * used as the broadcast item's id.
     */
    private String circleId;

    /**
     * True only after a cropped image decodes to a bitmap; decides whether the complete button
     * uploads before creating.
     */
    private boolean isNeedUpload = false;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private CanDoubleClickTextView title;

    @InjectView(R.id.rightBtn2)
    private Button completeBtn;

    // 圈子头像
    @InjectView(R.id.circle_icon)
    private ImageView circleIcon;

    // 设置圈子头像圆圈的创建
    @InjectView(R.id.circle_icon_area)
    private RelativeLayout circleIconArea;

    // 圈子名称
    @InjectView(R.id.circle_name)
    private EditText circleName;

    // 圈子简介
    @InjectView(R.id.circle_remark)
    private EditText circleRemark;

    // 圈子简介外的区域
    @InjectView(R.id.circle_remark_area)
    private LinearLayout circleRemarkArea;

    /**
     * Shows a preference text; its vertical position is computed in setLimitLayout after the first
     * layout.
     */
    @InjectView(R.id.circle_member_limit)
    private TextView memberLimit;

    // 头部便利类
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;

    /**
     * Picker dialog built in initIconPopupWindow; shown from the icon area and dismissed after an
     * album pick or after the camera is launched.
     */
    private Dialog dialog;

    /**
     * Per-user store that keeps the camera output URI between takePhoto and onActivityResult.
     */
    private NoticeDB noticeDb;

    /**
     * Store keyed "upYun" whose "yunMode" integer decides whether a picked image is uploaded at
     * all.
     */
    private NoticeDB yunNoticeDb;

    /**
     * Shown before an upload starts and dismissed by both createCircle callbacks.
     */
    private NewProgressDialog progressDialog;

    /**
     * Request codes: an album pick leads to the album crop code, a camera shot to the camera crop
     * code, so each crop result knows its source.
     */
    private static final int LOAD_IMAGE_FROM_ALBUM = 1;

    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;

    private static final int LOAD_IMAGE_FROM_CAMERA = 3;

    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;

    /**
     * Stays false until the first camera tap; only that first tap may ask for the camera
     * permission, later denied taps just show a toast.
     */
    private boolean cameraClick = false;

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop stops here, leaving the dialog and isNeedUpload unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 获取相机或者本地相册返回的URI,此时未经过裁剪
        Uri imageUri = Uri.parse(noticeDb.getPhotoUrl());
        // imageUri is parsed from the saved photo URL for every request code, but only the camera
        // branches use it.
        switch (requestCode) {
            // 从本地相册获取图片后的回调
            case LOAD_IMAGE_FROM_ALBUM:
                // 在本地相册选择好图片后，对图片进行裁剪
                ImageContextUtils.getCutImage(this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils.getCirclePathBig(this, circleId));

                // Only the album branch dismisses the dialog here; on the camera path takePhoto
                // has already dismissed it.
                dialog.dismiss();
                break;
            // 相册进行图片裁剪后的回调
            case REQUEST_CUT_IMAGE_4_ALBUM:
                // 相机进行图片裁剪后的回调
            case REQUEST_CUT_IMAGE_4_CAMERA:
                // 获取裁剪过后的图片
                Bitmap bitmap = null;
                try {
                    // Both crop codes read the crop output from the big path for circleId; a null
                    // decode clears isNeedUpload and leaves the preview unchanged.
                    bitmap = BitmapFactory.decodeFile(ImageUtils.getCirclePathBig(this, circleId));

                    if (bitmap != null) {
                        isNeedUpload = true;
                        // 保存进手机
                        Map<String, String> paths = new HashMap<String, String>();
                        paths.put("s", ImageUtils.getCirclePathSmall(this, circleId));
                        paths.put("l", ImageUtils.getCirclePathBig(this, circleId));

                        // The one cropped bitmap is written as a 160x160 small file and as a
                        // 640x640 file back onto the big path the crop produced.
                        BitmapUtils.saveBitmap2FileName(bitmap, paths.get("s"), 160, 160);

                        BitmapUtils.saveBitmap2FileName(bitmap, paths.get("l"), 640, 640);
                    } else {
                        isNeedUpload = false;
                    }
                } catch (Exception e) {
                    // A save failure is only logged; the bitmap stays non-null, so the preview is
                    // still set and isNeedUpload keeps its true value.
                    LogUtils.error("error.out", e);
                }
                if (bitmap != null) {
                    // 加载到图片到界面
                    circleIcon.setImageBitmap(bitmap);

                    // The preview then opens the image viewer on the big file.
                    circleIcon.setOnClickListener(new NoDoubleClickListener() {

                        @Override
                        public void onNoDoubleClick(View v) {
                            // 跳转图片查看页
                            ActivityHelper.gotoViewImageActivity(CreateCircleActivity.this, 2, 0, ImageUtils.getCirclePathBig(CreateCircleActivity.this, circleId));
                        }
                    });
                }
                // 删除原文件
                if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                    // After a camera crop the raw photo at imageUri is deleted, whether or not the
                    // crop decoded; album originals are never touched.
                    File tempFile = new File(imageUri.getPath());
                    tempFile.delete();
                }
                break;
            case LOAD_IMAGE_FROM_CAMERA:
                // 对拍照之后进行裁剪
                ImageContextUtils.getCutImage(this, imageUri, REQUEST_CUT_IMAGE_4_CAMERA, ImageUtils.getCirclePathBig(this, circleId));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_circle);

        // Storage access is asked for up front; both picker buttons check it again before use.
        PermissionManager.readExternalPermission(this, null);

        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        yunNoticeDb = new NoticeDB(this, "upYun");
        progressDialog = new NewProgressDialog(this);

        // Must be set before any image is picked, since every image path is derived from it.
        circleId = UUIDUtils.createId();
        // Falls back to the built-in text when the preference key is missing.
        String prefMemberLimit = getPreferenceModel().getString("circle.member.limited", "圈子人数上限50人");
        memberLimit.setText(prefMemberLimit);
        initTitle();

        setLimitLayout();

        initIconPopupWindow();

        initEvent();
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("创建圈子");

        completeBtn.setVisibility(View.VISIBLE);
        completeBtn.setText("完成");
        completeBtn.setEnabled(true);

        completeBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Values are captured into fields here so async callbacks see what was submitted.
                name = circleName.getEditableText().toString().trim();
                brief = circleRemark.getEditableText().toString().trim();
                // Checks run in order: empty name, name real length over 30, brief real length
                // over 100, no network; the first failure shows a toast and nothing is sent.
                if (Validators.isEmpty(name)) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "请输入圈子名称");
                }
                else if (StringUtil.getRealLength(name) > 30) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "圈子名称不能超过15个汉字");
                }
                else if (StringUtil.getRealLength(brief) > 100) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "圈子简介不能超过50个汉字");
                }
                else if (!ContextUtils.hasNetwork(CreateCircleActivity.this)) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "请先连接WIFI或蜂窝网络");
                }
                else {
                    // Disabled to block repeat submissions; only createCircle's fail callback
                    // re-enables it.
                    completeBtn.setEnabled(false);
                    if (isNeedUpload) {
                        // With yunMode 0 a picked image is never uploaded and the circle is
                        // created with an empty logo path.
                        if (yunNoticeDb.getIntegerValue("yunMode") != 0) {
                            ProgressDialogUtils.show("请稍候...", progressDialog);
                            // Remote folder made from the date index name and a fresh UUID;
                            // upyUpload appends "/l.jpg" and then "/s.jpg" to it.
                            String savePath = "/upload/circle/" + DateUtils.getIndexName() + UUIDUtils.createId();
                            upyUpload(ImageUtils.getCirclePathBig(CreateCircleActivity.this, circleId), savePath, true);
                        }
                        else {
                            createCircle("", true);
                        }
                    }
                    else {
                        // 不上传图片时使用默认图片
                        circleIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list));
                        // With no picked image the preview reverts to the default drawable and
                        // taps on it do nothing.
                        circleIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 使用默认图片时点击无响应
                            }
                        });
                        createCircle("", true);
                    }
                }
            }
        });
    }

    private void initEvent() {

        circleIconArea.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Network is checked before the SD card; the picker dialog opens only when both
                // are present.
                if (!ContextUtils.hasNetwork(CreateCircleActivity.this)) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "请先连接Wifi或蜂窝网络");
                }
                else if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                }
                else {
                    dialog.show();
                }
            }

        });

    }

    /**
     * Builds the new list item from local fields plus the server's logo path and broadcasts it
     * under "newCircle" on CREATE_CIRCLE_BROADCAST; summary is set to "" rather than the brief.
     */
    private void sendSuccessBroadCast(String headIconPath) {
        MyCircle newItem = new MyCircle();
        newItem.setId(circleId);
        newItem.setOwner_id(getLoginedUser().getUserId());
        newItem.setName(name);
        newItem.setShareTime((new Date()).getTime());
        newItem.setSummary("");
        newItem.setUnReadStatus(0);
        newItem.setAllowSendTopic(1);
        // A null or empty path is normalised to "", so receivers always get a non-null head icon.
        if (Validators.isEmpty(headIconPath)) { // 上传失败或者不上传都传""
            headIconPath = "";
            newItem.setHeadIcon(headIconPath);
        }
        else {
            newItem.setHeadIcon(headIconPath);
        }

        Intent intent = new Intent();
        intent.setAction(Constants.CREATE_CIRCLE_BROADCAST);
        intent.putExtra("newCircle", newItem);
        sendBroadcast(intent);
    }

    // 选择本地相册或者相机的dialog
    private void initIconPopupWindow() {
        // The first listener handles the camera button and the second the album button.
        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Storage permission is required before the camera is even considered.
                if (!PermissionManager.checkReadExternalPermission(CreateCircleActivity.this)) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "没有文件读写权限，无法正常使用拍照");
                    return;
                }

                boolean isOk = PermissionManager.checkPermission(CreateCircleActivity.this, "android.permission.CAMERA");
                // 第一次点击需要走权限
                if (cameraClick || isOk) {
                    if (!cameraClick) {
                        cameraClick = true;
                    }

                    if (!isOk) {
                        ToastUtils.displayTextShort(CreateCircleActivity.this, "没有相机权限，无法正常使用拍照");
                        return;
                    }

                    takePhoto();
                }
                else {
                    PermissionManager.cameraPermission(CreateCircleActivity.this, new CheckRequestPermissionsListener() {

                        @Override
                        public void onAllPermissionOk(String[] allRequestPermissions, String[] grantResults) {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions) {
                            ToastUtils.displayTextShort(CreateCircleActivity.this, "没有相机权限，无法正常使用拍照");
                        }
                    });

                    cameraClick = true;
                }
            }
        }, new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (!PermissionManager.checkReadExternalPermission(CreateCircleActivity.this)) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "没有文件读写权限，无法正常使用相册");
                    return;
                }
                // The pick returns as LOAD_IMAGE_FROM_ALBUM, whose branch dismisses the dialog.
                ImageContextUtils.getMediaStoreImageForSingle(CreateCircleActivity.this, LOAD_IMAGE_FROM_ALBUM);
            }
        });
    }

    private void takePhoto() {
        // 对应权限已经成功获取
        result = ImageContextUtils.getImageFromCamera(CreateCircleActivity.this, LOAD_IMAGE_FROM_CAMERA);
        // The camera output URI is saved so onActivityResult can parse it back and later delete
        // the raw file.
        noticeDb.setPhotoUrl((result.getValue()).toString());

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setLimitLayout() {
        // 获取手机宽度高度
        final int screenHeight = DisplayUtils.getDisplayMetrics(this).heightPixels;
        final int navigationBarHeight = DisplayUtils.getNavigationBarHeight(this);
        final int statusBarHeight = DisplayUtils.getStatusBarHeight(this);

        // 获取内容区域的实际高度
        circleRemarkArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed at once so the margin change, which triggers another layout, does not
                // run this again.
                circleRemarkArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Bottom edge of the brief area on screen: its top plus its height plus the header
                // height.
                float descRealHeight = circleRemarkArea.getTop() + circleRemarkArea.getMeasuredHeight() + frameHead.getMeasuredHeight();
                // 白色背景下方剩余的高度
                float dValue = screenHeight - statusBarHeight - descRealHeight - navigationBarHeight;

                // 白色背景下方白色文字的高度
                int pxTextBottom = DisplayUtils.getRealPx(CreateCircleActivity.this, 100);
                // 白色背景下方文字距离白色背景顶端的高度
                int topMargin = (int) (dValue - pxTextBottom - DisplayUtils.getPxBySp(CreateCircleActivity.this, 14.0F));

                ((RelativeLayout.LayoutParams) memberLimit.getLayoutParams()).setMargins(0, topMargin, 0, 0);

                // Bottom padding equal to pxTextBottom keeps the text that far above the screen
                // bottom.
                memberLimit.setPadding(0, 0, 0, pxTextBottom);
            }
        });
    }

    // 上传图片，先传大图再传小图
    private void upyUpload(String filePath, final String savePath, final boolean sendAgain) {
        // 上传前检查文件
        File file = new File(filePath);
        // A missing local file skips the upload and creates the circle with no logo and without
        // the global dialog.
        if (!file.exists()) {
            ToastUtils.displayTextShort(CreateCircleActivity.this, "图片压缩失败");
            circleIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list));
            circleIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 上传失败时点击无响应
                }
            });
            createCircle("", false);
            return;
        }

        String uploadPath = "";
        // sendAgain true uploads the large file as "l.jpg"; false uploads the small one as
        // "s.jpg".
        if (sendAgain) {
            uploadPath = savePath + "/l.jpg";
        }
        else {
            uploadPath = savePath + "/s.jpg";
        }

        // 上传文件
        WeakReference<Context> context = new WeakReference<Context>(CreateCircleActivity.this);
        // The activity is passed through a WeakReference to the upload model.
        FileUploadModel.uploadFile(context, getLoginedUser(), filePath, uploadPath, null, null, new CommonCallback() {

            @Override
            public void onFailed(Results results) {
                // A failure at either stage still creates the circle, with an empty logo path and
                // the default icon.
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, results.getMessage());
                }

                circleIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list));
                circleIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 上传失败时点击无响应
                    }
                });
                createCircle("", false);
            }

            @Override
            public void onSuccess(Results results) {
                String responseMsg = (String) results.getObject();

                // The large upload's response is ignored and chains the small upload to the same
                // folder; the small upload's response becomes the logo path.
                if (!sendAgain) {
                    createCircle(responseMsg, false);
                }
                else {
                    upyUpload(ImageUtils.getCirclePathSmall(CreateCircleActivity.this, circleId), savePath, false);
                }
            }
        });
    }

    private void createCircle(String headPicPath, boolean isUseGlobalDialog) {

        // isUseGlobalDialog is passed to the task: true when no upload ran, false after an upload,
        // which already shows progressDialog.
        BaseHttpTask httpTask = new BaseHttpTask(CreateCircleActivity.this, isUseGlobalDialog);

        // 设置成功时的回调对象
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                // On success the progress dialog closes, the item is broadcast with the result
                // object as its head icon, and the screen finishes.
                ProgressDialogUtils.dismiss(handler, progressDialog, CreateCircleActivity.this);
                ToastUtils.displayTextShort(CreateCircleActivity.this, "创建成功");
                sendSuccessBroadCast((String) results.getObject());
                finish();
            }
        });

        // 设置失败时的回调对象
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                ProgressDialogUtils.dismiss(handler, progressDialog, CreateCircleActivity.this);
                ToastUtils.displayTextShort(CreateCircleActivity.this, results.getMessage());
                // A failed create leaves the screen open and re-enables complete so the user can
                // retry.
                completeBtn.setEnabled(true);
            }
        });

        // 设置数据回调
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObj) throws JSONException {
                // Only the logoPath string is taken from the response JSON.
                return jsonObj.getString("logoPath");
            }

        });

        // The task is run with three Params in this order: ticket, endpoint URL, form fields.
        Params absGetTicketServer = new Params(getLoginedUser().getTicket());
        // Endpoint is the site's configured base URL plus "/circle/create.json".
        String cUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/create.json";
        Params absSelectUrl = new Params(cUrl);

        Map<String, String> map = new HashMap<String, String>();

        map.put("userId", getLoginedUser().getUserId());
        // ownerType is the numeric value of the user's type.
        map.put("ownerType", String.valueOf(getLoginedUser().getUserType().getValue()));
        map.put("circleId", circleId);
        map.put("name", name);
        map.put("brief", brief);
        // Upload failure, yunMode 0 and no image all send logoPath as "".
        if (Validators.isEmpty(headPicPath)) {// 上传失败或者不上传都传""
            headPicPath = "";
            map.put("logoPath", headPicPath);
        }
        else {
            map.put("logoPath", headPicPath);
        }

        Params absSelect = new Params(map);

        httpTask.execute(absGetTicketServer, absSelectUrl, absSelect);
    }

}
