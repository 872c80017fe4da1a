/*
 * Shows the logged-in user's profile as a list of rows (avatar, name, an optional QR code, sex,
 * phone) plus a separate password row, and opens other screens to edit them. Name, sex and
 * password edits go out through startActivityForResult and come back in onActivityResult, which
 * copies changed values into the logged-in user, the saved last-login info and the local account,
 * then redraws the list. An avatar change runs as a chain: the picker dialog, then camera or
 * album, then a crop into the per-user big profile file, then a save of 160 and 640 pixel copies,
 * then an upload. The upload either sends both images to cloud storage and then calls uploadHead,
 * or calls uploadHead straight away, depending on the stored yunMode. The camera photo path is
 * kept in noticeDb between takePhoto and the camera result.
 */
package com.selmelia.weike.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.qr.QRInfoActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.Account;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.QRInfo;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.QRCodeEnum;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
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
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <Pre>
 * 功能线描述: 个人信息.
 */
public class ProfileActivity extends BaseActivity {

    @InjectView(R.id.profileLayout)
    private RelativeLayout profileLayout;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    /**
     * List holding the profile rows; its adapter builds every row from the current logged-in user,
     * so a redraw shows edits at once.
     */
    @InjectView(R.id.profileListView)
    private ListView profileListView;
    /**
     * Built in setAdapter; onActivityResult and uploadHead call notifyDataSetChanged on it so the
     * rows re-read the user data.
     */
    private ProfileAdapter profileAdapter;
    @InjectView(R.id.itemPassword)
    private RelativeLayout itemPassword;
    @InjectView(R.id.divider_item2)
    private View divider_item2;
    /**
     * Status text of the password row, set by initModifyStatus from passwordSet.
     */
    @InjectView(R.id.t2_item_password)
    private TextView t12_item_password;
    /**
     * Copy of the logged-in user filled in initData; each edit screen gets it serialized as
     * "account_str", and onActivityResult updates it so later change checks compare against the
     * newest name, sex or phone.
     */
    private Account account = new Account();

    /**
     * Store bound to this user's id; it holds the camera photo path from takePhoto until
     * onActivityResult reads it to crop the photo and then delete the file.
     */
    private NoticeDB noticeDb;
    /**
     * Store keyed "upYun" whose integer "yunMode" picks the avatar upload route: a nonzero value
     * uploads the images to cloud storage first, zero posts straight to modifyPhoto; uploadHead
     * also sends this value as storeType.
     */
    private NoticeDB yunNoticeDb;

    /**
     * Shown while a new avatar is uploaded; every success and failure path of the upload dismisses
     * it.
     */
    private NewProgressDialog progressDialog;
    // pop弹出的dialog
    private Dialog dialog;

    /**
     * 0 means the user already has a password (the row reads 修改); any other value means none is
     * set (未设置). Re-read from the user after the password screen returns.
     */
    private int passwordSet;

    /**
     * Request codes for the avatar chain: the album and camera results are sent on to a crop, and
     * either crop code lands in the save-and-upload branch of onActivityResult.
     */
    private static final int LOAD_IMAGE_FROM_ALBUM = 1;
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
    private static final int LOAD_IMAGE_FROM_CAMERA = 3;
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;

    /**
     * Request codes for the edit screens, matched in the switch at the end of onActivityResult.
     */
    private static final int REQUEST_SEX = 11;
    private static final int REQUEST_NAME = 12;
    private static final int REQUEST_PHONE = 16;
    private static final int REQUEST_PWD = 17;

    /**
     * Overwritten in initData with 80dp converted to pixels, then used as the height of the avatar
     * row's button.
     */
    private int dp80 = 40 * 4;

    // 是否已请求过相机权限
    private boolean cameraClick = false;
    // 是否已请求过文件读写权限
    private boolean nameRlClick = false;

    public final static int MODIFY_NAME = 1;
    public final static int MODIFY_SEX = 2;
    public final static int MODIFY_SUBEJCT = 3;
    public final static int MODIFY_PHONE = 4;
    public final static int MODIFY_PWD = 5;
    public final static int SET_PWD = 6;

    /* 是否修改了头像 */
    public static boolean updatePortraitFlag = false;

