/*
 * Shows one child's profile to the logged-in user and lets them change its avatar, name and
 * relationship, open its classes, join a class or unbind the child. onCreate reads the child id
 * and name from the launching intent, wires the rows in initView and starts getChildInfo; that
 * request's data callback stores the parsed reply through the DAOs, and its success callback reads
 * the child and class list back from those DAOs to fill the page. An avatar change runs through
 * the picker dialog, then the camera or album, then cropping, then onActivityResult, which writes
 * a 160 and a 640 pixel copy and either sends them to cloud storage through upyUpload before
 * uploadHead or calls uploadHead directly. Name and relationship edits happen in other activities
 * whose results come back through onActivityResult. Editing controls stay usable only when the
 * user's mapType, and for some controls also the child's mapType, is 100.
 */
package com.selmelia.weike.android.activity.mychild;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.BaseActivity2;
import com.selmelia.weike.android.activity.myclass.MyClassInfoActivity;
import com.selmelia.weike.android.activity.myclass.MyClassSearchAddActivity;
import com.selmelia.weike.android.activity.myclass.MyClassSettingActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.ContactClassMemberDao;
import com.selmelia.weike.android.db.ContactSchoolMemberDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.FriendDaoAdapter;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.MyChildInClassDao;
import com.selmelia.weike.android.db.MyChildInfoDao;
import com.selmelia.weike.android.db.MyChildListDao;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.MyChildInClass;
import com.selmelia.weike.android.entity.MyChildInfo;
import com.selmelia.weike.android.entity.MyChildInfoType;
import com.selmelia.weike.android.entity.MyChildList;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.ParentsType;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.tabfragment.BaseFragmentActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.ReceiverUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 孩子详细信息
 */
public class MyChildInfoActivity extends BaseActivity

{
    /**
     * Keys for extras on the launching intent; onCreate reads the child id and the child name
     * under the first two.
     */
    public final static String CHILDID = "child_id";
    public final static String CHILDNAME = "child_name";
    public final static String SCHOOLID = "school_id";

    /** 请求名称参数 **/
    private final static int REQUEST_NAME = 12;

    /** 请求简介参数 **/
    private final static int REQUEST_BRIEF = 13;

    /** 请求科目参数 **/
    private final static int REQUEST_SUBJECT = 14;

    /** 请求关系参数 **/
    private final static int REQUEST_RELATION = 15;

