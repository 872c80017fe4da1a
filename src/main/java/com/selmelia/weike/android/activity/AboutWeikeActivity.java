package com.selmelia.weike.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.notice.NoticeActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UpdateModel;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.DeviceUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.MD5;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.UpgradeProgressBarUtils;
import com.selmelia.weike.android.util.WeikeUpgradeDialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 关于微课落地页面
 */
public class AboutWeikeActivity extends BaseActivity {
    private final static String TAG = AboutWeikeActivity.class.getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.update_tip)
    private TextView updateTip;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.version)
    private TextView version;

    @InjectView(R.id.imageView1)
    private ImageView logo;

    @InjectView(R.id.update_area)
    private RelativeLayout updateLayout;
    @InjectView(R.id.official_notice_area)
    private RelativeLayout officialNotice;
    @InjectView(R.id.version_introduce_area)
    private RelativeLayout versionIntroduce;
    @InjectView(R.id.call_area)
    private RelativeLayout callLayout;

    @InjectView(R.id.call)
    private TextView callTextView;

    @InjectView(R.id.textView1)
    private TextView textView;

    // 更新用的
    private boolean isNeedUpdate = false;
    /**
     * Filled by each successful check that returns a model; its isNeedUpdate value later serves as
     * the force flag of the update dialog and download.
     */
    private UpdateModel updateModel;
    /**
     * Stays true until the first check result is handled, or until a missing network or a failure
     * clears it. While it is true, a result only updates the label and shows no dialog or toast.
     */
    private boolean isFirst = true;

    private String[] callPhonePer = {"android.permission.CALL_PHONE"};

    @InjectView(R.id.user_agreement)
    private TextView userAgreement;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_weike);
        // Reset on every creation so the automatic check started from initViews stays silent.
        isFirst = true;
        initViews();
    }


    //初始化页面
    private void initViews() {

        title.setVisibility(View.VISIBLE);
        title.setText("关于" + AreaPackageConfig.getCurrentEnum().getNameValue());
        logo.setImageResource(AreaPackageConfig.getAboutLogo(this));
        String versionStr = DeviceUtils.getAppVersion(this);
        // The installed version string is prefixed with V, so 1.2.3 is shown as V1.2.3.
        version.setText("V" + versionStr);
        textView.setText(AreaPackageConfig.getCopyRight());
        callTextView.setText(AreaPackageConfig.getCallPhone());

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUpdateData();
            }
        });
        // Fires the update listener once as the screen opens, running the first check while
        // isFirst is still true.
        updateLayout.performClick();

        //官方通知
        officialNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutWeikeActivity.this, NoticeActivity.class);
                startActivity(intent);
            }
        });



        //版本介绍
        versionIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.displayTextShort(AboutWeikeActivity.this,"版本介绍接webView");
            }
        });


        //拨打电话
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the helper returns true, or on Android below M, the dialer opens at once.
                // Otherwise dialing waits for onAllPermissionOk, and a refusal only shows a toast.
                boolean isStop = PermissionManager.callPhonePermission(AboutWeikeActivity.this, new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(String[] allPermissions, String[] isRefused) {
                        callPhone();
                    }

                    @Override
                    public void onPermissionDenied(String[] refusedPermissions) {

                        ToastUtils.displayTextShort(AboutWeikeActivity.this, "没有拨打电话权限，无法正常使用拨打电话");
                    }
                });
                if (isStop || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    callPhone();
                }

            }
        });


        //注册信息协议
        String textAgreement ="\u300a用户服务协议\u300b和\u300a隐私政策\u300b";
        // The escapes are the 《》 brackets around the two agreement titles; TextViewHtmlUtil turns
        // these titles into links using the URL map and the skin text colour.
        Map<String,String> textUrl = AreaPackageConfig.getTextUrlMap();
        CharSequence textViewSpannableString = TextViewHtmlUtil.getUrlContent(this, textAgreement, textUrl,R.color.skin_text1);
        // The links are applied only when the built text is non-empty. LinkMovementMethod makes
        // the spans clickable, and the transparent highlight hides the tap highlight.
        if (!Validators.isEmpty(textViewSpannableString.toString())) {
            userAgreement.setText(textViewSpannableString);
            userAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            userAgreement.setHighlightColor(getResources().getColor(R.color.color_transparent));
        }




    }

    /**拨打电话*/
    private void  callPhone(){
        try {
            // ACTION_DIAL opens the dialer with the configured number filled in; any exception,
            // such as no app handling the intent, is printed and nothing else happens.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+AreaPackageConfig.getCallPhone()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取升级数据
     */
    private void getUpdateData() {

        //如果没有网络 显示提示
        if (!ContextUtils.hasNetwork(AboutWeikeActivity.this)) {
            ToastUtils.displayTextShort(AboutWeikeActivity.this, "请先连接Wifi或蜂窝网络");
            isFirst = false;
            return;
        }


        updateTip.setVisibility(View.VISIBLE);
        updateTip.setText("正在加载");
        // BaseHttpTask reports through three callbacks: the data callback turns the JSON reply
        // into an UpdateModel, then the success or failure callback updates the screen.
        BaseHttpTask versionTask = new BaseHttpTask(AboutWeikeActivity.this, false);
        versionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // isNeedUpdate changes only when a model comes back. A build needs updating when
                // its internal version number exceeds the installed version code: 185 against 184
                // needs an update, while 184 against 184 does not.
                updateModel = (UpdateModel) result.getObject();
                if (updateModel != null) {
                    // 判断是否要需要更新
                    isNeedUpdate = updateModel.getInnerVerNo() > DeviceUtils.getAppVersionCode(AboutWeikeActivity.this);
                }

                //设置更新按钮的是否有更新的提示
                if (isNeedUpdate) {
                    updateTip.setText(getResources().getString(R.string.update_enable));
                    updateTip.setTextColor(Color.parseColor("#FF0000"));

                    //在跳转到关于微课页面时不调用升级提示
                    if (!isFirst) {
                        if (updateModel != null) {
                            showUpdateDialog();
                        }
                    } else {
                        isFirst = false;
                    }
                } else {
                    updateTip.setText(getResources().getString(R.string.update_disable));
                    updateTip.setTextColor(Color.parseColor("#c6c6c6"));
                    if (!isFirst) {
                        ToastUtils.displayTextShort(AboutWeikeActivity.this, "当前已是最新版本");
                    } else {
                        isFirst = false;
                    }
                }
            }
        });

        versionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {

                //如果加载失败 隐藏提示
                updateTip.setVisibility(View.GONE);
                isNeedUpdate = false;
                isFirst = false;
            }
        });

        versionTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonResult) throws JSONException {

                return JsonEntityUtils.dealWithVersionUpdate(jsonResult);
            }
        });

        // The task receives three Params in this order: the logged-in user's ticket, the
        // getVerInfo.htm URL built from the user's configured base URL, and form fields carrying
        // the update text and the map type.
        Params param = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/getVerInfo.htm";
        Params param1 = new Params(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("text", AreaPackageConfig.getUpdateString());
        params.put("mapType", getLoginedUser().getMapType() + "");
        Params param2 = new Params(params);
        versionTask.execute(param, param1, param2);

    }


    /**
     * 微课版本更新
     */
    private void showUpdateDialog() {
        String contentVersion = updateModel.getVersionNo();
        String contentUpdate = updateModel.getContent();
        final String md5 = updateModel.getMd5();
        final String downUrl = updateModel.getDownloadUrl();
        // The model's isNeedUpdate value goes both to the dialog and, through updateApk, to the
        // progress dialog as its force flag.
        final boolean isStopUpdate = updateModel.isNeedUpdate();

        WeikeUpgradeDialogUtils.show(AboutWeikeActivity.this, contentVersion, contentUpdate, isStopUpdate, new WeikeUpgradeDialogUtils.OkOnclickListner() {
            @Override
            public void onClick(View view, DialogInterface dialog, int tag) {
                // Confirming starts the install or download and then closes the dialog; cancelling
                // only closes it.
                updateApk(downUrl, md5, isStopUpdate);// 升级apk
                dialog.dismiss();
            }

        }, new WeikeUpgradeDialogUtils.CancelOnclickListner() {
            @Override
            public void onClick(View view, DialogInterface dialog, int tag) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 升级apk
     */
    private void updateApk(String downUrl, String md5, boolean isForceUpdate) {
        // Without external storage the download is refused with a toast.
        if (!ContextUtils.hasSdCard()) {
            ToastUtils.displayTextShort(AboutWeikeActivity.this, "SD卡不可用，无法下载，请安装SD卡后再试。");
            return;
        }

        // The target is the download directory joined with the update APK name. A file already
        // there is installed only when the server MD5 is non-empty and equals the file's MD5;
        // otherwise it is deleted and downloaded again. If hashing throws an IOException, the file
        // is kept and the download still goes to the same path.
        String urlSavePath = FileUtils.getDownloadApkDir(AboutWeikeActivity.this) + FileUtils.getUpdateApkName(AboutWeikeActivity.this);
        File uriPath = new File(urlSavePath);
        if (uriPath.exists()) {
            //先从本地比对md5
            try {
                String localMd5 = MD5.getFileMD5String(uriPath);
                LogUtils.debug(TAG, "apk文件服务器端的md5:" + md5 + ";本地的" + localMd5);
                if (!Validators.isEmpty(md5) && md5.equals(localMd5)) {
                    //直接安装
                    BaseActivityUtils.installApk(this, uriPath);
                    return;
                } else {
                    //删除文件
                    uriPath.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The progress dialog downloads from downUrl to urlSavePath; its cancel listener only
        // dismisses it.
        UpgradeProgressBarUtils.show(AboutWeikeActivity.this, isForceUpdate, downUrl, urlSavePath, new UpgradeProgressBarUtils.CancelOnclickListner() {
            @Override
            public void onClick(View view, DialogInterface dialog, int tag) {
                dialog.dismiss();
            }
        }, false);
    }
}
