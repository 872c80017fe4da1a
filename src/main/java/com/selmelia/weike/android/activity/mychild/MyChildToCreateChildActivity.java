/*
 * Lets a logged-in parent create a child account: the parent enters a name and password, picks a
 * relationship on a separate screen, and can optionally set an avatar by taking or choosing a
 * photo. Photos come back through onActivityResult and are cropped to a file named from the
 * childId made in onCreate. They are then resized into small and large copies and, when the stored
 * upload mode is non-zero, uploaded small-then-large by upyUpload, which records the remote avatar
 * path. Tapping done checks the form and posts it with that same childId and avatar path. On
 * success the child is stored locally, a refresh broadcast is sent and the child list screen is
 * brought to the front.
 */
package com.selmelia.weike.android.activity.mychild;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.MyChildListDao;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.ParentsType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MyChildToCreateChildActivity extends BaseActivity {
    //单击完成-调用“新增子女”接口。
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.relationTv)
    private TextView relationTv;
    @InjectView(R.id.relationArea)
    private RelativeLayout relationArea;
    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    @InjectView(R.id.childHeadArea)
    private RelativeLayout childHeadArea;
    @InjectView(R.id.nameEt)
    private EditText nameEt;
    @InjectView(R.id.passwordEt)
    private EditText passwordEt;
    @InjectView(R.id.ivChildHead)
    private ImageView ivChildHead;
    /**
     * Remote avatar path, set only after both the small and the large upload succeed; otherwise it
     * stays empty, and it is sent as avatarUrl either way.
     */
    private String upLogoPath = "";
    public static final String CHILDNAME = "child_name";//子女姓名
    public static final String CHILDID = "child_id";//子女id
    /**
     * Static, so one DAO instance is shared by every instance of this screen and fetched when the
     * class is first used.
     */
    private static MyChildListDao myChildListDao = DBManager.getMyChildListDao();
    /**
     * Empty until the relationship chooser returns a value; while empty, the done button refuses
     * to submit.
     */
    private String relationVal = "";
    private static final int REQUEST_RELATION = 15;
    /**
     * noticeDb is keyed by the logged-in user id and holds the camera output path between
     * takePhoto and the camera result; yunNoticeDb is read only for the image storage mode.
     */
    private NoticeDB noticeDb, yunNoticeDb;
    private Dialog dialog;
    /**
     * Request codes for onActivityResult; the album pick itself uses the literal 1 rather than a
     * named constant.
     */
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;
    private static final int LOAD_IMAGE_FROM_CAMERA = 3;
    private NewProgressDialog progressDialog;
    private String childId;
    private String oldChildName;
    /**
     * Becomes true after the first camera tap, so later taps only check the permission and never
     * ask for it again.
     */
    private boolean cameraClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_create_child);
        // Asks for storage access up front with no callback; the camera and album handlers
        // re-check it before use.
        PermissionManager.readExternalPermission(this, null);
        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        yunNoticeDb = new NoticeDB(this, "upYun");
        progressDialog = new NewProgressDialog(this);
        // Created once per screen: the same id names the local head image files, is sent as
        // childId and keys the local child row, so it must not change between picking a photo and
        // submitting.
        childId = UUIDUtils.createId();
        // Must run before initView, because the avatar area's click handler shows this dialog.
        initHeadPopupWindow();
        initView();
    }

    private void initView() {
        title.setText("创建孩子账号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                MyChildToCreateChildActivity.this.finish();
            }
        });
        relationTv.setText("请选择");
        relationArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyChildToCreateChildActivity.this, MyChildRelationshipChoseActivity.class);
                Bundle bundle = new Bundle();
                // The current choice is handed to the chooser under type_val, and the chosen value
                // comes back under the same key.
                bundle.putString("type_val", relationVal);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_RELATION);
            }
        });
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("完成");
        doneBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                final String name = nameEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();

                // Checks run in order (name, password, relationship), and only the first failure
                // is shown as a toast.
                if ("".equals(name)) {

                    ToastUtils.displayTextShort(MyChildToCreateChildActivity.this, "孩子姓名不能为空!");
                } else if ("".equals(password)) {

                    ToastUtils.displayTextShort(MyChildToCreateChildActivity.this, "孩子密码不能为空!");
                } else if ("".equals(relationVal)) {

                    ToastUtils.displayTextShort(MyChildToCreateChildActivity.this, "请选择孩子与我的关系!");
                } else {
                    // The trimmed length must be at least 6: "12345" is rejected, "123456" is
                    // accepted.
                    if (password.length() < 6) {
                        ToastUtils.displayTextShort(MyChildToCreateChildActivity.this, "请输入6位以上的孩子密码!");
                        return;
                    }
                    // Any exception from building or encrypting the request is only printed, so
                    // the user sees no message.
                    try {
                        getChildCreateTask(name, password, relationVal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        childHeadArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Network and SD card are checked before the picker opens, because the picture
                // will be stored locally and then uploaded.
                if (!ContextUtils.hasNetwork(MyChildToCreateChildActivity.this)) {
                    ToastUtils.displayTextShort(MyChildToCreateChildActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }
                if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(MyChildToCreateChildActivity.this,
                            "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return;
                }
                dialog.show();
            }
        });
    }

    private void initHeadPopupWindow() {
        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (!PermissionManager.checkReadExternalPermission(
                                MyChildToCreateChildActivity.this)) {
                            ToastUtils.displayTextShort(
                                    MyChildToCreateChildActivity.this, "没有文件读写权限，无法正常使用拍照");
                            return;
                        }

                        boolean cameraPermissionRet = PermissionManager.checkPermission(
                                MyChildToCreateChildActivity.this, Manifest.permission.CAMERA);
                        // If permission is already granted, the photo is taken at once; after the
                        // first request, a still-missing permission only gives a toast and is not
                        // requested again.
                        if (cameraClick || cameraPermissionRet) {// 2次申请权限
                            if (!cameraClick) {
                                cameraClick = true;
                            }
                            if (cameraPermissionRet) {
                                takePhoto();
                            } else {
                                ToastUtils.displayTextShort(
                                        MyChildToCreateChildActivity.this,
                                        "没有相机权限，无法正常使用拍照");
                            }
                        } else {// 第一次申请权限
                            PermissionManager
                                    .cameraPermission(
                                            MyChildToCreateChildActivity.this,
                                            new CheckRequestPermissionsListener() {
                                                @Override
                                                public void onAllPermissionOk(
                                                        String[] allPermissions, String[] refusedPermissions) {
                                                    takePhoto();
                                                }

                                                @Override
                                                public void onPermissionDenied(
                                                        String[] refusedPermissions) {
                                                    ToastUtils.displayTextShort(
                                                            MyChildToCreateChildActivity.this,
                                                            "没有相机权限，无法正常使用拍照");
                                                }
                                            });

                            // Set right after the asynchronous request is started, not when it is
                            // answered, so a second tap goes through the check branch above.
                            cameraClick = true;
                        }
                    }
                }, new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (!PermissionManager.checkReadExternalPermission(
                                MyChildToCreateChildActivity.this)) {
                            ToastUtils.displayTextShort(MyChildToCreateChildActivity.this,
                                    "没有文件读写权限，无法正常使用相册");
                            return;
                        }
                        // Request code 1 is the album case matched in onActivityResult, which
                        // starts cropping.
                        ImageContextUtils.getMediaStoreImageForSingle(MyChildToCreateChildActivity.this, 1);
                    }
                }
        );
    }

    private void takePhoto() {
        // The camera output path is kept in noticeDb so that onActivityResult can find the picture
        // after the camera returns; the picker dialog is closed here.
        result = ImageContextUtils.getImageFromCamera(MyChildToCreateChildActivity.this, LOAD_IMAGE_FROM_CAMERA);
        noticeDb.setPhotoUrl(result.getValue().toString());//照片保存路径
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void getChildCreateTask(final String name, String password, String relationship) throws Exception {
        BaseHttpTask bt = new BaseHttpTask(this, true);
        bt.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The data callback below pulls avatarUrl from the response JSON; this callback
                // reads a String from results.getObject() and stores it with the child.
                String url = (String) results.getObject();
                myChildListDao.addOneChildList(childId, name, url, getLoginedUser().getUserId());
                sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CHILDlIST));
                ToastUtils.displayTextLong(MyChildToCreateChildActivity.this, "创建孩子成功!");
                Intent intent = new Intent(MyChildToCreateChildActivity.this, MyChildListActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing list instance in the task and
                // closes the screens above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        bt.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextLong(MyChildToCreateChildActivity.this, results.getMessage());
            }
        });
        bt.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject json)
                    throws JSONException {
                return json.getString("avatarUrl");
            }
        });

        // Three Params go to execute in this order: the login ticket, the endpoint URL under the
        // user's configured base URL, then the form fields.
        Params localParams = new Params(getLoginedUser().getTicket());

        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/createChildAccount.htm";
        Params params = new Params(url);

        HashMap<String, Object> paramsData = new HashMap<String, Object>();
        paramsData.put("childId", childId);
        paramsData.put("avatarUrl", upLogoPath);
        paramsData.put("realName", name);
        // The trimmed password is encrypted by SecurityUtils.encrypt with a fixed key string
        // before it is sent; it is never stored locally.
        paramsData.put("password", SecurityUtils.encrypt(password, "YOUR_16_BYTE_KEY"));
        paramsData.put("relationship", relationship);
        paramsData.put("userId", getLoginedUser().getUserId());
        paramsData.put("osVersion", Build.VERSION.RELEASE);
        paramsData.put("netType", AppConstants.netType);

        bt.execute(localParams, params, new Params(paramsData));
        LogUtils.info("info.out", "已经执行了");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code, the relationship chooser included,
        // so a cancelled choice keeps the previous relationship.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Read before the branches because both the camera crop and the later temp-file deletion
        // use this path.
        Uri uri = Uri.parse(noticeDb.getPhotoUrl());
        //从相册选择图片和拍摄图片后都要裁剪图片,裁剪后会调用onActivityResult
        if (1 == requestCode) {
            // Crops into the large head path; the dialog is dismissed here because the album path,
            // unlike takePhoto, does not dismiss it on its own.
            ImageContextUtils.getCutImage(MyChildToCreateChildActivity.this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils.getChildHeadPathBig(this, childId));
            dialog.dismiss();
            return;
        }
        //拍照返回处理
        if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
            ImageContextUtils.getCutImage(MyChildToCreateChildActivity.this, uri, REQUEST_CUT_IMAGE_4_CAMERA, ImageUtils.getChildHeadPathBig(this, childId));
            return;
        }
        //裁剪后返回处理
        if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode
                || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
            Bitmap bitmap = null;
            try {
                // The cropped image is decoded from the large path; if decoding fails, bitmap
                // stays null and both the resize and the upload are skipped.
                bitmap = BitmapFactory.decodeFile(ImageUtils.getChildHeadPathBig(this, childId));
                if (bitmap != null) {
                    Map<String, String> paths = new HashMap<String, String>();
                    paths.put("s", ImageUtils.getChildHeadPathSmall(this, childId));
                    paths.put("l", ImageUtils.getChildHeadPathBig(this, childId));
                    // Writes a 160x160 small copy and rewrites the large file at 640x640; the
                    // large file is both the source and a target.
                    BitmapUtils.saveBitmap2FileName(bitmap,
                            paths.get("s"), 160, 160);
                    BitmapUtils.saveBitmap2FileName(bitmap,
                            paths.get("l"), 640, 640);
                }
            } catch (Exception e) {
                LogUtils.error("error.out", e);
            }
            if (bitmap != null) {
                int mode = yunNoticeDb.getIntegerValue("yunMode");//图片储存模式
                // With mode 0 nothing is uploaded, so upLogoPath and the preview image keep their
                // earlier state.
                if (mode != 0) {
                    ProgressDialogUtils.show("请稍候...", progressDialog);
                    // The remote folder is /upload/classhead/ followed by the date-based index
                    // name and a fresh id, joined with no separator; upyUpload adds the file name.
                    String originalName = "/upload/classhead/" + DateUtils.getIndexName()
                            + com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils.createId();
                    upyUpload(ImageUtils.getChildHeadPathSmall(this, childId), originalName, requestCode, false);
                }
            }
            // Only the camera flow creates a temporary capture file, and it is deleted whether or
            // not decoding worked.
            if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {//拍摄产生的临时文件自动删除
                new File(uri.getPath()).delete();
            }
        }
        if (REQUEST_RELATION == requestCode) {
            if (data != null) {
                relationVal = data.getStringExtra("type_val");

                // Turns the returned code into its display text through ParentsType.
                String name = ParentsType.valueOfStr(relationVal).getDescription();
                relationTv.setText(name);
            }

        }
    }

    /**
     * Uploads run in a chain: the first call (isOK false) sends the small file, and its success
     * callback calls this method again with the large file and isOK true. Only that second success
     * sets upLogoPath, shows the preview and closes the progress dialog; a failure at either stage
     * closes the dialog and shows any message.
     */
    private void upyUpload(String path, final String saveFilePath, final int requestCode, final boolean isOK) {
        // For example, saveFilePath "/upload/classhead/X" gives "/upload/classhead/X/s.jpg" on the
        // first pass and "/upload/classhead/X/l.jpg" on the second.
        final String originalName = isOK ? saveFilePath + "/l.jpg" : saveFilePath + "/s.jpg";
        FileUploadModel.uploadFile(new WeakReference<>(this), getLoginedUser(), path,
                originalName, null, null, new CommonCallback() {
                    @Override
                    public void onFailed(Results results) {
                        ProgressDialogUtils.dismiss(handler, progressDialog, MyChildToCreateChildActivity.this);
                        // The server message is shown only when it is non-empty; the progress
                        // dialog is closed in every failure case.
                        if (!Validators.isEmpty(results.getMessage())) {
                            ToastUtils.displayTextShort(MyChildToCreateChildActivity.this, results.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Results results) {
                        String path = (String) results.getObject();
                        if (isOK) {
                            upLogoPath = path;
                            String localPath = "";
                            // Camera results preview from the small local file and album results
                            // from the large one. If that file is missing, the uploaded image is
                            // loaded from upLogoPath instead.
                            if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                                localPath = ImageUtils.getChildHeadPathSmall(MyChildToCreateChildActivity.this, childId);
                            } else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM) {
                                localPath = ImageUtils.getChildHeadPathBig(MyChildToCreateChildActivity.this, childId);
                            }
                            if (new File(localPath).exists()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                                ivChildHead.setImageBitmap(bitmap);
                            } else {
                                BitmapUtils.loadImg4Url(MyChildToCreateChildActivity.this, ivChildHead, upLogoPath, ImageEnums.AVATAR_SMALL_5R);
                            }
                            ProgressDialogUtils.dismiss(handler, progressDialog, MyChildToCreateChildActivity.this);
                        } else {
                            // Reuses the same folder and request code so that the large copy lands
                            // beside the small one and the preview step picks the right local
                            // file.
                            upyUpload(ImageUtils.getChildHeadPathBig(MyChildToCreateChildActivity.this, childId),
                                    saveFilePath, requestCode, true);
                        }
                    }
                });
    }

}