    /**
     * Views filled in from layout ids by the InjectView annotation; initView uses them right after
     * onCreate calls setContentView with R.layout.my_child_info.
     */
    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.weike_number)
    private TextView weikeNumber;

    @InjectView(R.id.rightBtn2)
    private TextView settingBtn;

    @InjectView(R.id.viewLayout)
    private RelativeLayout viewLayout;
    @InjectView(R.id.ivChildHead)
    private ImageView ivChildHead;
    @InjectView(R.id.childHeadArea)
    private RelativeLayout childHeadArea;

    @InjectView(R.id.childHeadAreaArrow)
    private ImageView childHeadAreaArrow;

    @InjectView(R.id.childNameArea)
    private RelativeLayout childNameArea;
    @InjectView(R.id.childNameTv)
    private TextView childNameTv;
    @InjectView(R.id.childNameArrow)
    private ImageView childNameArrow;

    @InjectView(R.id.weiKeCodeTv)
    private TextView weiKeCodeTv;

    /**
     * Bound to the subjectArea id; this row opens the relationship picker and is disabled by
     * setShowView when the user's mapType is not 100.
     */
    @InjectView(R.id.subjectArea)
    private RelativeLayout relationArea;
    @InjectView(R.id.relationTv)
    private TextView relationTv;
    @InjectView(R.id.relationArrow)
    private ImageView relationArrow;

    /**
     * Row that opens the password screen for this child; it is never disabled in this class.
     */
    @InjectView(R.id.pwdArea)
    private RelativeLayout pwdArea;

    /**
     * Lists the child's classes through ClassAdapter, possibly with a trailing join-class row.
     */
    @InjectView(R.id.listView)
    private ListView listView;

    /**
     * Hidden at start; setClassListShowView shows it only when the class list is empty and the
     * user's mapType is 100.
     */
    @InjectView(R.id.addToClassArea)
    private RelativeLayout addToClassArea;

    /**
     * Shown instead of addToClassArea when the class list is empty and the user's mapType is not
     * 100.
     */
    @InjectView(R.id.noClassResult)
    private TextView noClassResult;

    /**
     * Opens the unbind popup; setShowView makes it visible only when the user's mapType is 100.
     */
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;

    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;

    /**
     * The DAOs here and on the next three fields are static, so they are fetched once when the
     * class loads and shared by every instance; the ones after them are fetched per instance.
     */
    private static MyChildInfoDao myChildInfoDao = DBManager.getMyChildInfoDao();

    private static MyChildInClassDao myChildInClassDao = DBManager.getMyChildInClassDao();

    private static MyChildListDao myChildListDao = DBManager.getMyChildListDao();

    private static EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();
    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();

    private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();

    private ContactClassMemberDao contactClassMemberAdapter = DBManager.getContactClassMemberDaoAdapter();

    private ContactSchoolMemberDao contactSchoolMemberAdapter = DBManager.getContactSchoolMemberDaoAdapter();

    /**
     * Taken from the CHILDID extra; used as the key for every DAO query, every request body and
     * the local avatar file paths.
     */
    private String childId;

    private String schoolId;

    /**
     * Set by setPageData from the local record, and may be null when no record exists;
     * ClassAdapter reads it to decide whether to add the join row, and uploadHead rewrites its
     * head URL.
     */
    private MyChildInfo golbalChildInfo;

    /**
     * Starts as the CHILDNAME extra and is replaced when the name editor returns a different name.
     */
    private String childName;

    private String groupId;

    /**
     * Display text of the relationship, passed with golbalRelationCode to the relationship picker.
     */
    private String relationName;

    /**
     * Photo source picker built by initHeadPopupWindow; the avatar row shows it and both takePhoto
     * and the album result dismiss it.
     */
    private Dialog dialog;

    /**
     * Popup rebuilt on every tap of rightBtnArea; the item handler dismisses it before opening the
     * confirmation dialog.
     */
    private Dialog unBindChildDialog;

    private ClassAdapter adapter;

    /**
     * Registered in initReceiver and unregistered in onDestroy, so it only lives while this
     * activity exists.
     */
    private BroadcastReceiver refershChildClassReceiver;

    /**
     * Holds the last non-empty class list; an empty list does not overwrite it.
     */
    private List<MyChildInClass> golbalClazzList;

    /**
     * Relationship code from the child record or from the picker result; sent back to the picker
     * as type_val.
     */
    private String golbalRelationCode;

    /**
     * Shown while an avatar is being uploaded and dismissed by the upload callbacks.
     */
    private NewProgressDialog progressDialog;

    /**
     * Per-user store opened with the user id; it keeps the camera output URI from takePhoto until
     * onActivityResult reads it back.
     */
    private NoticeDB noticeDb;
    /**
     * Store opened under the fixed name "upYun" rather than a user id; its integer yunMode picks
     * the cloud or direct upload path and is sent as storeType.
     */
    private NoticeDB yunNoticeDb;
    /***
     * 从拍照界面返回
     **/
    private final static int LOAD_IMAGE_FROM_CAMERA = 3;
    /***
     * 截取回来的图片
     **/
    private final static int REQUEST_CUT_IMAGE_4_CAMERA = 4;
    /***
     * 截取回来的图片
     **/
    private final static int REQUEST_CUT_IMAGE_4_ALBUM = 2;

    /** 更新班级头像标志 */
    public static boolean updateClassHeadFlag = false;

    ArrayList<String> resultCodeList = new ArrayList<String>();

    /** 点击拍照事件 **/
    private boolean cameraClick = false;

    /**
     * The child id and name are read before initView because initView sets the title from
     * childName and getChildInfo sends childId; the picker dialog is built after initView, which
     * is fine because taps only arrive once onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_child_info);
        // Asks for external storage read permission with no callback; the camera and album
        // handlers check the permission again before they act.
        PermissionManager.readExternalPermission(this, null);
        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        progressDialog = new NewProgressDialog(this);
        childId = getIntent().getStringExtra(CHILDID);
        childName = getIntent().getStringExtra(CHILDNAME);
        yunNoticeDb = new NoticeDB(this, "upYun");
        initView();
        initHeadPopupWindow();
        initReceiver();

    }

    /**
     * Wires every row with NoDoubleClickListener and hides the setting button, the add area, the
     * unbind button and the content layout until data arrives; setShowView later removes some
     * listeners again, depending on mapType.
     */
    private void initView()
    {
        weikeNumber.setText(AreaPackageConfig.getAppShortNumber());
        title.setText(childName);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                // Hands the launching intent back with RESULT_OK, so the caller gets its own
                // extras back.
                MyChildInfoActivity.this.setResult(Activity.RESULT_OK, MyChildInfoActivity.this.getIntent());
                MyChildInfoActivity.this.finish();
            }

        });
        settingBtn.setVisibility(View.GONE);
        settingBtn.setText("设置");
        // The setting button is set to GONE just above, so this listener only runs if some other
        // code makes it visible; it puts childId under class_id.
        settingBtn.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(MyChildInfoActivity.this, MyClassSettingActivity.class);
                intent.putExtra("class_id", childId);
                startActivity(intent);
            }

        });

        childHeadArea.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {

                // No network or no SD card stops the avatar flow before the picker opens, with a
                // toast for each case.
                if (!ContextUtils.hasNetwork(MyChildInfoActivity.this))
                {
                    ToastUtils.displayTextShort(MyChildInfoActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }

                if (!ContextUtils.hasSdCard())
                {
                    ToastUtils.displayTextShort(MyChildInfoActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return;
                }

                // 上传头像
                dialog.show();

            }

        });
        // Started for a result under REQUEST_NAME; onActivityResult updates the label and the
        // title only when the returned name differs.
        childNameArea.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(MyChildInfoActivity.this, MyChildModifyChildNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("child_name", childName);
                bundle.putString("child_id", childId);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_NAME);

            }

        });
        // Started without a result, so a password change never updates this page.
        pwdArea.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(MyChildInfoActivity.this, MyChildModifyChildPasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("child_id", childId);
                intent.putExtras(bundle);
                startActivity(intent);

            }

        });

        // Sends the current code and name so the picker can preselect them; the chosen code comes
        // back under REQUEST_RELATION as type_val.
        relationArea.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {

                Intent intent = new Intent();
                intent.setClass(MyChildInfoActivity.this, MyChildRelationshipChoseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type_val", golbalRelationCode);
                bundle.putString("type_name", relationName);
                bundle.putBoolean("modify_on_page", true);
                bundle.putString("child_id", childId);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_RELATION);

            }

        });

        addToClassArea.setVisibility(View.GONE);

        // is_parent_add is set only for users of type PARENT, while child_id is always sent.
        addToClassArea.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {

                Intent intent = new Intent(MyChildInfoActivity.this, MyClassSearchAddActivity.class);
                Bundle bundle = new Bundle();
                if (getLoginedUser().getUserType() == UserType.PARENT)
                {
                    bundle.putBoolean("is_parent_add", true);
                }
                bundle.putString("child_id", childId);
                intent.putExtras(bundle);
                startActivity(intent);

            }

        });

        // The more icon comes from the skin library so that it follows the current skin.
        rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.more_selector));
        rightBtnArea.setVisibility(View.GONE);
        rightBtnArea.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {

                // The item texts, colors and listeners are matched by index; there is one item, so
                // there is one listener.
                String[] items = new String[] { "解绑孩子" };
                String[] textColors = new String[] { "#FF3300" };

                List<PopupWindowUtils.OnPopupItemClick> listeners = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
                listeners.add(new PopupWindowUtils.OnPopupItemClick()
                {

                    @Override
                    public void onClick()
                    {
                        // 解绑孩子
                        MyChildInfoActivity.this.unBindChildDialog.dismiss();
                        // Only the confirm button starts unBindChildTask; cancel just closes the
                        // dialog.
                        CommonDialogUtils.show(MyChildInfoActivity.this, "确定要解绑孩子吗？", null, "确定", new CommonDialogUtils.OkOnclickListner()
                        {
                            @Override
                            public void onClick(View v, DialogInterface dialog, int id)
                            {
                                unBindChildTask();
                                dialog.dismiss();
                            }
                        }, "取消", new CommonDialogUtils.CancelOnclickListner()
                        {
                            @Override
                            public void onClick(View v, DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        }, "", null);
                    }
                });

                // Kept in a field so the item handler above can dismiss it before showing the
                // confirmation.
                unBindChildDialog = PopupWindowUtils.show(MyChildInfoActivity.this, items, textColors, listeners, "", null, true);
                unBindChildDialog.show();
            }
        });

        // Stays hidden until setShowView finds a child record; if none is stored, the layout never
        // appears.
        viewLayout.setVisibility(View.GONE);

        // Starts the network load last, after every view and listener is in place.
        getChildInfo();
    }

    /**
     * Builds the picker with two handlers, camera first and album second, each checking storage
     * permission first.
     */
    private void initHeadPopupWindow()
    {

        this.dialog = initPicSelectPopupWindow("", new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                // 拍照

                // 判断是否拥有读写权限
                if (!PermissionManager.checkReadExternalPermission(MyChildInfoActivity.this))
                {
                    ToastUtils.displayTextShort(MyChildInfoActivity.this, "没有文件读写权限，无法正常使用拍照");
                    return;
                }

                // 判断是否拥有相机权限
                boolean permission = PermissionManager.checkPermission(MyChildInfoActivity.this, Manifest.permission.CAMERA);

                // cameraClick lets the permission prompt appear only once. First tap without
                // permission: the request runs and cameraClick becomes true. Later taps: no
                // request, only a toast if still denied. If the permission is granted on any tap,
                // takePhoto runs.
                if (cameraClick || permission)
                {

                    if (!cameraClick)
                    {
                        // 执行一次点击权限
                        cameraClick = true;
                    }
                    if (permission)
                    {
                        // 进入照相机
                        takePhoto();
                    }
                    else
                    {
                        ToastUtils.displayTextShort(MyChildInfoActivity.this, "没有相机权限，无法正常使用拍照");
                    }
                }
                else
                {
                    PermissionManager.cameraPermission(MyChildInfoActivity.this, new CheckRequestPermissionsListener()
                    {
                        @Override
                        public void onAllPermissionOk(String[] allPermissions, String[] permissions)
                        {
                            // 进入照相机
                            takePhoto();
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions)
                        {
                            ToastUtils.displayTextShort(MyChildInfoActivity.this, "没有相机权限，无法正常使用拍照");
                        }
                    });
                    cameraClick = true;
                }

            }

        }, new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {

                // 进入相册

                // 判断是否拥有读写权限
                if (!PermissionManager.checkReadExternalPermission(MyChildInfoActivity.this))
                {
                    ToastUtils.displayTextShort(MyChildInfoActivity.this, "没有文件读写权限，无法正常使用相册");
                    return;
                }

                // Request code 1 is the album branch that onActivityResult crops into
                // REQUEST_CUT_IMAGE_4_ALBUM.
                ImageContextUtils.getMediaStoreImageForSingle(MyChildInfoActivity.this, 1);
            }

        });
    }

    /** 进入拍照 */
    private void takePhoto()
    {
        // The returned value holds the URI the camera writes to; it is saved in noticeDb so
        // onActivityResult can crop from it.
        result = ImageContextUtils.getImageFromCamera(MyChildInfoActivity.this, LOAD_IMAGE_FROM_CAMERA);

        noticeDb.setPhotoUrl(result.getValue().toString());
        if (null != dialog && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    /**
     * The refresh reads only the local class table, with no network call, and then redraws the
     * list.
     */
    private void initReceiver()
    {

        refershChildClassReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                List<MyChildInClass> clazzList = myChildInClassDao.getAllChildClass(getLoginedUser().getUserId(), childId);
                setClassListShowView(clazzList);
            }
        };

        ReceiverUtils.registerReceiver(this, refershChildClassReceiver, Constants.ACTION_REFERSH_MY_CHILDINFO_LIST);

    }

    /**
     * Sends childId to getChildDetail.htm. The data callback parses the JSON and stores it through
     * the child info and class DAOs, and the success callback ignores sResults and rebuilds the
     * page from those DAOs, so the page shows only what parsing wrote.
     */
    private void getChildInfo()
    {

        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results sResults)
            {
                MyChildInfoType myChildInfoType = new MyChildInfoType();

                // If the DAO returns no row, the MyChildInfo is left unset, and setShowView hides
                // the content layout.
                List<MyChildInfo> childList = myChildInfoDao.getOneChildInfo(getLoginedUser().getUserId(), childId);

                if (!Validators.isEmpty(childList))
                {
                    myChildInfoType.setMyChildInfo(childList.get(0));
                }

                // The class list is loaded even when no child row exists, so the list section
                // still updates.
                myChildInfoType.setMyChildInClassList(myChildInClassDao.getAllChildClass(getLoginedUser().getUserId(), childId));

                setPageData(myChildInfoType);
                setShowView(myChildInfoType);

            }
        });

        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results fResults)
            {
                ToastUtils.displayTextLong(MyChildInfoActivity.this, "发送失败：" + fResults.getMessage());
            }
        });

        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                return JsonEntityUtils.getOneChildInfo(jsonObject, getLoginedUser().getUserId(), myChildInfoDao, myChildInClassDao);
            }
        });
        // execute takes three Params in order: the login ticket, the URL, and the form fields.
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getChildDetail.htm";
        Params httpParam = new Params(url);
        Map<String, Object> detailParams = new HashMap<String, Object>();

        detailParams.put("childId", childId);
        detailParams.put("userId", getLoginedUser().getUserId());
        // Each request in this class also sends the OS release string and the app's net type.
        detailParams.put("osVersion", android.os.Build.VERSION.RELEASE);
        detailParams.put("netType", AppConstants.netType);

        httpTask.execute(params, httpParam, new Params(detailParams));
        LogUtils.info("info.out", "已经执行了");
    }

    /*-指定到控件上*/

    private void setPageData(MyChildInfoType myInfoType)
    {
        // A null argument leaves the page untouched; a missing child record still refreshes the
        // class list below.
        if (myInfoType != null)
        {
            final MyChildInfo childInfo = myInfoType.getMyChildInfo();

            // Assigned even when null, so ClassAdapter drops the join row for a child without a
            // record.
            golbalChildInfo = childInfo;

            List<MyChildInClass> clazzList = myInfoType.getMyChildInClassList();

            if (childInfo != null)
            {
                // A tap-to-view handler is set only when a head URL exists; an empty URL gets the
                // default round avatar and no viewer.
                if (!TextUtils.isEmpty(childInfo.getChildHead()))
                {
                    BitmapUtils.loadImg4Url(this, ivChildHead, childInfo.getChildHead(), ImageEnums.AVATAR_SMALL_5R);
                    ivChildHead.setOnClickListener(new NoDoubleClickListener()
                    {

                        @Override
                        public void onNoDoubleClick(View v)
                        {
                            ActivityHelper.gotoViewImageActivity(MyChildInfoActivity.this, 2, 0, childInfo.getChildHead());
                        }
                    });

                }
                else
                {
                    ivChildHead.setImageResource(R.drawable.avatar_default_round);
                }

                childNameTv.setText(childInfo.getChildName());
                weiKeCodeTv.setText(childInfo.getWeikeCode());
                // The stored code is mapped through ParentsType for display, while the raw code is
                // kept for the picker.
                relationTv.setText(ParentsType.valueOfStr(childInfo.getRelationship()).getDescription());
                golbalRelationCode = childInfo.getRelationship();
                relationName = ParentsType.valueOfStr(childInfo.getRelationship()).getDescription();
            }

            setClassListShowView(clazzList);

        }
    }

    /**
     * Case table: user mapType not 100 disables the name, relationship, add-class and unbind
     * controls; user 100 with no child record or child mapType not 100 disables only name and
     * add-class; both 100 leave everything enabled.
     */
    private void setShowView(MyChildInfoType myChildInfoType)
    {

        if (myChildInfoType != null)
        {

            MyChildInfo myChildInfo = myChildInfoType.getMyChildInfo();

            if (myChildInfo != null)
            {
                viewLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                viewLayout.setVisibility(View.GONE);
            }

            if (getLoginedUser().getMapType() != 100)
            {

                childNameArrow.setVisibility(View.GONE);
                // setClickable(false) follows because Android's setOnClickListener makes a view
                // clickable even when it is given null.
                childNameArea.setOnClickListener(null);
                childNameArea.setClickable(false);

                relationArrow.setVisibility(View.GONE);
                relationArea.setOnClickListener(null);
                relationArea.setClickable(false);

                addToClassArea.setVisibility(View.GONE);
                addToClassArea.setOnClickListener(null);

                // 解绑隐藏
                rightBtnArea.setVisibility(View.GONE);
            }
            else
            {
                rightBtnArea.setVisibility(View.VISIBLE);
                if (myChildInfo == null || myChildInfo.getMapType() != 100)
                {
                    childNameArrow.setVisibility(View.GONE);
                    childNameArea.setOnClickListener(null);
                    childNameArea.setClickable(false);

                    addToClassArea.setVisibility(View.GONE);
                    addToClassArea.setOnClickListener(null);
                }
            }

            // Runs after the arrow visibility is settled, since setAlignRight picks its margin
            // from it; childHeadAreaArrow is never hidden here, so the head always gets the 35dp
            // margin.
            setAlignRight(ivChildHead, childHeadAreaArrow);
            setAlignRight(childNameTv, childNameArrow);
            setAlignRight(relationTv, relationArrow);

        }

    }

    /**
     * Both placeholders are reset first so that a refresh from the receiver never leaves a stale
     * one showing; an empty or null list then shows the add area for mapType 100 and the no-class
     * text otherwise.
     */
    private void setClassListShowView(List<MyChildInClass> clazzList)
    {
        noClassResult.setVisibility(View.GONE);
        addToClassArea.setVisibility(View.GONE);
        if (clazzList == null || clazzList.isEmpty())
        {

            listView.setVisibility(View.GONE);
            if (getLoginedUser().getMapType() != 100)
            {
                noClassResult.setVisibility(View.VISIBLE);
                addToClassArea.setVisibility(View.GONE);
            }
            else
            {
                noClassResult.setVisibility(View.GONE);
                addToClassArea.setVisibility(View.VISIBLE);
            }

        }
        else
        {

            // A new adapter is built on each refresh, which also rechecks golbalChildInfo in
            // getCount.
            this.golbalClazzList = clazzList;
            setAdapter(clazzList);
            listView.setVisibility(View.VISIBLE);

            noClassResult.setVisibility(View.GONE);
            addToClassArea.setVisibility(View.GONE);
        }

    }

    /**
     * 解绑孩子
     */
    private void unBindChildTask()
    {

        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results sResults)
            {
                // 当前请求班级的是否为空
                if (golbalClazzList != null)
                {
                    if (!golbalClazzList.isEmpty())
                    {
                    }
                }

                ToastUtils.displayTextLong(MyChildInfoActivity.this, sResults.getMessage());

                // 获得用户的孩子列表封装并筛选
                List<Student> childList = getLoginedUser().getChildList();

                if (!Validators.isEmpty(childList))
                {

                    boolean flag = false;

                    // Removing inside the for-each is followed at once by break, so the iterator
                    // is never advanced after the change and no ConcurrentModificationException is
                    // thrown.
                    for (Student student : childList)
                    {
                        if (student != null)
                        {
                            if (student.getId().equals(childId))
                            {
                                childList.remove(student);
                                flag = true;
                                break;
                            }
                        }
                    }

                    if (flag)
                    {
                        // The same changed user object goes to each holder so every base activity
                        // sees the child removed.
                        BaseActivity.setLoginedUser(getLoginedUser());
                        BaseActivity2.setLoginedUser(getLoginedUser());
                        BaseFragmentActivity.setLoginedUser(getLoginedUser());
                        ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                    }

                }

                MyChildInfoActivity.this.sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CHILDlIST));

                // Read before the removal below, so a size of 1 means the child being unbound was
                // the only one; with list [A] and A unbound, the REPORT message is removed and
                // then A's row is deleted.
                List<MyChildList> myChildList = myChildListDao.getAllChildList(getLoginedUser().getUserId());

                if (myChildList != null)
                {
                    if (myChildList.size() == 1)
                    {
                        homePageMsgListDaoAdapter.removeMsgListIfExists(NewMsgTypeEnum.REPORT.getValue(), getLoginedUser().getUserId());
                    }
                }

                myChildListDao.removeOneChildList(getLoginedUser().getUserId(), childId);

                // 发消息出去，刷新首页
                Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);

                sendBroadcast(intent);

                MyChildInfoActivity.this.finish();

            }
        });

        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results fResults)
            {
                ToastUtils.displayTextLong(MyChildInfoActivity.this, fResults.getMessage());
            }
        });

        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                // The reply is parsed with the class-exit parser; the success handler reads only
                // its message.
                return JsonEntityUtils.getMyClassExitClass(jsonObject);
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/unBindChildren.htm";
        Params httpParam = new Params(url);
        Map<String, Object> deleteParams = new HashMap<String, Object>();

        deleteParams.put("childId", childId);
        deleteParams.put("userId", getLoginedUser().getUserId());
        deleteParams.put("osVersion", android.os.Build.VERSION.RELEASE);
        deleteParams.put("netType", AppConstants.netType);

        httpTask.execute(params, httpParam, new Params(deleteParams));
        LogUtils.info("info.out", "已经执行了");
    }

    /**
     * Replaces the adapter rather than updating the old one, so each refresh rebuilds every row.
     */
    private void setAdapter(List<MyChildInClass> clazzList)
    {
        adapter = new ClassAdapter(clazzList);
        this.listView.setAdapter(adapter);
    }

    /**
     * Rows come straight from clazzList by position; getItem and getItemId return fixed values, so
     * rows cannot be looked up through them.
     */
    private class ClassAdapter extends BaseAdapter
    {

        private List<MyChildInClass> clazzList = new ArrayList<MyChildInClass>();

        private MyChildInfo childInfo;

        public ClassAdapter(List<MyChildInClass> clazzList)
        {
            super();
            this.clazzList = clazzList;
        }

        public ClassAdapter(List<MyChildInClass> clazzList, MyChildInfo childInfo)
        {
            super();
            this.clazzList = clazzList;
            this.childInfo = childInfo;
        }

        public int getCount()
        {
            // An extra trailing "加入班级" row exists only when both the logged-in user and the child
            // have mapType 100, so the count is size + 1. When golbalChildInfo is unset, no join
            // row is added.
            if (getLoginedUser().getMapType() == 100 && golbalChildInfo != null && golbalChildInfo.getMapType() == 100)
            {
                return clazzList.size() + 1;
            }
            return clazzList.size();
        }

        public Object getItem(int arg0)
        {
            return null;
        }

        public long getItemId(int arg0)
        {
            return 0;
        }

        /**
         * Reuses row views through the ViewHolder tag; new rows are inflated without a parent, so
         * their root layout params from the XML are not applied.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;
            if (convertView != null)
            {
                holder = (ViewHolder) convertView.getTag();
            }
            else
            {
                convertView = LayoutInflater.from(MyChildInfoActivity.this).inflate(R.layout.listview_item_my_child_info, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.nameTv);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                holder.endLine = convertView.findViewById(R.id.endLine);
                convertView.setTag(holder);
            }

            // Same test as getCount, so positions line up: with 3 classes, positions 0 to 2 are
            // classes and position 3 is the join row.
            if (getLoginedUser().getMapType() == 100 && golbalChildInfo != null && golbalChildInfo.getMapType() == 100)
            {
                // 加入班级
                if (position == clazzList.size())
                {
                    holder.endLine.setVisibility(View.GONE);
                    holder.name.setText("加入班级");
                    holder.itemLayout.setOnClickListener(new NoDoubleClickListener()
                    {

                        @Override
                        public void onNoDoubleClick(View v)
                        {
                            Intent intent = new Intent(MyChildInfoActivity.this, MyClassSearchAddActivity.class);
                            Bundle bundle = new Bundle();
                            if (getLoginedUser().getUserType() == UserType.PARENT)
                            {
                                bundle.putBoolean("is_parent_add", true);
                                // In this row child_id is added only for parent users, together
                                // with is_parent_add.
                                bundle.putString("child_id", childId);
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    });
                }
                else
                {
                    // Class rows keep their divider in this mode because the join row always comes
                    // after them.
                    holder.endLine.setVisibility(View.VISIBLE);
                    final MyChildInClass clazz = clazzList.get(position);
                    holder.name.setText(clazz.getClassName());
                    holder.itemLayout.setOnClickListener(new NoDoubleClickListener()
                    {

                        @Override
                        public void onNoDoubleClick(View v)
                        {
                            Intent intent = new Intent();
                            intent.setClass(MyChildInfoActivity.this, MyClassInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("class_id", clazz.getClassId());
                            bundle.putString("class_name", clazz.getClassName());
                            bundle.putBoolean("is_parent", true);
                            bundle.putString("child_id", childId);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
            else
            {

                // Without a join row, the last class hides its divider; with 3 classes, position 2
                // hides it and positions 0 and 1 show it.
                if (position == clazzList.size() - 1)
                {
                    holder.endLine.setVisibility(View.GONE);
                }
                else
                {
                    holder.endLine.setVisibility(View.VISIBLE);
                }
                final MyChildInClass clazz = clazzList.get(position);

                holder.name.setText(clazz.getClassName());

                holder.itemLayout.setOnClickListener(new NoDoubleClickListener()
                {

                    @Override
                    public void onNoDoubleClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setClass(MyChildInfoActivity.this, MyClassInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("class_id", clazz.getClassId());
                        bundle.putString("class_name", clazz.getClassName());
                        bundle.putBoolean("is_parent", true);
                        bundle.putString("child_id", childId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }

            return convertView;
        }

        class ViewHolder
        {
            TextView name;

            View endLine;

            RelativeLayout itemLayout;

        }
    }

    /**
     * 视图右对齐
     */
    private void setAlignRight(View view, ImageView arrow)
    {
        if (arrow.getVisibility() == View.VISIBLE)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, (int) DisplayUtils.getPxByDp(this, 35), 0);
        }
        else
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, (int) DisplayUtils.getPxByDp(this, 15), 0);
        }
    }

    /**
     * Any result other than RESULT_OK ends here for every request code. Avatar chain: code 1 crops
     * to code 2, code 3 crops to code 4, and codes 2 and 4 decode the crop and upload it.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        // Parsed before branching because the camera crop and the later file deletion both use
        // this URI.
        Uri originalPhotoUri = Uri.parse(noticeDb.getPhotoUrl());
        // 直接从相册返回，裁剪图片
        if (1 == requestCode)
        {
            // The crop output goes to the child's big head path, which the cut branch below reads
            // back.
            ImageContextUtils.getCutImage(this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils.getChildHeadPathBig(this, childId));
            dialog.dismiss();
        } // 将拍照的图片，裁剪
        else if (LOAD_IMAGE_FROM_CAMERA == requestCode)
        {
            // 拍照后，从原路径获取图片
            ImageContextUtils
                    .getCutImage(this, originalPhotoUri, REQUEST_CUT_IMAGE_4_CAMERA, ImageUtils.getChildHeadPathBig(this, childId));
        } // 裁剪过后的图片返回
        else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode)
        {
            // 设置头像
            Bitmap bitmap = null;

            try
            {
                // Decodes the cropped file; a null bitmap skips both the scaled copies and the
                // upload.
                bitmap = BitmapFactory.decodeFile(ImageUtils.getChildHeadPathBig(this, childId));
                if (bitmap != null)
                {
                    Map<String, String> imageUrlMap = new HashMap<String, String>();

                    imageUrlMap.put("s", ImageUtils.getChildHeadPathSmall(this, childId));
                    imageUrlMap.put("l", ImageUtils.getChildHeadPathBig(this, childId));

                    // Writes a 160 by 160 copy to the small path and a 640 by 640 copy over the
                    // big path, both from the same decoded bitmap.
                    BitmapUtils.saveBitmap2FileName(bitmap, imageUrlMap.get("s"), 160, 160);
                    BitmapUtils.saveBitmap2FileName(bitmap, imageUrlMap.get("l"), 640, 640);
                }
            }
            catch (Exception e)
            {
                LogUtils.error("error.out", e);
            }

            if (bitmap != null)
            {
                // The progress dialog is closed by the upload callbacks, on failure or after
                // uploadHead finishes.
                ProgressDialogUtils.show("正在更换头像", progressDialog);

                // A non-zero yunMode sends both files to cloud storage under a new key built from
                // DateUtils.getIndexName and a UUID; zero calls uploadHead at once with an empty
                // pic.
                if (yunNoticeDb.getIntegerValue("yunMode") != 0)
                {
                    String keyUrl = "/upload/classhead/" + DateUtils.getIndexName() + UUIDUtils.createId();

                    String bUrl = ImageUtils.getChildHeadPathBig(this, childId);
                    upyUpload(bUrl, keyUrl, requestCode, true);
                }
                else
                {
                    uploadHead(requestCode, "");
                }

            }

            // Only the camera original is deleted; an album source file is never touched.
            if (REQUEST_CUT_IMAGE_4_CAMERA == requestCode)
            {
                new File(originalPhotoUri.getPath()).delete();
            }
        }
        else if (REQUEST_NAME == requestCode)
        {
            // 修改孩子名称
            if (data != null)
            {
                String childName = data.getStringExtra("child_name");

                // StringUtils.equals handles null on either side, so a null returned name counts
                // as a change only when the current name is not null.
                if (!StringUtils.equals(childName, this.childName))
                {
                    childNameTv.setText(childName);
                    this.childName = childName;
                    title.setText(childName);
                }

            }
        }
        else if (REQUEST_RELATION == requestCode)
        {
            // 修改家长关系
            if (data != null)
            {
                // The code and the label are updated; the new code is sent to the picker on its
                // next launch.
                String relationCode = data.getStringExtra("type_val");

                String relationName = ParentsType.valueOfStr(relationCode).getDescription();

                golbalRelationCode = relationCode;

                relationTv.setText(relationName);
            }
        }
    }

    /**
     * 云存储上传图片，先传大图再传小图
     *
     * @param localUrl
     * @param requestCode
     */

    private void upyUpload(final String localUrl, final String keyUrl, final int requestCode, final boolean flag)
    {
        String tokenUrl = "";
        if (flag)
        {
            tokenUrl = keyUrl + "/l.jpg";
        }
        else
        {
            tokenUrl = keyUrl + "/s.jpg";
        }

        // The activity is passed as a WeakReference to the upload call.
        FileUploadModel.uploadFile(new WeakReference<>(this), getLoginedUser(), localUrl, tokenUrl, null, null, new CommonCallback()
        {

            @Override
            public void onFailed(Results result)
            {
                ProgressDialogUtils.dismiss(handler, progressDialog, MyChildInfoActivity.this);
                if (!Validators.isEmpty(result.getMessage()))
                {
                    ToastUtils.displayTextShort(MyChildInfoActivity.this, result.getMessage());
                }

            }

            @Override
            public void onSuccess(Results result)
            {

                String picUrl = (String) result.getObject();
                if (!flag)
                {
                    uploadHead(requestCode, picUrl);
                }
                else
                {
                    upyUpload(ImageUtils.getChildHeadPathSmall(MyChildInfoActivity.this, childId), keyUrl, requestCode, false);
                }

            }
        });

    }

    /**
     * 上传头像
     */

    private void uploadHead(final int requestCode, final String picUrl)
    {

        // The photo change is sent for the child's id, not the logged-in user's. The data callback
        // extracts the reply's message field, and the success handler uses it as the new head URL.
        final String userId = childId;

        final String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/modifyPhoto.htm";
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results sResults)
            {
                String message = "";

                if (sResults != null)
                {
                    try
                    {
                        message = (String) sResults.getObject();
                    }
                    catch (Exception e)
                    {
                        LogUtils.error("error.out", e);
                    }
                }

                // Static, so its value outlives this activity instance.
                updateClassHeadFlag = true;

                ToastUtils.displayTextShort(MyChildInfoActivity.this, "头像已上传");

                // The old URL is read before it is overwritten so that its cached images can be
                // cleared below.
                String curOldHead = golbalChildInfo.getChildHead();

                String curLBitmapPath = ImageUtils.getChildHeadPathBig(MyChildInfoActivity.this, childId);

                golbalChildInfo.setChildHead(message);
                // Writes the new head to the child info, user, child list and class member tables,
                // so every local view of this child shows it.
                myChildInfoDao.changeOneChildHead(golbalChildInfo.getChildHead(), getLoginedUser().getUserId(), childId);

                etohUserDaoAdapter.updateUserHeadIcon(childId, message);

                /**
                 * 更新孩子列表头像
                 */
                myChildListDao.updateOneChildHeadIcon(childId, message);

                contactClassMemberAdapter.updateOneUserIcon(childId, message);

                // 发送广播刷新
                sendBroadcast(new Intent(Constants.ACTION_REFERSH_CHILDlIST_HEAD));

                // 发送广播刷新
                List<String> allFriendUserIdList = friendDaoAdapter.getFriendUserIdListByUserId(getLoginedUser().getUserId());
                if (allFriendUserIdList != null && allFriendUserIdList.size() > 0)
                {
                    // The friend change broadcast is sent only when the child is one of the
                    // logged-in user's friends.
                    if (allFriendUserIdList.contains(childId))
                    {
                        sendBroadcast(new Intent(Constants.ACTION_FRIEND_CHANGE));
                    }
                }

                BitmapUtils.clearByKey(curOldHead, null);
                // Clears the large variant of the old head as well; for example, an old URL ending
                // in /abc/s.jpg also clears /abc/l.jpg.
                BitmapUtils.clearByKey(curOldHead.replace("/s.jpg", "/l.jpg"), null);
                BitmapUtils.clearByKey(golbalChildInfo.getChildHead(), null);
                // After the local big-path cache entry is cleared, the callback redraws the head:
                // the camera flow uses the small file, the album flow uses the big file, and if
                // the file is missing it loads the new URL.
                BitmapUtils.clearByKey(curLBitmapPath, new AfterClearCacheListener()
                {

                    @Override
                    public void afterClearCache(int flag)
                    {
                        String localHeaderImgPath = "";
                        if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA)
                        {
                            localHeaderImgPath = ImageUtils.getChildHeadPathSmall(MyChildInfoActivity.this, childId);
                        }
                        else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM)
                        {
                            localHeaderImgPath = ImageUtils.getChildHeadPathBig(MyChildInfoActivity.this, childId);
                        }

                        File localHeaderImg = new File(localHeaderImgPath);

                        if (localHeaderImg.exists())
                        {
                            Bitmap bitmap = BitmapFactory.decodeFile(localHeaderImgPath);
                            ivChildHead.setImageBitmap(bitmap);
                        }
                        else
                        {
                            BitmapUtils.loadImg4Url(MyChildInfoActivity.this, ivChildHead, golbalChildInfo.getChildHead(),
                                    ImageEnums.AVATAR_SMALL_5R);
                        }
                    }
                });

                // Closed right away, without waiting for the cache-clear callback to redraw the
                // image.
                ProgressDialogUtils.dismiss(handler, progressDialog, MyChildInfoActivity.this);

            }
        });

        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results fResults)
            {

                ProgressDialogUtils.dismiss(handler, progressDialog, MyChildInfoActivity.this);

                ToastUtils.displayTextShort(MyChildInfoActivity.this, "头像上传失败");

            }
        });

        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {

            @Override
            public Object dataCallback(JSONObject object) throws JSONException
            {

                return JsonEntityUtils.getNotNullString(object, "message");
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        Params httpParams = new Params(url);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", userId);
        param.put("pic", picUrl);
        // storeType carries the same yunMode value that chose the upload path, so it matches how
        // pic was produced.
        param.put("storeType", String.valueOf(yunNoticeDb.getIntegerValue("yunMode")));
        param.put("ownerType", "1");

        httpTask.execute(params, httpParams, new Params(param));
    }

    /**
     * Undoes the registration from initReceiver so the receiver is not left on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ReceiverUtils.unregisterReceiver(this, refershChildClassReceiver);
    }
}
