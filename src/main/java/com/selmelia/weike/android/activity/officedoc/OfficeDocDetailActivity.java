/*
 * Shows one official document, lets the user act on its current workflow step and, for module "5"
 * with type "7", lets the user pick recipients and send or save it. Module and type codes come
 * either from separate intent extras or from a JSON ext payload. Startup runs initResource and
 * initTitle, then initWps and init once the phone permission is held; init reads the intent,
 * initView picks the detail endpoint and calls requestDetail, and its success stores resultDetail
 * with the read, stop and collect flags before setDetailData builds every section. Each action
 * method posts a ticket, a URL on the OA API domain and a form map through BaseHttpTask, and all
 * but requestCollect go to the work list and finish on success. Recipient ids are kept as
 * comma-joined strings, rebuilt by the three deal*List methods from the loaded detail and from
 * selections delivered to onNewIntent.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.appcompat.Product;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.OfficeBaseActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.adapter.officedoc.AttachmentAdapter;
import com.selmelia.weike.android.adapter.officedoc.OfficeDocDetailStepAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.Attachment;
import com.selmelia.weike.android.entity.officedoc.OfficeAttr;
import com.selmelia.weike.android.entity.officedoc.OfficeBack;
import com.selmelia.weike.android.entity.officedoc.OfficeContact;
import com.selmelia.weike.android.entity.officedoc.OfficeDocDetail;
import com.selmelia.weike.android.entity.officedoc.OfficedocSubmitDto;
import com.selmelia.weike.android.entity.officedoc.Step;
import com.selmelia.weike.android.enums.OfficeDocPushEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileSize;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressBarDialogUtils2;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.OfficePopupWindowUtils;
import com.selmelia.weike.android.view.ForbidScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on OfficeBaseActivity for getLoginedUser, goWorkList, setNeedFinish and the handler used
 * to post the scroll reset. Every request reads the ticket, OA domain and sync user id from
 * getLoginedUser at call time.
 */
public class OfficeDocDetailActivity extends OfficeBaseActivity {

