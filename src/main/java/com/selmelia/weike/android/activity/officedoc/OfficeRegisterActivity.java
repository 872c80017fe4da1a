/*
 * Lets the user fill in the registration form for one office document, identified by the archId
 * extra, and submit it either as a direct registration or as the start of a flow. onCreate hides
 * the form and reads the intent. requestDoc then fetches the document's option lists; its success
 * callback builds one wheel dialog per choice, sets default selections and calls initView, which
 * shows the form and wires the buttons. The picker callbacks write ids into shared fields (flowId,
 * recordType, savePeriod, supervise, pushArchive, superviseTime). validate, requestRegister and
 * startFlow later read those fields to build the request. isCommit goes back to the caller through
 * the result intent.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.OfficeBaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.OfficeRegister;
import com.selmelia.weike.android.entity.officedoc.StepType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.OfficePopupWindowUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The back key and the return button both finish with RESULT_OK and an IS_COMMIT extra, so the
 * caller can tell whether anything was submitted.
 */
public class OfficeRegisterActivity extends OfficeBaseActivity {
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtnLayout;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.rootView)
    private ScrollView rootView;

    @InjectView(R.id.officeType)
    private TextView officeType;

    @InjectView(R.id.flowType)
    private TextView flowType;

    @InjectView(R.id.method)
    private TextView method;

    @InjectView(R.id.time)
    private TextView time;

    @InjectView(R.id.saveTime)
    private TextView saveTime;

    @InjectView(R.id.saveDoc)
    private TextView saveDoc;

    @InjectView(R.id.suggest)
    private EditText suggest;

    @InjectView(R.id.flowBtn)
    private Button flowBtn;

    @InjectView(R.id.saveBtn)
    private Button saveBtn;

    @InjectView(R.id.saveBtnArea)
    private RelativeLayout saveBtnArea;

    @InjectView(R.id.methodArea)
    private RelativeLayout methodArea;

    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;

    /**
     * The same key reads the incoming intent extra, names the archId request parameter in every
     * call, and is used again in the intent sent to OfficeDocTransmitActivity.
     */
    public static final String ARCH_ID = "archId";// 公文ID

    /**
     * Holds the value of isCommit in the result intent; that value becomes true only inside a
     * request success callback.
     */
    public static final String IS_COMMIT = "isCommit";// 是否登记或开启流程

    /**
     * The id passed to showDialog in the time click handler; onCreateDialog matches it to build
     * the date picker.
     */
    private static final int DATE_DIALOG = 1;

    /**
     * These hold the date picker's date, with the month zero-based as in Calendar. They are seeded
     * with today in initData and passed to the DatePickerDialog when onCreateDialog builds it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Each dialog stays null until requestDoc succeeds. The recordTypes, flowList and savePeriods
     * dialogs also stay null when their list is empty, which is why every click handler checks for
     * null first.
     */
    private Dialog recordTypesDialog;
    private Dialog flowDialog;
    private Dialog methodDialog;
    private Dialog savePeriodsDialog;
    private Dialog sendDocDialog;

    /**
     * The selection fields hold server ids, not display text. supervise and pushArchive are "1" or
     * "0", from the fixed lists built in requestDoc.
     */
    private String archId;
    private String flowId;
    private String pushArchive;
    private String savePeriod;
    private String supervise;
    private String superviseTime;
    private String receiveAnnotations;
    private String recordType;
    /**
     * Set only after a registration or flow request succeeds.
     */
    private boolean isCommit;

    /**
     * Computed in initView from subApps; it decides whether saveBtn is shown and which branch
     * requestRegister's success takes.
     */
    private boolean hasForwardAuth;// 是否允许直接转发（不走流程）
    private String[] subApps;

    @SuppressWarnings("unused")
    private static final String TAG = "OfficeRegisterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The scroll view stays hidden until the option request succeeds and initView makes it
        // visible. initData must run before requestDoc because the request sends archId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.officedoc_register);
        rootView.setVisibility(View.GONE);

        initData();
        initTitle();
        requestDoc();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than DATE_DIALOG yields null.
        switch (id) {
            case DATE_DIALOG:
                DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, mDateListener, mYear, mMonth, mDay);
                return dialog;
        }
        return null;
    }

    /**
     * Each pick updates both the request value and the displayed text, and switches the text to
     * the main text colour, replacing the placeholder look.
     */
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            mYear = year;
            mMonth = month;
            mDay = dayOfMonth;
            // The month is shifted from Calendar's zero-based index and nothing is zero-padded: a
            // month index of 2 with day 5 produces a value ending in "-3-5".
            superviseTime = mYear + "-" + (mMonth + 1) + "-" + mDay;
            time.setText(mYear + "年" + (mMonth + 1) + "月" + mDay + "日");
            time.setTextColor(getResources().getColor(R.color.color_main_text));
        }
    };

    /**
     * A missing archId becomes "" so the request maps never get a null archId.
     */
    private void initData() {
        Intent intent = getIntent();
        subApps = intent.getStringArrayExtra("subApps");
        archId = intent.getStringExtra(ARCH_ID);
        if (archId == null) {
            archId = "";
        }
        // Today's date is only the starting value for the picker; superviseTime stays null until
        // the user actually picks a date.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    // 设置标头
    private void initTitle() {
        // Mirrors onBackPress so both exits return the same result.
        returnBtnLayout.setVisibility(View.VISIBLE);
        returnBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(IS_COMMIT, isCommit);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        title.setText("登记");
    }

    @Override
    protected void onBackPress() {
        Intent intent = new Intent();
        intent.putExtra(IS_COMMIT, isCommit);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 请求公文字段
    private void requestDoc() {
        // The data callback turns the JSON reply into an OfficeRegister, which the success
        // callback receives through results.getObject().
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                OfficeRegister register = (OfficeRegister) results.getObject();
                // A null entity returns early, so the form stays hidden and no click listeners are
                // wired.
                if (register == null) {
                    return;
                }
                final List<StepType> recordTypes = register.getRecordTypes();
                final List<StepType> savePeriods = register.getSavePeriods();
                final List<StepType> flowList = register.getFlowList();
                String defaultId = register.getDefaultId();
                // The flow ids are collected to find the position of the server's default flow;
                // indexOf gives -1 when defaultId is absent or null.
                List<String> flowIds = new ArrayList<String>();
                for (StepType stepType : flowList) {
                    flowIds.add(stepType.getThisId());
                }
                int defaultIndex = flowIds.indexOf(defaultId);
                // 保存期限
                if (!Validators.isEmpty(savePeriods)) {
                    // The first save period is preselected, so savePeriod is set whenever the list
                    // is non-empty. If the list is empty it stays null, and validate then blocks
                    // both buttons.
                    saveTime.setText(savePeriods.get(0).getContent());
                    saveTime.setTextColor(getResources().getColor(R.color.color_main_text));
                    savePeriod = savePeriods.get(0).getThisId();
                    OfficePopupWindowUtils.OnPopupItemClick onSendTimeClick = new OfficePopupWindowUtils.OnPopupItemClick() {
                        @Override
                        public void onClick(int postion, int which) {
                            // which is an index into the same list given to showWheelChoose, so it
                            // picks the matching StepType.
                            saveTime.setText(savePeriods.get(which).getContent());
                            saveTime.setTextColor(getResources().getColor(R.color.color_main_text));
                            savePeriod = savePeriods.get(which).getThisId();
                        }
                    };
                    savePeriodsDialog = OfficePopupWindowUtils.showWheelChoose(OfficeRegisterActivity.this, null, onSendTimeClick, savePeriods, false);
                }

                // 文种
                if (!Validators.isEmpty(recordTypes)) {
                    OfficePopupWindowUtils.OnPopupItemClick onOfficeTypeClick = new OfficePopupWindowUtils.OnPopupItemClick() {
                        @Override
                        public void onClick(int postion, int which) {
                            recordType = recordTypes.get(which).getThisId();
                            officeType.setText(recordTypes.get(which).getContent());
                            officeType.setTextColor(getResources().getColor(R.color.color_main_text));
                        }
                    };
                    recordTypesDialog = OfficePopupWindowUtils.showWheelChoose(OfficeRegisterActivity.this, null, onOfficeTypeClick, recordTypes, false);
                }
                // 流程
                if (!Validators.isEmpty(flowList)) {
                    // Without a matching default the flow row keeps its placeholder and flowId
                    // stays null, so flowBtn refuses until a flow is chosen.
                    if (defaultIndex != -1) {
                        flowType.setText(flowList.get(defaultIndex).getContent());
                        flowType.setTextColor(getResources().getColor(R.color.color_main_text));
                        flowId = flowList.get(defaultIndex).getThisId();
                    }
                    OfficePopupWindowUtils.OnPopupItemClick onTypeClick = new OfficePopupWindowUtils.OnPopupItemClick() {
                        @Override
                        public void onClick(int postion, int which) {
                            flowType.setText(flowList.get(which).getContent());
                            flowType.setTextColor(getResources().getColor(R.color.color_main_text));
                            flowId = flowList.get(which).getThisId();
                        }
                    };
                    flowDialog = OfficePopupWindowUtils.showWheelChoose(OfficeRegisterActivity.this, null, onTypeClick, flowList, defaultIndex != -1 ? defaultIndex : -1,
                            false);
                }
                // 办理方式
                final List<StepType> methodList = new ArrayList<StepType>();
                StepType step = new StepType("督办", "1");
                StepType step2 = new StepType("阅办", "0");
                methodList.add(step);
                methodList.add(step2);
                method.setText("阅办");
                method.setTextColor(getResources().getColor(R.color.color_main_text));
                supervise = "0";
                OfficePopupWindowUtils.OnPopupItemClick onMethodClick = new OfficePopupWindowUtils.OnPopupItemClick() {
                    @Override
                    public void onClick(int postion, int which) {
                        method.setText(methodList.get(which).getContent());
                        method.setTextColor(getResources().getColor(R.color.color_main_text));
                        supervise = methodList.get(which).getThisId();
                    }
                };
                methodDialog = OfficePopupWindowUtils.showWheelChoose(OfficeRegisterActivity.this, null, onMethodClick, methodList, false);

                // 推送存档
                final List<StepType> sendDocList = new ArrayList<StepType>();
                StepType step3 = new StepType("是", "1");
                StepType step4 = new StepType("否", "0");
                sendDocList.add(step3);
                sendDocList.add(step4);
                saveDoc.setText("是");
                saveDoc.setTextColor(getResources().getColor(R.color.color_main_text));
                pushArchive = "1";
                OfficePopupWindowUtils.OnPopupItemClick onDocClick = new OfficePopupWindowUtils.OnPopupItemClick() {
                    @Override
                    public void onClick(int postion, int which) {
                        saveDoc.setText(sendDocList.get(which).getContent());
                        saveDoc.setTextColor(getResources().getColor(R.color.color_main_text));
                        pushArchive = sendDocList.get(which).getThisId();
                        // The save-period row is hidden or shown by comparing the displayed text,
                        // not the id. savePeriod keeps its last value either way, and the requests
                        // drop it whenever pushArchive is not "1".
                        if ("否".equals(saveDoc.getText().toString())) {
                            saveTime.setVisibility(View.GONE);
                        } else {
                            saveTime.setVisibility(View.VISIBLE);
                        }
                    }
                };
                sendDocDialog = OfficePopupWindowUtils.showWheelChoose(OfficeRegisterActivity.this, null, onDocClick, sendDocList, false);
                // initView runs only here, so every button listener depends on a successful option
                // request.
                initView();
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // Failures with an empty message show nothing.
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeRegisterActivity.this, results.getMessage());
                }
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // 拼装pojo实体，返回，到successCallback方法中
                return JsonEntityUtils.remoteToRegisterOfficedoc(jsonObject);
            }
        });
        // The login ticket goes in the header params and the API domain prefixes the endpoint
        // path; unitId and userId come from the logged-in user.
        Params headerParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteToRegisterOfficedoc";
        Params urlParams = new Params(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put(ARCH_ID, archId);
        params.put("unitId", getLoginedUser().getSchoolId());
        params.put("userId", getLoginedUser().getSyncUserId());
        baseHttpTask.execute(headerParams, urlParams, new Params(params));
    }

    /**
     * Called once, from requestDoc's success callback, after the dialogs and defaults exist.
     */
    private void initView() {
        rootView.setVisibility(View.VISIBLE);
        // 判断按钮是否是转发
        if (!Validators.isEmpty(subApps)) {
            boolean ret = false;
            for (String item : subApps) {
                if ("W0504".equals(item)) {
                    ret = true;
                    break;
                }
            }
            if (ret) {
                hasForwardAuth = true;
            } else {
                hasForwardAuth = false;
            }
        } else {
            hasForwardAuth = false;
        }
        // With no forward permission the whole save button area is hidden, leaving flowBtn as the
        // only way to submit.
        if (hasForwardAuth) {
            saveBtnArea.setVisibility(View.VISIBLE);
            saveBtn.setText("跳过流转直接转发");
        } else {
            saveBtnArea.setVisibility(View.GONE);
        }

        // The handlers only show dialogs that already exist; the selection itself happens in the
        // callbacks built in requestDoc.
        method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (methodDialog != null) {
                    methodDialog.show();
                }
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG);
            }
        });

        saveDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendDocDialog != null) {
                    sendDocDialog.show();
                }
            }
        });
        saveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savePeriodsDialog != null) {
                    savePeriodsDialog.show();
                }
            }
        });

        officeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordTypesDialog != null) {
                    recordTypesDialog.show();
                }
            }
        });

        // flowType and both submit buttons use NoDoubleClickListener, unlike the other rows.
        flowType.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (flowDialog != null) {
                    flowDialog.show();
                }
            }
        });

        // 直接转发
        saveBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The order is: shared validation, reading the opinion text, the length check,
                // then a confirmation dialog when forwarding is allowed before requestRegister
                // runs.
                if (validate()) {
                    // 输入框
                    receiveAnnotations = suggest.getEditableText().toString().trim();
                    // Input is rejected when StringUtil.getRealLength reports more than 1000; the
                    // toast states that limit as 500 Chinese characters.
                    int reLength = StringUtil.getRealLength(receiveAnnotations);
                    if (reLength > 1000) {
                        ToastUtils.displayTextShort(OfficeRegisterActivity.this, "登记意见不能超过500个汉字");
                        return;
                    }
                    if (hasForwardAuth) {
                        CommonDialogUtils.OkOnclickListner okListener = new CommonDialogUtils.OkOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                // The confirmation dialog is passed on so requestRegister's
                                // success callback can dismiss it.
                                requestRegister(dialog);
                            }
                        };
                        CommonDialogUtils.CancelOnclickListner cancelListener = new CommonDialogUtils.CancelOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        CommonDialogUtils.show(OfficeRegisterActivity.this, "此次转发会跳过流程直接转发\n是否确定转发?", null, "确定", okListener, "取消", cancelListener, "",
                                null);
                    } else {
                        requestRegister(null);
                    }
                }
            }
        });
        // 开启流程
        flowBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Starting a flow adds one check to validate: a flow must be selected.
                if (validate()) {
                    if (Validators.isEmpty(flowId)) {
                        ToastUtils.displayTextShort(OfficeRegisterActivity.this, "请选择收文流程");
                        return;
                    }
                    // 输入框
                    receiveAnnotations = suggest.getEditableText().toString().trim();
                    int reLength = StringUtil.getRealLength(receiveAnnotations);
                    if (reLength > 1000) {
                        ToastUtils.displayTextShort(OfficeRegisterActivity.this, "登记意见不能超过500个汉字");
                        return;
                    }
                    startFlow();
                }
            }
        });
        // These screen measurements are taken once, before layout, and captured for the listener.
        final int screenHeight = DisplayUtils.getDisplayMetrics().heightPixels;
        final int navigationBar = DisplayUtils.getNavigationBarHeight(this);
        final int statusBar = DisplayUtils.getStatusBarHeight(this);
        saveBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the opinion box is sized only on the
                // first layout pass.
                saveBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int topBlock = findViewById(R.id.topBlock).getHeight();
                int methodHeight = methodArea.getHeight();
                int saveHeight = findViewById(R.id.saveBtnArea).getHeight();
                int titleHeight = frameHead.getHeight();
                // Seven half-dp divider lines are subtracted along with the measured rows.
                float linesHeight = DisplayUtils.getPxByDp(OfficeRegisterActivity.this, 0.5f) * 7;
                // Example: screen 1920, status bar 60, navigation bar 0, title 150, topBlock 20,
                // row 120 and save area 0. If getPxByDp returns 1.5, the lines total 10.5, so
                // 1920-60-0-150-40-720-0-10.5 = 939.5, which the cast truncates to 939.
                int suggestHeight = (int) (screenHeight - statusBar - navigationBar - titleHeight - 2 * topBlock - 6 * methodHeight - saveHeight - linesHeight);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) suggest.getLayoutParams();
                params.height = suggestHeight;
                suggest.setLayoutParams(params);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast. supervise and pushArchive
     * always get defaults before the buttons are wired, so in practice the network and savePeriod
     * checks are the ones that can fail.
     */
    private boolean validate() {
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(OfficeRegisterActivity.this, "请先连接WIFI或蜂窝网络");
            return false;
        }

        if (Validators.isEmpty(supervise)) {
            ToastUtils.displayTextShort(OfficeRegisterActivity.this, "请选择办理方式");
            return false;
        }

        if (Validators.isEmpty(pushArchive)) {
            ToastUtils.displayTextShort(OfficeRegisterActivity.this, "请选择推送存档");
            return false;
        }

        if (Validators.isEmpty(savePeriod)) {
            ToastUtils.displayTextShort(OfficeRegisterActivity.this, "请选择保存期限");
            return false;
        }
        return true;
    }

    /**
     * dialog is the confirmation dialog when forwarding is allowed, otherwise null.
     */
    private void requestRegister(final DialogInterface dialog) {
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // With forward permission this activity stays open beneath the transmit screen, so
                // a later back press reports IS_COMMIT as true.
                isCommit = true;
                if (hasForwardAuth) {
                    Intent intent = new Intent(OfficeRegisterActivity.this, OfficeDocTransmitActivity.class);
                    intent.putExtra(ARCH_ID, archId);
                    startActivity(intent);
                } else {
                    // Without forward permission the work list is opened with "7" and this
                    // activity finishes.
                    goWorkList(OfficeRegisterActivity.this, "7", true);
                    finish();
                }
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeRegisterActivity.this, results.getMessage());
                }
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Registration needs no parsed entity, since the success path never reads
                // results.getObject().
                return null;
            }
        });
        Params headerParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteDoRegisterOfficedoc";
        Params urlParams = new Params(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put(ARCH_ID, archId);
        params.put("pushArchive", pushArchive);
        // Optional fields are sent only when non-empty. savePeriod is sent only when pushArchive
        // is "1"; validate guarantees pushArchive is not empty here.
        if (!Validators.isEmpty(receiveAnnotations)) {
            params.put("receiveAnnotations", receiveAnnotations);
        }

        if (!Validators.isEmpty(recordType)) {
            params.put("recordType", recordType);
        }
        if (pushArchive.equals("1")) {
            params.put("savePeriod", savePeriod);
        }
        params.put("supervise", supervise);
        if (!Validators.isEmpty(superviseTime)) {
            params.put("superviseTime", superviseTime);
        }

        params.put("unitId", getLoginedUser().getSchoolId());
        params.put("userId", getLoginedUser().getSyncUserId());
        baseHttpTask.execute(headerParams, urlParams, new Params(params));
    }

    /**
     * Sends the same fields as requestRegister plus flowId. On success it opens the work list with
     * "0" and finishes; no data callback is set.
     */
    private void startFlow() {
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                isCommit = true;
                goWorkList(OfficeRegisterActivity.this, "0", true);
                finish();
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(OfficeRegisterActivity.this, results.getMessage());
                }
            }
        });

        Params headerParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteDoReFlowOfficedoc";
        Params urlParams = new Params(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put(ARCH_ID, archId);
        params.put("flowId", flowId);
        params.put("pushArchive", pushArchive);
        if (!Validators.isEmpty(receiveAnnotations)) {
            params.put("receiveAnnotations", receiveAnnotations);
        }

        if (!Validators.isEmpty(recordType)) {
            params.put("recordType", recordType);
        }
        if (pushArchive.equals("1")) {
            params.put("savePeriod", savePeriod);
        }
        params.put("supervise", supervise);
        if (!Validators.isEmpty(superviseTime)) {
            params.put("superviseTime", superviseTime);
        }

        params.put("unitId", getLoginedUser().getSchoolId());
        params.put("userId", getLoginedUser().getSyncUserId());
        baseHttpTask.execute(headerParams, urlParams, new Params(params));
    }
}
