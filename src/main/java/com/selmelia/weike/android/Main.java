/*
 * Runs the launch screen that decides where the app goes next and then finishes itself. It fetches
 * the privacy-text version from the server and, when needed, shows a chain of agreement dialogs.
 * Only after the user agrees, or when no dialog is needed or the request fails, does afterAgree
 * run initData, which picks the next activity into className. About 100 ms later getStartDataUrl
 * shows an optional start-page image with a skippable countdown and then an optional school image.
 * Every path ends in jumpActivity, which starts the chosen activity after a delay on a worker
 * thread or the handler, and finishes this one.
 */
package com.selmelia.weike.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.activity.BaseActivity2;
import com.selmelia.weike.android.activity.GatewayActivity;
import com.selmelia.weike.android.activity.LoginActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.db.SchoolLaunchDao;
import com.selmelia.weike.android.db.StartDataDaoAdapter;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.StartData;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.model.SchoolLaunchModel;
import com.selmelia.weike.android.model.user.UserModel;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.DeviceUtil;
import com.selmelia.weike.android.util.DeviceUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.NetWorkUtils;
import com.selmelia.weike.android.util.SyncImageLoader;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.UpdateWork;
import com.selmelia.weike.android.util.alterdialog.ProtocolDialogUtils;
import com.selmelia.weike.android.view.CountDownProgressView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Main extends BaseActivity2 {

    /**
     * Log tag for every LogUtils call in this class.
     */
    private static final String TAG = Main.class.getSimpleName();

    /**
     * Body of the first-time agreement dialog, used when the stored protocol version is not yet an
     * update case.
     */
    private static final String PROTOCOL =
        "\u5C0A\u656C\u7684\u7528\u6237\u60A8\u597D\uFF0C\u4E3A\u4FDD\u969C\u60A8\u7684\u9690\u79C1\u5B89\u5168\uFF0C\u672C\u5E94\u7528\u6240\u91C7\u96C6\u7684\u4FE1\u606F\u4EC5\u7528\u4E8E\u4E3A\u60A8\u63D0\u4F9B\u4F18\u8D28\u7684\u670D\u52A1\u4F53\u9A8C\uFF0C\u8BF7\u60A8\u5728\u4F7F\u7528\u524D\u52A1\u5FC5\u4ED4\u7EC6\u9605\u8BFB\u300A\u7528\u6237\u670D\u52A1\u534F\u8BAE\u300B\u548C\u300A\u9690\u79C1\u653F\u7B56\u300B\uFF0C"
            + "\u6211\u4EEC\u5C06\u4E25\u683C\u6309\u7167\u6700\u65B0\u7684\u6CD5\u5F8B\u6CD5\u89C4\u53CA\u76D1\u7BA1\u653F\u7B56\u8981\u6C42\u4F7F\u7528\u548C\u4FDD\u62A4\u60A8\u7684\u4E2A\u4EBA\u4FE1\u606F\uFF0C\u611F\u8C22\u60A8\u7684\u4FE1\u4EFB\u3002";

    /**
     * Body of the agreement dialog used when the server's protocol version is newer than a nonzero
     * stored one.
     */
    private static final String PROTOCOL1 =
        "\u5C0A\u656C\u7684\u7528\u6237\u60A8\u597D\uFF0C\u4E3A\u52A0\u5F3A\u5BF9\u60A8\u4E2A\u4EBA\u4FE1\u606F\u7684\u4FDD\u62A4\uFF0C\u6839\u636E\u6700\u65B0\u6CD5\u5F8B\u6CD5\u89C4\u8981\u6C42\uFF0C\u6211\u4EEC\u66F4\u65B0\u4E86\u9690\u79C1\u653F\u7B56\uFF0C\u8BF7\u60A8\u4ED4\u7EC6\u9605\u8BFB\u5E76\u786E\u8BA4\u300A\u9690\u79C1\u653F\u7B56\u300B\uFF08\u7279\u522B\u662F\u52A0\u7C97"
            + "\u6216\u4E0B\u5212\u7EBF\u6807\u6CE8\u5185\u5BB9\uFF09\uFF0C\u6211\u4EEC\u5C06\u4E25\u683C\u6309\u7167\u6700\u65B0\u7684\u6CD5\u5F8B\u6CD5\u89C4\u53CA\u76D1\u7BA1\u653F\u7B56\u5185\u5BB9\u4F7F\u7528\u548C\u4FDD\u62A4\u60A8\u7684\u4E2A\u4EBA\u4FE1\u606F\uFF0C"
            + "\u4E3A\u60A8\u63D0\u4F9B\u66F4\u597D\u7684\u670D\u52A1\uFF0C\u611F\u8C22\u60A8\u7684\u4FE1\u4EFB\u3002";

    /**
     * Body of the reminder dialog shown after the main agreement dialog is closed without
     * agreeing.
     */
    private static final String PROTOCOL2 = "\u82E5\u60A8\u4E0D\u540C\u610F\u672C\u9690\u79C1\u653F\u7B56\uFF0C\u5F88\u9057\u61BE\u6211\u4EEC\u5C06\u65E0\u6CD5\u4E3A\u60A8\u63D0\u4F9B\u670D\u52A1\u3002";

    /**
     * Delay used before leaving when no start-page image was shown and no school image loaded, so
     * the splash background stays visible for 3000 ms.
     */
    private static final int KEEP_TIME_MILLIS = 3 * 1000;

    /**
     * Bottom layer: shows the default splash background, or the downloaded start-page image when
     * there is one.
     */
    @InjectView(R.id.belowImage)
    private ImageView belowImage;
    /**
     * Top layer for the school launch image; it only becomes visible once that image loads.
     */
    @InjectView(R.id.aboveImage)
    private ImageView aboveImage;
    /**
     * Countdown skip control; its progress reaching zero or a click moves on to the school image
     * step.
     */
    @InjectView(R.id.skipBtn)
    private CountDownProgressView skipBtn;

    private StartDataDaoAdapter startDataDaoAdapter = DBManager.getStartDataDaoAdapter();
    private SchoolLaunchDao schoolLaunchDao = DBManager.getSchoolLaunchDao();
    /**
     * Pending navigation posted on handler, kept so a newer jump can cancel it first.
     */
    private Runnable jumpRunnable;
    /**
     * Volatile because the jump thread reads it; onDestroy sets it to null, and gotoActivity and
     * the jump thread both stop when they see null.
     */
    private volatile Handler handler = new Handler();
    /**
     * Next activity to open; written by initData, or later from the background re-login task, and
     * read when the jump runs, hence volatile.
     */
    private volatile Class className;
    private String selectedRegion;
    private PreferenceModel preferenceModel;
    /**
     * Set by reLogin(); switches jumpActivity to the handler path, which reads className at run
     * time so the background login result is used.
     */
    private boolean reLogin = false;
    /**
     * School launch image URL from the local DAO; empty means no school image is shown.
     */
    private String schoolUrl = "";
    /**
     * True only when a stored user has a username and auto-login on; school images are shown only
     * in that case.
     */
    private boolean isLogin = false;
    /**
     * Worker thread that sleeps and then navigates; kept so a later jump can interrupt the earlier
     * one.
     */
    private Thread thread;

    /**
     * Set only by the agree button, before the dialog is dismissed, so the dismiss listener can
     * tell agreeing from closing.
     */
    private boolean isAgree = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView and init; a duplicate launcher start finishes here
        // without building any UI or starting requests.
        if (checkTaskRoot()) {// 检测本activity是不是启动任务时的根Activity
            return;
        }

        // Runs before setContentView so the immersive flags are on the decor view from the start.
        initNavigationBar();

        setContentView(R.layout.main);

        init();
    }

    /**
     * 检测本activity是不是启动任务时的根Activity，若是从桌面图标重复创建则直接finish
     */
    private boolean checkTaskRoot() {
        // Only a non-root instance started from the launcher icon is finished; a non-root instance
        // with any other intent still runs normally.
        if (!isTaskRoot()) {
            LogUtils.debug(TAG, "\u5F53\u524D\u7684WelcomeActivity\u4E0D\u662F\u4EFB\u52A1\u7684\u6839activity");
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    LogUtils.debug(TAG,
                        "\u70B9\u51FB\u684C\u9762\u7684\u56FE\u6807\u8FDB\u5165\u5E94\u7528\uFF0C\u91CD\u590D\u521B\u5EFAWelcomeActivity\uFF0C\u76F4\u63A5finish\u6389WelcomeActivity");
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    private void init() {
        preferenceModel = getPreferenceModel();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // Stores the launching URI under "forword_uri" so later screens can pick it up after
            // this activity has finished.
            preferenceModel.saveSystemProperties("forword_uri", uri.toString(), Types.STRING);
        }
        // The region key chooses the stored user, the website config for the request and the login
        // records used later.
        selectedRegion = (String) preferenceModel.getSystemProperties("weike.selectedRegion",
            AreaPackageConfig.getDefaultRegion(), Types.STRING);

        belowImage.setImageResource(AreaPackageConfig.getMainBackground(this));

        getProtocolUpdated();
    }

    private void getProtocolUpdated() {
        // Protocol version request; any failure goes straight to afterAgree, so a failed request
        // never blocks startup with a dialog.
        BaseHttpTask downTask = new BaseHttpTask(false, false, this);

        downTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                JSONObject jsonObject = (JSONObject) results.getObject();
                String value = jsonObject.getString("configValue");
                // A missing configValue becomes 0, which is never greater than a stored version,
                // so no update dialog comes from it.
                int protocolVersion = value == null ? 0 : Integer.valueOf(value);
                initProtocolDialog(protocolVersion);
            }
        });

        downTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                afterAgree();
            }
        });

        // Returns the raw JSON unchanged so successCallback gets it as a JSONObject from
        // results.getObject().
        downTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                return data;
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        String url = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(selectedRegion).getEtohUrl()
            + "/config/getConfigValue.json";
        Params baseRequestUrl = new Params(url);
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The config code is the area type plus "_privacyVersion", so each area package can have
        // its own protocol version.
        paramMap.put("code", AreaPackageConfig.getAreaType() + "_privacyVersion");
        Params baseRequestParams = new Params(paramMap);
        // The task takes three Params in this order: the user's ticket, the full request URL, then
        // the query map.
        downTask.execute(params, baseRequestUrl, baseRequestParams);
    }

    private void initProtocolDialog(final int protocolVersion) {
        // Both preferences default so that a fresh install shows the dialog: show flag true,
        // stored version 0.
        boolean showProtocolDialog = preferenceModel.getBoolean(PreferenceConstants.SHOW_PROTOCOL_DIALOG, true);
        int oldProtocolVersion = preferenceModel.getInt(PreferenceConstants.PROTOCOL_VERSION, 0);
        // Update mode needs a nonzero stored version older than the server's. Example: stored 2
        // and server 3 gives an update dialog even if the show flag is false; stored 0 is never an
        // update.
        boolean isUpdate = protocolVersion > oldProtocolVersion && oldProtocolVersion != 0;
        LogUtils.debug(TAG, "protocolVersion:" + oldProtocolVersion);
        // A user who agreed while no version was stored gets the current server version recorded,
        // so a later server bump can be detected as an update.
        if (oldProtocolVersion == 0 && !showProtocolDialog) {
            preferenceModel.putInt(PreferenceConstants.PROTOCOL_VERSION, protocolVersion);
        }
        // Example: stored 3, server 3 and show flag false skips every dialog and goes on directly.
        if (showProtocolDialog || isUpdate) {//如果不需要展示dialog也直接进行之后的操作
            // Main dialog. Agreeing clears the show flag, stores the server version, dismisses and
            // continues; declining keeps the show flag set so the dialog returns next launch.
            final Dialog dialog1 = ProtocolDialogUtils.show(this, isUpdate ? "隐私政策更新" : "用户协议与隐私政策",
                isUpdate ? PROTOCOL1 : PROTOCOL, AreaPackageConfig.getTextUrlMap(), isUpdate ? "同意并继续" : "同意",
                new ProtocolDialogUtils.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int whichButton) {
                        isAgree = true;
                        preferenceModel.putBoolean(PreferenceConstants.SHOW_PROTOCOL_DIALOG, false);
                        preferenceModel.putInt(PreferenceConstants.PROTOCOL_VERSION, protocolVersion);
                        dialog.dismiss();
                        afterAgree();
                    }
                }, isUpdate ? "不同意" : "我再想想", new ProtocolDialogUtils.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int whichButton) {
                        preferenceModel.putBoolean(PreferenceConstants.SHOW_PROTOCOL_DIALOG, true);
                        dialog.dismiss();
                    }
                });
            // Last-chance dialog: one button goes back to the main dialog, the other closes all
            // activities through ActivityManager.
            final Dialog dialog3 = ProtocolDialogUtils.show(this, "要不再想想？", "", null, "再次查看",
                new ProtocolDialogUtils.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int whichButton) {
                        dialog1.show();
                        dialog.dismiss();
                    }
                }, "退出应用", new ProtocolDialogUtils.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ActivityManager.finishAllActivity();
                    }
                });
            // Reminder dialog reached when the main dialog closes without agreement; it leads back
            // to the main dialog or on to the last-chance dialog.
            final Dialog dialog2 = ProtocolDialogUtils.show(this, "温馨提醒", PROTOCOL2, AreaPackageConfig.getTextUrlMap(),
                "查看协议", new ProtocolDialogUtils.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int whichButton) {
                        dialog1.show();
                        dialog.dismiss();
                    }
                }, "仍不同意", new ProtocolDialogUtils.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int whichButton) {
                        dialog3.show();
                        dialog.dismiss();
                    }
                });

            if (dialog1 != null) {
                // Fires on every dismissal of the main dialog, including after agreeing, so
                // isAgree must already be set by then or the reminder would appear.
                dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isAgree) {
                            dialog2.show();
                        }

                    }
                });
                dialog1.show();
            }
        } else {
            afterAgree();
        }
    }

    private void afterAgree() {
        // Shows a long toast when a Wi-Fi proxy is detected; startup still continues.
        if (NetWorkUtils.isWifiProxy(this)) {
            ToastUtils.displayTextLong(this, "\u68C0\u6D4B\u5230\u7CFB\u7EDF\u5F00\u542F\u4E86\u7F51\u7EDC\u4EE3\u7406\u6A21\u5F0F");
        }
        DeviceUtil.checkDeviceId(Main.this);
        // Network type and the sound setup are done here, after agreement, before the next screen
        // is chosen.
        AppConstants.netType = NetWorkUtils.getNetType(getApplicationContext());
        AppApplication.initSingSound(getApplicationContext());
        // Must run before getStartDataUrl, since the jump paths reached from there read className.
        initData();
        // The 100 ms post runs the image step on a later pass of the main loop, after this method
        // returns.
        handler.postDelayed(new Runnable() {
            public void run() {
                getStartDataUrl();
            }
        }, 100);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        UserModel userModel = new UserModel(this);
        LoginUser loginUser = userModel.getLoginUser(selectedRegion);

        // The previous version code is stored in system properties; 0 means none was stored, so a
        // first install counts as a version change.
        int old_app_code = (Integer) preferenceModel.getSystemProperties("app.code", 0, Types.INTEGER);
        UpdateWork.onUpdate(old_app_code, this);
        int app_code = DeviceUtils.getAppVersionCode(this);
        // These local flags, derived from the new and old version codes, shadow the reLogin field;
        // the field is set only inside reLogin().
        boolean reLogin = UpdateWork.checkReLogin(app_code, old_app_code);
        boolean clearLogin = UpdateWork.checkClearLogin(app_code, old_app_code);
        boolean clearLoginToken = UpdateWork.checkClearLoginToken(app_code, old_app_code);
        // Any version change, including a first install, marks the ad config for update.
        if (app_code != old_app_code) {
            ApplicationConfigHelper.setAdNeedUpdate(this, true);
        }
        // The upgrade branch applies only when a user is stored and the version changed. Because
        // app.code is saved at the end, it runs once per upgrade.
        if (!Validators.isEmpty(loginUser.getUsername()) && (app_code != old_app_code)) {
            if (BaseActivityUtils.checkLoginedUser(getLoginedUser()) || reLogin || clearLogin) {
                // Checked in order: clearLogin wins; otherwise, without reLogin, the user goes to
                // the login screen with a toast; only with reLogin is a background login started.
                if (clearLogin) {// 取消自动登录，跳转登录页
                    loginUser.setAutoLogin(false);
                    DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
                    this.className = LoginActivity.class;
                } else if (reLogin == false) {
                    ToastUtils.displayTextShort(Main.this, "\u672C\u5730\u7528\u6237\u8D44\u6599\u8FC7\u671F\uFF0C\u8BF7\u91CD\u65B0\u767B\u5F55");
                    this.className = LoginActivity.class;
                } else {
                    reLogin(loginUser);
                }
            } else {
                // Clears four stored token entries in the current user's NoticeDB; the user still
                // goes to MainActivity.
                if (clearLoginToken) {// 清除先声英语的token
                    NoticeDB currLoginDB = new NoticeDB(Main.this, getLoginedUser().getUserId());
                    currLoginDB.setStringValue("singsong_accessToken_a", "");
                    currLoginDB.setStringValue("singsong_loginToken_a", "");
                    currLoginDB.setStringValue("singsong_accessToken_b", "");
                    currLoginDB.setStringValue("singsong_loginToken_b", "");
                    LogUtils.debug(TAG, "\u5148\u58F0\u82F1\u8BEDloginToken\u6E05\u9664");
                }
                this.className = MainActivity.class;
            }
        } else {
            // With no stored username, the config chooses between the gateway screen and the login
            // screen.
            if (Validators.isEmpty(loginUser.getUsername())) {
                if (!AreaPackageConfig.isShowGatewayActivity()) {
                    this.className = LoginActivity.class;
                } else {
                    this.className = GatewayActivity.class;
                }
            } else {
                // A stored user without auto-login always lands on the login screen. With
                // auto-login on, a true checkLoginedUser sends them there with a toast; otherwise
                // they go to MainActivity.
                if (loginUser.isAutoLogin()) {
                    if (BaseActivityUtils.checkLoginedUser(getLoginedUser())) {
                        LogUtils.debug(TAG, "\u672C\u5730\u7528\u6237\u8D44\u6599\u8FC7\u671F\uFF0C\u8BF7\u91CD\u65B0\u767B\u5F55");
                        ToastUtils.displayTextShort(Main.this, "\u672C\u5730\u7528\u6237\u8D44\u6599\u8FC7\u671F\uFF0C\u8BF7\u91CD\u65B0\u767B\u5F55");
                        this.className = LoginActivity.class;
                    } else {
                        this.className = MainActivity.class;
                    }
                } else {
                    this.className = LoginActivity.class;
                }
            }
        }
        // Saving the new code last keeps this run's comparisons against the old value.
        preferenceModel.saveSystemProperties("app.code", app_code, Types.INTEGER);
    }

    private void reLogin(final LoginUser loginUser) {
        // A null user finishes the activity here without choosing a next screen.
        if (loginUser == null) {
            finish();
            return;
        }
        reLogin = true;
        // Auto-login is switched off and saved before the attempt, so if the login fails, the
        // stored user keeps it off.
        loginUser.setUsername(getLoginedUser().getSequence());
        loginUser.setAutoLogin(false);
        DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
        // The login runs on ThreadUtils' scheduler; className stays null until it finishes and
        // then names MainActivity on success or LoginActivity on failure.
        final LoginModel loginModel = new LoginModel(this, getLoginedUser().getWebsiteConfig(), loginUser, false, false, new Handler());
        ThreadUtils.schedule(new Runnable() {
            public void run() {
                if (loginModel.login().isSuccess()) {
                    loginUser.setAutoLogin(true);
                    DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
                    Main.this.className = MainActivity.class;
                } else {
                    Main.this.className = LoginActivity.class;
                }
            }
        });
    }

    /**
     * 获取启动页地址
     */
    private void getStartDataUrl() {
        // Resets the background because this method runs after a delay and the view may still show
        // an earlier image.
        belowImage.setImageResource(AreaPackageConfig.getMainBackground(this));
        // Looks up the start-page entry by the current time in milliseconds as a string; no entry
        // means an empty picUrl.
        final StartData startData = startDataDaoAdapter.getStartData(new Date().getTime() + "");
        String picUrl = "";
        if (startData != null) {
            picUrl = startData.getPicUrl();
        }
        LogUtils.debug(TAG, "\u8282\u5047\u65E5\u542F\u52A8\u9875\u5730\u5740\uFF1A" + picUrl);

        // The school image URL is looked up for the school of the logged-in user; it is used only
        // later in loadSchoolUrl.
        schoolUrl = schoolLaunchDao.findUrl(new SchoolLaunchModel(getLoginedUser()).getSchoolId());
        LogUtils.debug(TAG, "\u5B66\u6821\u542F\u52A8\u9875\u5730\u5740\uFF1A" + schoolUrl);

        UserModel userModel = new UserModel(this);
        LoginUser loginUser = userModel.getLoginUser(selectedRegion);
        // isLogin never goes back to false here; it only becomes true for a stored user with a
        // username and auto-login.
        if (loginUser != null && !Validators.isEmpty(loginUser.getUsername())) {
            if (loginUser.isAutoLogin()) {
                isLogin = true;
            }
        }

        // Without a start-page image, the next step waits the full KEEP_TIME_MILLIS if no school
        // image loads, so the splash is not skipped at once.
        if (Validators.isEmpty(picUrl)) {
            LogUtils.debug(TAG, "\u6CA1\u6709\u8282\u5047\u65E5\u542F\u52A8\u9875\u56FE\u7247");
            loadSchoolUrl(true, false);
        } else {
            LogUtils.debug(TAG, "\u52A0\u8F7D\u8282\u5047\u65E5\u542F\u52A8\u9875\u56FE\u7247" + picUrl);
            SyncImageLoader.loadImage(0, picUrl, belowImage, ImageEnums.IMAGE_L,
                new SyncImageLoader.OnImageLoadListener() {
                    public void onImageLoad(int position, Bitmap bitmap, ImageView content, ImageEnums imageType) {
                        LogUtils.debug(TAG, "\u8282\u5047\u65E5\u542F\u52A8\u9875\u56FE\u7247\u52A0\u8F7D\u6210\u529F");
                        belowImage.setImageBitmap(bitmap);
                        // A click does nothing unless the entry has an init URL. Otherwise the
                        // countdown stops, the URL is saved under "advertise_url" and the next
                        // screen opens at once, skipping the school image.
                        belowImage.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                LogUtils.debug(TAG, "\u70B9\u51FB\u8DF3\u8F6C\u5E7F\u544A\u9875");
                                String initUrl = "";
                                if (startData != null) {
                                    initUrl = startData.getInitUrl();
                                }
                                if (Validators.isEmpty(initUrl)) {
                                    return;
                                }
                                skipBtn.stop();
                                skipBtn.setVisibility(View.GONE);
                                belowImage.setImageResource(AreaPackageConfig.getMainBackground(Main.this));
                                preferenceModel.saveSystemProperties("advertise_url", initUrl, Types.STRING);
                                jumpActivity(className, 0);
                            }
                        });
                        skipBtn.setVisibility(View.VISIBLE);
                        // Skipping removes the progress listener first, so the countdown cannot
                        // also call loadSchoolUrl when it reaches zero, and restores the default
                        // background.
                        skipBtn.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                skipBtn.setProgressListener(null);
                                loadSchoolUrl(false, true);
                            }
                        });
                        // When the countdown reaches zero, the school image step runs without
                        // resetting the background, so the start-page image stays behind the
                        // school image.
                        skipBtn.setProgressListener(new CountDownProgressView.OnProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                if (progress <= 0) {
                                    loadSchoolUrl(false, false);
                                }
                            }
                        });
                        skipBtn.start();
                    }

                    public void onError(int position, ImageView content, ImageEnums imageType) {
                        LogUtils.debug(TAG, "\u8282\u5047\u65E5\u542F\u52A8\u9875\u56FE\u7247\u52A0\u8F7D\u5931\u8D25");
                        // A failed start-page image goes on at once with the default background
                        // and no extra wait.
                        loadSchoolUrl(false, true);
                    }

                }, null);
        }
    }

    private void loadSchoolUrl(final boolean waitForTime, boolean isResetBg) {
        // Stopping and hiding the countdown and removing the image click listener make sure
        // neither the ad click nor the countdown can start another jump from here.
        skipBtn.stop();
        skipBtn.setVisibility(View.GONE);
        belowImage.setOnClickListener(null);
        if (isResetBg) {
            belowImage.setImageResource(AreaPackageConfig.getMainBackground(this));
        }
        // The school image is shown only for a logged-in auto-login user, when the area config
        // allows it, and when a URL exists.
        if (isLogin && AreaPackageConfig.isShowSchoolLaunch() && !Validators.isEmpty(schoolUrl)) {
            RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) aboveImage.getLayoutParams();
            // The bottom margin scales with screen height. Example: heightPixels 2670 gives 224 *
            // 2670 / 1335 = 448 px.
            params.setMargins(0, 0, 0, (int) (224.0f * DisplayUtils.getDisplayMetrics().heightPixels / 1335F));
            LogUtils.debug(TAG, "\u52A0\u8F7D\u5B66\u6821\u542F\u52A8\u9875\u56FE\u7247" + schoolUrl);
            SyncImageLoader.loadImage(0, schoolUrl, aboveImage, ImageEnums.IMAGE_L,
                new SyncImageLoader.OnImageLoadListener() {
                    public void onImageLoad(int position, Bitmap bitmap, ImageView content, ImageEnums imageType) {
                        belowImage.setImageResource(AreaPackageConfig.getMainBackground(Main.this));

                        int bmpWidht = bitmap.getWidth();
                        int bmpHeight = bitmap.getHeight();
                        LogUtils.debug(TAG, "\u5B66\u6821\u542F\u52A8\u9875\u52A0\u8F7D\u6210\u529F\u56FE\u7247\u5BBD\uFF1A" + bmpWidht + "\uFF0C\u56FE\u7247\u9AD8\uFF1A" + bmpHeight);
                        // scale is computed only for the log line below; the image view itself is
                        // not resized here.
                        float scale = AppConstants.screenWidth * 1f / bmpWidht;

                        LogUtils.debug(TAG, "\u5C4F\u5E55\u5BBD\uFF1A" + AppConstants.screenWidth + "\uFF0C\u7F29\u653E\u6BD4\uFF1A" + scale);
                        aboveImage.setVisibility(View.VISIBLE);
                        aboveImage.setImageBitmap(bitmap);
                        // A loaded school image stays for 1000 ms before the jump, whatever
                        // waitForTime is.
                        jumpActivity(className, 1000);
                    }

                    public void onError(int position, ImageView content, ImageEnums imageType) {
                        LogUtils.debug(TAG, "\u5B66\u6821\u542F\u52A8\u9875\u52A0\u8F7D\u5931\u8D25");
                        aboveImage.setVisibility(View.GONE);
                        // waitForTime is true only when no start-page image was shown; then the
                        // splash still holds for KEEP_TIME_MILLIS.
                        if (waitForTime) {
                            jumpActivity(className, KEEP_TIME_MILLIS);
                        } else {
                            jumpActivity(className, 0);
                        }
                    }

                }, null);
        } else {
            if (waitForTime) {
                jumpActivity(className, KEEP_TIME_MILLIS);
            } else {
                jumpActivity(className, 0);
            }
        }

    }

    /**
     * 如果设备有虚拟键，那么隐藏虚拟键栏
     */
    private void initNavigationBar() {
        boolean hasNavigationBar = DisplayUtils.hasNavigationBar(this);
        LogUtils.debug(TAG, (hasNavigationBar ? "\u6709" : "\u6CA1\u6709") + "\u865A\u62DF\u952E");
        // Without a navigation bar, the immersive flags are never touched.
        if (!hasNavigationBar)
            return;
        toggleHideBar();
    }

    /**
     * Detects and toggles immersive mode (also known as "hidey bar" mode).
     */
    public void toggleHideBar() {

        // The UI options currently enabled are represented by a bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // True when the sticky flag is already set; the result is only logged, since each flag
        // below is toggled whatever its state.
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            LogUtils.info(TAG, "Turning immersive mode mode off. ");
        } else {
            LogUtils.info(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding: Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each flag is flipped with XOR, so a second call restores the previous state.
            // Example: starting from 0, all three flags become set.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Sticky immersive mode only augments the behavior of HIDE_NAVIGATION and FULLSCREEN;
        // all three flags are toggled together.
        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so back, call, volume and the others do nothing
        // while the launch screen waits; HOME falls through to the same return.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_SYM:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转至适当的Activity界面
     *
     * @param className
     *            目标跳转的Activity界面
     */
    private void jumpActivity(Class<?> className, long delay) {
        // After a background re-login, the handler path is used because it reads className when it
        // runs; the thread path uses the class passed in at call time.
        if (reLogin) {
            gotoActivity(className, false, delay);
        } else {
            gotoActivity(className, true, delay);
        }
    }

    private void gotoActivity(final Class<?> cls, boolean isThread, final long delay) {

        // A null handler means onDestroy has run, so no navigation is scheduled.
        if (handler == null) {
            return;
        }
        if (isThread) {
            if (thread != null) {
                // Interrupting the earlier jump thread cuts its sleep short.
                thread.interrupt();
            }
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked again after sleeping, since onDestroy may have run during the delay.
                    if (handler == null) {
                        return;
                    }
                    _gotoActivity(cls);
                }
            }, "startLaunch");
            thread.start();
        } else {
            if (jumpRunnable != null) {
                // Removes any earlier pending jump, so at most one jump is queued on the handler.
                handler.removeCallbacks(jumpRunnable);
            }
            jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    // Ignores cls and reads className when the jump runs, so it gets whatever the
                    // re-login task has set by then.
                    _gotoActivity(Main.this.className);
                }
            };
            handler.postDelayed(jumpRunnable, delay);
        }

    }

    /**
     * Synchronized so jumps from the worker thread and the handler run one at a time. A null class
     * falls back to LoginActivity.
     */
    private synchronized void _gotoActivity(Class<?> cls) {
        Class<?> targetClass = cls;
        if (targetClass == null) {
            targetClass = LoginActivity.class;
            LogUtils.debug(TAG, "\u8DF3\u8F6C\u9ED8\u8BA4\u767B\u5F55\u9875");
        } else {
            LogUtils.debug(TAG, "\u754C\u9762\u8DF3\u8F6C" + targetClass.getSimpleName());
        }
        Intent intent = new Intent();
        try {
            intent.setClass(Main.this, targetClass);
            // MainActivity gets "is_sync_verify" and LoginActivity gets "isLogin", both true;
            // other targets get no extra.
            if (targetClass == MainActivity.class) {
                intent.putExtra("is_sync_verify", true);
            } else if (targetClass == LoginActivity.class) {
                intent.putExtra("isLogin", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
            intent.setClass(Main.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } finally {
            // The launch screen always finishes, whether the first or the fallback start was used.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing handler makes gotoActivity and any sleeping jump thread return without
        // navigating; pending handler posts are removed first.
        thread = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }
}