    private static final String TAG = OfficeDocDetailActivity.class.getSimpleName();
    /**
     * Intent extra key. When its value is non-empty, initIntentData reads module, type and ids
     * from the JSON it holds instead of from separate extras, and requestDetail switches to the
     * registration or push form for the matching module/type pairs.
     */
    public static final String EXT = "ext";
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.rightTextView)
    private TextView rightTextView;
    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;
    @InjectView(R.id.noData)
    private TextView noData;
    /**
     * Scroll container for the whole detail. onCreate hides it and setDetailData shows it only
     * after a non-null detail arrives, so a failed or empty load leaves just the title bar and the
     * empty view.
     */
    @InjectView(R.id.officedoc_detail_root)
    private ScrollView rootView;
    @InjectView(R.id.officedoc_detail_step_list_id)
    private ForbidScrollListView steplv;
    @InjectView(R.id.officedoc_detail_content_id)
    private ForbidScrollListView contentlv;
    @InjectView(R.id.officedoc_detail_files_id)
    private ForbidScrollListView filelv;
    @InjectView(R.id.officedoc_title_id)
    private TextView officeTitle;
    @InjectView(R.id.office_detail_info_id)
    private LinearLayout infoLine;
    @InjectView(R.id.office_detail_info_hide_id)
    private LinearLayout hideLine;
    @InjectView(R.id.office_detail_xq_id)
    private LinearLayout iconLayout;
    @InjectView(R.id.office_detail_xq_image_id)
    private ImageView moreIcon;
    /**
     * Shown only for module "5" with type "7", the same pair that gets the send button and the
     * editable recipient rows.
     */
    @InjectView(R.id.officedoc_detail_send)
    private LinearLayout forwardLayout;//写公文的底部按钮
    @InjectView(R.id.officedoc_detail_sendMainUser_selectBtn)
    private ImageButton sendMainUserBtn;//主送人按钮
    @InjectView(R.id.officedoc_detail_sendCopyUser_selectBtn)
    private ImageButton sendCopyUserBtn;//抄送人按钮
    @InjectView(R.id.officedoc_detail_readUser_selectBtn)
    private ImageButton readUserBtn;//已阅人按钮
    @InjectView(R.id.officedoc_detail_sendMainUser_id)
    private TextView selectMainUserName;//已选择的主送人名称
    @InjectView(R.id.officedoc_detail_sendCopyUser_id)
    private TextView selectCopyUserName;//已选择的抄送人名称
    @InjectView(R.id.officedoc_detail_readUser_id)
    private TextView readUserName;//已阅人名称
    @InjectView(R.id.curStepLlOne)
    private LinearLayout curStepLlOne;
    @InjectView(R.id.curStepLlTwo)
    private LinearLayout curStepLlTwo;
    @InjectView(R.id.curStepLayout)
    private LinearLayout curStepLayout;
    @InjectView(R.id.signBtn)
    private Button signButton;
    @InjectView(R.id.workFlowBtn)
    private Button workFlowBtn;
    @InjectView(R.id.stepLayout)
    private LinearLayout stepLayout;
    /**
     * Shown only for module "5" with type "8"; the collect button also appears for that pair
     * through showCollectBtn.
     */
    @InjectView(R.id.officedoc_detail_send_sign)
    private LinearLayout signLayout;
    /**
     * Pixel sizes computed once in initResource from dp values; getStepBtn, setCurStepBtns and the
     * hSpaceWidth formula depend on them, so initResource must run before any detail is rendered.
     */
    private int dp1;
    private int dp6;
    private int dp8;
    private int dp10;
    private int dp12;
    private int dp80;
    private int dp135;
    private int screenWidth;
    /**
     * Gap between step buttons, in pixels, derived in initResource so that three 80dp buttons
     * share one row with equal spacing; each button and each row edge takes half of it.
     */
    private int hSpaceWidth;
    /**
     * Text colours for step buttons: white on the first (highlighted) button, the blue value on
     * every later one.
     */
    private int whiteColor;
    private int color4bb2fe;


    /**
     * Request code for the registration screen started by jumpToRegister; onActivityResult only
     * reacts to this code.
     */
    public static final int REQUEST_REGISTER = 1111;


    /**
     * Set once in initIntentData from the module and type codes, and read in setDetailData to
     * decide whether the collect text button appears when neither the register nor the send button
     * applies.
     */
    private boolean showCollectBtn;
    private String officedocType;
    private String officedocModule;
    private String archId;
    private String sendId;
    private String taskId;
    /**
     * Detail endpoint chosen in initView from the module code; requestDetail posts to it, so it
     * must be set before the first request or a reload after an upload.
     */
    private String url;
    private String unitId;
    /**
     * Passed on to the registration screen; it is read only in the non-ext branch of
     * initIntentData, so it stays null when the screen was opened with ext.
     */
    private String[] subApps;
    /**
     * This flag and showStopFlowBtn are overwritten on each successful detail load and decide
     * whether setCurStepBtns adds the read and stop-flow buttons.
     */
    private boolean showReadBtn;
    private boolean showStopFlowBtn;
    /**
     * Its click listener is set in initEvent for every document, but setDetailData makes it
     * visible only for module "5" with type "7".
     */
    @InjectView(R.id.saveBtn)
    private Button saveBtn;
    /**
     * These six views show signed and unsigned names per recipient group and are filled through
     * setTextStringValue, which leaves old text in place when the detail returns null for a field.
     */
    @InjectView(R.id.officedoc_detail_sendMainSignAl_id)
    private TextView showMainNameAl;
    @InjectView(R.id.officedoc_detail_sendMainSignUn_id)
    private TextView showMainNameUn;
    @InjectView(R.id.officedoc_detail_sendCopySignAl_id)
    private TextView showCopyNameAl;
    @InjectView(R.id.officedoc_detail_sendCopySignUn_id)
    private TextView showCopyNameUn;
    @InjectView(R.id.officedoc_detail_readSignAl_id)
    private TextView showReadNameAl;
    @InjectView(R.id.officedoc_detail_readSignUn_id)
    private TextView showReadNameUn;
    @InjectView(R.id.link_comment_line)
    private View linkCommentLine;
    @InjectView(R.id.attachmentArea)
    private LinearLayout attachmentArea;
    @InjectView(R.id.contentArea)
    private LinearLayout contentArea;
    @InjectView(R.id.attachmentIcon)
    private ImageView attachmentIcon;
    @InjectView(R.id.titleView)
    private TextView titleView;
    @InjectView(R.id.sizeView)
    private TextView sizeView;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtnLayout;
    @InjectView(R.id.officedoc_step_name)
    private TextView stepNameTextView;
    @InjectView(R.id.attachment_layout)
    private RelativeLayout attachmentLayout;
    @InjectView(R.id.textComment)
    private TextView textComment;
    @InjectView(R.id.handComment)
    private ImageView handComment;
    @InjectView(R.id.commentLayout)
    private LinearLayout commentLayout;
    @InjectView(R.id.signPc)
    private ImageView signPc;
    /**
     * Comma-joined ids of the chosen recipients, split by group (main, copy, read) and by contact
     * type (unit, department, user). The deal*List methods reset them to "" and rebuild them, and
     * sendOfficeDoc and saveDoc post them.
     */
    private String mainUnitIds = "";
    private String mainDeptIds = "";
    private String mainUserIds = "";
    private String copyUnitIds = "";
    private String copyDeptIds = "";
    private String copyUserIds = "";
    private String readUserIds = "";

    /**
     * 登记接收的情形,就是参数ext有传进来.
     */
    private String ext = "";
    /**
     * ext中的接收类型
     */
    private String receiveType = "";
    /**
     * Filled only from the ext payload and sent by requestDetail in the registration or push form.
     */
    private String contentId = "";
    /**
     * Last detail returned by requestDetail. Click handlers read it at click time, so after a
     * reload they see the new values, and actions that need it (workflow link, pass parameters)
     * depend on a load having succeeded.
     */
    private OfficeDocDetail resultDetail;

    /**
     * Full contact objects for each recipient group. They are handed to the contact picker as the
     * current selection and replaced whenever the matching deal*List method runs.
     */
    private ArrayList<OfficeContact> mainUserList = new ArrayList<>();
    private ArrayList<OfficeContact> copyUserList = new ArrayList<>();
    private ArrayList<OfficeContact> readUserList = new ArrayList<>();
    /**
     * Collect state: seeded from the detail, flipped locally after each successful collect
     * request, and read both to draw the button and to choose the haveCollect form value.
     */
    private boolean haveCollect;

    /**
     * Wheel chooser of return-to steps. setDetailData builds it only when the detail has
     * officeBack entries; the return button shows it if present.
     */
    private Dialog backDialog;

    /**
     * Document agent built in initWps; null until the permission path has run, which is why
     * onDestroy and onResume check it before use.
     */
    private DocumentsCompatAgent compatAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.officedoc_detail);
        // The boolean result covers the case where the permission is already held; when it has to
        // be requested, the listener below runs initWps and init later instead.
        boolean hasPermission = PermissionManager.readPhonePermission(this, new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {
                initWps();
                init();
            }

            @Override
            public void onPermissionDenied(String[] refusedPermissions) {

            }
        });

        // Content stays hidden until setDetailData receives a detail, so half-built sections are
        // never shown.
        rootView.setVisibility(View.GONE);
        // These two steps do not need the permission, so the title bar, back button and size
        // values are ready even while the permission request is pending.
        initResource();
        initTitle();

        //已有权限或低于6.0时直接初始化
        if (hasPermission || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initWps();
            init();
        }
    }

    @Override
    protected void onDestroy() {
        // The agent exists only once initWps has run, so the null check covers a screen closed
        // before the permission was granted.
        if (compatAgent != null) {
            compatAgent.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (compatAgent != null) {
            compatAgent.resume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child result leaves the screen unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_REGISTER) {
            // The registration screen reports success through the isCommit extra; when it is true
            // the register button is hidden for the rest of this screen's life.
            boolean registerSuccess = data.getBooleanExtra("isCommit", false);
            if (registerSuccess) {
                rightBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The contact picker started from setDetailData delivers its selection here as a new
        // intent; one without the selectedUser extra is ignored.
        if (intent.hasExtra("selectedUser")) {
            ArrayList<OfficeContact> selectedUserObjList = (ArrayList<OfficeContact>) intent.getSerializableExtra("selectedUser");
            // Routing mirrors the extras the picker was launched with: isMainUser defaults to
            // true, and isReadUser is checked only when the selection is not for main recipients,
            // so a copy selection needs only isMainUser false.
            boolean isMainUser = intent.getBooleanExtra("isMainUser", true);
            boolean isReadUser = intent.getBooleanExtra("isReadUser", false);
            if (isMainUser) {
                dealMainSendList(selectedUserObjList);
            } else {
                if (isReadUser) {
                    dealReadList(selectedUserObjList);
                } else {
                    dealCopySendList(selectedUserObjList);
                }
            }
        }
    }

    /**
     * Converts every fixed dp size once, then derives the step button gap from the screen width
     * and reads the two button text colours.
     */
    private void initResource() {
        dp1 = (int) DisplayUtils.getPxByDp(1);
        dp6 = (int) DisplayUtils.getPxByDp(6);
        dp8 = (int) DisplayUtils.getPxByDp(8);
        dp10 = (int) DisplayUtils.getPxByDp(10);
        dp12 = (int) DisplayUtils.getPxByDp(12);
        dp80 = (int) DisplayUtils.getPxByDp(80);
        // The name says 135 but the value is 13.5dp.
        dp135 = (int) DisplayUtils.getPxByDp(13.5f);
        DisplayMetrics dm = DisplayUtils.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Screen width minus the fixed insets and three 80dp buttons, split into four gaps.
        // Example, if DisplayUtils returns twice the dp value on a 1080px screen: 1080 - 16 - 20 -
        // 27 - 16 - 2 - 480 = 519, and 519 / 4 = 129 by integer division.
        hSpaceWidth = (screenWidth - dp8 - dp10 - dp135 - dp8 - dp1 - dp80 * 3) / 4;
        whiteColor = getResources().getColor(R.color.color_white);
        color4bb2fe = Color.parseColor("#4bb2fe");
    }

    /**
     * Builds the document agent and registers a listener whose callbacks mostly log; only upload
     * failure and upload success change what the user sees.
     */
    private void initWps() {
        compatAgent = DocumentsCompatAgent.getInstance(this)
                .initialize(Product.OFFICE_ENT, "", "YOUR_NTKO_SERIAL")
                .setLifecycleListener(new DocumentsCompatAgent.LifecycleListenerImpl() {
                    @Override
                    public void onDocumentOpenFailed(Exception e) {
                        LogUtils.error(TAG, "文档打开失败: " + e.getMessage());
                    }
                    @Override
                    public void onDocumentClosed(String msg, boolean isModify) {
                        LogUtils.info(TAG, "文档关闭: " + msg + "," + (isModify ? "修改过" : "无修改"));
                    }

                    @Override
                    public void onDocServiceAttached(String msg) {
                        // The attach and detach messages tell the two kinds of document service
                        // apart; both branches only log, and any other message is ignored.
                        if("kt_document".equals(msg)){
                            LogUtils.info(TAG, "文档服务绑定成功!");
                        }else if("kt_personal_document".equals(msg)){
                            LogUtils.info(TAG, "个人版文档服务绑定成功!");
                        }
                    }

                    @Override
                    public void onDocServiceDetached(String msg) {
                        if("kt_document".equals(msg)){
                            LogUtils.info(TAG, "文档服务绑定已断开!");
                        }else if("kt_personal_document".equals(msg)){
                            LogUtils.info(TAG, "个人版文档服务绑定已断开!");
                        }
                    }

                    @Override
                    public void onDownloadStart(String msg) {
                        LogUtils.info(TAG, "文档开始下载: " + msg);

                    }

                    @Override
                    public void onDownloadFailed(int code, String msg) {
                        LogUtils.info(TAG, "文档下载失败: " + msg);
                    }

                    @Override
                    public void onDownloadComplete(String msg) {
                        LogUtils.info(TAG, "文档下载完毕: " + msg);
                    }

                    @Override
                    public void onDownloadProgress(long curr, long total, int kbps, String msg) {
                        LogUtils.info(TAG, "文档下载中: " + msg);
                    }

                    /**
                     * 文档打开监听.
                     */
                    @Override
                    public void onDocumentOpened(int docId, com.evtania.app.support.Params.OfficeFileType officeFileType) {
                        LogUtils.info("路径"+Constants.SDCARD,"xxx");;
                    }

                    /**
                     * 文档上传开始监听.
                     *
                     * @param sequenceName 序列名称
                     * @param buzId        业务id参数
                     * @param buzType      业务类型参数
                     * @param dstUrl       目标url
                     */
                    @Override
                    public void onStartUpload(String sequenceName, String buzId, String buzType, String dstUrl) {
                        LogUtils.info(TAG, "序列【" + sequenceName + "】开始上传");
                    }

                    /**
                     * 文档上传失败监听.
                     *
                     * @param sequenceName 序列名称.
                     * @param errorInfo    上传失败提示信息.
                     */
                    @Override
                    public void onUploadFailed(String sequenceName, String errorInfo) {
                        // sequenceName may be null on failure, so the log line falls back to a
                        // fixed label instead of printing null.
                        LogUtils.debug(TAG, "序列【" + (sequenceName == null ? "尚未定义" : sequenceName) + "】上传失败");
                        LogUtils.debug(TAG, "上传失败的异常信息为:\n" + errorInfo);

                        ToastUtils.displayTextLong(OfficeDocDetailActivity.this,"文件上传失败");
                    }

                    /**
                     * 文档上传成功监听.
                     *
                     * @param sequenceName 序列名称
                     * @param result       服务器返回信息结果
                     */
                    @Override
                    public void onUploadSucceed(String sequenceName, String result) {
                        LogUtils.debug(TAG, "序列【" + sequenceName + "】上传完毕");
                        LogUtils.debug(TAG, "上传成功后,服务器返回消息为:\n" + result);
                        // After an upload finishes, the detail is requested again and
                        // setDetailData rebuilds every section from the fresh response.
                        requestDetail();
                    }
                });
    }


    /**
     * Order matters: initView reads the module and type codes that initIntentData sets, and
     * initEvent attaches listeners that call methods relying on those fields.
     */
    private void init() {
        this.setNeedFinish(true);
        initIntentData();
        initView();
        initEvent();
    }

    /**
     * Fills the module, type and id fields from either the ext JSON payload or separate extras,
     * then derives unitId and the collect-button flag.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            ext = intent.getStringExtra(EXT);
            // With ext present, module and type are derived from the appSubCode key and all ids
            // come from the JSON; JsonEntityUtils.getNotNullString is used for the ids.
            if (!Validators.isEmpty(ext)) {
                //解析ext
                JSONObject jsonExt = JSON.parseObject(ext);
                if (jsonExt != null) {
                    if (jsonExt.containsKey("appSubCode")) {
                        String appSubCode = jsonExt.getString("appSubCode");
                        // OfficeDocPushEnum maps the appSubCode to the type and module codes used
                        // everywhere else in this screen.
                        String officedocType0 = OfficeDocPushEnum.getOfficeDocType(appSubCode);
                        String officedocModule0 = OfficeDocPushEnum.getOfficeDocModule(appSubCode);
                        // finish() does not return from this method, so the fields below are still
                        // assigned and init still goes on to initView, which shows the empty view
                        // when either code is empty.
                        if (Validators.isEmpty(officedocType0) || Validators.isEmpty(officedocModule0)) {
                            finish();
                        }

                        contentId = JsonEntityUtils.getNotNullString(jsonExt, "contentId");
                        receiveType = JsonEntityUtils.getNotNullString(jsonExt, "receiveType");

                        officedocType = officedocType0;
                        officedocModule = officedocModule0;
                        archId = JsonEntityUtils.getNotNullString(jsonExt, "archId");
                        taskId = JsonEntityUtils.getNotNullString(jsonExt, "taskId");
                        sendId = JsonEntityUtils.getNotNullString(jsonExt, "sendId");
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                // Without ext, the codes and ids arrive as separate string extras; sendId,
                // contentId and receiveType keep their defaults in this branch.
                officedocType = intent.getStringExtra("officedocType");
                officedocModule = intent.getStringExtra("officedocModule");
                archId = intent.getStringExtra("archId");
                taskId = intent.getStringExtra("taskId");

                if (intent.getExtras() != null) {
                    subApps = intent.getExtras().getStringArray("subApps");
                }
            }
        }

        // unitId is the logged user's school id and is sent as unitId by almost every request in
        // this screen.
        unitId = getLoginedUser().getSchoolId();

        // && binds tighter than ||, so the collect button applies to modules "2", "3" and "6" of
        // any type, plus module "5" only with type "8".
        showCollectBtn = "2".equals(officedocModule) || "3".equals(officedocModule) || "6".equals(officedocModule) || "5".equals(officedocModule) && "8".equals(officedocType);
    }

    /**
     * Runs before the permission result so the back button works even if initialization never
     * happens.
     */
    private void initTitle() {
        returnBtnLayout.setVisibility(View.VISIBLE);
        returnBtnLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        title.setText("公文详情");
    }

    private void initView() {
        // Missing codes stop here: only the empty view shows and no detail request is made.
        if (Validators.isEmpty(officedocModule) || Validators.isEmpty(officedocType)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

            // Modules "4" and "6" use the registration endpoint and hide the step area; module "5"
            // uses the send endpoint; every other module uses the generic detail endpoint.
            if ("4".equals(officedocModule) || "6".equals(officedocModule)) {
                stepLayout.setVisibility(View.GONE);
                url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteRegisterOfficedoc";
                // Within modules "4" and "6", only types "0" and "9" get the sign button, which
                // calls signDoc.
                if ("0".equals(officedocType) || "9".equals(officedocType)) {
                    signButton.setVisibility(View.VISIBLE);
                } else {
                    signButton.setVisibility(View.GONE);
                }
            } else {
                stepLayout.setVisibility(View.VISIBLE);
                if ("5".equals(officedocModule)) {
                    url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteSendOfficedoc";
                } else {
                    url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedoc";
                }
            }

            // The two module "5" pairs each reveal their own bottom area; for every other pair
            // both keep their layout default.
            if ("5".equals(officedocModule) && "7".equals(officedocType)) {
                forwardLayout.setVisibility(View.VISIBLE);
            } else if ("5".equals(officedocModule) && "8".equals(officedocType)) {
                signLayout.setVisibility(View.VISIBLE);
            }

            requestDetail();
        }
    }

    /**
     * Listeners are attached once; buttons whose visibility depends on the detail are shown or
     * hidden later in setDetailData.
     */
    private void initEvent() {
        rightTextView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                requestCollect();
            }
        });

        //签字操作
        signButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                signDoc();
            }
        });

        saveBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                saveDoc();
            }
        });

        // The arrow's selected state is the only record of whether the extra attribute rows are
        // expanded; each click flips it together with hideLine's visibility.
        iconLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (moreIcon.isSelected()) {
                    moreIcon.setSelected(false);
                    hideLine.setVisibility(View.GONE);
                } else {
                    moreIcon.setSelected(true);
                    hideLine.setVisibility(View.VISIBLE);
                }
            }
        });

        workFlowBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // This local url shadows the detail-endpoint field; it is the workflow page of the
                // loaded detail, and the click does nothing until a detail with a non-empty
                // workflow url has arrived.
                String url = "";
                if (resultDetail != null) {
                    url = resultDetail.getWorkFlowUrl();
                }
                if (Validators.isEmpty(url)) {
                    LogUtils.debug(TAG, "工作流程url为空");
                    return;
                }

                CommonWebViewActivity.showWebViewPageByUrl(OfficeDocDetailActivity.this, url);
            }
        });
    }

    /**
     * Fills every section from resultDetail; requestDetail calls it after each successful load, so
     * each part either resets its views or replaces its adapter to stay correct on reloads.
     */
    private void setDetailData() {
        if (resultDetail == null) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        // The right button is chosen from three exclusive cases: register for module "4" type "1",
        // send for module "5" type "7", otherwise the collect text button when showCollectBtn is
        // set.
        if ("4".equals(officedocModule) && "1".equals(officedocType)) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("登记");
            // The listener is replaced on each reload, so only the latest one is active.
            rightBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    jumpToRegister();
                }
            });
        } else if ("5".equals(officedocModule) && "7".equals(officedocType)) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("发送");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All seven id strings are concatenated only to test whether any recipient is
                    // chosen; for example main user "u1" alone gives "u1" and passes, while seven
                    // empty strings give "" and show the prompt.
                    if (Validators.isEmpty(mainUnitIds + mainDeptIds + mainUserIds
                            + copyUnitIds + copyDeptIds + copyUserIds + readUserIds)) {
                        ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "请选择人员");
                        return;
                    }
                    // Sending happens only after the confirm dialog's OK; sendOfficeDoc receives
                    // the dialog and dismisses it once the server accepts.
                    CommonDialogUtils.OkOnclickListner okOnclickListner = new CommonDialogUtils.OkOnclickListner() {
                        @Override
                        public void onClick(View v, DialogInterface dialog, int id) {
                            //提交服务端发送公文
                            sendOfficeDoc(dialog);

                        }
                    };
                    CommonDialogUtils.CancelOnclickListner cancel = new CommonDialogUtils.CancelOnclickListner() {
                        @Override
                        public void onClick(View v, DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    };
                    CommonDialogUtils.show(OfficeDocDetailActivity.this, "确定发送", null, "是", okOnclickListner, "否", cancel, "", null);
                }
            });
        } else if (showCollectBtn) {
            rightTextView.setVisibility(View.VISIBLE);
            refreshCollectBtn();
        }
        // Measures the main-send label text at 15sp to cap the width of the name views. Example: a
        // 1080px screen, a 45px label and 50dp worth 100px give a maximum of 935px.
        TextView areaNameText = new TextView(this);
        areaNameText.setText("主送：");
        areaNameText.setTextSize(15);
        float unitWidthTmp = areaNameText.getPaint().measureText("主送：");
        int maxWidth = (int) (screenWidth - unitWidthTmp - DisplayUtils.getPxByDp(this, 50));
        selectMainUserName.setMaxWidth(maxWidth);
        selectCopyUserName.setMaxWidth(maxWidth);
        readUserName.setMaxWidth(maxWidth);
        // Only module "5" with type "7" can edit recipients: the lists from the detail seed the id
        // strings, and the three pick buttons are wired.
        if ("5".equals(officedocModule) && "7".equals(officedocType)) {
            List<OfficeContact> mainList = resultDetail.getMainSendList();
            List<OfficeContact> copySendList = resultDetail.getCopySendList();
            List<OfficeContact> readSendList = resultDetail.getReadSendList();

            dealMainSendList(mainList);
            dealCopySendList(copySendList);
            dealReadList(readSendList);

            saveBtn.setVisibility(View.VISIBLE);

            // One listener serves all three pick buttons; the Integer tag set below (0 main, 1
            // copy, 2 read) picks which list and flags go to the contact picker.
            NoDoubleClickListener sendMainUserListener = new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(OfficeDocDetailActivity.this, OfficeDocContactActivity.class);
                    // The tag is unboxed from the Integer set on the three buttons; the listener
                    // must not be attached to a view without such a tag.
                    int flag = (int) v.getTag();
                    if (flag == 0) {//选择主送人
                        intent.putExtra("selectedUser", mainUserList);
                        intent.putExtra("isShowTab", true);
                        intent.putExtra("isMainUser", true);

                        startActivity(intent);
                    } else if (flag == 1) {//选择抄送人
                        intent.putExtra("selectedUser", copyUserList);
                        intent.putExtra("isShowTab", true);
                        intent.putExtra("isMainUser", false);

                        startActivity(intent);
                    } else {//选择已阅人
                        // The read picker is the only one launched with isReadUser and isFromSign,
                        // which is how onNewIntent routes its result to dealReadList.
                        intent.putExtra("selectedUser", readUserList);
                        intent.putExtra("isShowTab", true);
                        intent.putExtra("isMainUser", false);
                        intent.putExtra("isReadUser", true);
                        intent.putExtra("isFromSign", true);

                        startActivity(intent);
                    }
                }
            };
            sendMainUserBtn.setTag(0);
            sendCopyUserBtn.setTag(1);
            readUserBtn.setTag(2);
            sendMainUserBtn.setOnClickListener(sendMainUserListener);
            sendCopyUserBtn.setOnClickListener(sendMainUserListener);
            readUserBtn.setOnClickListener(sendMainUserListener);
        }
        setTextStringValue(showMainNameAl, resultDetail.getSendMainSigned());
        setTextStringValue(showMainNameUn, resultDetail.getSendMainUnsigned());
        setTextStringValue(showCopyNameAl, resultDetail.getSendCopySigned());
        setTextStringValue(showCopyNameUn, resultDetail.getSendCopyUnsigned());
        setTextStringValue(showReadNameAl, resultDetail.getSendReadSigned());
        setTextStringValue(showReadNameUn, resultDetail.getSendReadUnsigned());

        // Urgency 3 gets the plain title, 0 and 1 one styled prefix, 2 another through
        // TextViewHtmlUtil; any other value leaves the title view untouched, so text from an
        // earlier load can remain.
        int urgencyLevel = resultDetail.getUrgencyLevel();
        if (urgencyLevel == 3) {
            setTextStringValue(officeTitle, resultDetail.getTitle());
        } else if (urgencyLevel == 0 || urgencyLevel == 1) {
            TextViewHtmlUtil.setTextFirst1(this, officeTitle, resultDetail.getTitle(), false);
        } else if (urgencyLevel == 2) {
            TextViewHtmlUtil.setTextFirst2(this, officeTitle, resultDetail.getTitle(), false);
        }

        //设置公文属性
        setOfficeAttrs(resultDetail);

        // Attachments and body content use the same adapter class, but only the content adapter
        // receives the document agent, the logged user and the WPS download path.
        List<Attachment> fileList = resultDetail.getAttachment();
        if (Validators.isEmpty(fileList)) {
            attachmentArea.setVisibility(View.GONE);
        } else {
            attachmentArea.setVisibility(View.VISIBLE);
            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(this, fileList);
            filelv.setAdapter(attachmentAdapter);
        }

        List<Attachment> contentList = resultDetail.getContent();
        if (Validators.isEmpty(contentList)) {
            contentArea.setVisibility(View.GONE);
        } else {
            contentArea.setVisibility(View.VISIBLE);
            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(this, contentList,compatAgent,getLoginedUser(),resultDetail.getDownloadWpsPath());
            contentlv.setAdapter(attachmentAdapter);
        }

        // The workflow button only appears when the detail has a workflow url, which matches the
        // guard in its click listener.
        if (!Validators.isEmpty(resultDetail.getWorkFlowUrl())) {
            workFlowBtn.setVisibility(View.VISIBLE);
        } else {
            workFlowBtn.setVisibility(View.GONE);
        }

        final List<Step> stepList = resultDetail.getHisTaskComment();
        if (Validators.isEmpty(stepList)) {
            steplv.setVisibility(View.GONE);
        } else {
            steplv.setVisibility(View.VISIBLE);
            //根据加载完成后的ListView宽度创建适配器
            steplv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int innerWidth = steplv.getWidth();
                    // Unsigned entries are shown for module "5" or for types "4", "5" and "6" in
                    // any module.
                    boolean isShowUnsigned = "5".equals(officedocModule) || "4".equals(officedocType) || "5".equals(officedocType) || "6".equals(officedocType);
                    OfficeDocDetailStepAdapter stepAdapter = new OfficeDocDetailStepAdapter(OfficeDocDetailActivity.this, stepList, innerWidth, isShowUnsigned);
                    steplv.setAdapter(stepAdapter);
                    // The listener is removed after its first call, so each setDetailData builds
                    // the step adapter once, with the width measured after layout rather than the
                    // zero width a view has before it is laid out.
                    steplv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        // A null current step hides the whole action area, so no step buttons, link comment or
        // return chooser are built.
        final Step curStep = resultDetail.getTaskComment();
        if (curStep == null) {
            curStepLayout.setVisibility(View.GONE);
        } else {
            curStepLayout.setVisibility(View.VISIBLE);
            final int userType = resultDetail.getUserType();

            // Remind state 2 and 3 each get their own coloured background with white text; any
            // other value uses the light grey background with dark text.
            int streamState = curStep.getRemindState();
            int color333333 = Color.parseColor("#333333");
            int whiteColor = Color.parseColor("#ffffff");
            if (streamState != 2 && streamState != 3) {
                stepNameTextView.setBackgroundResource(R.drawable.background_f6f6f6);
                stepNameTextView.setTextColor(color333333);
            } else {
                if (streamState == 2) {
                    stepNameTextView.setBackgroundResource(R.drawable.background_f7be6c);
                } else {
                    stepNameTextView.setBackgroundResource(R.drawable.background_ff847e);
                }
                stepNameTextView.setTextColor(whiteColor);
            }
            stepNameTextView.setText(curStep.getTaskName());
            final Step linkComment = resultDetail.getLinkComment();
            // Builds the step buttons and the link comment area; the return button it creates
            // reads backDialog at click time, so creating the dialog just after this call is
            // enough.
            setCurrentStepBtns(resultDetail, userType, linkComment, curStep);

            // The return chooser exists only when the detail lists steps to go back to; otherwise
            // backDialog keeps its previous value.
            if (!Validators.isEmpty(resultDetail.getOfficeBack())) {
                backDialog = OfficePopupWindowUtils.showWheelChoose(this, null, new OfficePopupWindowUtils.OnPopupItemClick() {
                    @Override
                    public void onClick(int wheel, int item) {
                        // The wheel item index is used directly as an index into the officeBack
                        // list that filled the wheel.
                        OfficeBack back = resultDetail.getOfficeBack().get(item);
                        // User type 3 returns the document straight away through submitRelatedData
                        // with action 2; every other type opens the audit screen with audit_type 2
                        // and the chosen step in the submit object.
                        if (userType == 3) {
                            submitRelatedData(2, back, false, null);
                        } else {
                            OfficedocSubmitDto submitObj = new OfficedocSubmitDto(archId, taskId, officedocType);
                            submitObj.setRemindId(curStep.getRemindId());
                            submitObj.setSignPicturePath(curStep.getSignPicturePath());
                            submitObj.setSignPictureWidth(curStep.getSignPictureWidth());
                            submitObj.setSignPictureHeight(curStep.getSignPictureHeight());
                            submitObj.setOfficeBack(back);
                            submitObj.setUserType(userType);

                            Intent intent = new Intent(OfficeDocDetailActivity.this, OfficeDetailAuditActivity.class);
                            intent.putExtra("submit_obj", submitObj);
                            intent.putExtra("audit_type", 2);
                            startActivity(intent);
                        }
                    }
                }, resultDetail.getOfficeBack(), false);
            }
        }

        //滚动到顶端
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // fullScroll is posted through the handler so it runs after the current layout
                // pass; the listener is removed at once so later layouts keep the user's scroll
                // position.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Draws the collect button from haveCollect; requestCollect calls it again after flipping the
     * flag.
     */
    private void refreshCollectBtn() {
        int drawableId = haveCollect ? R.drawable.btn_collect_sel : R.drawable.btn_collect;
        String text = haveCollect ? "取消收藏" : "收藏";

        rightTextView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        rightTextView.setText(text);
    }

    /**
     * Every step button has a fixed 80dp width and half the gap as left and right margin; two
     * neighbouring buttons are therefore one full gap apart.
     */
    private Button getStepBtn(String text, NoDoubleClickListener listener) {
        Button stepBtn = new Button(this);
        stepBtn.setTextSize(14);
        stepBtn.setText(text);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp80, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(hSpaceWidth / 2, 0, hSpaceWidth / 2, 0);
        // A null listener leaves the button with no click action.
        if(listener != null){
            stepBtn.setOnClickListener(listener);
        }
        stepBtn.setPadding(0, dp6, 0, dp6);
        stepBtn.setLayoutParams(layoutParams);

        return stepBtn;
    }

    /**
     * Builds the step buttons first, then, for user type 3 only, shows the link comment (text,
     * handwriting and signature) and its attachment.
     */
    private void setCurrentStepBtns(final OfficeDocDetail officeDocDetail, final int userType, final Step linkComment, final Step curStep) {
        setCurStepBtns(officeDocDetail, userType, curStep);


        // Both areas are hidden first so a reload, or a user type other than 3, never shows
        // leftovers from an earlier detail.
        commentLayout.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.GONE);
        if (userType == 3) {
            if (linkComment == null) {
                return;
            }

            int commentType = linkComment.getCommentType();
            final String downloadPicPath = linkComment.getDownloadPicPath();
            final float imgWidth = linkComment.getImgWidth();
            final float imgHeight = linkComment.getImgHeight();

            String signPicturePath = linkComment.getSignPicturePath();

            String textCommentValue = linkComment.getTextComment();
            // The comment area opens if any of handwriting path, signature path or text comment is
            // non-empty; with all three empty it stays hidden.
            if (!Validators.isEmpty(downloadPicPath) || !Validators.isEmpty(signPicturePath) || !Validators.isEmpty(textCommentValue)) {
                commentLayout.setVisibility(View.VISIBLE);

                // Comment type 1 shows the text comment; any other type shows the handwriting
                // image instead.
                if (1 == commentType) {
                    textComment.setVisibility(View.VISIBLE);
                    handComment.setVisibility(View.GONE);
                    textComment.setText(textCommentValue);
                } else {
                    textComment.setVisibility(View.GONE);
                    handComment.setVisibility(View.VISIBLE);
                    // A zero image width would make the aspect-ratio division below meaningless,
                    // so the image is hidden in that case as well as when there is no path.
                    if (!Validators.isEmpty(downloadPicPath) && imgWidth != 0) {
                        handComment.setVisibility(View.VISIBLE);
                        //按评论区宽度等比设置手写批注图片的高度
                        commentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int itemLayoutWidth = commentLayout.getWidth();
                                // The image keeps its aspect ratio at the comment area's measured
                                // width. Example: area 1000px, image 400x200 gives a height of
                                // 1000 * 200 / 400 = 500px.
                                int itemLayoutHeight = (int) (itemLayoutWidth * imgHeight / imgWidth);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) handComment.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = itemLayoutHeight;
                                handComment.setLayoutParams(layoutParams);

                                // Loading waits for the layout pass so the view already has its
                                // final height when Glide fills it; white is used both while
                                // loading and on error.
                                Glide.with(OfficeDocDetailActivity.this).load(downloadPicPath)
                                        .placeholder(R.color.color_white)
                                        .dontAnimate()
                                        .error(R.color.color_white)
                                        .into(handComment);
                                commentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    } else {
                        handComment.setVisibility(View.GONE);
                    }
                }

                // The signature picture is shown when a path exists, and resized only once Glide
                // delivers the drawable.
                if (Validators.isEmpty(signPicturePath)) {
                    signPc.setVisibility(View.GONE);
                } else {
                    signPc.setVisibility(View.VISIBLE);

                    Glide.with(OfficeDocDetailActivity.this)
                            .load(signPicturePath)
                            .placeholder(R.color.color_white)
                            .dontAnimate()
                            .error(R.color.color_white)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    if (glideDrawable != null) {
                                        int width = glideDrawable.getIntrinsicWidth();
                                        int height = glideDrawable.getIntrinsicHeight();
                                        LogUtils.debug(TAG, "glideDrawable:" + width + ":" + height);

                                        //签名图片高度固定为25dp，宽度等比缩放
                                        float px = DisplayUtils.getPxByDp(OfficeDocDetailActivity.this, 25);
                                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) signPc.getLayoutParams();
                                        // Width scales by the drawable's own ratio to the fixed
                                        // height. Example: a 300x100 drawable with 25dp equal to
                                        // 50px gives 300 * 50 / 100 = 150px wide and 50px high.
                                        linearParams.width = (int) (width * px / height);
                                        linearParams.height = (int) px;
                                        signPc.setLayoutParams(linearParams);

                                        signPc.setImageDrawable(glideDrawable);
                                    }
                                }
                            });
                }


                // The divider hides when text, handwriting and signature are all not visible.
                // Visibility is checked right after it is set here, so a signature whose image has
                // not loaded yet still counts.
                if (textComment.getVisibility() != View.VISIBLE && handComment.getVisibility() != View.VISIBLE && signPc.getVisibility() != View.VISIBLE) {
                    linkCommentLine.setVisibility(View.GONE);
                } else {
                    linkCommentLine.setVisibility(View.VISIBLE);
                }
            } else {
                commentLayout.setVisibility(View.GONE);
            }

            // The attachment row needs both an attachment object and a non-empty id.
            if (linkComment.getAttachment() != null && !Validators.isEmpty(linkComment.getAttachment().getId())) {
                attachmentLayout.setVisibility(View.VISIBLE);
                {
                    int lastPointIndex;
                    final Attachment attachment = linkComment.getAttachment();
                    String attachmentName = attachment.getFileName();
                    final String fileNameWithoutExt;
                    if (attachmentName != null) {
                        // Only the last dot is cut off: "report.final.docx" gives "report.final",
                        // and a name without a dot stays whole.
                        lastPointIndex = attachmentName.lastIndexOf(".");
                        if (lastPointIndex != -1) {
                            fileNameWithoutExt = attachmentName.substring(0, lastPointIndex);
                        } else {
                            fileNameWithoutExt = attachmentName;
                        }
                    } else {
                        fileNameWithoutExt = "";
                    }

                    final String downloadPath = attachment.getDownloadPath();
                    final String extName = attachment.getExtName();
                    final String saveLocalPath = attachment.getLocalPath(fileNameWithoutExt, extName);
                    // An empty local path becomes new File(""), whose exists() is false, so a
                    // click falls through to the download path.
                    final File localFile = Validators.isEmpty(saveLocalPath) ? new File("") : new File(saveLocalPath);

                    String reExtName = FileUtils.getReExtName(attachment.getExtName());
                    // The icon resource name is built from the normalised extension; getIdentifier
                    // returns 0 when no such drawable exists, and the generic icon is used
                    // instead.
                    int resId = getResources().getIdentifier("img_fj_" + reExtName, "drawable", getPackageName());
                    if (resId == 0) {
                        resId = R.drawable.img_fj_other;
                    }
                    attachmentIcon.setImageResource(resId);
                    titleView.setText(attachment.getFileName());
                    sizeView.setText(FileSize.format(attachment.getFileSize()));

                    attachmentLayout.setOnClickListener(new NoDoubleClickListener() {

                        @Override
                        public void onNoDoubleClick(View v) {
                            // The attachment's own file-exists flag is checked first; when it is
                            // false the click only shows a toast, even if a local copy exists.
                            if (!attachment.isFileExist()) {
                                ToastUtils.displayTextLong(OfficeDocDetailActivity.this, "文件不存在");
                                return;
                            }

                            // A local copy is opened directly; otherwise the file is downloaded to
                            // the attachment directory and opened from there once the download
                            // succeeds.
                            if (localFile.exists()) {
                                openFile(saveLocalPath);
                            } else {
                                if (Validators.isEmpty(downloadPath)) {
                                    ToastUtils.displayTextLong(OfficeDocDetailActivity.this, "文件不存在");
                                    return;
                                }

                                String fileName = attachment.getLocalFileName(fileNameWithoutExt, extName);
                                final String savePath = FileUtils.getDownloadAttachmentDir(OfficeDocDetailActivity.this) + fileName;
                                ProgressBarDialogUtils2.SuccessCallback successCallback = new ProgressBarDialogUtils2.SuccessCallback() {

                                    @Override
                                    public void successCallback(Results results) {
                                        openFile(savePath);
                                    }
                                };
                                downloadFile(downloadPath, savePath, successCallback);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Collects the step buttons in a fixed order, read (optional), approve, add-step and return
     * (skipped for user type 2), stop flow (optional), and lays them out in rows of up to three.
     */
    private void setCurStepBtns(final OfficeDocDetail officeDocDetail,
                                final int userType, final Step curStep) {
        List<Button> stepBtnList = new ArrayList<Button>();
        if (showReadBtn) {
            Button readBtn = getStepBtn("已阅", new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    CommonDialogUtils.OkOnclickListner okListener = new CommonDialogUtils.OkOnclickListner() {

                        @Override
                        public void onClick(View v, DialogInterface dialog, int id) {
                            //以【已阅】批注提交服务端
                            submitRelatedData(0, null, true, dialog);
                        }
                    };
                    CommonDialogUtils.CancelOnclickListner cancel = new CommonDialogUtils.CancelOnclickListner() {

                        @Override
                        public void onClick(View v, DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    };
                    CommonDialogUtils.show(OfficeDocDetailActivity.this, "请确认是否批注 已阅，进入下一步", null, "确定", okListener, "取消", cancel, "", null);
                }
            });

            stepBtnList.add(readBtn);
        }

        // The approve button is added in every case, with the label chosen by user type.
        String approveText = userType == 3 ? "提交" : "批注";
        Button approveBtn = getStepBtn(approveText, new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // User type 3 passes the step straight to the server; other types open the audit
                // screen with audit_type 0 and the next-step data taken from resultDetail at click
                // time.
                if (userType == 3) {
                    submitRelatedData(0, null, false, null);
                } else {
                    OfficedocSubmitDto submitObj = new OfficedocSubmitDto(archId, taskId, officedocType);
                    submitObj.setRemindId(curStep.getRemindId());
                    submitObj.setSignPicturePath(curStep.getSignPicturePath());
                    submitObj.setSignPictureWidth(curStep.getSignPictureWidth());
                    submitObj.setSignPictureHeight(curStep.getSignPictureHeight());
                    submitObj.setUserType(userType);
                    submitObj.setNextKey(resultDetail.getNextKey());
                    submitObj.setNextStepId(resultDetail.getNextStepId());
                    submitObj.setNextUsers(resultDetail.getNextUsers());

                    Intent intent = new Intent(OfficeDocDetailActivity.this, OfficeDetailAuditActivity.class);
                    intent.putExtra("submit_obj", submitObj);
                    intent.putExtra("audit_type", 0);
                    startActivity(intent);
                }
            }
        });

        stepBtnList.add(approveBtn);

        // User type 2 gets neither the add-step nor the return button.
        if (userType != 2) {
            Button actionBtnTwo = getStepBtn("加签+批注", new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    OfficedocSubmitDto submitObj = new OfficedocSubmitDto(archId, taskId, officedocType);
                    submitObj.setRemindId(curStep.getRemindId());
                    submitObj.setSignPicturePath(curStep.getSignPicturePath());
                    submitObj.setSignPictureWidth(curStep.getSignPictureWidth());
                    submitObj.setSignPictureHeight(curStep.getSignPictureHeight());
                    submitObj.setUserType(userType);

                    Intent intent = new Intent(OfficeDocDetailActivity.this, AddStepActivity.class);
                    intent.putExtra("submit_obj", submitObj);
                    intent.putExtra("param_post", officeDocDetail.getOfficePost());
                    startActivity(intent);
                }
            });
            stepBtnList.add(actionBtnTwo);

            Button actionBtnThree = getStepBtn("退回+批注", new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    // With no return targets, the button only shows a toast; otherwise it opens
                    // the chooser built in setDetailData.
                    if (Validators.isEmpty(officeDocDetail.getOfficeBack())) {
                        ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "当前步骤不可以退回到其他步骤");
                        return;
                    }

                    if (backDialog != null) {
                        backDialog.show();
                    }
                }
            });
            stepBtnList.add(actionBtnThree);
        }

        // showStopFlowBtn comes from the last detail load; stopping asks for confirmation and then
        // calls stopFlow with the dialog so it can be dismissed on success.
        if (showStopFlowBtn) {
            Button actionBtnFour = getStepBtn("中止流转", new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    CommonDialogUtils.OkOnclickListner okOnclickListner = new CommonDialogUtils.OkOnclickListner() {

                        @Override
                        public void onClick(View v, DialogInterface dialog, int id) {
                            stopFlow(dialog);
                        }
                    };
                    CommonDialogUtils.CancelOnclickListner cancel = new CommonDialogUtils.CancelOnclickListner() {

                        @Override
                        public void onClick(View v, DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    };
                    CommonDialogUtils.show(OfficeDocDetailActivity.this, "确认后中止结束当前公文流程，公文处理结束", null, "确认", okOnclickListner, "取消", cancel, "", null);
                }
            });
            stepBtnList.add(actionBtnFour);
        }
        // Both rows are emptied and the second hidden before refilling, so a reload does not
        // duplicate buttons.
        curStepLlTwo.setVisibility(View.GONE);
        curStepLlOne.removeAllViews();
        curStepLlTwo.removeAllViews();
        if (Validators.isEmpty(stepBtnList)) {
            curStepLlOne.setVisibility(View.GONE);
        } else {
            curStepLlOne.setVisibility(View.VISIBLE);
            // Row padding of half a gap plus each button's half-gap margins gives a full gap
            // between buttons and at both edges. Example with gap 129: padding 64, margins 64 each
            // side.
            curStepLlOne.setPadding(hSpaceWidth / 2, 0, hSpaceWidth / 2, 0);
            curStepLlTwo.setPadding(hSpaceWidth / 2, 0, hSpaceWidth / 2, 0);
            RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) curStepLlOne.getLayoutParams();
            RelativeLayout.LayoutParams paramsTwo = (RelativeLayout.LayoutParams) curStepLlTwo.getLayoutParams();
            paramsOne.setMargins(0, dp12, 0, dp12);
            paramsTwo.setMargins(0, 0, 0, dp12);
            for (int i = 0; i < stepBtnList.size(); i++) {
                Button stepBtnItem = stepBtnList.get(i);
                // Only the first button in the order, read when present and otherwise approve,
                // gets the highlighted style and white text.
                if (i == 0) {
                    stepBtnItem.setBackgroundResource(R.drawable.btn_selector_office_pizhu);
                    stepBtnItem.setTextColor(whiteColor);
                } else {
                    stepBtnItem.setBackgroundResource(R.drawable.btn_selector_office_back);
                    stepBtnItem.setTextColor(color4bb2fe);
                }
                // Indices 0 to 2 fill the first row; from the fourth button on, the second row is
                // shown and used, so five buttons split three and two.
                if (i < 3) {
                    curStepLlOne.addView(stepBtnItem);
                } else {
                    if (curStepLlTwo.getVisibility() != View.VISIBLE) {
                        curStepLlTwo.setVisibility(View.VISIBLE);
                    }
                    curStepLlTwo.addView(stepBtnItem);
                }
            }
        }
    }

    /**
     * Despite its name, fileName is the full save path. The checks run in order: empty arguments
     * return silently, then a missing SD card or network shows a toast; only then does the
     * progress dialog download and call successCallback.
     */
    private void downloadFile(String downloadPath, String fileName, ProgressBarDialogUtils2.SuccessCallback successCallback) {
        if (Validators.isEmpty(downloadPath) || Validators.isEmpty(fileName)) {
            return;
        }
        if (!ContextUtils.hasSdCard()) {
            ToastUtils.displayTextShort(this, "SD卡不可用，无法下载更新，请安装SD卡后再试");
            return;
        }
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(this, "请先连接Wifi或蜂窝网络");
            return;
        }
        LogUtils.debug("officedoc", "保存路径：" + fileName);
        ProgressBarDialogUtils2.CancelOnclickListner cancle = new ProgressBarDialogUtils2.CancelOnclickListner() {

            @Override
            public void onClick(View v, DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };

        ProgressBarDialogUtils2.show(this, downloadPath, fileName, cancle, successCallback, false);
    }

    /**
     * FileUtils.openFile builds the intent for the path; when no installed app can handle it,
     * startActivity throws ActivityNotFoundException and a toast is shown.
     */
    private void openFile(String path) {
        LogUtils.debug("officedoc", "本地文档地址：" + path);

        //使用本地应用打开方法
        Intent intent = FileUtils.openFile(path);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.displayTextShort(this, "附件不能打开，请下载相关软件！");
        }
    }

    /**
     * Action 0 passes the document to the next step and action 2 returns it to the chosen step;
     * any other flag returns without sending a request.
     */
    private void submitRelatedData(int actionFlag, OfficeBack back, final boolean markRead, final DialogInterface dialog) {
        String relatedUrl = "";
        if (actionFlag == 0) {
            relatedUrl = "/remote/openapi/office/remotePassOfficedoc";
        } else if (actionFlag == 2) {
            relatedUrl = "/remote/openapi/office/remoteBackOfficedoc";
        }

        if (Validators.isEmpty(relatedUrl)) {
            return;
        }

        // Only a success callback is set; on success the optional dialog is closed, the work list
        // opened and this screen finished.
        BaseHttpTask relatedTask = new BaseHttpTask(this, true, true);
        AsyncTaskSuccessCallback relatedCallback = new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "操作成功");

                if (dialog != null) {
                    dialog.dismiss();
                }

                goWorkList(OfficeDocDetailActivity.this, officedocType, false);
                finish();
            }
        };

        relatedTask.setAsyncTaskSuccessCallback(relatedCallback);
        // The three Params are positional: login ticket, full endpoint URL, then the form map
        // built by getParamsMap.
        Params toParams = new Params(getLoginedUser().getTicket());
        Params appArg = new Params(getLoginedUser().getOaApiDomain() + relatedUrl);
        Params actionArg = new Params(getParamsMap(actionFlag, back, markRead));
        relatedTask.execute(toParams, appArg, actionArg);
    }

    /**
     * Every action sends the same base fields; the pass and return actions then add their own
     * keys.
     */
    private Map<String, String> getParamsMap(int actionFlag, OfficeBack back, boolean markRead) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", getLoginedUser().getSyncUserId());
        params.put("unitId", getLoginedUser().getSchoolId());
        params.put("archId", archId);
        params.put("taskId", taskId);
        params.put("officedocType", officedocType);


        if (actionFlag == 0) {
            // Pass values come from resultDetail, so this needs a loaded detail.
            params.put("nextStepId", resultDetail.getNextStepId());
            params.put("nextKey", resultDetail.getNextKey());

            // Marking as read adds a fixed text comment of type 1, and also user type 2 when the
            // loaded detail has that user type.
            if (markRead) {
                params.put("commentType", "1");
                params.put("textComment", "已阅");
                if (resultDetail.getUserType() == 2) {
                    params.put("userType", "2");
                }
            }
        } else if (actionFlag == 2) {
            // For action 2 the chosen return step must be non-null; its four fields tell the
            // server where to send the document back.
            params.put("assigneeId", back.getAssigneeId());
            params.put("taskDefinitionKey", back.getTaskDefinitionKey());
            params.put("taskName", back.getTaskName());
            params.put("backTaskId", back.getBackTaskId());
        }

        return params;
    }

    /**
     * Renders the attribute rows: one shared label width is measured from the longest name, the
     * first three rows go into infoLine and any further rows into hideLine behind the expand
     * arrow.
     */
    private void setOfficeAttrs(final OfficeDocDetail resultDetail) {
        if (Validators.isEmpty(resultDetail.getAttrs())) {
            infoLine.setVisibility(View.GONE);
            hideLine.setVisibility(View.GONE);
            iconLayout.setVisibility(View.GONE);
        } else {
            infoLine.removeAllViews();
            hideLine.removeAllViews();
            infoLine.setVisibility(View.VISIBLE);
            List<OfficeAttr> list = resultDetail.getAttrs();
            // The starting sample is eight characters long, so the label width never falls below
            // the width of eight characters; any longer non-empty name replaces it.
            String percentTagStr = "一二三四五六七：";
            TextView areaNameText = new TextView(this);
            for (OfficeAttr attrTmp : list) {
                String attrNameTmp = attrTmp.getName();
                if (!Validators.isEmpty(attrNameTmp) && attrNameTmp.length() > percentTagStr.length()) {
                    percentTagStr = attrNameTmp;
                }
            }
            LogUtils.debug(TAG, "最长文字：" + percentTagStr);

            areaNameText.setText(percentTagStr);
            areaNameText.setTextSize(12);
            // The chosen text is measured at the item's 12sp size, and the result is applied to
            // every name label so all values start at the same x position.
            float unitWidthTmp = areaNameText.getPaint().measureText(percentTagStr);

            // The expand arrow only appears when there are more than three attributes, since only
            // then is hideLine given rows.
            if (list.size() <= 3) {
                iconLayout.setVisibility(View.GONE);
            } else {
                iconLayout.setVisibility(View.VISIBLE);
            }

            boolean hasGone = false;
            for (int i = 0; i < list.size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.office_attr_item, null);
                TextView attrName = (TextView) itemView.findViewById(R.id.attrName);
                TextView attrValue = (TextView) itemView.findViewById(R.id.attrValue);

                final OfficeAttr itemObj = list.get(i);
                String name = itemObj.getName();
                String value = itemObj.getValue();
                final String id = itemObj.getId();
                //起到对齐作用
                RelativeLayout.LayoutParams attrNameParams = (RelativeLayout.LayoutParams) attrName.getLayoutParams();
                attrNameParams.width = (int) unitWidthTmp;
                attrName.setLayoutParams(attrNameParams);

                attrName.setText(name);
                attrValue.setText(value);

                // The mainNames, copyNames and readNames rows become blue links to the recipient
                // unit list when non-empty; other rows only get dark text when non-empty.
                if ("mainNames".equals(id) || "copyNames".equals(id) || "readNames".equals(id)) {
                    if (!Validators.isEmpty(value)) {
                        attrValue.setTextColor(Color.parseColor("#199dff"));
                    }
                    if (!Validators.isEmpty(value)) {
                        attrValue.setOnClickListener(new NoDoubleClickListener() {

                            @Override
                            public void onNoDoubleClick(View v) {
                                Intent intent = new Intent(OfficeDocDetailActivity.this, OfficeDocUnitListActivity.class);
                                intent.putExtra("officedocType", officedocType);
                                intent.putExtra("officedocModule", officedocModule);

                                // For the registration and push pairs opened with ext, the archId
                                // of the loaded detail is passed; otherwise the screen's own
                                // archId is used.
                                boolean regFlag = "4".equals(officedocModule) && "0".equals(officedocType);
                                boolean pushFlag = "6".equals(officedocModule) && "9".equals(officedocType);
                                if ((regFlag || pushFlag) && !Validators.isEmpty(ext)) {
                                    intent.putExtra("archId", resultDetail.getArchId());
                                } else {
                                    intent.putExtra("archId", archId);
                                }

                                intent.putExtra("unitId", unitId);
                                // The list screen gets type 1, 2 or 3 for main, copy or read
                                // recipients.
                                if ("mainNames".equals(id)) {
                                    intent.putExtra("type", 1);
                                } else if ("copyNames".equals(id)) {
                                    intent.putExtra("type", 2);
                                } else if ("readNames".equals(id)) {
                                    intent.putExtra("type", 3);
                                }

                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    if (!Validators.isEmpty(value)) {
                        attrValue.setTextColor(Color.parseColor("#222222"));
                    }
                }

                // Row index decides placement: indices 0 to 2 go to the always-visible line, the
                // rest to the collapsible one.
                if (i < 3) {
                    infoLine.addView(itemView);
                } else {
                    if (!hasGone) {
                        hasGone = true;
                    }
                    hideLine.addView(itemView);
                }
            }
        }
    }

    /**
     * Loads the detail from the url chosen in initView. The form fields depend on whether this is
     * a registration or push view opened with ext, or a plain view, and the server's JSON is
     * parsed by JsonEntityUtils.getOfficeDetail.
     */
    private void requestDetail() {
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        AsyncTaskSuccessCallback sucessCallback = new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                // A null parsed detail is treated like a failure: only the empty view is shown and
                // resultDetail keeps its previous value.
                OfficeDocDetail detail = (OfficeDocDetail) results.getObject();
                if (detail == null) {
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                resultDetail = detail;
                // These flags are copied before setDetailData because refreshCollectBtn and
                // setCurStepBtns read the fields, not the detail.
                haveCollect = resultDetail.isHaveCollect();
                showReadBtn = resultDetail.isShowRead();
                showStopFlowBtn = resultDetail.isCanStopFlow();

                setDetailData();
            }
        };
        task.setAsyncTaskSuccessCallback(sucessCallback);

        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                emptyView.setVisibility(View.VISIBLE);
                // The server message replaces the empty-view text when there is one; otherwise
                // that text is hidden.
                if (!Validators.isEmpty(results.getMessage())) {
                    noData.setVisibility(View.VISIBLE);
                    noData.setText(results.getMessage());
                } else {
                    noData.setVisibility(View.GONE);
                }
            }
        };
        task.setAsyncTaskFailCallback(failCallback);

        AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return JsonEntityUtils.getOfficeDetail(result);
            }
        };
        task.setAsyncTaskDataCallback(dataCallback);

        Params ticketParam = new Params(getLoginedUser().getTicket());
        Params urlParam;

        urlParam = new Params(url);

        Map<String, String> formParams = new HashMap<String, String>();

        // Module "4" type "0" and module "6" type "9" opened with ext are looked up by receive
        // type, content id and send id instead of archId; the push pair sends type "7", the
        // registration pair type "0".
        boolean regFlag = "4".equals(officedocModule) && "0".equals(officedocType);
        boolean pushFlag = "6".equals(officedocModule) && "9".equals(officedocType);
        if ((regFlag || pushFlag) && !Validators.isEmpty(ext)) {
            formParams.put("userId", getLoginedUser().getSyncUserId());
            formParams.put("unitId", unitId);

            if (pushFlag) {
                formParams.put("officedocType", "7");
            } else {
                formParams.put("officedocType", "0");
            }
            formParams.put("receiveType", receiveType);
            formParams.put("contentId", contentId);
            formParams.put("sendId", sendId);
        } else {
            formParams.put("archId", archId);
            formParams.put("unitId", unitId);

            // Local type codes are mapped to server codes: "7" and "8" both become "2" with
            // sendStatus "1" or "2", "9" becomes "7", "10" becomes "8", and any other code is sent
            // unchanged.
            if ("7".equals(officedocType)) {
                formParams.put("officedocType", "2");
                formParams.put("sendStatus", "1");
            } else if ("8".equals(officedocType)) {
                formParams.put("officedocType", "2");
                formParams.put("sendStatus", "2");
            } else {
                if ("9".equals(officedocType)) {
                    formParams.put("officedocType", "7");
                } else if ("10".equals(officedocType)) {
                    formParams.put("officedocType", "8");
                } else {
                    formParams.put("officedocType", officedocType);
                }
            }

            // taskId is only sent outside modules "4", "5" and "6", and userId only outside
            // modules "4" and "6".
            if (!"4".equals(officedocModule) && !"5".equals(officedocModule) && !"6".equals(officedocModule)) {
                formParams.put("taskId", taskId);
            }

            if (!"4".equals(officedocModule) && !"6".equals(officedocModule)) {
                formParams.put("userId", getLoginedUser().getSyncUserId());
            }
        }

        task.execute(ticketParam, urlParam, new Params(formParams));
    }

    /**
     * Ends the document's flow on the server; on success it closes the confirm dialog, opens the
     * work list and finishes this screen, and on failure it only shows the server message if any.
     */
    private void stopFlow(final DialogInterface dialog) {
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        AsyncTaskSuccessCallback sucessCallback = new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "操作成功");
                if (dialog != null) {
                    dialog.dismiss();
                }
                goWorkList(OfficeDocDetailActivity.this, officedocType, false);
                finish();
            }
        };
        task.setAsyncTaskSuccessCallback(sucessCallback);

        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocDetailActivity.this, results.getMessage());
                }
            }
        };
        task.setAsyncTaskFailCallback(failCallback);

        Params ticketParam = new Params(getLoginedUser().getTicket());
        Params urlParam = new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteStopFlow");
        Map<String, String> formParams = new HashMap<String, String>();
        boolean registerFlg = "4".equals(officedocModule) && "0".equals(officedocType);
        boolean pushFlag = "6".equals(officedocModule) && "9".equals(officedocType);
        // For registration or push views opened with ext, the archId comes from the loaded detail
        // and is left out of the form while no detail with an archId has been loaded.
        if ((registerFlg || pushFlag) && !Validators.isEmpty(ext)) {
            if (resultDetail == null || Validators.isEmpty(resultDetail.getArchId())) {
            } else {
                formParams.put("archId", resultDetail.getArchId());
            }
        } else {
            formParams.put("archId", archId);
        }
        formParams.put("unitId", unitId);
        formParams.put("userId", getLoginedUser().getSyncUserId());
        formParams.put("officedocType", officedocType);
        formParams.put("taskId", taskId);

        task.execute(ticketParam, urlParam, new Params(formParams));
    }

    /**
     * Toggles the collect state on the server; only after success is haveCollect flipped and the
     * button redrawn, so a failed request leaves both unchanged.
     */
    private void requestCollect() {
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        AsyncTaskSuccessCallback sucessCallback = new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                ToastUtils.displayTextShort(OfficeDocDetailActivity.this, "操作成功");

                haveCollect = !haveCollect;
                refreshCollectBtn();
            }
        };
        task.setAsyncTaskSuccessCallback(sucessCallback);

        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocDetailActivity.this, results.getMessage());
                }
            }
        };
        task.setAsyncTaskFailCallback(failCallback);

        Params ticketParam = new Params(getLoginedUser().getTicket());
        Params urlParam = new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteCollectArch");
        Map<String, String> formParams = new HashMap<String, String>();
        boolean registerFlg = "4".equals(officedocModule) && "0".equals(officedocType);
        boolean pushFlag = "6".equals(officedocModule) && "9".equals(officedocType);
        if ((registerFlg || pushFlag) && !Validators.isEmpty(ext)) {
            if (resultDetail == null || Validators.isEmpty(resultDetail.getArchId())) {
            } else {
                formParams.put("archId", resultDetail.getArchId());
            }
        } else {
            formParams.put("archId", archId);
        }
        formParams.put("unitId", unitId);
        formParams.put("userId", getLoginedUser().getSyncUserId());
        formParams.put("officedocType", officedocType);
        // The flag is sent before it is flipped: "0" when the document is already collected, "1"
        // when it is not.
        formParams.put("haveCollect", haveCollect ? "0" : "1");

        task.execute(ticketParam, urlParam, new Params(formParams));
    }

    /**
     * Signs the document with archId, unitId and userId only. Its data callback returns null, so
     * the response body is not turned into an object, and success goes to the work list with true
     * as the last argument.
     */
    private void signDoc() {
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        AsyncTaskSuccessCallback sucessCallback = new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                goWorkList(OfficeDocDetailActivity.this, officedocType, true);
                finish();
            }
        };
        task.setAsyncTaskSuccessCallback(sucessCallback);

        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocDetailActivity.this, results.getMessage());
                }
            }
        };
        task.setAsyncTaskFailCallback(failCallback);

        AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return null;
            }
        };
        task.setAsyncTaskDataCallback(dataCallback);

        Params ticketParam = new Params(getLoginedUser().getTicket());
        Params urlParam = new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteSignOfficedoc");
        Map<String, String> formParams = new HashMap<String, String>();
        boolean registerFlg = "4".equals(officedocModule) && "0".equals(officedocType);
        boolean pushFlag = "6".equals(officedocModule) && "9".equals(officedocType);
        if ((registerFlg || pushFlag) && !Validators.isEmpty(ext)) {
            if (resultDetail == null || Validators.isEmpty(resultDetail.getArchId())) {
            } else {
                formParams.put("archId", resultDetail.getArchId());
            }
        } else {
            formParams.put("archId", archId);
        }
        formParams.put("unitId", unitId);
        formParams.put("userId", getLoginedUser().getSyncUserId());

        task.execute(ticketParam, urlParam, new Params(formParams));
    }

    /**
     * Sends the document to the chosen recipients. It is only reached from the confirm dialog of
     * the send button, so dialog is non-null when success dismisses it.
     */
    private void sendOfficeDoc(final DialogInterface dialog) {
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        AsyncTaskSuccessCallback sucessCallback = new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                dialog.dismiss();
                goWorkList(OfficeDocDetailActivity.this, officedocType, true);
                finish();
            }
        };
        task.setAsyncTaskSuccessCallback(sucessCallback);

        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocDetailActivity.this, results.getMessage());
                }
            }
        };
        task.setAsyncTaskFailCallback(failCallback);

        AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return null;
            }
        };
        task.setAsyncTaskDataCallback(dataCallback);

        Params ticketParam = new Params(getLoginedUser().getTicket());
        Params urlParam = new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocSend");
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("archId", archId);
        // Empty id strings are left out of the form, so only recipient groups and contact types
        // that were chosen are sent.
        if (!Validators.isEmpty(copyDeptIds)) {
            formParams.put("copyDeptIds", copyDeptIds);
        }
        if (!Validators.isEmpty(copyUnitIds)) {
            formParams.put("copyUnitIds", copyUnitIds);
        }
        if (!Validators.isEmpty(copyUserIds)) {
            formParams.put("copyUserIds", copyUserIds);
        }
        if (!Validators.isEmpty(mainDeptIds)) {
            formParams.put("mainDeptIds", mainDeptIds);
        }
        if (!Validators.isEmpty(mainUnitIds)) {
            formParams.put("mainUnitIds", mainUnitIds);
        }
        if (!Validators.isEmpty(mainUserIds)) {
            formParams.put("mainUserIds", mainUserIds);
        }

        if (!Validators.isEmpty(readUserIds)) {
            formParams.put("readUserIds", readUserIds);
        }
        formParams.put("unitId", unitId);

        formParams.put("userId", getLoginedUser().getSyncUserId());

        // officedocType is added only for local type "7", mapped to "2" as requestDetail does.
        if ("7".equals(officedocType)) {
            formParams.put("officedocType", "2");
        }
        task.execute(ticketParam, urlParam, new Params(formParams));
    }

    /**
     * Saves the current recipient choice without sending: every id string is posted even when
     * empty, with officedocType fixed to "2", and success goes to the work list with false.
     */
    private void saveDoc() {
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        AsyncTaskSuccessCallback sucessCallback = new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                goWorkList(OfficeDocDetailActivity.this, officedocType, false);
                finish();
            }
        };
        task.setAsyncTaskSuccessCallback(sucessCallback);

        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocDetailActivity.this, results.getMessage());
                }
            }
        };
        task.setAsyncTaskFailCallback(failCallback);

        AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return null;
            }
        };
        task.setAsyncTaskDataCallback(dataCallback);

        Params ticketParam = new Params(getLoginedUser().getTicket());
        Params urlParam = new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteSaveSendOfficedoc");
        Map<String, String> formParams = new HashMap<String, String>();

        formParams.put("archId", archId);
        formParams.put("copyDeptIds", copyDeptIds);
        formParams.put("copyUnitIds", copyUnitIds);
        formParams.put("copyUserIds", copyUserIds);
        formParams.put("mainDeptIds", mainDeptIds);
        formParams.put("mainUnitIds", mainUnitIds);
        formParams.put("mainUserIds", mainUserIds);

        formParams.put("readUserIds", readUserIds);
        formParams.put("officedocType", "2");
        formParams.put("unitId", unitId);
        formParams.put("userId", getLoginedUser().getSyncUserId());

        task.execute(ticketParam, urlParam, new Params(formParams));
    }

    /**
     * Opens the registration screen for result, passing archId and subApps; onActivityResult hides
     * the register button when it reports a commit.
     */
    private void jumpToRegister() {
        Intent intent = new Intent(this, OfficeRegisterActivity.class);
        intent.putExtra("archId", archId);
        intent.putExtra("subApps", subApps);

        startActivityForResult(intent, REQUEST_REGISTER);
    }

    /**
     * Null values are skipped, so the view keeps whatever text it already had.
     */
    private void setTextStringValue(TextView textStringUn, String value) {
        if (textStringUn != null && value != null) {
            textStringUn.setText(value);
        }

    }

    /**
     * Rebuilds the main recipient state from a contact list: the ids split by contact type into
     * three comma-joined strings, one display string of all names, and the picker button's
     * position.
     */
    private void dealMainSendList(List<OfficeContact> contactList) {
        mainUnitIds = "";
        mainDeptIds = "";
        mainUserIds = "";
        String mainNamesStr = "";
        mainUserList.clear();
        if (!Validators.isEmpty(contactList)) {
            mainUserList.addAll(contactList);
            StringBuilder mainUnitIdsTmp = new StringBuilder();//单位id
            StringBuilder unitNamesTmp = new StringBuilder();//单位名称
            StringBuilder mainDeptIdsTmp = new StringBuilder();//部门id
            StringBuilder deptNameTmp = new StringBuilder();//部门名称
            StringBuilder mainUserIdsTmp = new StringBuilder();//个人id
            StringBuilder userNameTmp = new StringBuilder();//个人名称
            // Type 3 counts as unit, 2 as department and 1 as user; contacts with any other type
            // stay in mainUserList but add no id or name.
            for (OfficeContact item : contactList) {
                String id = item.getId();
                String name = item.getName();
                int type = item.getType();
                if (type == 3) {
                    mainUnitIdsTmp.append(id);
                    mainUnitIdsTmp.append(",");
                    unitNamesTmp.append(name);
                    unitNamesTmp.append(",");
                } else if (type == 2) {
                    mainDeptIdsTmp.append(id);
                    mainDeptIdsTmp.append(",");
                    deptNameTmp.append(name);
                    deptNameTmp.append(",");
                } else if (type == 1) {
                    mainUserIdsTmp.append(id);
                    mainUserIdsTmp.append(",");
                    userNameTmp.append(name);
                    userNameTmp.append(",");
                }
            }
            // Each builder ends with a trailing comma, removed only when something was appended,
            // so an empty group stays "".
            if (mainUnitIdsTmp.length() >= 1) {
                mainUnitIds = mainUnitIdsTmp.deleteCharAt(mainUnitIdsTmp.length() - 1).toString();
            }
            if (mainDeptIdsTmp.length() >= 1) {
                mainDeptIds = mainDeptIdsTmp.deleteCharAt(mainDeptIdsTmp.length() - 1).toString();
            }
            if (mainUserIdsTmp.length() >= 1) {
                mainUserIds = mainUserIdsTmp.deleteCharAt(mainUserIdsTmp.length() - 1).toString();
            }

            // Names are ordered units, then departments, then users, whatever the input order.
            // Example: user B (p1), unit A (u1), department C (d1) give unit ids "u1", dept ids
            // "d1", user ids "p1" and names "A,C,B".
            unitNamesTmp.append(deptNameTmp);
            unitNamesTmp.append(userNameTmp);
            if (unitNamesTmp.length() >= 1) {
                mainNamesStr = unitNamesTmp.deleteCharAt(unitNamesTmp.length() - 1).toString();
            }
        }
        // The pick button is re-anchored: right of the group title when nothing is chosen, since
        // the name view is then gone, otherwise right of the name view.
        RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sendParams.setMargins(0, (int) DisplayUtils.getPxByDp(this, 8), 0, 0);
        if (Validators.isEmpty(mainNamesStr)) {
            selectMainUserName.setVisibility(View.GONE);
            sendParams.addRule(RelativeLayout.RIGHT_OF, R.id.officedoc_detail_sendMainUser_title);
        } else {
            selectMainUserName.setVisibility(View.VISIBLE);
            selectMainUserName.setText(mainNamesStr);
            sendParams.addRule(RelativeLayout.RIGHT_OF, selectMainUserName.getId());
        }
        sendMainUserBtn.setLayoutParams(sendParams);
    }

    /**
     * Same steps as dealMainSendList, for the copy recipients and the copy row's views.
     */
    private void dealCopySendList(List<OfficeContact> contactList) {
        copyUnitIds = "";
        copyDeptIds = "";
        copyUserIds = "";
        String copyNamesStr = "";
        copyUserList.clear();
        if (!Validators.isEmpty(contactList)) {
            copyUserList.addAll(contactList);

            StringBuilder copyUnitIdsTmp = new StringBuilder();//单位id
            StringBuilder unitNamesTmp = new StringBuilder();//单位名称
            StringBuilder copyDeptIdsTmp = new StringBuilder();//部门id
            StringBuilder deptNameTmp = new StringBuilder();//部门名称
            StringBuilder copyUserIdsTmp = new StringBuilder();//个人id
            StringBuilder userNameTmp = new StringBuilder();//个人名称
            for (OfficeContact item : contactList) {
                String id = item.getId();
                String name = item.getName();
                int type = item.getType();
                if (type == 3) {
                    copyUnitIdsTmp.append(id);
                    copyUnitIdsTmp.append(",");
                    unitNamesTmp.append(name);
                    unitNamesTmp.append(",");
                } else if (type == 2) {
                    copyDeptIdsTmp.append(id);
                    copyDeptIdsTmp.append(",");
                    deptNameTmp.append(name);
                    deptNameTmp.append(",");
                } else if (type == 1) {
                    copyUserIdsTmp.append(id);
                    copyUserIdsTmp.append(",");
                    userNameTmp.append(name);
                    userNameTmp.append(",");
                }
            }
            if (copyUnitIdsTmp.length() >= 1) {
                copyUnitIds = copyUnitIdsTmp.deleteCharAt(copyUnitIdsTmp.length() - 1).toString();
            }
            if (copyDeptIdsTmp.length() >= 1) {
                copyDeptIds = copyDeptIdsTmp.deleteCharAt(copyDeptIdsTmp.length() - 1).toString();
            }
            if (copyUserIdsTmp.length() >= 1) {
                copyUserIds = copyUserIdsTmp.deleteCharAt(copyUserIdsTmp.length() - 1).toString();
            }

            unitNamesTmp.append(deptNameTmp);
            unitNamesTmp.append(userNameTmp);
            if (unitNamesTmp.length() >= 1) {
                copyNamesStr = unitNamesTmp.deleteCharAt(unitNamesTmp.length() - 1).toString();
            }
        }
        RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sendParams.setMargins(0, (int) DisplayUtils.getPxByDp(this, 8), 0, 0);
        if (Validators.isEmpty(copyNamesStr)) {
            selectCopyUserName.setVisibility(View.GONE);
            sendParams.addRule(RelativeLayout.RIGHT_OF, R.id.officedoc_detail_sendCopyUser_title);
        } else {
            selectCopyUserName.setVisibility(View.VISIBLE);
            selectCopyUserName.setText(copyNamesStr);
            sendParams.addRule(RelativeLayout.RIGHT_OF, selectCopyUserName.getId());
        }
        sendCopyUserBtn.setLayoutParams(sendParams);
    }

    /**
     * Unlike the main and copy lists, read recipients ignore the contact type: every contact's id
     * goes into readUserIds and every name into the displayed text.
     */
    private void dealReadList(List<OfficeContact> contactList) {
        readUserIds = "";
        String readNamesStr = "";
        readUserList.clear();
        if (!Validators.isEmpty(contactList)) {
            readUserList.addAll(contactList);

            StringBuilder copyUserIdsTmp = new StringBuilder();//个人id
            StringBuilder userNameTmp = new StringBuilder();//个人名称
            for (OfficeContact item : contactList) {
                String id = item.getId();
                String name = item.getName();
                copyUserIdsTmp.append(id);
                copyUserIdsTmp.append(",");
                userNameTmp.append(name);
                userNameTmp.append(",");
            }
            if (copyUserIdsTmp.length() >= 1) {
                readUserIds = copyUserIdsTmp.deleteCharAt(copyUserIdsTmp.length() - 1).toString();
            }

            if (userNameTmp.length() >= 1) {
                readNamesStr = userNameTmp.deleteCharAt(userNameTmp.length() - 1).toString();
            }
        }
        // Same anchoring rule as the other two rows: right of the read title when empty, right of
        // the name view otherwise.
        RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sendParams.setMargins(0, (int) DisplayUtils.getPxByDp(this, 8), 0, 0);
        if (Validators.isEmpty(readNamesStr)) {
            readUserName.setVisibility(View.GONE);
            sendParams.addRule(RelativeLayout.RIGHT_OF, R.id.officedoc_detail_readUser_title);
        } else {
            readUserName.setVisibility(View.VISIBLE);
            readUserName.setText(readNamesStr);
            sendParams.addRule(RelativeLayout.RIGHT_OF, readUserName.getId());
        }
        readUserBtn.setLayoutParams(sendParams);
    }

}