    /**
     * initData must run before initWidgets: setAdapter reads passwordSet and account, and the
     * avatar row's click shows the dialog that initPopupWindow creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile);

        initData();
        initWidgets();
    }

    private void initData() {
        dp80 = (int) DisplayUtils.getPxByDp(80);

        // Two stores are opened: one keyed by the user id for the camera path, one keyed "upYun"
        // for the upload mode.
        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        yunNoticeDb = new NoticeDB(this, "upYun");

        progressDialog = new NewProgressDialog(this);

        passwordSet = getLoginedUser().getPasswordSet();

        account.initAccount(getLoginedUser());

    }

    private void initWidgets() {

        initTitle();

        setAdapter();

        initPopupWindow();
    }

    private void initTitle() {
        title.setText("个人信息");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Hands the launching intent back with RESULT_OK whenever this button closes the
                // screen.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });

    }

    private void setAdapter() {
        profileAdapter = new ProfileAdapter();
        profileListView.setAdapter(profileAdapter);

        // When the area config turns off password editing, the password row and its divider are
        // hidden and get no click listener.
        if (AreaPackageConfig.modifyPwdControl()) {
            divider_item2.setVisibility(View.GONE);
            itemPassword.setVisibility(View.GONE);
        } else {
            divider_item2.setVisibility(View.VISIBLE);
            itemPassword.setVisibility(View.VISIBLE);

            initModifyStatus(passwordSet);

            itemPassword.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ProfileActivity.this, SubContentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    Bundle bundle = new Bundle();
                    // passwordSet 0 means a password exists, so the screen opens titled as a
                    // change; any other value opens it as a first setup.
                    if (passwordSet == 0) {
                        bundle.putString("title", "修改密码");
                    } else {
                        bundle.putString("title", "设置密码");
                    }
                    bundle.putSerializable("account_str", account);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_PWD);
                }
            });
        }

    }

    private void initModifyStatus(int passwordSet) {
        // Example: passwordSet 0 gives grey 修改; passwordSet 1 gives blue 未设置.
        if (passwordSet == 0) {
            t12_item_password.setText("修改");
            t12_item_password.setTextColor(Color.parseColor("#999999"));
        } else {
            t12_item_password.setText("未设置");
            t12_item_password.setTextColor(Color.parseColor("#3F51B5"));

        }
    }

    private class ProfileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Five rows when the QR code row is shown, otherwise four; getView decides row order
            // with the same test, so both must stay in step.
            if (AreaPackageConfig.isShowPersonQrCode(getLoginedUser())) {
                return 5;
            } else {
                return 4;
            }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row's texts
            // and listeners are bound afresh from the current user data.
            View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.listview_item_profile,
                    null);

            Button btn = (Button) view.findViewById(R.id.btn);
            TextView t1 = (TextView) view.findViewById(R.id.t1);
            TextView t2 = (TextView) view.findViewById(R.id.t2);

            // One intent per row, given extras only when the name or sex row is clicked.
            Intent intent = new Intent();
            intent.setClass(ProfileActivity.this, SubContentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            // With the QR row, position 2 is the QR code and sex and phone move to 3 and 4;
            // without it, sex is 2 and phone is 3.
            if (AreaPackageConfig.isShowPersonQrCode(getLoginedUser())) {
                switch (position) {
                case 0:
                    dealHeadIcon(view, btn, t1, t2);
                    break;
                case 1:
                    dealName(btn, t1, t2, intent);
                    break;
                case 2:
                    dealQrCode(view, btn, t1);
                    break;
                case 3:
                    dealSex(btn, t1, t2, intent);
                    break;
                case 4:
                    dealPhone(btn, t1, t2);
                    break;
                }
            } else {
                switch (position) {
                case 0:
                    dealHeadIcon(view, btn, t1, t2);
                    break;
                case 1:
                    dealName(btn, t1, t2, intent);
                    break;
                case 2:
                    dealSex(btn, t1, t2, intent);
                    break;
                case 3:
                    dealPhone(btn, t1, t2);
                    break;
                }
            }

            return view;
        }

        /**
         * 处理头像
         * 
         * @param view
         * @param btn
         * @param t1
         * @param t2
         */
        private void dealHeadIcon(View view, Button btn, TextView t1, TextView t2) {
            t1.setText("头像");
            t2.setVisibility(View.GONE);
            // The avatar row is made taller than the others and shows the icon in rightIcon2
            // instead of the t2 text.
            btn.setHeight(dp80);
            ImageView rightIcon_2 = (ImageView) view.findViewById(R.id.rightIcon2);
            rightIcon_2.setVisibility(View.VISIBLE);
            LogUtils.debug("profile:userIcon", getLoginedUser().getHeadIcon());
            // The icon is loaded only when a URL is set; with an empty URL the image view keeps
            // its layout default and gets no viewer listener below.
            if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
                BitmapUtils.loadImg4Url(ProfileActivity.this, rightIcon_2, getLoginedUser().getHeadIcon(),
                        ImageEnums.AVATAR_SMALL_5R);
            }
            btn.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {

                    // Network and SD card are checked before the picker opens, since the chosen
                    // image is written to files and then uploaded.
                    if (!ContextUtils.hasNetwork(ProfileActivity.this)) {
                        ToastUtils.displayTextShort(ProfileActivity.this, "请先连接Wifi或蜂窝网络");
                        return;
                    }

                    if (!ContextUtils.hasSdCard()) {
                        ToastUtils.displayTextShort(ProfileActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                        return;
                    }
                    // Read permission is asked for only on the first click; later clicks rely on
                    // the permission checks inside the dialog's camera and album buttons.
                    if (!nameRlClick) {
                        nameRlClick = true;
                        PermissionManager.readExternalPermission(ProfileActivity.this, null);
                    }
                    dialog.show();
                }
            });
            if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
                rightIcon_2.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        ActivityHelper.gotoViewImageActivity(ProfileActivity.this, 2,
                                0, getLoginedUser().getHeadIcon());
                    }
                });
            }
        }

        /**
         * 处理名字
         * 
         * @param btn
         * @param t1
         * @param t2
         * @param intent
         */
        private void dealName(Button btn, TextView t1, TextView t2, final Intent intent) {
            t1.setText("名字");
            t2.setText(getLoginedUser().getNickName());
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only mapType 100 may edit the name here; any other type gets a toast asking
                    // to contact the school and no edit screen opens.
                    if (getLoginedUser().getMapType() != 100) {
                        ToastUtils.displayTextShort(ProfileActivity.this, "请联系学校修改您的名字");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "名字");
                        bundle.putString("content", getLoginedUser().getNickName());
                        bundle.putSerializable("account_str", account);

                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_NAME);
                    }
                }

            });
        }

        /**
         * 处理二维码
         * 
         * @param view
         * @param btn
         * @param t1
         */
        private void dealQrCode(View view, Button btn, TextView t1) {
            t1.setText("二维码");
            ImageView qrImg = (ImageView) view.findViewById(R.id.qr_img);
            qrImg.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProfileActivity.this, QRInfoActivity.class);
                    QRInfo qrInfo = new QRInfo();
                    qrInfo.setIconUrl(getLoginedUser().getHeadIcon());
                    qrInfo.setName(getLoginedUser().getNickName());
                    qrInfo.setQrCodeEnum(QRCodeEnum.USER);
                    qrInfo.setTitle("我的二维码");
                    // The QR link is built from the site's etoh URL plus /qrCode.htm, the user id,
                    // the USER enum value as text and the user's mapType.
                    qrInfo.setUrl(BaseActivityUtils.getQRUrl(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/qrCode.htm", getLoginedUser()
                            .getUserId(), QRCodeEnum.USER.getValue() + "", getLoginedUser().getMapType()));
                    qrInfo.setTip(getResources().getString(R.string.qr_pic_info) + "加我好友");
                    intent.putExtra("param_qr_info", qrInfo);
                    startActivity(intent);
                }

            });

        }

        /**
         * 处理性别
         * 
         * @param btn
         * @param t1
         * @param t2
         * @param intent
         */
        private void dealSex(Button btn, TextView t1, TextView t2, final Intent intent) {
            t1.setText("性别");
            t2.setText(getLoginedUser().getSexName());
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (getLoginedUser().getMapType() != 100) {
                        ToastUtils.displayTextShort(ProfileActivity.this, "请联系学校修改您的性别");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "性别");
                        bundle.putString("content", getLoginedUser().getSexName());
                        bundle.putSerializable("account_str", account);

                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_SEX);
                    }
                }

            });
        }

        /**
         * 处理手机
         * 
         * @param btn
         * @param t1
         * @param t2
         */
        private void dealPhone(Button btn, TextView t1, TextView t2) {
            t1.setText("手机");
            // Shows 未绑定 when the phone is null or empty.
            t2.setText(getLoginedUser().getPhone() != null && !"".equals(getLoginedUser().getPhone()) ? getLoginedUser()
                    .getPhone() : "未绑定");
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // When the area config forbids phone changes a toast is shown; otherwise the
                    // bind-or-change screen opens without waiting for a result.
                    if (!AreaPackageConfig.canChangePhone()) {
                        ToastUtils.displayTextShort(ProfileActivity.this, "请联系学校修改您的手机");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(ProfileActivity.this, BindOrChangePhoneActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("account_str", account);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }

            });
        }

    }

    private void initPopupWindow() {
        // The first listener handles the camera choice and the second the album choice; both stop
        // with a toast when read permission is missing.
        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {

                if (!PermissionManager.checkReadExternalPermission(ProfileActivity.this)) {
                    ToastUtils.displayTextShort(ProfileActivity.this, "没有文件读写权限，无法正常使用拍照");
                    return;
                }

                // cameraClick records that camera permission has been asked once. On the first
                // click without permission it is requested and the photo is taken if granted; on
                // later clicks a missing permission only shows a toast and is not asked again.
                boolean checkPermission = PermissionManager.checkPermission(ProfileActivity.this, Manifest.permission.CAMERA);

                if (cameraClick || checkPermission) {

                    if (!cameraClick) {
                        cameraClick = true;
                    }

                    if (checkPermission) {
                        takePhoto();
                    } else {
                        ToastUtils.displayTextShort(ProfileActivity.this, "没有相机权限，无法正常使用拍照");
                    }

                } else {
                    cameraClick = true;
                    PermissionManager.cameraPermission(ProfileActivity.this, new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionDenied(String[] refusedPermissions) {
                            ToastUtils.displayTextShort(ProfileActivity.this, "没有相机权限，无法正常使用拍照");
                        }
                    });
                }
            }
        }, new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (!PermissionManager.checkReadExternalPermission(ProfileActivity.this)) {
                    ToastUtils.displayTextShort(ProfileActivity.this, "没有文件读写权限，无法正常使用相册");
                    return;
                }

                // Opens the image picker with LOAD_IMAGE_FROM_ALBUM, so the chosen image comes
                // back to onActivityResult for cropping.
                ImageContextUtils.getMediaStoreImageForSingle(ProfileActivity.this, LOAD_IMAGE_FROM_ALBUM);
            }
        });
    }

    private void takePhoto() {
        // 保存路径，方便之后使用
        noticeDb.setPhotoUrl(ImageContextUtils.getImageFromCamera(ProfileActivity.this, LOAD_IMAGE_FROM_CAMERA)
                .getValue().toString());

        // The picker dialog is closed only when it is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result stops here for every request code, including the edit
        // screens, so nothing is updated.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The stored camera path is read for every result; only the camera and camera-crop
        // branches use the parsed uri.
        String photoUrl = noticeDb.getPhotoUrl();
        Uri uri = Uri.parse(photoUrl);

        if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
            // The album image is cropped into the per-user big profile path, which the crop branch
            // then decodes; the dialog is closed here because the album path does not pass through
            // takePhoto.
            ImageContextUtils.getCutImage(ProfileActivity.this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM,
                    ImageUtils.getProfilePathBig(ProfileActivity.this, getLoginedUser().getUserId()));
            // 解除选项框
            dialog.dismiss();
        } else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {

            ImageContextUtils.getCutImage(ProfileActivity.this, uri, REQUEST_CUT_IMAGE_4_CAMERA,
                    ImageUtils.getProfilePathBig(ProfileActivity.this, getLoginedUser().getUserId()));
        } else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {

            // Decodes the cropped file and writes two copies, 160x160 to the small path and
            // 640x640 to the big path; a failed decode or a thrown error leaves bitmap null, and
            // then no upload starts.
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory
                        .decodeFile(ImageUtils.getProfilePathBig(ProfileActivity.this, getLoginedUser().getUserId()));
                if (bitmap != null) {

                    // 保存小图和大图
                    Map<String, String> imagePath = new HashMap<String, String>();
                    imagePath.put("s", ImageUtils.getProfilePathSmall(ProfileActivity.this, getLoginedUser().getUserId()));
                    imagePath.put("l", ImageUtils.getProfilePathBig(ProfileActivity.this, getLoginedUser().getUserId()));

                    BitmapUtils.saveBitmap2FileName(bitmap, imagePath.get("s"), (int) 160, (int) 160);
                    BitmapUtils.saveBitmap2FileName(bitmap, imagePath.get("l"), (int) 640, (int) 640);

                }
            } catch (Exception e) {
                LogUtils.error("error.out", e);
            }

            if (bitmap != null) {
                // The list is redrawn before the upload so the avatar row picks up the new local
                // image.
                if (profileAdapter != null) {
                    profileAdapter.notifyDataSetChanged();
                }

                ProgressDialogUtils.show("正在更换头像", progressDialog);

                // A nonzero yunMode uploads the big file, then the small one, under /upload/photo/
                // plus an index name and a fresh id; zero posts to modifyPhoto with an empty pic
                // value.
                if (yunNoticeDb.getIntegerValue("yunMode") != 0) {
                    String imgSavaPath = "/upload/photo/" + DateUtils.getIndexName() + UUIDUtils.createId();

                    upyUpload(ImageUtils.getProfilePathBig(ProfileActivity.this, getLoginedUser().getUserId()),
                            imgSavaPath, true);
                } else {
                    uploadHead("");

                }
            }

            // The original camera photo is deleted once it has been cropped; album images are left
            // in place.
            if (REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
                new File(uri.getPath()).delete();
            }
        } else {
            switch (requestCode) {
            case REQUEST_SEX: {
                if (data != null) {
                    String sexString = data.getStringExtra("content");
                    // Only a changed value updates the user, the saved last-login info and
                    // account; sex text other than 男 or 女 changes the shown name but leaves
                    // account's sex code as it was.
                    if (!StringUtils.equals(sexString, account.getSexStr())) {
                        getLoginedUser().setSexName(sexString);
                        ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                        if ("男".equals(sexString)) {
                            account.setSex(1);
                        } else if ("女".equals(sexString)) {
                            account.setSex(2);
                        }
                        profileAdapter.notifyDataSetChanged();
                    }
                }

                break;
            }
            case REQUEST_NAME: {
                if (data != null) {
                    String nameString = data.getStringExtra("content");
                    // Same rule for the name: an unchanged or equal result does nothing, a new one
                    // is saved and redrawn.
                    if (!StringUtils.equals(nameString, account.getNickname())) {
                        getLoginedUser().setNickName(nameString);
                        ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                        account.setNickname(nameString);
                        profileAdapter.notifyDataSetChanged();
                    }
                }

                break;
            }
            case REQUEST_PHONE: {
                if (data != null) {
                    String mobileString = data.getStringExtra("content");
                    if (!StringUtils.equals(mobileString, account.getPhone())) {
                        getLoginedUser().setPhone(mobileString);
                        ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                        account.setPhone(mobileString);
                        profileAdapter.notifyDataSetChanged();
                    }
                }

                break;
            }
            case REQUEST_PWD: {
                // The password screen returns no value here; the status is re-read from the
                // logged-in user and the row text is refreshed.
                passwordSet = getLoginedUser().getPasswordSet();
                initModifyStatus(passwordSet);
                break;
            }
            default:
                break;
            }
            // Only the edit-screen branch passes the result on to the parent class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* 又拍上传 */
    private void upyUpload(String imgPath, final String imgSavaPath, final boolean isBig) {
        // Example: imgSavaPath /upload/photo/X with isBig true saves to /upload/photo/X/l.jpg, and
        // with false to /upload/photo/X/s.jpg.
        String savePath = (isBig) ? imgSavaPath + "/l.jpg" : imgSavaPath + "/s.jpg";

        // The activity goes in as a weak reference; the callbacks below run the next step of the
        // chain.
        FileUploadModel.uploadFile(new WeakReference<ProfileActivity>(this), getLoginedUser(), imgPath, savePath, null, null, new CommonCallback() {

            @Override
            public void onSuccess(final Results results) {
                // After the big upload succeeds the small file is uploaded to the same folder, and
                // the small upload's returned path becomes the pic sent to uploadHead; so each
                // avatar change runs two uploads in turn.
                String localPath = (String) results.getObject();
                if (!isBig) {
                    uploadHead(localPath);
                } else {
                    upyUpload(ImageUtils.getProfilePathSmall(ProfileActivity.this, getLoginedUser().getUserId()),
                            imgSavaPath, false);
                }
            }

            @Override
            public void onFailed(Results results) {
                // Any failed upload ends the chain: the progress dialog closes and the server
                // message is shown only when it is not empty.
                ProgressDialogUtils.dismiss(handler, progressDialog, ProfileActivity.this);
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(ProfileActivity.this, results.getMessage());
                }
            }
        });

    }

    private void uploadHead(String imgUrl) {
        String userId = getLoginedUser().getUserId();
        // The new picture is reported to the site's etoh URL plus /user/modifyPhoto.htm.
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/modifyPhoto.htm";

        BaseHttpTask task = new BaseHttpTask(ProfileActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // The result object is the message string picked by dataCallback below, which is
                // used as the new icon URL; it stays empty when result is null or the cast fails.
                String newIconUrl = "";
                try {
                    newIconUrl = result != null ? (String) result.getObject() : "";
                } catch (Exception e) {
                    LogUtils.error("error.out", e);
                }
                // 表示更新头像
                updatePortraitFlag = true;
                ToastUtils.displayTextShort(ProfileActivity.this, "头像已上传");

                // 原图标地址
                String oldIconUrl = getLoginedUser().getHeadIcon();
                String oldBitmapUrl = ImageUtils.getProfilePathBig(ProfileActivity.this, getLoginedUser().getUserId());
                // 更新用户图标,新图标地址
                getLoginedUser().setHeadIcon(newIconUrl);

                // 判断是否身份切换列表中存在该用户信息
                String cacheString = (String) getPreferenceModel().getSystemProperties("weike.selectedIdentity", "", Types.STRING);
                if (!Validators.isEmpty(cacheString)) {
                    ArrayList<SelectUserDto> users = JSON.parseObject(cacheString, new TypeReference<ArrayList<SelectUserDto>>() {
                    });
                    if (!Validators.isEmpty(users)) {
                        for (SelectUserDto selectUser : users) {
                            if (selectUser != null && getLoginedUser().getUserId().equals(selectUser.getUserId())) {
                                selectUser.setIconUrl(newIconUrl);
                                // 重新缓存
                                cacheString = JSON.toJSONString(users, SerializerFeature.DisableCircularReferenceDetect);
                                getPreferenceModel().saveSystemProperties("weike.selectedIdentity", cacheString, Types.STRING);
                                break;
                            }
                        }
                    }
                }

                // 更新缓存
                ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                // 清除之前的头像缓存
                BitmapUtils.clearByKey(oldIconUrl, null);
                // Also clears the large version of the old icon by swapping /s.jpg for /l.jpg; if
                // the URL has no /s.jpg the same key is simply cleared twice.
                BitmapUtils.clearByKey(oldIconUrl.replace("/s.jpg", "/l.jpg"), null);
                // 清除新头像地址的缓存
                BitmapUtils.clearByKey(getLoginedUser().getHeadIcon(), null);

                // 清除本地大图的缓存
                BitmapUtils.clearByKey(oldBitmapUrl, new AfterClearCacheListener() {

                    @Override
                    public void afterClearCache(int groupPosition) {
                        profileAdapter.notifyDataSetChanged();
                    }
                });
                ProgressDialogUtils.dismiss(handler, progressDialog, ProfileActivity.this);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                ProgressDialogUtils.dismiss(handler, progressDialog, ProfileActivity.this);
                ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败");
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                // Picks the "message" field of the server reply as the result object handed to
                // successCallback.
                return JsonEntityUtils.getNotNullString(result, "message");
            }
        });

        // Three Params go in a fixed order: the ticket, the URL, then the form fields; storeType
        // sends the same yunMode value that chose the upload route, so mode 0 goes with an empty
        // pic.
        Params params = new Params(getLoginedUser().getTicket());
        Params loadCloudFileParams = new Params(url);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("pic", imgUrl);
        paramsMap.put("storeType", String.valueOf(yunNoticeDb.getIntegerValue("yunMode")));
        task.execute(params, loadCloudFileParams, new Params(paramsMap));
    }

}
