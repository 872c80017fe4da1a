/*
 * Runs the main logged-in screen: a seven-slot tab host whose footer layout, fragment order and
 * visible buttons depend on the region package (YouKen, BinJiang, GuanKong), on the new or old
 * home layout and on the user type. onCreate builds the footer and tabs, starts and binds the
 * message service and registers broadcast receivers. The first onResume then either logs in again
 * on a worker thread or goes straight to afterSyncVerify, which starts push, the update check and
 * the first data loads. Server and socket results are written to local DAOs and the unReadNums
 * badge counts, then pushed to tab fragments through callFragment with tags Fragment_0 to
 * Fragment_6, whose meaning shifts with the layout; fragments call back through callByFragment. A
 * student-only eye-protection timer counts foreground seconds in the static appUsedTime and opens
 * a rest dialog when the configured limit is reached.
 */
package com.selmelia.weike.android.tabfragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.push.HmsMessaging;
import com.selmelia.andframe.bigapple.cache.AnCacheUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.BaseActivity2;
import com.selmelia.weike.android.activity.EyeActDialog;
import com.selmelia.weike.android.activity.OAuthTwoActivity;
import com.selmelia.weike.android.activity.ProfileActivity;
import com.selmelia.weike.android.activity.SubContentActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.mychild.MyChildInfoActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.HomeWatcher;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.AttendanceHistoryAdapter;
import com.selmelia.weike.android.db.ClazzDaoAdapter;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.FriendDaoAdapter;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.StartDataDaoAdapter;
import com.selmelia.weike.android.db.SubMsgDetailDaoAdapter;
import com.selmelia.weike.android.db.SubscriptionDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.weike.android.dto.SysAndAppNoticeBigDto;
import com.selmelia.weike.android.entity.Account;
import com.selmelia.weike.android.entity.Attendance;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Friend;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SchoolLaunch;
import com.selmelia.weike.android.entity.StartData;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.entity.StudyBaoFast;
import com.selmelia.weike.android.entity.UpdateModel;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategory;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategoryTemplete;
import com.selmelia.weike.android.enums.CommandEnum;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.PublicTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.helper.EyeHelper;
import com.selmelia.weike.android.helper.YunCloudHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.model.UserLogModel;
import com.selmelia.weike.android.model.WIFIAuthentication;
import com.selmelia.weike.android.model.user.UserModel;
import com.selmelia.weike.android.oppo.OppoPushCallBack;
import com.selmelia.weike.android.service.LogPushService;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BadgeUtils;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.ChatUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DeviceUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageLoaderUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.JsonRespHandleUtils;
import com.selmelia.weike.android.util.LogUploadUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.MD5;
import com.selmelia.weike.android.util.NewTypeSocketUtil;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.ReceiverUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.UpgradeProgressBarUtils;
import com.selmelia.weike.android.util.WeakPasswordDialogUtils;
import com.selmelia.weike.android.util.WeikeUpgradeDialogUtils;
import com.selmelia.weike.android.util.WhiteListUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils3;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtilsForExit;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.getuipush.GetuiPushUtil;
import com.selmelia.weike.android.util.originalcopy.FragmentTabHost;
import com.selmelia.weike.android.activity.SettingActivity;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.SysAndAppNewsMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.FromQueryFriendVersionII;
import net.quatenex.weixinserver.message.httptype.PublicAttentedInfoMessage;
import net.quatenex.weixinserver.message.httptype.resp.FromQueryFriendVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.PublicAttentedInfoRespMessage;
import net.quatenex.weixinserver.message.resp.SysAndAppNewsRespMessage;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.SkinLoaderListener;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * currentTab is the main shared UI state: it selects the tab host page and the footer highlight,
 * and many refreshes compare it against layout-specific indices before they call a fragment.
 */
public class MainActivity extends BaseFragmentActivity {

    private static final String TAG = "MainActivity";

    /**
     * Intent extra read in onActivityResult for REQUEST_HMS_RESOLVE_ERROR; an int of 0 re-enables
     * HMS auto init, while 8, 13 and other values only choose a log message.
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";
    /** 当前选中的tab */
    public static final String PARAM_CURRENT_TAB = "currentTab";
    /**
     * Boolean launch extra: when true, the first onResume runs the login again in the background
     * before afterSyncVerify; when false or absent, afterSyncVerify runs directly.
     */
    public static final String PARAM_SYNC_VERIFY = "is_sync_verify";
    public static final int EYE_ALARM_REQUEST = 1002;

    /**
     * Prefix of the tab specs created in initView. The number after it is the position in the
     * fragment class array, not the digit in a fragment class name, so in the new non-BinJiang
     * layout Fragment_0 hosts Fragment7.
     */
    private static final String FRAGMENT_TAG_PREFIX = "Fragment_";
    // 华为推送解决错误请求码
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;

    /**
     * Static, so it is visible to other screens. No code in this class assigns it;
     * stopEyeTimerReceiver dismisses it only when it is set and showing.
     */
    public static Dialog eyeDialog;

    /**
     * Set up in initView with real_tab_content as the fragment container; callByFragment returns
     * early while it is still null.
     */
    @InjectView(R.id.tab_host)
    private FragmentTabHost tabHost;
    /**
     * Three alternative footers exist in the layout. injectFooterView hides all of them and shows
     * one, and footerLayout points to that one.
     */
    @InjectView(R.id.tabs)
    private RelativeLayout tabs;
    @InjectView(R.id.ucTabs)
    private RelativeLayout ucTabs;
    @InjectView(R.id.bjTabs)
    private RelativeLayout bjTabs;
    /**
     * The visible footer. Every tab button and badge view is looked up inside it, so it must be
     * chosen before initFooter runs.
     */
    private RelativeLayout footerLayout;
    /**
     * Injected from the activity layout, but injectFooterView reassigns it to the footerLinear
     * inside the chosen footer, which is the view that initFooterSkin gives a background.
     */
    @InjectView(R.id.footerLinear)
    private LinearLayout footerLinear;
    /**
     * Seven-slot arrays indexed by tab position. The same index selects the tab host page, so slot
     * i of the buttons, images, texts and drawables must describe Fragment_i.
     */
    private RelativeLayout[] mainTabBtns;
    private ImageView[] mainTabImgs;
    private TextView[] mainTabTexts;
    /**
     * Filled by initFooterSkin from the skin folder. setSelectedTabStyle and clearSelectedTabStyle
     * switch the image at currentTab between the two arrays.
     */
    private Drawable[] footerUnselectedImages;
    private Drawable[] footerSelectedImages;
    /**
     * Colours from SkinChooseUtil for the current skin type; they are applied together with the
     * selected and unselected images.
     */
    private int footerUnselectedTextColor;
    private int footerSelectedTextColor;

    /**
     * -1 means no tab has been chosen yet, and gotoMainTab then skips clearSelectedTabStyle.
     * onResume treats -1 on a restart as a reason to open tab 0. Otherwise it holds 0 to 6.
     */
    private int currentTab = -1;
    /**
     * Read by onBackPress: the task moves to the background only while this is true.
     */
    private boolean canExit = true;

    /**
     * DAO adapters are fetched once when the instance is created and then reused by the callbacks
     * below.
     */
    private ClazzDaoAdapter clazzDaoAdapter = DBManager.getClazzDaoAdapter();
    private MsgGroupDaoAdapter msgGroupDaoAdapter = DBManager.getMsgGroupDaoAdapter();
    private StartDataDaoAdapter startDataDaoAdapter = DBManager.getStartDataDaoAdapter();

    /**
     * Lets a caller block onBackPress; with false, a back press does nothing after Fragment_0 has
     * received EXIT.
     */
    public void setCanExit(final boolean canExit) {
        this.canExit = canExit;
    }


    /**
     * Return values of getFragment2Type. They decide which of the study, new-study or work buttons
     * resetFooter shows and which fragment ALL_NEW notifies.
     */
    public final static int OLD_STUDY_TYPE = 0;  // 旧学习宝
    public final static int WORK_TYPE = 1;       // 工作
    public final static int NEW_STUDY_TYPE = 2;  // 新学习宝

    /**
     * Runs WIFIAuthentication.checkArea on the ThreadUtils pool rather than the calling thread,
     * with the user read when the task runs. Called from onCreate and again for ALL_NEW.
     */
    private void startWIFIAUTH() {
        // 调用WI-FI认证接口
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                WIFIAuthentication.checkArea(MainActivity.this, getLoginedUser());
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_fragment);
        // The BinJiang branch of injectFooterView reads the user type, so the logged-in user is
        // used before the check below.
        injectFooterView();
        // A true result ends the screen before any binding, receiver or tab setup: the message
        // service stops, caches clear and the activity finishes. isNeedUnBind is cleared because
        // bindService below is never reached on this path.
        if (BaseActivityUtils.checkLoginedUser(getLoginedUser())) {
            isNeedUnBind = false;
            stopService(new Intent(this, MsgClientService.class));
            CacheUtils.clearAll();
            this.finish();
            return;
        }

        // 调用WI-FI认证接口
        startWIFIAUTH();

        // The learning date is reset to 0 and the user-center refresh flag is cached so study
        // pages reload. The removed keys drop cached work data and the timestamps that throttle
        // study and work refreshes, including the six-hour gate in loadServerWorkApp.
        getNoticeDB().setLearningDate(getLoginedUser().getUserId(), 0);// 强制刷新学习宝页面
        CacheUtils.setObjectToCache("learning_user_center_refresh", true);

        getNoticeDB().removeKey("study.bao.last.update.time");
        getNoticeDB().removeKey("work.other.last.update.time");// 控制学习宝外部应用刷新时间
        getNoticeDB().removeKey("work.last.update.time");
        getNoticeDB().removeKey("work.data");
        getNoticeDB().removeKey("study.order.url");

        // Tab priority, lowest to highest: 0 by default, 1 for BinJiang non-teachers, the value
        // saved in onSaveInstanceState, then the PARAM_CURRENT_TAB extra of the launching intent.
        // Example: a BinJiang parent with no saved state and no extra starts on tab 1.
        int defaultTab = 0;
        if (AreaPackageConfig.isBinJiang() && getLoginedUser().getUserType() != UserType.TEACHER) {
            // 宾江非教师用户默认显示第二个页签
            defaultTab = 1;
        }
        if (savedInstanceState != null) {
            LogUtils.debug(TAG, "onCreate--savedInstanceState不为空");
            defaultTab = savedInstanceState.getInt(PARAM_CURRENT_TAB);
        }
        LogUtils.debug(TAG, "defaultTab--" + defaultTab);
        // This local holds the chosen tab; the field stays -1 until gotoMainTab below assigns it.
        int currentTab = getIntent().getIntExtra(PARAM_CURRENT_TAB, defaultTab);
        LogUtils.debug(TAG, "currentTab：" + this.currentTab);

        // A failure to start the service only prints a trace and does not stop tab setup. The bind
        // that follows uses BIND_AUTO_CREATE, so the bind can create the service itself.
        try {
            startSocketService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 绑定socket
        bindService(new Intent(this, MsgClientService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // initReceiver must create the receivers before registerReceiver registers the fields it
        // set; in the reverse order null receivers would be passed.
        initReceiver();
        registerReceiver();

        // initView creates the tabs and the footer arrays that gotoMainTab indexes, so it has to
        // come before the first tab switch.
        initView();
        gotoMainTab(currentTab);

        LogUtils.debug(TAG, "onCreate end");
    }

    /**
     * Picks one push channel from GetuiPushUtil.getCurPushType and registers with it only when the
     * matching support check passes. Any other type, or a failed check, only logs an error. The
     * type string is saved in every case, and onDestroy reads it back.
     */
    private void initPush() {
        LogUtils.debug(TAG, "当前系统：" + AppConstants.getRomType().getName());

        String type = GetuiPushUtil.getCurPushType(this);
        LogUtils.debug(TAG, "当前推送类型：" + type);

        if ("huawei".equals(type)
                && GetuiPushUtil.isSupportHuawei()) {
            // For this channel, registration means switching on HmsMessaging auto init rather than
            // making an explicit register call.
            setAutoInitEnabled(true);
        } else if ("oppo".equals(type)
                && GetuiPushUtil.isSupportOppo(this)) {
            // The app key and secret come from string resources. OppoPushCallBack receives the
            // registration result together with the current user.
            String oppoAppKey = getResources().getString(R.string.oppoAppKey);
            String oppoAppSecret = getResources().getString(R.string.oppoAppSecret);
            final OppoPushCallBack cb = new OppoPushCallBack(this, getLoginedUser());
            HeytapPushManager.register(getApplicationContext(), oppoAppKey, oppoAppSecret, cb);
        } else if ("xiaomi".equals(type)
                && GetuiPushUtil.isSupportXiaomi()) {
            // 注册小米推送服务
            if (AppApplication.shouldInit(this)) {
                // shouldInit can skip registration here, while the dev-mode logger below is still
                // installed.
                MiPushClient.registerPush(this, getResources().getString(R.string.xiaoMiAppId),
                        getResources().getString(R.string.xiaoMiAppKey));
            }
            // 开发模式下打开log开关，调试使用
            if (ApplicationConfigHelper.isDevMode()) {
                // Sends MiPush log lines into LogUtils under this activity's tag; setTag is
                // ignored, so every line uses TAG.
                Logger.setLogger(this, new LoggerInterface() {

                    @Override
                    public void setTag(String tag) {
                        // ignore
                    }

                    @Override
                    public void log(String content, Throwable t) {
                        LogUtils.debug(TAG, content, t);
                    }

                    @Override
                    public void log(String content) {
                        LogUtils.debug(TAG, content);
                    }

                });
            }
        } else {
            LogUtils.error(TAG, "暂不支持推送");
        }
        // 保存当前推送类型
        GetuiPushUtil.setLastPushType(type);
    }

    /**
     * 开启初始化
     *
     * @param enable
     */
    private void setAutoInitEnabled(boolean enable) {
        // Passes the flag on to HmsMessaging; the two branches differ only in the value and the
        // log text. Called with true from initPush and after a resolved error in onActivityResult.
        if (enable) {
            HmsMessaging.getInstance(this).setAutoInitEnabled(true);
            LogUtils.info(TAG, "setAutoInitEnabled: true");
        } else {
            HmsMessaging.getInstance(this).setAutoInitEnabled(false);
            LogUtils.info(TAG, "setAutoInitEnabled: false");
        }
    }

    /**
     * Posts the post-login start-up to the main handler, because verifyLoginUser calls this from a
     * ThreadUtils worker. Order matters: setPageData sets the badges before the message list
     * request, and getServerAppUpdated shows the first-login prompt only when no newer version is
     * offered, so the two dialogs do not stack. getUpYunConfig starts with true, which allows one
     * retry.
     */
    private void afterSyncVerify() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                initPush();
                getEyeInterval();// 获取护眼时长

                // Other components learn of the current user through this broadcast, which carries
                // it in the LoginUser extra.
                Intent intent = new Intent(Constants.LOGINED_USER_CHANGED_BROADCAST);
                intent.putExtra("LoginUser", getLoginedUser());
                sendBroadcast(intent);
                // 提示弱密码
                if (isWeakPassword() && !AreaPackageConfig.weakenPwdControl()
                        && getLoginedUser().getPasswordSet() == 0) {
                    // The weak-password prompt needs all three conditions: isWeakPassword, a
                    // region that does not weaken password control, and passwordSet equal to 0.
                    showWeakPasswordDialog();
                }
                setPageData();// 初始化数据
                // Work data and its red point are loaded only for teachers with both a sync user
                // id and an OA domain, which is the case getFragment2Type reports as WORK_TYPE.
                if (getFragment2Type() == WORK_TYPE) {
                    // 第二个页签是工作
                    loadServerWorkApp();// 获取工作web地址
                    loadWorkRedPoint();// 获取工作红点
                }
                getServerLatestMsgList();// 获取消息列表
                // Fragment_2 is the contact page only in the old layout.
                if (!AreaPackageConfig.isShowNewHome()) {
                    callFragment(FRAGMENT_TAG_PREFIX + 2, CommandEnum.CONTACT_CLASS_RELOAD.getValue());
                } else {
                    sendBroadcast(new Intent(Constants.ACTION_NEW_CLASS_CHANGE));
                }
                // 服务器更新提示
                getServerAppUpdated();
                // 下载白名单
                WhiteListUtils.downloadListData(MainActivity.this, getLoginedUser());

                // 获取又拍云配置
                getUpYunConfig(true);
            }
        });
    }

    /**
     * Uses a preference flag keyed by the user's sequence. Only a stored true shows the dialog,
     * and the same posted task writes false back, so the prompt appears once. An empty sequence
     * skips the check.
     */
    private void firstLoginDialog() {
        // 首次登录时弹出完善信息提示（只弹出一次）
        final String sequence = getLoginedUser().getSequence();
        if (Validators.isEmpty(sequence)) {
            return;
        }

        if (getPreferenceModel().getBoolean(sequence, false)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showFirstLoginDialog();
                    getPreferenceModel().putBoolean(sequence, false);
                }
            });
        }
    }

    /**
     * Requests the config through YunCloudHelper. On failure, the first call retries itself once
     * with isFirst false; a second failure is dropped, and success needs no handling here.
     */
    private void getUpYunConfig(final boolean isFirst) {
        YunCloudHelper.getUpYunConfig(this, getLoginedUser(), false, new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                if (isFirst) {
                    getUpYunConfig(false);
                }
            }

            @Override
            public void onSuccess(Results results) {
            }
        });
    }

    /**
     * Asks getVerInfo.htm for the latest version, sending AreaPackageConfig.getUpdateString as
     * text. dataCallback turns the JSON into an UpdateModel, and success compares its inner
     * version number with the installed version code. Example: server 120 and local 118 open the
     * upgrade dialog; server 118, a null model or a failed request go on to firstLoginDialog.
     */
    private void getServerAppUpdated() {
        BaseHttpTask baseAsyncTask = new BaseHttpTask(this, false);
        baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(final Results result) {
                // 获取服务器最新版本
                final UpdateModel updateModel = (UpdateModel) result.getObject();
                if (updateModel != null) {
                    int newVersioncode = updateModel.getInnerVerNo();
                    int localVersioncode = DeviceUtils.getAppVersionCode(MainActivity.this);
                    String versionNo = updateModel.getVersionNo();
                    String content = updateModel.getContent();
                    final String downUrl = updateModel.getDownloadUrl();

                    if (newVersioncode > localVersioncode) {
                        // 有新版本，弹出升级提示
                        downloadApk(versionNo, content, downUrl, updateModel.isNeedUpdate(), updateModel.getMd5());
                    } else {
                        firstLoginDialog();
                    }
                } else {
                    firstLoginDialog();
                }
            }
        });
        baseAsyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(final Results result) {
                firstLoginDialog();
            }
        });

        baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(final JSONObject resultObj) throws JSONException {
                return JsonEntityUtils.dealWithVersionUpdate(resultObj);
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        String serverAppDownUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/getVerInfo.htm";
        Params urlKey = new Params(serverAppDownUrl);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("text", AreaPackageConfig.getUpdateString());
        baseAsyncTask.execute(params, urlKey, new Params(paramMap));
    }

    /**
     * 弹出版本更新对话框
     *
     * @param downUrl APK下载地址
     */
    private void downloadApk(final String versionNo, final String content, final String downUrl,
            final boolean isUpdateCompulsory, final String md5) {
        // An upgrade dialog that is already showing is dismissed first, so a forced check from
        // onResume cannot stack a second one. updateDialog is kept so onResume can tell whether a
        // prompt is open.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateDialog = WeikeUpgradeDialogUtils.show(this, versionNo, content, isUpdateCompulsory,
                new WeikeUpgradeDialogUtils.OkOnclickListner() {

                    @Override
                    public void onClick(final View view, final DialogInterface di, final int which) {
                        // The dialog is closed only after updateApk has started the install or the
                        // download.
                        updateApk(downUrl, md5, isUpdateCompulsory);
                        di.dismiss();
                    }
                }, new WeikeUpgradeDialogUtils.CancelOnclickListner() {
                    @Override
                    public void onClick(final View view, final DialogInterface di, final int which) {
                        di.dismiss();
                    }
                });
    }

    /** 安装apk */
    private void updateApk(final String apkUrl, final String md5, final boolean isUpdateCompulsory) {
        // 1.判断是否内存卡存在 2.本地已有相同apk时直接安装 3.否则下载
        if (ContextUtils.hasSdCard()) {
            // The target path is the download directory plus the update file name from FileUtils.
            // It serves both the existing-file check and the download destination.
            String savePath = FileUtils.getDownloadApkDir(this) + FileUtils.getUpdateApkName(this);
            File file = new File(savePath);
            // 本地文件已存在、且md5一致，直接安装
            if (file.exists()) {
                try {
                    // A local file is installed only when the server md5 is non-empty and equals
                    // the file's md5. An empty or different md5 deletes the file and falls through
                    // to a fresh download. If hashing throws IOException, the file is kept and the
                    // download still starts.
                    String loaclMd5 = MD5.getFileMD5String(file);
                    LogUtils.debug(TAG, "apk文件服务器端的md5:" + md5 + ";本地的" + loaclMd5);
                    if (!Validators.isEmpty(md5) && md5.equals(loaclMd5)) {
                        BaseActivityUtils.installApk(this, file);
                        return;
                    }
                    // md5不一致，删除本地apk文件
                    file.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 关闭已显示的下载进度框，防止重复弹窗
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // UpgradeProgressBarUtils downloads apkUrl to savePath with the compulsory flag passed
            // through. progressDialog is kept so onResume can see that a download is running.
            progressDialog = UpgradeProgressBarUtils.show(this, isUpdateCompulsory, apkUrl, savePath,
                    new UpgradeProgressBarUtils.CancelOnclickListner() {
                        @Override
                        public void onClick(final View view, final DialogInterface di, final int which) {
                            di.dismiss();
                        }
                    }, false);
        } else {
            // Without external storage nothing is downloaded; the user only sees a toast.
            ToastUtils.displayTextShort(this, "SD卡不可用，无法下载，请安装SD卡后再试。");
        }
    }

    /**
     * Confirm opens SubContentActivity as the change-password page with a new, empty Account;
     * cancel just closes the dialog. FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting
     * as the user leaving this activity.
     */
    private void showWeakPasswordDialog() {
        WeakPasswordDialogUtils.show(this, new WeakPasswordDialogUtils.OkOnclickListner() {
            @Override
            public void onClick(final View view, final DialogInterface di, final int which) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SubContentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                Bundle bundle = new Bundle();
                bundle.putString("title", "修改密码");
                bundle.putSerializable("account_str", new Account());
                intent.putExtras(bundle);
                startActivity(intent);
                di.dismiss();
            }
        }, new WeakPasswordDialogUtils.CancelOnclickListner() {
            @Override
            public void onClick(final View view, final DialogInterface di, final int which) {
                di.dismiss();
            }
        });
    }

    private void showFirstLoginDialog() {
        String message = "";
        if (getLoginedUser().getUserType() == UserType.PARENT) {
            message = "为了您的孩子能顺利加入班级找到他/她的小伙伴，建议您尽快完善孩子信息";
        } else if (getLoginedUser().getUserType() == UserType.TEACHER) {
            message = "为了您的学生能顺利加入您创建的班级，建议您填写真实姓名后再创建班级";
        }

        // Only parents and teachers get a message; for other user types it stays empty and no
        // dialog appears.
        if (Validators.isEmpty(message)) {
            return;
        }

        CommonDialogUtils.show(this, false, message, null, "立即前往",
                new CommonDialogUtils.OkOnclickListner() {
                    @Override
                    public void onClick(final View view, final DialogInterface di, final int which) {
                        // The request codes tie this to onActivityResult, which opens the personal
                        // tab when either screen returns. A parent with no children, or with a
                        // null first child, returns before di.dismiss, so the dialog stays open.
                        if (getLoginedUser().getUserType() == UserType.TEACHER) {
                            Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                            startActivityForResult(intent, Fragment4.REQUEST_PROFILE);
                        } else if (getLoginedUser().getUserType() == UserType.PARENT) {
                            List<Student> childList = getLoginedUser().getChildList();

                            if (Validators.isEmpty(childList)) {
                                return;
                            }

                            Student student = childList.get(0);

                            if (student == null) {
                                return;
                            }

                            Intent intent = new Intent(MainActivity.this, MyChildInfoActivity.class);
                            Bundle b = new Bundle();
                            b.putString("child_id", student.getId());
                            b.putString("child_name", student.getName());
                            intent.putExtras(b);
                            startActivityForResult(intent, Fragment4.REQUEST_CHILD_INFO);
                        }
                        di.dismiss();
                    }
                }, "取消", new CommonDialogUtils.CancelOnclickListner() {
                    @Override
                    public void onClick(final View view, final DialogInterface di, final int which) {
                        di.dismiss();
                    }
                }, "", null);
    }

    /**
     * Hides the three footers and shows one: ucTabs for YouKen, bjTabs for BinJiang teachers, and
     * tabs otherwise. The badge views below are then looked up inside that footer, so every later
     * badge update writes to the visible copy. callByFragment repeats this for ALL_NEW.
     */
    private void injectFooterView() {
        tabs.setVisibility(View.GONE);
        ucTabs.setVisibility(View.GONE);
        bjTabs.setVisibility(View.GONE);

        if (AreaPackageConfig.isYouKen()) {
            footerLayout = ucTabs;
        } else if (AreaPackageConfig.isBinJiang()) {
            if (getLoginedUser().getUserType() == UserType.TEACHER) {
                footerLayout = bjTabs;
            } else {
                footerLayout = tabs;
            }
        } else {
            footerLayout = tabs;
        }

        footerLayout.setVisibility(View.VISIBLE);

        footerLinear = (LinearLayout) footerLayout.findViewById(R.id.footerLinear);
        // 消息页签未读消息
        newMsgText = (TextView) footerLayout.findViewById(R.id.newMsgText);
        // 学习页签未读消息
        newXueXiBaoText = (TextView) footerLayout.findViewById(R.id.learningNumPoint);
        // 学习页签纯红点
        newXueXiBaoImagePoint = (ImageView) footerLayout.findViewById(R.id.learningPurePoint);
        // 通讯录页签未读消息
        newFriendMsgText = (TextView) footerLayout.findViewById(R.id.newFriendMsgText);
        // 设置页签未读消息
        newSzText = (ImageView) footerLayout.findViewById(R.id.newSzText);
        // 工作页签最新消息
        newWorkImagePoint = (ImageView) footerLayout.findViewById(R.id.newWorkImagePoint);
    }

    /**
     * Only teachers on KitKat or later get a tinted status bar; for other users the window is left
     * as it is. The colour depends on currentTab, so gotoMainTab calls this after every switch.
     */
    private void setStatusBar() {
        if (getLoginedUser().getUserType() == UserType.TEACHER) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);

                // isWhiteStatus is true when currentTab is the work slot of the layout: 0 on
                // BinJiang, 5 in other new home builds, 4 in the old layout. Example: a
                // non-BinJiang new-home teacher with a sync id and an OA domain, on tab 5, gets
                // color_1687f0.
                if (getLoginedUser().getUserType() == UserType.TEACHER
                        && !Validators.isEmpty(getLoginedUser().getSyncUserId())
                        && !Validators.isEmpty(getLoginedUser().getOaApiDomain())) {
                    //教师有绑定云办公
                    boolean isWhiteStatus =
                            (AreaPackageConfig.isBinJiang() && currentTab == 0)
                                    || (AreaPackageConfig.isShowNewHome() && !AreaPackageConfig.isBinJiang() && currentTab == 5)
                                    || (!AreaPackageConfig.isShowNewHome() && currentTab == 4);

                    if (isWhiteStatus) {
                        //工作页签使用蓝色状态栏
                        tintManager.setStatusBarTintResource(R.color.color_1687f0);
                    } else {
                        tintManager.setStatusBarTintResource(R.color.color_black);
                    }
                } else {
                    tintManager.setStatusBarTintResource(R.color.color_black);
                }
            }
        }
    }

    /**
     * Sets FLAG_TRANSLUCENT_STATUS in the window attributes with a bit OR, or clears it with
     * AND-NOT, leaving the other flags unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(final boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * When the launching intent has isAuth true, opens OAuthTwoActivity with its appId 3000 ms
     * later on the main handler. It is called once, from the first onResume.
     */
    private void startAuth(Intent intent) {
        boolean isauth = intent.getBooleanExtra("isAuth", false);
        if (isauth) {
            // 需要授权时，延迟启动授权页面
            final String appId = intent.getStringExtra("appId");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, OAuthTwoActivity.class);
                    intent.putExtra("appId", appId);
                    startActivity(intent);
                }
            }, 3000);
        }
    }

    // 启动转发时候的跳转
    private void startForward() {
        // Reads the stored forword_uri. Only a forward query value of "1" opens the url query
        // parameter in a web view, and the key is removed either way, so each link is handled
        // once. Called from the first onResume and from onNewIntent.
        String url = getPreferenceModel().getString("forword_uri", "");
        if (!Validators.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if ("1".equals(uri.getQueryParameter("forward"))) {
                CommonWebViewActivity.showWebViewPageByUrl(this, uri.getQueryParameter("url"));
            }
            getPreferenceModel().removeSystemProperties("forword_uri");
        }
    }

    // 启动广告跳转
    private void startAdvertise() {
        // Opens a stored advertise_url once and then removes it; the extra true is passed through
        // to CommonWebViewActivity.
        String url = getPreferenceModel().getString("advertise_url", "");
        if (!Validators.isEmpty(url)) {
            CommonWebViewActivity.showWebViewPageByUrl(this, url, true);
            getPreferenceModel().removeSystemProperties("advertise_url");
        }
    }

    /**
     * Saves the selected tab so onCreate can restore it; in onCreate, the launching intent's extra
     * still takes precedence over it.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.debug(TAG, "onSaveInstanceState");
        outState.putInt(PARAM_CURRENT_TAB, currentTab);
    }

    /**
     * Runs on a ThreadUtils worker from onResume and logs in again synchronously, using the user's
     * sequence as the username. Success continues in afterSyncVerify. A result that is neither
     * success nor failure shows the logout dialog with the server message or a default text; a
     * failure result only logs.
     */
    private void verifyLoginUser() {
        // The region comes from the weike.selectedRegion system property, with
        // AreaPackageConfig.getDefaultRegion as the default, and it picks both the stored login
        // user and the website config.
        String region = (String) getPreferenceModel().getSystemProperties("weike.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        LoginUser loginUser = new UserModel(this).getLoginUser(region);
        loginUser.setUsername(getLoginedUser().getSequence());
        WebsiteConfig websiteConfig = getWebsiteConfigModel().getWebsiteConfig(region);
        Results r = new LoginModel(this, websiteConfig, loginUser, false, false, handler).login();
        if (!r.isSuccess()) {
            LogUtils.debug(TAG, "验证身份失败");
            if (!r.isFailure()) {
                String msg = !Validators.isEmpty(r.getMessage()) ? r.getMessage() : "您的账号信息发生变更，请重新登录";
                LogUtils.debug(TAG, "您的账号信息发生变更，请重新登录");
                if (isFinishing()) {
                    // activity销毁时，不做任何处理
                    return;
                }
                showDialogToLogout(msg);
            }
        } else {
            LogUtils.debug(TAG, "验证身份成功");
            afterSyncVerify();
        }
    }

    /** 启动消息接收 **/
    private void startSocketService() {
        // Starts MsgClientService with the current user in the LoginUser extra. onCreate and
        // ALL_NEW call it; the exit menu path stops the service.
        LogUtils.debug(TAG, "startSocketService");
        Intent intent = new Intent(this, MsgClientService.class);
        intent.putExtra("LoginUser", getLoginedUser());
        startService(intent);
    }

    /** 结束消息接收 **/
    private void stopSocketService() {
        // Stops MsgClientService. Used when the user exits without keeping the message connection.
        LogUtils.debug(TAG, "stopSocketService");
        Intent intent = new Intent(this, MsgClientService.class);
        stopService(intent);
    }

    /**
     * Only builds the receiver objects and the HomeWatcher; nothing listens until registerReceiver
     * runs. Most receivers turn a broadcast into a badge refresh or a callFragment command.
     */
    private void initReceiver() {
        // 监听消息数
        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                LogUtils.debug(TAG, "newMessageReceiver--当前索引：" + currentTab);
                // 如果已经在消息tab，让页面刷新
                if (isMsgTab()) {
                    // On the message tab the fragment reloads its own list; on other tabs only the
                    // footer count is recomputed from the database.
                    callFragment(FRAGMENT_TAG_PREFIX + getMsgTabIndex(), CommandEnum.MSG_MSGLIST.getValue(), false);
                } else {
                    refreshMsgUnReadCount();
                }
                // The friend badge and CONTACT_NEW apply to the old layout only; refreshContact
                // itself returns early in the new one.
                if (!AreaPackageConfig.isShowNewHome()) {
                    refreshContact(-1);// 刷新通讯录页签的未读消息数
                    callFragment(FRAGMENT_TAG_PREFIX + 2, CommandEnum.CONTACT_NEW.getValue());
                }
            }
        };

        // 监听新消息，可以根据消息内容来做操作
        newNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                // new_msg defaults to 0, which reaches the default branch of the switch below.
                int newMsgType = intent.getIntExtra("new_msg", 0);
                boolean socketLoginSuccess = intent.getBooleanExtra("MsgClient.Service.LoginSuccess", false);
                LogUtils.debug(TAG, "Receiver:主页面--newNotification通知." + newMsgType + "，socket over = " + socketLoginSuccess);
                LogUtils.debug(TAG, "newNotificationReceiver--当前索引：" + currentTab);
                // socket_no_network defaults to true. An explicit false means the connection
                // failed, so only the message tab receives SOCKET_ERROR and the rest of the
                // handler is skipped.
                if (!intent.getBooleanExtra("socket_no_network", true)) {
                    // 网络连接异常，通知消息页面
                    callFragment(FRAGMENT_TAG_PREFIX + getMsgTabIndex(), CommandEnum.SOCKET_ERROR.getValue());
                    return;
                }
                // After socket login, the friend check and the public and notice requests run on
                // worker threads, so this handler returns quickly.
                if (socketLoginSuccess) {
                    checkFriend();// 检查好友关系
                    requestAfterSocketSuccess();
                    // 通知当前消息页面，socket已就绪
                    callFragment(FRAGMENT_TAG_PREFIX + getMsgTabIndex(), CommandEnum.SOCKET_READY.getValue());
                    return;
                }
                switch (newMsgType) {
                    case -1:
                    case 10:
                        // 消息列表刷新
                        if (isMsgTab()) {
                            callFragment(FRAGMENT_TAG_PREFIX + getMsgTabIndex(),
                                    CommandEnum.MSG_MSGLIST.getValue(), false);
                        } else {
                            refreshMsgUnReadCount();
                        }
                        break;
                    case 5:// 学习宝变更消息
                        getServerStudyNewMsg();
                        setMyMessage();// 刷新我的小红点
                        break;
                    case 13:// 通知消息
                        callFragment(FRAGMENT_TAG_PREFIX + getMsgTabIndex(),
                                CommandEnum.REFRESH_NOTICE.getValue(), false);
                        break;
                    case 8:
                    case 9:
                        break;
                    default:
                        // Types not listed above pass true to the message tab. Off that tab they
                        // request the whole list from the server again instead of only recounting.
                        if (isMsgTab()) {
                            callFragment(FRAGMENT_TAG_PREFIX + getMsgTabIndex(),
                                    CommandEnum.MSG_MSGLIST.getValue(), true);
                        } else {
                            getServerLatestMsgList();
                        }
                        break;
                }
            }
        };

        // 监听被其他登录踢出的消息
        kickedOutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // A finishing activity shows nothing. Otherwise the shared logout dialog ends the
                // session when it is dismissed.
                if (isFinishing()) {
                    // activity销毁时，不做任何处理
                    return;
                }
                showDialogToLogout("您的账号在其他地方登录，请确保账号安全！");
            }
        };

        // 监听班级变更
        classChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                LogUtils.debug(TAG, "Receiver:通讯录页面--班级变更通知");
                // Classes are fetched from the server again. getServerLatestMsgList also sends
                // ACTION_CLAZZ_CHANGE when its class-circle count differs from the class list.
                updateClazzData();
            }
        };

        // 监听班级头像变更
        classIconChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                LogUtils.debug(TAG, "Receiver:通讯录页面--班级头像变更通知");
                // The old layout reloads Fragment_2 directly. The new layout has no such contacts
                // page, so it broadcasts ACTION_NEW_CLASS_CHANGE instead; the friend receivers
                // below follow the same split.
                if (!AreaPackageConfig.isShowNewHome()) {
                    callFragment(FRAGMENT_TAG_PREFIX + 2, CommandEnum.CONTACT_CLASS_RELOAD.getValue());
                } else {
                    sendBroadcast(new Intent(Constants.ACTION_NEW_CLASS_CHANGE));
                }
            }
        };

        // 监听好友变更
        classFriendReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // With isForceUpdate true, checkFriend asks the server whether the friend set
                // changed. With false, only the contact view is reloaded from local data.
                boolean isForceUpdate = intent.getBooleanExtra("isForceUpdate", false);
                LogUtils.debug(TAG, "Receiver:通讯录页面--好友变更通知.isForceUpdate=" + isForceUpdate);
                if (isForceUpdate) {
                    checkFriend();
                } else {
                    if (!AreaPackageConfig.isShowNewHome()) {
                        callFragment(FRAGMENT_TAG_PREFIX + 2, CommandEnum.CONTACT_FRIEND_RELOAD.getValue());
                    } else {
                        sendBroadcast(new Intent(Constants.ACTION_NEW_FRIEND_CHANGE));
                    }
                }
            }
        };
        // 监听修改备注名
        nameModifyReceiver = new RemarkNameModifyReceiver();
        // A remark name change reuses the friend-reload path; the name and id passed in are not
        // used here.
        nameModifyReceiver.setChangeNameInPage(new RemarkNameModifyReceiver.ChangeNameInPage() {
            @Override
            public void callBack(final String remarkName, final String userId) {
                if (!AreaPackageConfig.isShowNewHome()) {
                    callFragment(FRAGMENT_TAG_PREFIX + 2, CommandEnum.CONTACT_FRIEND_RELOAD.getValue());
                } else {
                    sendBroadcast(new Intent(Constants.ACTION_NEW_FRIEND_CHANGE));
                }
            }
        });

        // 监听护眼时间结束,供护眼模式关闭页面使用，主要重设定时器使用
        closeEyeDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, "closeEyeDialogReceiver--onReceive");
                // isDealing drops a second broadcast that arrives while the first one is still
                // being handled.
                if (isDealing) {
                    LogUtils.debug(TAG, "正在处理护眼");
                    return;
                }
                isDealing = true;
                // CLOSE_DIALOG defaults to true. With true, the dialog flag is cleared and the
                // count restarts only while AppConstants.isActive. With false, eyeDialogShowing is
                // left as it was, so resetAppUsedTime zeroes the count but starts the timer only
                // if no dialog is recorded as showing.
                boolean closeEyeDialog = intent.getBooleanExtra(MainActivity.CLOSE_DIALOG, true);
                LogUtils.debug(TAG, "应用是否活跃：" + AppConstants.isActive);
                if (closeEyeDialog) {
                    eyeDialogShowing = false;
                    if (!AppConstants.isActive) {
                        isDealing = false;
                        return;// 应用不在前台时，不启动护眼时长定时器
                    }
                    resetAppUsedTime();// 重置app使用时长
                } else {
                    resetAppUsedTime();// 重置app使用时长
                }
                isDealing = false;
            }
        };
        // 监听停止护眼，关闭护眼对话框并停止计时器
        stopEyeTimerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismisses the static eyeDialog if it is set and showing, then stops the timer
                // and zeroes the count. showDialogToLogout sends this broadcast before it logs
                // out.
                if (MainActivity.eyeDialog != null
                        && MainActivity.eyeDialog.isShowing()) {
                    MainActivity.eyeDialog.dismiss();
                }
                clearAppUsedTime();// 清除app使用时长
            }
        };
        // 监听屏幕亮屏、锁屏和解锁
        screenLock = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen on alone does nothing, screen off stops counting, and counting restarts
                // at unlock only when the app is not in the background.
                LogUtils.debug(TAG, intent.getAction());
                // 监听屏幕点亮
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕亮屏");
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // 屏幕锁屏，清除app使用时长
                    LogUtils.debug(TAG, "屏幕锁屏");
                    clearAppUsedTime();
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕解锁");
                    // 判断app是否处于后台
                    if (DeviceUtils.isApplicationBroughtToBackground(MainActivity.this)) {
                        // app处于后台，不做操作
                        return;
                    }
                    resetAppUsedTime();// 重置app使用时长
                }
            }
        };
        // 监听HOME键
        homeWatcher = new HomeWatcher(this);
        // Pressing HOME stops eye counting, pushes the current total to the badge through
        // countUnReadNum (which also saves it as badge_count) and uploads the chat log. A long
        // press only uploads the log.
        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                LogUtils.info(TAG, "点击HOME键了， 进入后台 ");
                clearAppUsedTime();
                // 点击HOME键，设置oppo角标
                BadgeUtils.setOppoBadgeCount(getApplicationContext(), countUnReadNum());
                // 日志上传
                LogUploadUtils.chatLog(getLoginedUser().getUserId(), MainActivity.this);
            }

            @Override
            public void onHomeLongPressed() {
                // 日志上传
                LogUploadUtils.chatLog(getLoginedUser().getUserId(), MainActivity.this);

                LogUtils.info(TAG, "长按HOME键了。");
            }
        });

        // 开启应用
        startAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Needs a non-empty appCode. appType 0 starts a local app by code; 1 looks the app
                // up in the StudyBaoFast table for this user and stops if it is absent; other
                // values are ignored.
                String appCode = intent.getStringExtra("appCode");
                int appType = intent.getIntExtra("appType", 0);
                if (Validators.isEmpty(appCode)) {
                    return;
                }
                // appType 0为内部应用，1为外部应用
                if (appType == 0) {
                    LogUtils.debug(TAG, "启动内部应用");
                    startLocalApp(appCode);
                } else if (appType == 1) {
                    LogUtils.debug(TAG, "启动外部应用");
                    StudyBaoFast app = DBManager.getStudyBaoFastDao().findApp(getLoginedUser().getUserId(), appCode);
                    if (app == null) {
                        LogUtils.debug(TAG, "启动外部应用---本地应用对象为空");
                        return;
                    }
                    UserLogModel userLogModel = new UserLogModel(getLoginedUser().getWebsiteConfig());
                    startOutApp(userLogModel, app, true);
                }
            }
        };

        // 监听修改群头像服务返回通知
        groupIconUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Acts only on isSuccess true with a non-empty icon url: the new avatar is stored,
                // the group is read back and passed to saveNewVerToContactChatGroups, which marks
                // it as added.
                if (intent != null && intent.getBooleanExtra("isSuccess", false)) {
                    String url = intent.getStringExtra("icon");
                    String hxId = intent.getStringExtra("groupId");
                    if (!Validators.isEmpty(url)) {
                        msgGroupDaoAdapter.setUpdateGroupAvatar(url, hxId);
                        // 修改、设置群组通讯录信息
                        MsgGroup group = msgGroupDaoAdapter.getGroup(hxId, getLoginedUser().getUserId());
                        saveNewVerToContactChatGroups(group);
                    }
                }
            }
        };

    }

    /**
     * Posted to the main handler because verifyLoginUser calls this from a worker thread. It shows
     * a dialog whose dismissal logs out and finishes the top activity, and right after showing it
     * finishes every activity except the top one.
     */
    private void showDialogToLogout(final String info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stopping eye protection first closes any rest dialog and the timer before the
                // logout prompt appears.
                sendBroadcast(new Intent(Constants.ACTION_STOP_EYE_PROTECT_DIALOG));

                Dialog dialog = AlterDialogUtils3.getDialog(MainActivity.this, info, null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        if (isFinishing()) {
                            // activity销毁时，不做任何处理
                            return;
                        }

                        doLogout();
                        ActivityManager.getTopActivityAndFinish();
                    }
                });

                if (isFinishing()) {
                    // activity销毁时，不做任何处理
                    return;
                }

                // 显示对话框可能抛出异常（activity不在运行时），因此捕获
                try {
                    dialog.show();
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = DisplayUtils.getRealPx(MainActivity.this, 600); // 设置宽度
                    dialog.getWindow().setAttributes(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 查找除栈顶以外的activity，全部finish
                ActivityManager.finishNotTopActivity(MainActivity.this);

            }
        });
    }

    /**
     * Registers each receiver built by initReceiver for its action through ReceiverUtils. The
     * screen receiver is the exception: it needs a three-action filter and the platform
     * registerReceiver. unregisterReceiver must undo each registration and is reached through
     * doDestory.
     */
    private void registerReceiver() {
        ReceiverUtils.registerReceiver(this, newMessageReceiver, Constants.ACTION_NEW_WEIXIN_MESSAGE);
        ReceiverUtils.registerReceiver(this, newNotificationReceiver, Constants.NOTIFICATION_BROADCAST);
        ReceiverUtils.registerReceiver(this, kickedOutReceiver, Constants.ACTION_WEIXIN_LOGIN_IN_OTHER);
        ReceiverUtils.registerReceiver(this, classChangeReceiver, Constants.ACTION_CLAZZ_CHANGE);
        ReceiverUtils.registerReceiver(this, classIconChangeReceiver, Constants.ACTION_CLAZZ_ICON_CHANGE);
        ReceiverUtils.registerReceiver(this, classFriendReceiver, Constants.ACTION_FRIEND_CHANGE);
        ReceiverUtils.registerReceiver(this, nameModifyReceiver, Constants.ACTION_FRIEND_NAME_MODIFY);
        ReceiverUtils.registerReceiver(this, startAppReceiver, Constants.ACTION_START_APP);
        ReceiverUtils.registerReceiver(this, groupIconUpdateReceiver, Constants.ACTION_GROUP_PORTRAIT_ADD_UPLOAD);
        ReceiverUtils.registerReceiver(this, closeEyeDialogReceiver, Constants.ACTION_COLSE_EYE_PROTECT_DIALOG);
        ReceiverUtils.registerReceiver(this, stopEyeTimerReceiver, Constants.ACTION_STOP_EYE_PROTECT_DIALOG);

        // 监听屏幕亮屏、锁屏和解锁
        IntentFilter lockFilter = new IntentFilter();
        lockFilter.addAction(Intent.ACTION_SCREEN_ON);
        lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
        lockFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenLock, lockFilter);

        // 监测主页按键，停止时需要调用stopWatch释放资源
        homeWatcher.startWatch();
    }

    /**
     * Six receivers are unregistered through ReceiverUtils. The rest are unregistered directly and
     * set to null, so a second call skips them. It also stops LogPushService and the HomeWatcher.
     * doDestory guards this with isReleaseAll, because both onPause and onDestroy reach it.
     */
    private void unregisterReceiver() {
        ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, newNotificationReceiver);
        ReceiverUtils.unregisterReceiver(this, kickedOutReceiver);
        ReceiverUtils.unregisterReceiver(this, classChangeReceiver);
        ReceiverUtils.unregisterReceiver(this, classIconChangeReceiver);
        ReceiverUtils.unregisterReceiver(this, classFriendReceiver);

        if (nameModifyReceiver != null) {
            unregisterReceiver(nameModifyReceiver);
            nameModifyReceiver = null;
        }

        if (startAppReceiver != null) {
            unregisterReceiver(startAppReceiver);
            startAppReceiver = null;
        }
        stopService(new Intent(this, LogPushService.class));

        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }

        if (groupIconUpdateReceiver != null) {
            unregisterReceiver(groupIconUpdateReceiver);
            groupIconUpdateReceiver = null;
        }

        if (screenLock != null) {
            unregisterReceiver(screenLock);
            screenLock = null;
        }

        if (closeEyeDialogReceiver != null) {
            unregisterReceiver(closeEyeDialogReceiver);
            closeEyeDialogReceiver = null;
        }
        if (stopEyeTimerReceiver != null) {
            unregisterReceiver(stopEyeTimerReceiver);
            stopEyeTimerReceiver = null;
        }

    }

    /**
     * Builds seven tabs tagged Fragment_0 to Fragment_6, in the order of the chosen class array;
     * the tag number is the array position. Example: the new home outside BinJiang puts Fragment7
     * at Fragment_0 and Fragment1 at Fragment_1, while BinJiang starts with Fragment5 and then
     * Fragment7.
     */
    private void initView() {
        Class[] cls;
        if (AreaPackageConfig.isShowNewHome()) {
            if (AreaPackageConfig.isBinJiang()) {
                cls = new Class[]{Fragment5.class, Fragment7.class,
                        Fragment1.class, Fragment2.class, Fragment3.class, Fragment4.class,
                        Fragment6.class};
            } else {
                cls = new Class[]{Fragment7.class, Fragment1.class,
                        Fragment2.class, Fragment3.class, Fragment4.class, Fragment5.class,
                        Fragment6.class};
            }
        } else {
            cls = new Class[]{Fragment1.class, Fragment2.class, Fragment3.class,
                    Fragment4.class, Fragment5.class, Fragment6.class, Fragment7.class};
        }

        tabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
        // Clears any earlier tab info and tabs so the host starts empty before the seven tabs are
        // added.
        tabHost.clearTabInfo();
        tabHost.clearAllTabs();

        for (int i = 0, len = cls.length; i < len; i++) {
            TabHost.TabSpec tab = tabHost.newTabSpec(FRAGMENT_TAG_PREFIX + i).setIndicator(String.valueOf(i));
            tabHost.addTab(tab, cls[i], null);
        }

        // initFooter must run before resetFooter, which indexes mainTabBtns.
        initFooter();

        resetFooter();
    }

    /**
     * Hides the candidate slots for the second tab and shows the one getFragment2Type picks. The
     * status bar is updated and the footer skin reapplied, which resets every slot to unselected.
     */
    private void resetFooter() {
        int fragment2Type = getFragment2Type();
        // 工作页签需要更改状态栏颜色
        setStatusBar();

        // Visible slots: the new home outside BinJiang shows 0, 1 and 4, plus 2, 5 or 6 for old
        // study, work or new study. BinJiang shows 1, 2 and 5, plus 3, 0 or 6. The old layout
        // shows 0, 2 and 3, plus 1, 4 or 5. Example: a parent in the old layout gets
        // NEW_STUDY_TYPE, so slot 5 is shown.
        if (AreaPackageConfig.isShowNewHome()) {
            if (AreaPackageConfig.isBinJiang()) {
                mainTabBtns[3].setVisibility(View.GONE);
                mainTabBtns[4].setVisibility(View.GONE);
                mainTabBtns[0].setVisibility(View.GONE);
                mainTabBtns[6].setVisibility(View.GONE);
                if (fragment2Type == OLD_STUDY_TYPE) {
                    mainTabBtns[3].setVisibility(View.VISIBLE);
                } else if (fragment2Type == NEW_STUDY_TYPE) {
                    mainTabBtns[6].setVisibility(View.VISIBLE);
                } else if (fragment2Type == WORK_TYPE) {
                    mainTabBtns[0].setVisibility(View.VISIBLE);
                } else {
                    mainTabBtns[3].setVisibility(View.VISIBLE);
                }
            } else {
                mainTabBtns[3].setVisibility(View.GONE);
                mainTabBtns[2].setVisibility(View.GONE);
                mainTabBtns[5].setVisibility(View.GONE);
                mainTabBtns[6].setVisibility(View.GONE);
                if (fragment2Type == OLD_STUDY_TYPE) {
                    mainTabBtns[2].setVisibility(View.VISIBLE);
                } else if (fragment2Type == NEW_STUDY_TYPE) {
                    mainTabBtns[6].setVisibility(View.VISIBLE);
                } else if (fragment2Type == WORK_TYPE) {
                    mainTabBtns[5].setVisibility(View.VISIBLE);
                } else {
                    mainTabBtns[2].setVisibility(View.VISIBLE);
                }
            }
        } else {
            mainTabBtns[6].setVisibility(View.GONE);
            mainTabBtns[1].setVisibility(View.GONE);
            mainTabBtns[4].setVisibility(View.GONE);
            mainTabBtns[5].setVisibility(View.GONE);

            if (fragment2Type == OLD_STUDY_TYPE) {
                mainTabBtns[1].setVisibility(View.VISIBLE);
            } else if (fragment2Type == NEW_STUDY_TYPE) {
                mainTabBtns[5].setVisibility(View.VISIBLE);
            } else if (fragment2Type == WORK_TYPE) {
                mainTabBtns[4].setVisibility(View.VISIBLE);
            } else {
                mainTabBtns[1].setVisibility(View.VISIBLE);
            }
        }

        initFooterSkin();
    }

    /**
     * Maps footer views into the seven slots in the same order as initView's fragment classes for
     * the layout; the two orders must stay in step, or a button would open another tab's page.
     * Each findViewById must find its view, and footerTexts is indexed 0 to 6, so it needs at
     * least seven entries.
     */
    private void initFooter() {
        // 底部导航标签
        mainTabBtns = new RelativeLayout[7];
        if (AreaPackageConfig.isShowNewHome()) {
            if (AreaPackageConfig.isBinJiang()) {
                mainTabBtns[0] = (RelativeLayout) footerLayout.findViewById(R.id.workBtn);
                mainTabBtns[1] = (RelativeLayout) footerLayout.findViewById(R.id.homeBtn);
                mainTabBtns[2] = (RelativeLayout) footerLayout.findViewById(R.id.messageBtn);
                mainTabBtns[3] = (RelativeLayout) footerLayout.findViewById(R.id.xueXiBaoBtn);
                mainTabBtns[4] = (RelativeLayout) footerLayout.findViewById(R.id.contactsBtn);
                mainTabBtns[5] = (RelativeLayout) footerLayout.findViewById(R.id.settingBtn);
                mainTabBtns[6] = (RelativeLayout) footerLayout.findViewById(R.id.studyBtn);

            } else {
                mainTabBtns[0] = (RelativeLayout) footerLayout.findViewById(R.id.homeBtn);
                mainTabBtns[1] = (RelativeLayout) footerLayout.findViewById(R.id.messageBtn);
                mainTabBtns[2] = (RelativeLayout) footerLayout.findViewById(R.id.xueXiBaoBtn);
                mainTabBtns[3] = (RelativeLayout) footerLayout.findViewById(R.id.contactsBtn);
                mainTabBtns[4] = (RelativeLayout) footerLayout.findViewById(R.id.settingBtn);
                mainTabBtns[5] = (RelativeLayout) footerLayout.findViewById(R.id.workBtn);
                mainTabBtns[6] = (RelativeLayout) footerLayout.findViewById(R.id.studyBtn);
            }
        } else {
            mainTabBtns[0] = (RelativeLayout) footerLayout.findViewById(R.id.messageBtn);
            mainTabBtns[1] = (RelativeLayout) footerLayout.findViewById(R.id.xueXiBaoBtn);
            mainTabBtns[2] = (RelativeLayout) footerLayout.findViewById(R.id.contactsBtn);
            mainTabBtns[3] = (RelativeLayout) footerLayout.findViewById(R.id.settingBtn);
            mainTabBtns[4] = (RelativeLayout) footerLayout.findViewById(R.id.workBtn);
            mainTabBtns[5] = (RelativeLayout) footerLayout.findViewById(R.id.studyBtn);
            mainTabBtns[6] = (RelativeLayout) footerLayout.findViewById(R.id.homeBtn);
        }

        // 图片
        mainTabImgs = new ImageView[7];

        if (AreaPackageConfig.isShowNewHome()) {
            if (AreaPackageConfig.isBinJiang()) {
                mainTabImgs[0] = (ImageView) footerLayout.findViewById(R.id.workImg);
                mainTabImgs[1] = (ImageView) footerLayout.findViewById(R.id.homeImg);
                mainTabImgs[2] = (ImageView) footerLayout.findViewById(R.id.messageImg);
                mainTabImgs[3] = (ImageView) footerLayout.findViewById(R.id.xueXiBaoImg);
                mainTabImgs[4] = (ImageView) footerLayout.findViewById(R.id.contactsImg);
                mainTabImgs[5] = (ImageView) footerLayout.findViewById(R.id.settingImg);
                mainTabImgs[6] = (ImageView) footerLayout.findViewById(R.id.studyImg);
            } else {
                mainTabImgs[0] = (ImageView) footerLayout.findViewById(R.id.homeImg);
                mainTabImgs[1] = (ImageView) footerLayout.findViewById(R.id.messageImg);
                mainTabImgs[2] = (ImageView) footerLayout.findViewById(R.id.xueXiBaoImg);
                mainTabImgs[3] = (ImageView) footerLayout.findViewById(R.id.contactsImg);
                mainTabImgs[4] = (ImageView) footerLayout.findViewById(R.id.settingImg);
                mainTabImgs[5] = (ImageView) footerLayout.findViewById(R.id.workImg);
                mainTabImgs[6] = (ImageView) footerLayout.findViewById(R.id.studyImg);
            }
        } else {
            mainTabImgs[0] = (ImageView) footerLayout.findViewById(R.id.messageImg);
            mainTabImgs[1] = (ImageView) footerLayout.findViewById(R.id.xueXiBaoImg);
            mainTabImgs[2] = (ImageView) footerLayout.findViewById(R.id.contactsImg);
            mainTabImgs[3] = (ImageView) footerLayout.findViewById(R.id.settingImg);
            mainTabImgs[4] = (ImageView) footerLayout.findViewById(R.id.workImg);
            mainTabImgs[5] = (ImageView) footerLayout.findViewById(R.id.studyImg);
            mainTabImgs[6] = (ImageView) footerLayout.findViewById(R.id.homeImg);
        }

        // 文字
        mainTabTexts = new TextView[7];

        if (AreaPackageConfig.isShowNewHome()) {
            if (AreaPackageConfig.isBinJiang()) {
                mainTabTexts[0] = (TextView) footerLayout.findViewById(R.id.workText);
                mainTabTexts[1] = (TextView) footerLayout.findViewById(R.id.homeText);
                mainTabTexts[2] = (TextView) footerLayout.findViewById(R.id.messageText);
                mainTabTexts[3] = (TextView) footerLayout.findViewById(R.id.xueXiBaoText);
                mainTabTexts[4] = (TextView) footerLayout.findViewById(R.id.contactsText);
                mainTabTexts[5] = (TextView) footerLayout.findViewById(R.id.settingText);
                mainTabTexts[6] = (TextView) footerLayout.findViewById(R.id.studyText);
            } else {
                mainTabTexts[0] = (TextView) footerLayout.findViewById(R.id.homeText);
                mainTabTexts[1] = (TextView) footerLayout.findViewById(R.id.messageText);
                mainTabTexts[2] = (TextView) footerLayout.findViewById(R.id.xueXiBaoText);
                mainTabTexts[3] = (TextView) footerLayout.findViewById(R.id.contactsText);
                mainTabTexts[4] = (TextView) footerLayout.findViewById(R.id.settingText);
                mainTabTexts[5] = (TextView) footerLayout.findViewById(R.id.workText);
                mainTabTexts[6] = (TextView) footerLayout.findViewById(R.id.studyText);
            }
        } else {
            mainTabTexts[0] = (TextView) footerLayout.findViewById(R.id.messageText);
            mainTabTexts[1] = (TextView) footerLayout.findViewById(R.id.xueXiBaoText);
            mainTabTexts[2] = (TextView) footerLayout.findViewById(R.id.contactsText);
            mainTabTexts[3] = (TextView) footerLayout.findViewById(R.id.settingText);
            mainTabTexts[4] = (TextView) footerLayout.findViewById(R.id.workText);
            mainTabTexts[5] = (TextView) footerLayout.findViewById(R.id.studyText);
            mainTabTexts[6] = (TextView) footerLayout.findViewById(R.id.homeText);
        }

        String[] footerTexts = AreaPackageConfig.getHomePageFooterText(AreaPackageConfig.isShowNewHome(),
                getLoginedUser().getUserType());
        for (int i = 0, len = mainTabTexts.length; i < len; i++) {
            mainTabTexts[i].setText(footerTexts[i]);
        }

        // Each button captures its own index in a final copy, so a click opens that slot through
        // gotoMainTab.
        for (int i = 0, len = mainTabBtns.length; i < len; i++) {
            final int position = i;
            mainTabBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoMainTab(position);
                }
            });
        }
        // setPageData needs the badge views that injectFooterView found, so injectFooterView must
        // have run first.
        setPageData();
    }

    /**
     * A skinType above 0 loads the skin.blue.skin package through SkinManager; 0 or less restores
     * the default theme. Images and colours are then read from skin/type<N>/; for example,
     * skinType 2 reads skin/type2/tab_home.png.
     */
    private void initFooterSkin() {
        int skinype = getLoginedUser().getSkinType();
        // 底部皮肤
        if (skinype > 0) {
            // 设置导航皮肤
            SkinManager.getInstance().loadSkin("skin.blue.skin", new SkinLoaderListener() {
                @Override
                public void onStart() {
                    Log.d(TAG, "loadSkin:START");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "loadSkin:SUCCESS");
                }

                @Override
                public void onFailed(final String errMsg) {
                    Log.d(TAG, "loadSkin:ERROR:" + errMsg);
                }

                @Override
                public void onProgress(final int progress) {
                    Log.d(TAG, "loadSkin:" + progress);
                }
            });
        } else {
            // 设置默认导航皮肤
            SkinManager.getInstance().restoreDefaultTheme();
        }

        // The footer background is dibu.png tiled to the screen width, and when it loads, the
        // footer height is set to the image height. A null drawable leaves both the background and
        // the height unchanged.
        Drawable footerDrawable = getSkinChooseUtil()
                .createRepeater(DisplayUtils.getDisplayMetrics().widthPixels, "skin/type" + skinype + "/dibu.png");
        if (footerDrawable != null) {
            // 设置导航按钮皮肤(图片平铺)
            setViewBackgroundDrawable(footerLinear, footerDrawable);
            footerLayout.getLayoutParams().height = footerDrawable.getIntrinsicHeight();
        }

        footerUnselectedTextColor = SkinChooseUtil.getFooterTextColor(skinype);
        footerSelectedTextColor = SkinChooseUtil.getFooterTextSelColor(skinype);
        // 皮肤导航----未选中状态
        Drawable target1 = getDrawable("skin/type" + skinype + "/tab_home.png");
        // 皮肤导航-------选中状态
        Drawable target2 = getDrawable("skin/type" + skinype + "/tab_home_sel.png");
        // 皮肤导航-----未选中状态
        Drawable target5 = getDrawable("skin/type" + skinype + "/tab_message.png");
        // 皮肤导航-------选中状态
        Drawable target6 = getDrawable("skin/type" + skinype + "/tab_message_sel.png");
        // 皮肤导航-------未选中状态
        Drawable target3 = getDrawable("skin/type" + skinype + "/tab_find.png");
        // 皮肤导航-------选中状态
        Drawable target4 = getDrawable("skin/type" + skinype + "/tab_find_sel.png");
        // 皮肤导航-------未选中状态
        Drawable target7 = getDrawable("skin/type" + skinype + "/tab_address_book.png");
        // 皮肤导航-------选中状态
        Drawable target8 = getDrawable("skin/type" + skinype + "/tab_address_book_sel.png");
        // 皮肤导航-----未选中状态
        Drawable target9 = getDrawable("skin/type" + skinype + "/tab_me.png");
        // 皮肤导航-------选中状态
        Drawable target10 = getDrawable("skin/type" + skinype + "/tab_me_sel.png");
        // 皮肤导航-----未选中状态
        Drawable target11 = getDrawable("skin/type" + skinype + "/tab_work.png");
        // 皮肤导航-------选中状态
        Drawable target12 = getDrawable("skin/type" + skinype + "/tab_work_sel.png");

        // The drawable order per slot follows initFooter for each layout; the xueXiBao and study
        // slots both use the find icons. The two arrays hold the unselected and selected image for
        // the same slot.
        if (AreaPackageConfig.isShowNewHome()) {
            if (AreaPackageConfig.isBinJiang()) {
                footerUnselectedImages = new Drawable[]{target11, target1, target5, target3, target7, target9, target3};
                footerSelectedImages = new Drawable[]{target12, target2, target6, target4, target8, target10, target4};
            } else {
                footerUnselectedImages = new Drawable[]{target1, target5, target3, target7, target9, target11, target3};
                footerSelectedImages = new Drawable[]{target2, target6, target4, target8, target10, target12, target4};
            }
        } else {
            footerUnselectedImages = new Drawable[]{target5, target3, target7, target9, target11, target3, target1};
            footerSelectedImages = new Drawable[]{target6, target4, target8, target10, target12, target4, target2};
        }
        // Every slot is reset to unselected, so the caller must reapply setSelectedTabStyle for
        // the current tab; gotoMainTab and ALL_NEW do so.
        for (int i = 0; i < mainTabBtns.length; i++) {
            mainTabImgs[i].setImageDrawable(footerUnselectedImages[i]);
            mainTabTexts[i].setTextColor(footerUnselectedTextColor);
        }

    }

    /**
     * Refreshes each footer badge from cached or local values: study from cache or the server,
     * contacts from the database, work only for WORK_TYPE (hidden until loadWorkRedPoint reports),
     * and the personal dot from isSignFlag. setMyMessage runs last because it reconciles the study
     * and personal dots set just before.
     */
    private void setPageData() {
        // 设置学习红点
        refreshStudy(null);
        // 设置通讯录红点
        refreshContact(-1);
        if (getFragment2Type() == WORK_TYPE) {
            // 设置工作红点
            refreshWork(-1);
        }
        // 设置我的红点
        refreshMy(-1);
        setMyMessage();// 刷新我的小红点
    }

    /**
     * Requires currentTab to be between 0 and 6; gotoMainTab skips this while currentTab is -1.
     */
    private void clearSelectedTabStyle() {
        mainTabImgs[currentTab].setImageDrawable(footerUnselectedImages[currentTab]);
        mainTabTexts[currentTab].setTextColor(footerUnselectedTextColor);
    }

    /**
     * A repeat of the current index is ignored, so this cannot be used to refresh a tab. Otherwise
     * it unhighlights the old slot, tells the home fragment to clear its latest-message refresh
     * mark on leaving, loads the module list on arriving home, switches the page and updates the
     * highlight and the status bar.
     */
    private void gotoMainTab(int index) {
        if (currentTab == index) {
            return;
        }

        if (currentTab != -1) {
            clearSelectedTabStyle();
        }

        currentTab = index;
        if(AreaPackageConfig.isBinJiang() && currentTab != 1){
            // 离开该页签时清理最新消息刷新标记
            callFragment(FRAGMENT_TAG_PREFIX + 1, CommandEnum.CLEAR_REFRESH_LATEST_MSG_TAG.getValue());
        }else if(AreaPackageConfig.isShowNewHome() && currentTab != 0){
            // 离开首页时清理最新消息刷新标记
            callFragment(FRAGMENT_TAG_PREFIX + 0, CommandEnum.CLEAR_REFRESH_LATEST_MSG_TAG.getValue());
        }
        // The home index is 0 in the new layout, or 1 on BinJiang. getFunctionModuleList fetches
        // at most once every six hours and otherwise asks the home fragment to redraw from stored
        // data.
        if (AreaPackageConfig.isShowNewHome() && (currentTab == 0 || (AreaPackageConfig.isBinJiang() && currentTab == 1))) {
            getFunctionModuleList();// 获取模块列表
        }
        tabHost.setCurrentTab(currentTab);
        setSelectedTabStyle();
        setStatusBar();
    }

    private void setSelectedTabStyle() {
        mainTabImgs[currentTab].setImageDrawable(footerSelectedImages[currentTab]);
        mainTabTexts[currentTab].setTextColor(footerSelectedTextColor);
    }

    /**
     * The badge views are found in injectFooterView from whichever footer is visible, and they are
     * replaced when ALL_NEW rebuilds the footer.
     */
    private TextView newMsgText;

    /** 刷新消息页签未读数 */
    private void refreshMsg(final int unReadNum) {
        // Stores the count in unReadNums slot 1 for the new home layout or slot 0 for the old one,
        // so countUnReadNum includes it. Counts above 99 show as "99+": 150 shows "99+", 7 shows
        // "7", and 0 or a negative value hides the badge.
        if (AreaPackageConfig.isShowNewHome()) {
            unReadNums[1] = unReadNum;
        } else {
            unReadNums[0] = unReadNum;
        }
        if (unReadNum > 0) {
            newMsgText.setVisibility(View.VISIBLE);
            if (unReadNum > 99) {
                newMsgText.setText("99+");
            } else {
                newMsgText.setText(unReadNum + "");
            }
        } else {
            newMsgText.setVisibility(View.GONE);
        }
    }

    /**
     * The tag of each study badge view records whether it should be visible; setMyMessage uses the
     * tags to restore views that it hid.
     */
    private TextView newXueXiBaoText;// 刷新学习页签未读消息数字
    private ImageView newXueXiBaoImagePoint;// 刷新学习页签图片红点

    /**
     * A null argument falls back to the per-user unread_num cache entry. If that is empty too,
     * getServerStudyNewMsg starts, and its success calls back here with the map. Returns at once
     * when injectFooterView found no study badge view.
     */
    private void refreshStudy(final Object result) {
        if (newXueXiBaoText == null) {
            return;
        }
        Object r = result;
        if (r == null) {
            r = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
            if (r == null) {
                getServerStudyNewMsg();
                return;
            }
        }

        // The map must hold Integer values under newMessageCount and shareCount; a missing key
        // counts as 0, and the (int) cast unboxes, so another value type would throw
        // ClassCastException.
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) r;
        // 学习圈消息数
        Object unReadNumObj = map.get("newMessageCount");
        int unReadNum = unReadNumObj == null ? 0 : (int) unReadNumObj;
        // 分享消息数
        Object unReadShareNumObj = map.get("shareCount");
        int unReadShareNum = unReadShareNumObj == null ? 0 : (int) unReadShareNumObj;

        newXueXiBaoText.setTag(false);
        // Slot 3 is the study count, which countUnReadNum adds to the app badge only when it is
        // positive.
        unReadNums[3] = unReadNum;
        if (unReadNum > 0) {
            newXueXiBaoText.setVisibility(View.VISIBLE);
            if (unReadNum > 99) {
                newXueXiBaoText.setText("99+");
            } else {
                newXueXiBaoText.setText(unReadNum + "");
            }
            newXueXiBaoText.setTag(true);
        } else {
            newXueXiBaoText.setVisibility(View.GONE);
            newXueXiBaoText.setTag(false);
        }

        newXueXiBaoImagePoint.setTag(false);
        // The plain dot shows only for shares when there are no new messages. Example:
        // newMessageCount 0 and shareCount 3 hide the number and show the dot; 2 and 3 show "2"
        // and hide the dot.
        if (unReadNum <= 0 && unReadShareNum > 0) {
            newXueXiBaoImagePoint.setVisibility(View.VISIBLE);
            newXueXiBaoImagePoint.setTag(true);
        } else {
            newXueXiBaoImagePoint.setVisibility(View.GONE);
            newXueXiBaoImagePoint.setTag(false);
        }
    }

    private ImageView newWorkImagePoint;

    /**
     * The work tab has no number, only a dot for a positive count. loadWorkRedPoint and WORK_NEW
     * pass real counts; setPageData passes -1, which hides the dot until a count arrives.
     */
    private void refreshWork(final int unReadNum) {
        if (unReadNum > 0) {
            newWorkImagePoint.setVisibility(View.VISIBLE);
            newWorkImagePoint.setTag(true);
        } else {
            newWorkImagePoint.setVisibility(View.GONE);
            newWorkImagePoint.setTag(false);
        }
    }

    private TextView newFriendMsgText;

    /** 刷新通讯录未读数 */
    private void refreshContact(int unReadNum) {
        // 新版首页不显示通讯录角标
        if (AreaPackageConfig.isShowNewHome()) {
            return;
        }

        if (newFriendMsgText == null) {
            return;
        }
        // A negative argument means recount: -1 reads getContactNewFriendNum. The result goes to
        // unReadNums slot 2 and is shown without a 99+ cap.
        if (unReadNum < 0) {
            unReadNum = getContactNewFriendNum();
        }

        unReadNums[2] = unReadNum;

        if (unReadNum > 0) {
            newFriendMsgText.setVisibility(View.VISIBLE);
            newFriendMsgText.setText(unReadNum + "");
        } else {
            newFriendMsgText.setVisibility(View.GONE);
        }
    }

    private ImageView newSzText;

    /**
     * A negative signNum defers to isSignFlag; otherwise a positive value means signed. The dot
     * shows when not signed: -1 with isSignFlag false shows it, 1 hides it. The tag records this
     * for setMyMessage.
     */
    private void refreshMy(final int signNum) {
        boolean isSignFlg = signNum < 0 ? isSignFlag() : signNum > 0;

        newSzText.setTag(false);
        if (isSignFlg) {
            newSzText.setVisibility(View.GONE);
            newSzText.setTag(false);
        } else {
            newSzText.setVisibility(View.VISIBLE);
            newSzText.setTag(true);
        }
    }

    /**
     * While the study number is visible, the study dot and the personal dot are hidden without
     * changing their tags. Once the number is gone, each is shown again if its tag is true. A
     * false tag does not hide a visible view here; refreshStudy and refreshMy do that.
     */
    private void setMyMessage() {
        // 学习页签有消息时，不显示我的红点
        if (newXueXiBaoText.getVisibility() == View.VISIBLE) {
            if (newXueXiBaoImagePoint.getVisibility() == View.VISIBLE) {
                newXueXiBaoImagePoint.setVisibility(View.GONE);
            }
            if (newSzText.getVisibility() == View.VISIBLE) {
                newSzText.setVisibility(View.GONE);
            }
        } else {
            if (newXueXiBaoImagePoint.getTag() != null && (boolean) newXueXiBaoImagePoint.getTag()) {
                newXueXiBaoImagePoint.setVisibility(View.VISIBLE);
            }
            if (newSzText.getTag() != null && (boolean) newSzText.getTag()) {
                newSzText.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 获取学习圈新消息数 */
    private void getServerStudyNewMsg() {
        // Fetches the study-circle unread counts for the user, caches the map under unread_num
        // plus the user id for refreshStudy, and updates both the study and personal badges.
        BaseHttpTask baseAsyncTask = new BaseHttpTask(this, false);
        baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(final Results result) {
                Object map = result.getObject();

                CacheUtils.setObjectToCache("unread_num" + getLoginedUser().getUserId(), map);
                refreshStudy(map);
                setMyMessage();// 刷新我的小红点

                // When currentTab is 4 in the new layout or 3 in the old one,
                // ACTION_STDUY_BAO_CHANGED tells the visible page that the circle changed.
                if ((AreaPackageConfig.isShowNewHome() && currentTab == 4)
                        || (!AreaPackageConfig.isShowNewHome() && currentTab == 3)) {
                    // 学习圈更新
                    Intent intent = new Intent(Constants.ACTION_STDUY_BAO_CHANGED);
                    intent.putExtra("learningCirleChanged", true);
                    sendBroadcast(intent);
                }
            }
        });
        baseAsyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(final Results result) {
                LogUtils.debug(TAG, "获取学习圈新消息数失败：" + result.getMessage());
            }
        });

        baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(final JSONObject resultObj) throws JSONException {
                return JsonEntityUtils.getLearningNewMessageCount(resultObj);
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        String serverAppDownUrl =
                getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/unReadShareCount.htm";
        Params urlKey = new Params(serverAppDownUrl);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", getLoginedUser().getUserId());

        baseAsyncTask.execute(params, urlKey, new Params(paramMap));
    }

    /**
     * 获取云办公最新工作列表数据
     */
    private void loadServerWorkApp() {

        // The gate is work.last.update.time plus 360 minutes. onCreate and ALL_NEW remove that
        // key, and the time is renewed only on success, so a failed call is tried again on the
        // next trigger.
        long lastWorkRequestTime = getNoticeDB().getLongValue("work.last.update.time");
        boolean isOver30MinutesTime =
                DateUtils.addMinute(new Date(lastWorkRequestTime), 6 * 60).before(new Date());

        // 距上次请求未超过6小时，不重新获取
        if (!isOver30MinutesTime) {
            return;
        }
        // Uses the three-argument BaseHttpTask constructor with true, as loadWorkRedPoint does,
        // and calls the user's OA domain rather than the website config's etoh url.
        BaseHttpTask baseAsyncTask = new BaseHttpTask(this, false, true);
        baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(final Results result) {
                // An empty response is stored as "{}", so work.data holds JSON text after every
                // success.
                String json = (String) result.getObject();
                if (Validators.isEmpty(json)) {
                    json = "{}";
                }
                getNoticeDB().setStringValue("work.data", json);
                getNoticeDB().setLongValue("work.last.update.time", System.currentTimeMillis());
                Map<String, Object> map = JsonEntityUtils.getWorkAppRecommendMap(json, getLoginedUser().getUserId());
                Object o = map.get("officeAppList");
                if (o != null) {
                    List<StudyBaoFast> workApps = new ArrayList<StudyBaoFast>();
                    workApps.addAll((List<StudyBaoFast>) o);
                    String[] mainSubapps = null;
                    for (int i = 0; i < workApps.size(); i++) {
                        StudyBaoFast studyBaoFast = workApps.get(i);
                        // The subapps of the W05 entry are joined with commas into subapps.data;
                        // for example, ["a","b","c"] becomes "a,b,c". Without that entry, or with
                        // no subapps, the earlier subapps.data stays.
                        if (studyBaoFast.getCode().equals("W05")) {
                            mainSubapps = studyBaoFast.getSubApps();
                            break;
                        }
                    }
                    if (!Validators.isEmpty(mainSubapps)) {
                        int length = mainSubapps.length;
                        StringBuilder stringBuilder = new StringBuilder("");
                        for (int i = 0; i < length; i++) {
                            stringBuilder.append(mainSubapps[i]);
                            if (i < (length - 1)) {
                                stringBuilder.append(",");
                            }
                        }
                        getNoticeDB().setStringValue("subapps.data", stringBuilder.toString());
                        LogUtils.debug(TAG, "mainSubapps--stringBuilder:" + stringBuilder.toString());
                    }
                }
            }
        });
        baseAsyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(final Results result) {
            }
        });
        baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(final JSONObject resultObj) throws JSONException {
                // Returns the raw JSON text so the success callback can store it unchanged.
                return resultObj.toJSONString();
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/officeAuth";
        Params urlKey = new Params(url);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", getLoginedUser().getSyncUserId());
        baseAsyncTask.execute(params, urlKey, new Params(paramMap));
    }

    /**
     * 获取云办公最新工作列表数据小红点未读数
     */
    private void loadWorkRedPoint() {
        // Adds up getNumber over the per-app counts and passes the total to refreshWork. For
        // example, 2, 0 and 5 give 7 and show the dot; all zeros hide it.
        BaseHttpTask baseAsyncTask = new BaseHttpTask(this, false, true);
        baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(final Results result) {
                List<StudyBaoFast> list = (List<StudyBaoFast>) result.getObject();

                // 各个应用未读数求和，得到应用外部未读数
                int totalUnReadNum = 0;
                for (int i = 0; i < list.size(); i++) {
                    totalUnReadNum += list.get(i).getNumber();
                }

                refreshWork(totalUnReadNum); // 刷新工作tab的消息
            }
        });
        baseAsyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(final Results result) {
                LogUtils.debug(TAG, "Main获取工作新消息数失败：" + result.getMessage());
            }
        });
        baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(final JSONObject resultObj) throws JSONException {
                return JsonEntityUtils.getAppCount(resultObj);
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/weikeOfficeCount";
        Params urlKey = new Params(url);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", getLoginedUser().getSyncUserId());
        baseAsyncTask.execute(params, urlKey, new Params(paramMap));
    }

    /**
     * homePageMsgList is rebuilt by refreshMsgUnReadCount. It starts as Collections.emptyList,
     * which cannot be appended to, so addSubscription and addCircle may run only after that method
     * reassigns it.
     */
    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
    private SubscriptionDaoAdapter subscriptionDaoAdapter = DBManager.getSubscriptionDaoAdapter();
    private AttendanceHistoryAdapter attendanceHistoryAdapter = DBManager.getAttendanceHistoryAdapter();
    private SubMsgDetailDaoAdapter subMsgDetailDaoAdapter = DBManager.getSubMsgDetailDaoAdapter();
    private List<HomePageMsg> homePageMsgList = Collections.emptyList();

    // 请求最新消息
    private void getServerLatestMsgList() {
        // Parents with attendance switched on also fetch attendance records, one separate request
        // per child. The main request pulls unread counts for the user and owner type and rewrites
        // the home-page message table.
        if (getLoginedUser().getOpenAttendance() == 1 && getLoginedUser().getUserType() == UserType.PARENT) {
            // 考勤接口
            getServerAttendanceMsg();
        }
        BaseHttpTask baseAsyncTask = new BaseHttpTask(this, false);
        baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(final Results result) {
                // 保存当前置顶信息
                Map<String, Long> topTimeMap = homePageMsgListDaoAdapter.getAllTopTime(getLoginedUser().getUserId());

                ArrayList<HomePageMsg> homePageMsgList = (ArrayList<HomePageMsg>) result.getObject();
                // The class-circle count is compared with the class list before the data is
                // stored. A mismatch broadcasts ACTION_CLAZZ_CHANGE, which fetches the classes
                // again through classChangeReceiver.
                if (isClassChanged(homePageMsgList)) {
                    // 发送班级变更广播
                    Intent intent = new Intent(Constants.ACTION_CLAZZ_CHANGE);
                    sendBroadcast(intent);
                }
                if (!Validators.isEmpty(homePageMsgList)) {
                    // Class-circle rows are dropped here and reinserted in bulk by
                    // addHomePageClazzList below. Other types are inserted one by one; when an
                    // insert reports an existing row, only its modify time, content and title are
                    // updated, with REPORT and NOTICE using the overloads keyed by type and user
                    // id first.
                    homePageMsgListDaoAdapter.removeMsgListIfExists(NewMsgTypeEnum.BANJIQUAN.getValue(),
                            getLoginedUser().getUserId());
                    for (int i = 0; i < homePageMsgList.size(); i++) {
                        HomePageMsg homePageMsg = homePageMsgList.get(i);
                        // 初始化置顶时间
                        if (topTimeMap != null) {
                            // Top times were read before any row was removed, so pinned entries
                            // keep their pin after the rebuild. The key is the type value followed
                            // by the content id; for example, type 3 and id "a1" give "3a1", and
                            // an unknown key gives 0.
                            String key = homePageMsg.getType().getValue() + homePageMsg.getContentId();
                            homePageMsg.setTopTime(topTimeMap.get(key) == null ? 0L : topTimeMap.get(key));
                        }
                        // 获取的列表中通知消息未读数>0时，先移除已有的通知消息
                        if (homePageMsg.getType() == NewMsgTypeEnum.NOTICE && homePageMsg.getUnreadedNum() > 0) {
                            // A notice entry with unread items first deletes the stored notice
                            // row, so the insert below adds a fresh row instead of only updating
                            // the time.
                            homePageMsgListDaoAdapter.removeMsgListIfExists(NewMsgTypeEnum.NOTICE.getValue(),
                                    getLoginedUser().getUserId());
                        }
                        // 加入未读消息数缓存
                        if (homePageMsg.getUnreadedNum() > 0) {
                            // Unread counts go to the home-page cache under noread_num plus the
                            // content id, and unread states of 0 or more go under
                            // nostatus_banjiquan plus the content id.
                            CacheUtils.setHomePageCache("noread_num" + homePageMsg.getContentId(),
                                    homePageMsg.getUnreadedNum());
                        }
                        if (homePageMsg.getUnreadState() >= 0) {
                            CacheUtils.setHomePageCache("nostatus_banjiquan" + homePageMsg.getContentId(),
                                    homePageMsg.getUnreadState());
                        }
                        // A row that throws is printed and skipped, so the rest of the list is
                        // still stored.
                        try {
                            if (NewMsgTypeEnum.BANJIQUAN != homePageMsg.getType()
                                    && !homePageMsgListDaoAdapter.addHomePageMsgList(homePageMsg)) {
                                // 消息已存在时，更新数据库中的修改时间
                                if (homePageMsg.getModifyTime() != null) {
                                    // 判断当前是不是报名 类型 如果是 就用类型和用户id标识
                                    if (NewMsgTypeEnum.REPORT.equals(homePageMsg.getType())) {
                                        homePageMsgListDaoAdapter
                                                .modifyModifyTime(homePageMsg.getType().getValue(),
                                                        getLoginedUser().getUserId(),
                                                        homePageMsg.getModifyTime(), homePageMsg.getContentId(),
                                                        homePageMsg.getContent(), homePageMsg.getTitle());
                                    } else if (NewMsgTypeEnum.NOTICE.equals(homePageMsg.getType())) {
                                        // 通知按类型和用户修改时间
                                        homePageMsgListDaoAdapter.modifyModifyTime(
                                                homePageMsg.getType().getValue(), getLoginedUser().getUserId(),
                                                homePageMsg.getModifyTime(), homePageMsg.getContent(), homePageMsg.getTitle());
                                    } else {
                                        homePageMsgListDaoAdapter.modifyModifyTime(homePageMsg.getContentId(),
                                                homePageMsg.getType().getValue(), getLoginedUser().getUserId(),
                                                homePageMsg.getModifyTime(), homePageMsg.getContent(), homePageMsg.getTitle());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // 更新首页班级关系
                    homePageMsgListDaoAdapter.addHomePageClazzList(homePageMsgList);
                } else {
                    // An empty or null list removes every class-circle row for the user.
                    homePageMsgListDaoAdapter.removeMsgListIfExists(NewMsgTypeEnum.BANJIQUAN.getValue(),
                            getLoginedUser().getUserId());
                }
                // The home fragment is tag Fragment_0, or Fragment_1 on BinJiang where the home page
                // sits at index 1.
                if (AreaPackageConfig.isShowNewHome() && (currentTab == 0 || (AreaPackageConfig.isBinJiang() && currentTab == 1))) {
                    // 刷新首页
                    callFragment(homeFragmentTag(), CommandEnum.REFRESH_MSG_CALLBACK.getValue());
                }

                // The message tab gets REFRESH_MSG_CALLBACK with true; on other tabs only the
                // footer badge is recounted.
                if (isMsgTab()) {
                    // 消息列表刷新
                    callFragment(FRAGMENT_TAG_PREFIX + getMsgTabIndex(),
                            CommandEnum.REFRESH_MSG_CALLBACK.getValue(), true);
                } else {
                    refreshMsgUnReadCount();
                }
            }
        });

        baseAsyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(final Results result) {
                if (AreaPackageConfig.isShowNewHome() && (currentTab == 0 || (AreaPackageConfig.isBinJiang() && currentTab == 1))) {
                    // 刷新首页
                    callFragment(homeFragmentTag(), CommandEnum.REFRESH_MSG_CALLBACK.getValue());
                }
                // 请求错误，也要更新消息列表
                callFragment(FRAGMENT_TAG_PREFIX + getMsgTabIndex(),
                        CommandEnum.REFRESH_MSG_CALLBACK.getValue(), true);
            }
        });

        baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(final JSONObject resultObj) throws JSONException {
                // getUnReadMsg builds the list that the success callback casts to
                // ArrayList<HomePageMsg>.
                return JsonEntityUtils.getUnReadMsg(resultObj, getLoginedUser().getUserId());
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        String serverAppDownUrl =
                getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getUnReadMsgCount.json";
        Params urlKey = new Params(serverAppDownUrl);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", getLoginedUser().getUserId());
        paramMap.put("ownerType", Integer.toString(getLoginedUser().getUserType().getValue()));

        baseAsyncTask.execute(params, urlKey, new Params(paramMap));
    }

    private boolean isMsgTab() {
        return currentTab == getMsgTabIndex();
    }

    /**
     * 消息页签的下标：宾江为2，其他新版首页为1，旧版为0
     *
     * @return
     */
    private int getMsgTabIndex() {
        // BinJiang is tested first, so it gives 2 even when the new home is off.
        return AreaPackageConfig.isBinJiang() ? 2 : (AreaPackageConfig.isShowNewHome() ? 1 : 0);
    }

    /**
     * Counts BANJIQUAN entries and compares the count with the user's class count, where a null
     * list counts as 0. Example: two class-circle entries and three classes return true. Java
     * picks this overload or the List<Clazz> one from the argument's static type.
     */
    private boolean isClassChanged(ArrayList<HomePageMsg> homePageMsgList) {
        int bjqSize = 0;
        if (homePageMsgList != null) {
            // 统计班级圈消息数量
            for (HomePageMsg homePageMsg : homePageMsgList) {
                if (homePageMsg.getType() == NewMsgTypeEnum.BANJIQUAN) {
                    bjqSize++;
                }
            }
        }
        ArrayList<Clazz> clazzList = getLoginedUser().getClassList();
        if (bjqSize != (clazzList != null ? clazzList.size() : 0)) {
            return true;
        }
        return false;
    }

    /**
     * Reports a change when either list is null or the sizes differ; same-size lists with
     * different classes count as unchanged.
     */
    private boolean isClassChanged(List<Clazz> newClazzs) {
        if (newClazzs == null) {
            return true;
        }

        List<Clazz> clazzs = getLoginedUser().getClassList();
        if (clazzs == null) {
            return true;
        }

        if (clazzs.size() != newClazzs.size()) {
            return true;
        }

        return false;
    }

    /** The home page's fragment tag: Fragment_1 on BinJiang, where it sits at index 1, else Fragment_0. */
    private String homeFragmentTag() {
        return FRAGMENT_TAG_PREFIX + (AreaPackageConfig.isBinJiang() ? 1 : 0);
    }

    // 首页统计未读消息数量
    private synchronized void refreshMsgUnReadCount() {
        // synchronized because it runs both from receivers on the main thread and from the
        // ThreadUtils task in requestAfterSocketSuccess, and both rebuild the shared
        // homePageMsgList. The footer update is posted to the handler because this may run on a
        // worker.
        LogUtils.debug(TAG, "刷新消息tab角标");
        // 获取消息未读总数
        homePageMsgList = homePageMsgListDaoAdapter.getHomePageMsgLists(getLoginedUser().getUserId(),
                getLoginedUser().isJxhdEnable());
        // 更新订阅号列表到消息列表
        addSubscription();
        //更新圈子数据到消息列表
        addCircle();

        int unReadTotal = 0;
        ArrayList<Student> childList = getLoginedUser().getChildList();
        // For users with a child list, the stored attendance_unreadnum plus user id is added
        // first; getServerAttendanceMsg fills it. Each row then adds the count ChatUtils reports
        // for it.
        if (childList != null) {
            // 考勤未读数单独统计
            unReadTotal += (int) getPreferenceModel().getSystemProperties(
                    "attendance_unreadnum" + getLoginedUser().getUserId(), 0, Types.INTEGER);
        }
        if (!Validators.isEmpty(homePageMsgList)) {
            for (HomePageMsg homePageMsg : homePageMsgList) {
                if (homePageMsg == null) {
                    continue;
                }
                // 个人单聊和群聊从会话数获取未读数，各应用从【未读数】中获取未读数
                unReadTotal += ChatUtils.getUnreadNum(getNoticeDB(), homePageMsg);
            }
        }
        LogUtils.debug(TAG, "未读数字：" + unReadTotal);
        final int finalUnreadNum = unReadTotal;
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshMsg(finalUnreadNum);
                // 设置oppo角标
                BadgeUtils.setOppoBadgeCount(MainActivity.this, finalUnreadNum);
            }
        });
    }

    /**
     * Appends one SUBSCRIPTION row for each subscription that has content; GuanKong also hides the
     * PERSONAL and UNIT public types. A subscription's unread count is used only while its
     * notice:<id> state is on. Example: 4 unread with the state off adds 0.
     */
    private void addSubscription() {
        Map<String, Integer> unReadSubNum =
                subMsgDetailDaoAdapter.getAllUnReadNum(getLoginedUser().getUserId());
        List<Subscription> subscriptions = subscriptionDaoAdapter.getSubscriptionList(getLoginedUser().getUserId());
        String text = JSONArray.toJSONString(subscriptions);
        LogUtils.debug(TAG, "公众号json：" + text);
        if (!Validators.isEmpty(subscriptions)) {
            HomePageMsg homePageMsg;
            for (Subscription subscription : subscriptions) {
                // 管控版本下，公众号类型为单位和个人时隐藏
                if (StringUtils.isEmpty(subscription.getContent()) || (AreaPackageConfig.isGuanKong()
                        && (PublicTypeEnum.PERSONAL.getValue() == subscription.getPublicType()
                        || PublicTypeEnum.UNIT.getValue() == subscription.getPublicType()))) {
                    continue;
                }
                homePageMsg = new HomePageMsg();
                Integer unReadNum = unReadSubNum.get(subscription.getId());
                if (unReadNum == null) {
                    unReadNum = 0;
                }
                if (getNoticeDB().getNoticeState("notice:" + subscription.getId())) {
                    homePageMsg.setUnreadedNum(unReadNum);
                } else {
                    homePageMsg.setUnreadedNum(0);
                }
                homePageMsg.setContentId(subscription.getId());
                homePageMsg.setType(NewMsgTypeEnum.SUBSCRIPTION);
                homePageMsgList.add(homePageMsg);
            }
        }
    }

    private void addCircle() {
        // Otherwise one CIRCLE_ENTRANCE row is added per circle, with its count from
        // getNewMessageCount, or 0 when the circle id has no entry.
        if (AreaPackageConfig.isGuanKong()) {
            LogUtils.debug(TAG, "管控不显示圈子");
            return;
        }

        List<MyCircle> myCircles =
                DBManager.getCircleListDao().getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
        if (!Validators.isEmpty(myCircles)) {
            Map<String, Integer> unreadNumMap =
                    DBManager.getCircleMessageDao().getNewMessageCount(getLoginedUser().getUserId());
            HomePageMsg homePageMsg;
            for (MyCircle myCircle : myCircles) {
                int unReadNum = (unreadNumMap.size() > 0 && unreadNumMap.containsKey(myCircle.getId())) ? unreadNumMap
                        .get(myCircle.getId()).intValue() : 0;
                homePageMsg = new HomePageMsg();
                homePageMsg.setContentId(myCircle.getId());
                homePageMsg.setUnreadedNum(unReadNum);
                homePageMsg.setType(NewMsgTypeEnum.CIRCLE_ENTRANCE);
                homePageMsgList.add(homePageMsg);
            }
        }

    }

    // 获取考勤消息
    private void getServerAttendanceMsg() {
        // Sends one request per child with a non-empty id, passing the requestSalt of the last
        // stored history as salt, or 0 when there is none. Each success stores the new records and
        // adds their number to attendance_unreadnum; for example, a stored 2 plus 3 records gives
        // 5.
        ArrayList<Student> studentList = getLoginedUser().getChildList();
        if (!Validators.isEmpty(studentList)) {
            for (final Student student : studentList) {
                if (student != null && !Validators.isEmpty(student.getId())) {
                    // 获取当前最大的请求顺序
                    final String studentId = student.getId();
                    Long salt = 0L;
                    @SuppressWarnings("deprecation")
                    Attendance attendance = attendanceHistoryAdapter.getLastHistory(studentId);
                    if (attendance != null) {
                        salt = attendance.getRequestSalt();
                    }
                    BaseHttpTask baseAsyncTask = new BaseHttpTask(this, false);
                    baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void successCallback(final Results result) {
                            List<Attendance> attendanceList = (List<Attendance>) result.getObject();
                            if (attendanceList != null && attendanceList.size() > 0) {
                                attendanceHistoryAdapter
                                        .addHistory(attendanceList.toArray(new Attendance[attendanceList.size()]));
                                attendanceHistoryAdapter.deleteHistory(studentId);

                                int realUnReadNum = (int) getPreferenceModel().getSystemProperties(
                                        "attendance_unreadnum" + getLoginedUser().getUserId(), 0, Types.INTEGER)
                                        + attendanceList.size();
                                getPreferenceModel().saveSystemProperties(
                                        "attendance_unreadnum" + getLoginedUser().getUserId(), realUnReadNum,
                                        Types.INTEGER);
                            }
                        }
                    });

                    baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(final JSONObject resultObj) throws JSONException {
                            return JsonEntityUtils.getAttendenceList(resultObj, studentId);
                        }
                    });

                    Params params = new Params(getLoginedUser().getTicket());
                    String serverAppDownUrl =
                            getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/getAttendRecord.htm";
                    Params urlKey = new Params(serverAppDownUrl);
                    Map<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("userId", studentId);
                    paramMap.put("eventType", EventTypeEnum.PAGE_DOWN.getValue() + "");
                    paramMap.put("salt", salt + "");

                    baseAsyncTask.execute(params, urlKey, new Params(paramMap));
                }
            }
        }
    }

    /**
     * Runs on the ThreadUtils pool because requestPublic and requestSysAndAppNotice each wait for
     * a socket reply with 5000 as the limit, one after the other, before the message list is
     * refreshed or recounted.
     */
    private void requestAfterSocketSuccess() {
        LogUtils.debug(TAG, "requestAfterSocketSuccess");
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                LogUtils.debug(TAG, "requestAfterSocketSuccess THREAD START");
                requestPublic();
                requestSysAndAppNotice();
                if (isMsgTab()) {
                    // 消息列表刷新
                    callFragment(FRAGMENT_TAG_PREFIX + getMsgTabIndex(), CommandEnum.MSG_MSGLIST.getValue(), false);
                } else {
                    refreshMsgUnReadCount();
                }
            }
        });
    }

    /** 公众号关注信息更新 */
    private void requestPublic() {
        // Sends the stored public.attented.version, the owner type, the map type and the app
        // version. A PublicAttentedInfoRespMessage reply is handed to JsonRespHandleUtils with the
        // notice store, and the home fragment then refreshes if it is showing. Another reply type
        // is ignored, and a timeout is only logged.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ver", getNoticeDB().getStringValue("public.attented.version"));
        map.put("oType", getLoginedUser().getUserType().getValue());
        map.put("mType", getLoginedUser().getMapType());
        map.put("cver", AppConstants.appVersion);

        String loadString = NewTypeSocketUtil.getJsonStringParams(map);
        PublicAttentedInfoMessage message;
        try {
            message = new PublicAttentedInfoMessage(loadString);
            AbstractMessage msgResp =
                    sendForResp(getLoginedUser().getUserId(), UUIDUtils.createId(), message, 5000l);
            if (msgResp instanceof PublicAttentedInfoRespMessage) {
                PublicAttentedInfoRespMessage publicAttentedInfoRespMessage =
                        (PublicAttentedInfoRespMessage) msgResp;
                JsonRespHandleUtils.handlePublicAttentedInfoRespMessage(
                        publicAttentedInfoRespMessage.getReturnJson(), getLoginedUser().getUserId(), getNoticeDB());

                if (AreaPackageConfig.isShowNewHome() && (currentTab == 0 || (AreaPackageConfig.isBinJiang() && currentTab == 1))) {
                    callFragment(homeFragmentTag(), CommandEnum.REFRESH_MSG_CALLBACK.getValue());// 公众号列表
                }
            }

        } catch (TimeoutException e) {
            LogUtils.error(TAG, "requestPublic time out");
            e.printStackTrace();
        }
    }

    /** socket登陆后请求系统公告和应用公告的最新消息 **/
    private void requestSysAndAppNotice() {
        // Sends the stored sys.notice.version and app.notice.version; the reply holds sysNotice,
        // appNotice, level2Notice and templeteVersion. Category lists are updated first, system
        // and app rows are then replaced on the home page, and finally templates are fetched only
        // if templeteVersion differs from the saved one.
        final String userId = getLoginedUser().getUserId();
        SysAndAppNewsMessage message =
                new SysAndAppNewsMessage(userId, getLoginedUser().getUserType().getValue(), getNoticeDB()
                        .getLongValue("sys.notice.version"), getNoticeDB().getLongValue("app.notice.version"));
        try {
            AbstractMessage msgResp =
                    sendForResp(userId, com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils.createId(), message, 5000l);
            if (msgResp instanceof SysAndAppNewsRespMessage) {
                SysAndAppNewsRespMessage respMessage = (SysAndAppNewsRespMessage) msgResp;
                String jsonString = respMessage.getJsonString();
                LogUtils.debug("devlog", jsonString);
                try {
                    JSONObject respJsonObj = JSON.parseObject(jsonString);
                    // 解析系统消息和应用消息
                    SysAndAppNoticeBigDto sysNoticeDto =
                            JsonEntityUtils.getSysAndAppNoticeBig(respJsonObj.getJSONObject("sysNotice"));
                    SysAndAppNoticeBigDto appNoticeDto =
                            JsonEntityUtils.getSysAndAppNoticeBig(respJsonObj.getJSONObject("appNotice"));
                    // 更新二级分类的信息
                    updateNoticeCategory(appNoticeDto, NewMsgTypeEnum.APP_NOTICE);
                    updateNoticeCategory(sysNoticeDto, NewMsgTypeEnum.SYS_NOTICE);
                    // 解析二级分类的信息
                    List<NoticeCategory> noticeCategories =
                            JsonEntityUtils.getNoticeCategorys(respJsonObj.getJSONArray("level2Notice"));
                    DBManager.getNoticeCategoryDaoAdapter()
                            .updateNoticeCategoryByRealMsg(noticeCategories, userId);
                    // newSys and newApp become true when any level-2 category has that super type.
                    // For example, one SYS_NOTICE category and none for apps replaces only the
                    // system row.
                    boolean newSys = false, newApp = false;
                    for (NoticeCategory noticeCategory : noticeCategories) {
                        if (noticeCategory.getSuperType() == NewMsgTypeEnum.SYS_NOTICE.getValue()) {
                            newSys = true;
                        } else if (noticeCategory.getSuperType() == NewMsgTypeEnum.APP_NOTICE.getValue()) {
                            newApp = true;
                        }
                    }
                    // 保存获取的数据到主界面中
                    HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager
                            .getHomePageMsgListDaoAdapter();
                    // 保存最新的置顶时间
                    Map<String, Long> allTopTime = homePageMsgListDaoAdapter.getAllTopTime(getLoginedUser().getUserId());
                    // The old row is removed before the insert, and the new summary row keeps the
                    // top time saved for its key, or 0.
                    if (newSys) {
                        homePageMsgListDaoAdapter.removeMsgListIfExists(NewMsgTypeEnum.SYS_NOTICE.getValue(), userId);
                        HomePageMsg sysMsgList = new HomePageMsg(userId, NewMsgTypeEnum.SYS_NOTICE, sysNoticeDto);
                        // 更新最新的置顶时间
                        Long topTime = allTopTime.get(sysMsgList.getType().getValue() + sysMsgList.getContentId());
                        sysMsgList.setTopTime(topTime == null ? 0L : topTime.longValue());
                        homePageMsgListDaoAdapter.addHomePageMsgList(sysMsgList);
                    }
                    if (newApp) {
                        homePageMsgListDaoAdapter.removeMsgListIfExists(NewMsgTypeEnum.APP_NOTICE.getValue(), userId);
                        HomePageMsg sysMsgList = new HomePageMsg(userId, NewMsgTypeEnum.APP_NOTICE, appNoticeDto);
                        // 更新最新的置顶时间
                        Long topTime = allTopTime.get(sysMsgList.getType().getValue() + sysMsgList.getContentId());
                        sysMsgList.setTopTime(topTime != null ? topTime : 0L);
                        homePageMsgListDaoAdapter.addHomePageMsgList(sysMsgList);
                    }
                    // 更新最新的模板信息
                    updateNoticeCategoryTemplete(respJsonObj.getString("templeteVersion"), 0);
                    if (AreaPackageConfig.isShowNewHome() && (currentTab == 0 || (AreaPackageConfig.isBinJiang() && currentTab == 1))) {
                        callFragment(homeFragmentTag(), CommandEnum.REFRESH_MSG_CALLBACK.getValue());
                    }
                } catch (JSONException e) {
                    LogUtils.error(TAG, "requestSysAndAppNotice resp json error");
                    e.printStackTrace();
                }
            }
        } catch (TimeoutException e) {
            LogUtils.error(TAG, "requestSysAndAppNotice time out");
            e.printStackTrace();
        }
    }

    /**
     * 更新总分类模板信息
     *
     * @param newVersion
     */
    private void updateNoticeCategoryTemplete(String newVersion, final int contentModel) {
        // A changed version fetches templates, deletes every stored one and saves the new list. A
        // non-zero contentModel with the same version fetches and adds without deleting. The saved
        // version becomes the first returned template's version, not newVersion.
        boolean canUpdate = false;
        if (!getPreferenceModel().getString("notice.templete.version", "").equals(newVersion)) {
            canUpdate = true;
        }
        final boolean isNeedUpdate = canUpdate;
        if (isNeedUpdate || contentModel != 0) {
            // 请求执行更新操作
            BaseHttpTask baseAsyncTask = new BaseHttpTask(this, false);
            baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void successCallback(final Results result) {
                    List<NoticeCategoryTemplete> templetes = (List<NoticeCategoryTemplete>) result.getObject();
                    if (!Validators.isEmpty(templetes)) {
                        String version = templetes.get(0).getVersion();
                        getPreferenceModel().saveSystemProperties("notice.templete.version", version,
                                Types.STRING);
                        // 更新数据库信息
                        if (isNeedUpdate) {
                            DBManager.getNoticeCategoryTempleteDaoAdapter().deleteAllTempletes();
                        }
                        // dbAdapter保存信息
                        DBManager.getNoticeCategoryTempleteDaoAdapter().addNoticeCategoryTemplete(
                                (NoticeCategoryTemplete[]) templetes.toArray(new NoticeCategoryTemplete[]{}));
                    }
                }
            });
            baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(final JSONObject resultObj) throws JSONException {
                    return JsonEntityUtils.getNoticeCategoryTempletes(resultObj);
                }
            });
            Params params = new Params(getLoginedUser().getTicket());
            String serverAppDownUrl =
                    getLoginedUser().getWebsiteConfig().getEtohUrl() + "/system/notice/getNoticeTemplete.htm";
            Params urlKey = new Params(serverAppDownUrl);
            Map<String, String> map = new HashMap<String, String>();
            map.put("contentModel", contentModel + "");
            baseAsyncTask.execute(params, urlKey, new Params(map));
        }
    }

    /**
     * 更新通知消息列表
     *
     * @param sysAndAppNoticeDto 保存的数据信息
     * @param newsTypeEnum       更新的消息类型 包括系统消息和应用消息
     */
    private void updateNoticeCategory(SysAndAppNoticeBigDto sysAndAppNoticeDto, NewMsgTypeEnum newsTypeEnum) {
        // An isNeedUpdate of 0 leaves categories and version untouched. Otherwise the categories
        // are saved, and the version goes under sys.notice.version for type value 8 or
        // app.notice.version for 9; other types update categories without a version.
        if (sysAndAppNoticeDto.getIsNeedUpdate() == 0) {
            return;
        }
        // 批量添加通知信息
        List<NoticeCategory> categoryList = sysAndAppNoticeDto.getCategories();
        DBManager.getNoticeCategoryDaoAdapter()
                .updateNitoceCategory(categoryList, getLoginedUser().getUserId(), newsTypeEnum.getValue());

        String versionKey = "";
        switch (newsTypeEnum.getValue()) {
            case 8:
                // 系统消息
                versionKey = "sys.notice.version";
                break;
            case 9:
                // 应用消息
                versionKey = "app.notice.version";
                break;
            default:
        }
        if (!Validators.isEmpty(versionKey)) {
            getNoticeDB().setLongValue(versionKey, sysAndAppNoticeDto.getVersion());
        }
    }

    /** 更新班级数据 **/
    private void updateClazzData() {
        // Fetches the user's groups as classes, treating a null list as empty. isClassChanged runs
        // before setClassList, because afterwards the user's list would already be the new one.
        // The updated user is then pushed to the static holders of BaseActivity, BaseActivity2 and
        // BaseFragmentActivity and saved as the last login info.
        Params param = new Params();
        param.setObject(getLoginedUser());

        BaseHttpTask startUpTask = new BaseHttpTask(this, false);

        startUpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(final Results result) {
                List<Clazz> clazzs = (List<Clazz>) result.getObject();
                if (clazzs == null) {
                    clazzs = new ArrayList<Clazz>();
                }
                boolean classChanged = isClassChanged(clazzs);

                getLoginedUser().setClassList((ArrayList<Clazz>) clazzs);

                BaseActivity.setLoginedUser(getLoginedUser());
                BaseActivity2.setLoginedUser(getLoginedUser());
                BaseFragmentActivity.setLoginedUser(getLoginedUser());
                ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                if (classChanged) {
                    homeModuleChange();
                }
                clazzDaoAdapter.addOrModifyClazz(getLoginedUser().getUserId(),
                        clazzs.toArray(new Clazz[clazzs.size()]));
                if (!AreaPackageConfig.isShowNewHome()) {
                    callFragment(FRAGMENT_TAG_PREFIX + 2, CommandEnum.CONTACT_CLASS_RELOAD.getValue());
                } else {
                    sendBroadcast(new Intent(Constants.ACTION_NEW_CLASS_CHANGE));
                }
            }
        });
        startUpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(final Results result) {
                // A failure whose message is exactly "空" is taken to mean the user has no classes:
                // stored classes are deleted and the same update runs with an empty list. Other
                // failures only log.
                if (!Validators.isEmpty(result.getMessage()) && result.getMessage().equals("空")) {
                    clazzDaoAdapter.deleteAllClazz(getLoginedUser().getUserId());

                    getLoginedUser().setClassList(new ArrayList<Clazz>());

                    BaseActivity.setLoginedUser(getLoginedUser());
                    BaseActivity2.setLoginedUser(getLoginedUser());
                    BaseFragmentActivity.setLoginedUser(getLoginedUser());
                    ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                    homeModuleChange();
                    if (!AreaPackageConfig.isShowNewHome()) {
                        callFragment(FRAGMENT_TAG_PREFIX + 2, CommandEnum.CONTACT_CLASS_RELOAD.getValue());
                    } else {
                        sendBroadcast(new Intent(Constants.ACTION_NEW_CLASS_CHANGE));
                    }
                } else {
                    LogUtils.debug(TAG, "加载班级列表 failure");
                }
            }
        });
        startUpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultObj) throws JSONException {
                return JsonEntityUtils.getClazzList(resultObj, getLoginedUser());
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        String serverAppDownUrl =
                getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getGroupListByUserId.htm";
        Params urlKey = new Params(serverAppDownUrl);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());

        startUpTask.execute(params, urlKey, new Params(map));
    }

    /**
     * 检查好友关系是否变化，变化时重新拉取好友列表
     */
    private void checkFriend() {
        // The socket query runs on a worker. Only when it reports a change is updateFriendData
        // posted to the main thread, where it starts the HTTP reload.
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                if (queryFriendChange()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFriendData();
                        }
                    });
                }
            }
        });

    }

    private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();
    private EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();

    /**
     * Sends the friend hash stored with the first local friend row, or a placeholder of 32 zeros
     * when there is none, together with friend.remark.name.updatetime. The reply decides the
     * result through handleFromQueryFriendVersionIIResp; a timeout or another reply type returns
     * false.
     */
    private boolean queryFriendChange() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getLoginedUser().getUserId());
        List<Friend> friendList = friendDaoAdapter.getFriendListByUserId(getLoginedUser().getUserId());
        if (friendList.size() == 0) {
            map.put("friendHash", "00000000000000000000000000000000");
        } else {
            map.put("friendHash", friendList.get(0).getFriendHash());
        }
        map.put("updateTime", getNoticeDB().getLongValue("friend.remark.name.updatetime"));

        String friendContent =
                NewTypeSocketUtil.getJsonStringParams(map);
        FromQueryFriendVersionII message;
        try {
            message = new FromQueryFriendVersionII(friendContent);
            AbstractMessage msgResp =
                    sendForResp(null, com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils.createId(), message, 5000l);
            if (msgResp instanceof FromQueryFriendVersionIIResp) {
                FromQueryFriendVersionIIResp fromQueryFriendVersionIIResp = (FromQueryFriendVersionIIResp) msgResp;
                return JsonRespHandleUtils
                        .handleFromQueryFriendVersionIIResp(fromQueryFriendVersionIIResp.getReturnJson(),
                                getLoginedUser().getUserId(), getNoticeDB());
            }
        } catch (TimeoutException e) {
            e.printStackTrace();
            LogUtils.error("error.out", "send FromQueryFriendMessage timeout!");
            return false;
        }
        return false;
    }

    /** 更新好友数据 **/
    private void updateFriendData() {
        // On success, the returned users are upserted, the friend id list for the logged-in user
        // is replaced and the stored friend hash is recomputed, which queryFriendChange sends next
        // time.
        BaseHttpTask startUpTask = new BaseHttpTask(this, false);

        startUpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(final Results result) {

                List<EtohUser> etohUsers = (List<EtohUser>) result.getObject();

                etohUserDaoAdapter.addOrModifyEtohUsers(etohUsers);

                List<String> userIds = new ArrayList<String>();
                for (EtohUser etohUser : etohUsers) {
                    userIds.add(etohUser.getUserId());
                }

                friendDaoAdapter.updateFriendListByUserId(getLoginedUser().getUserId(), userIds, "");
                friendDaoAdapter.updateFriendHashByUserId(getLoginedUser().getUserId());

                if (!AreaPackageConfig.isShowNewHome()) {
                    callFragment(FRAGMENT_TAG_PREFIX + 2, CommandEnum.CONTACT_FRIEND_RELOAD.getValue());
                }
                else {
                    sendBroadcast(new Intent(Constants.ACTION_NEW_FRIEND_CHANGE));
                }

            }
        });

        startUpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(final Results result) {
                LogUtils.debug(TAG, "加载好友列表 " + " failure");
            }
        });

        startUpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultObj) throws JSONException {
                return JsonEntityUtils.getFriendList(resultObj);
            }
        });

        Params paramsKey = new Params(getLoginedUser().getTicket());
        String serverAppDownUrl =
                getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/getMyFriendList.htm";
        Params urlKey = new Params(serverAppDownUrl);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());

        startUpTask.execute(paramsKey, urlKey, new Params(map));

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogUtils.debug(TAG, "requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A logout from the settings page clears the session and finishes this activity.
        if (requestCode == SettingActivity.REQUEST_OUT && resultCode == SettingActivity.RESULT_OUT) {
            // 注销
            doLogout();
            LogUtils.debug(TAG, "设置页面退出");
            this.finish();
        } else if (requestCode == 31) {
            // 通讯录tab-添加新朋友返回
            if (!AreaPackageConfig.isShowNewHome()) {
                refreshContact(-1);
                callFragment(FRAGMENT_TAG_PREFIX + 2, CommandEnum.CONTACT_NEW.getValue());
            }
        } else if (requestCode == 41) {
            // Codes 41 and 42 notify the personal tab, whose index is 5 on BinJiang, 4 in other
            // new home builds and 3 in the old layout. For 42, the personal dot is refreshed
            // first.
            if (AreaPackageConfig.isShowNewHome()) {
                if (AreaPackageConfig.isBinJiang()) {
                    callFragment(FRAGMENT_TAG_PREFIX + 5, CommandEnum.MY_INFO.getValue());
                } else {
                    callFragment(FRAGMENT_TAG_PREFIX + 4, CommandEnum.MY_INFO.getValue());
                }
            } else {
                callFragment(FRAGMENT_TAG_PREFIX + 3, CommandEnum.MY_INFO.getValue());
            }
        } else if (requestCode == 42) {
            refreshMy(-1);
            setMyMessage();// 刷新我的小红点
            if (AreaPackageConfig.isShowNewHome()) {
                if (AreaPackageConfig.isBinJiang()) {
                    callFragment(FRAGMENT_TAG_PREFIX + 5, CommandEnum.MY_INTEGRA.getValue());
                } else {
                    callFragment(FRAGMENT_TAG_PREFIX + 4, CommandEnum.MY_INTEGRA.getValue());
                }
            } else {
                callFragment(FRAGMENT_TAG_PREFIX + 3, CommandEnum.MY_INTEGRA.getValue());
            }
        } else if (requestCode == Fragment1.RESULT_SAOYISAO) {
            // 扫码返回
            if (resultCode == RESULT_OK) {
                // qr_url from the scanner result goes to dealQRScanResult with the fixed flags
                // shown.
                String url = data.getStringExtra("qr_url");
                BaseActivityUtils.dealQRScanResult(this, getLoginedUser(), url, false, false, "",
                        false);
            }
        } else if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == RESULT_OK) {
                // A returnCode of 0 means the error was resolved and re-enables HMS auto init; 13,
                // 8 and any other value are only logged.
                int returnCode = data.getIntExtra(EXTRA_RESULT, 0);
                if (returnCode == 0) {
                    LogUtils.debug(TAG, "错误成功解决");
                    setAutoInitEnabled(true);
                } else if (returnCode == 13) {
                    LogUtils.debug(TAG, "解决错误过程被用户取消");
                } else if (returnCode == 8) {
                    LogUtils.debug(TAG, "发生内部错误，重试可以解决");
                } else {
                    LogUtils.debug(TAG, "未知返回码");
                }
            } else {
                LogUtils.debug(TAG, "调用解决方案发生错误");
            }
        } else if (requestCode == Fragment4.REQUEST_PROFILE || requestCode == Fragment4.REQUEST_CHILD_INFO) {// 修改真实姓名或孩子信息返回，跳到个人中心
            // Returning from the profile or child screen opened by the first-login prompt switches
            // to the personal tab; only REQUEST_PROFILE also reloads its info first.
            int myTab = 3;
            if (AreaPackageConfig.isShowNewHome()) {
                if (AreaPackageConfig.isBinJiang()) {
                    myTab = 5;
                } else {
                    myTab = 4;
                }
            }
            if (requestCode == Fragment4.REQUEST_PROFILE) {
                callFragment(FRAGMENT_TAG_PREFIX + myTab, CommandEnum.MY_INFO.getValue());
            }
            gotoMainTab(myTab);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item 1 switches account and item 2 exits; onOptionsItemSelected matches on these ids.
        int groupId = 0;
        menu.add(groupId, 1, Menu.NONE, "切换账号");
        menu.add(groupId, 2, Menu.NONE, "退出程序");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 1: {
                // logoutMode 1 selects the cancel-account progress text; doLogout runs on the
                // thread that logout starts.
                logout(new com.selmelia.weike.android.interfaces.Callback() {
                    @Override
                    public void callback() {
                        doLogout();
                    }
                }, 1);
            }
            break;
            case 2: {
                AlterDialogUtilsForExit.show(this, "", "", "", "", new AlterDialogUtilsForExit.ExitOnclickListner() {

                    @Override
                    public void onClick(final View view, final DialogInterface dialog, final int which,
                            final CheckBox checkbox) {
                        // An unchecked box stops the message service and unbinds push; a checked
                        // box keeps both. All activities then finish and the schedule pool is
                        // reset.
                        if (!checkbox.isChecked()) {
                            stopSocketService();
                            GetuiPushUtil.unBindPush(MainActivity.this, getLoginedUser(), getPreferenceModel());
                        }
                        dialog.dismiss();
                        ActivityManager.finishAllActivity();
                        ThreadUtils.resetScheduleThreadPool();
                    }
                }, null);
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress text chosen by mode (0 for exit, otherwise logout) and runs the callback on
     * a new thread named mainLogout. The finally block clears caches, dismisses the progress
     * through the handler and finishes this activity, even if the callback threw.
     */
    private void logout(final com.selmelia.weike.android.interfaces.Callback callback, final int logoutMode) {
        String info = logoutMode == 0 ? "正在退出" : "正在注销";
        ProgressDialogUtils.instance(MainActivity.this).show(info + "，请稍后...");

        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    callback.callback();
                } catch (Exception e) {
                    LogUtils.error("error.out", "", e);
                } finally {
                    CacheUtils.clearAll();
                    ProgressDialogUtils.instance(MainActivity.this).dismiss(MainActivity.this.handler,
                            MainActivity.this);
                    LogUtils.debug(TAG, "logout do finish()");
                    MainActivity.this.finish();
                }
            }
        };
        thread.setName("mainLogout");
        thread.start();
    }

    /*** 各页签缓存的未读消息数 ****/
    private final int[] unReadNums = new int[4];// 旧版消息、新版消息、通讯录、学习

    /**
     * Adds slots 0 to 2 of unReadNums, and slot 3 only when it is positive, then stores the total
     * as badge_count and returns it. Example: {3, 0, 2, 5} gives 10; {3, 0, 2, -1} gives 5.
     */
    private int countUnReadNum() {
        int badge = 0;
        for (int i = 0; i < unReadNums.length - 1; i++) {
            badge += unReadNums[i];
        }
        if (unReadNums[3] > 0) {
            // 学习圈未读数大于0时才计入
            badge += unReadNums[3];
        }
        getPreferenceModel().saveSystemProperties("badge_count", badge, Types.INTEGER);
        LogUtils.debug(TAG, "countUnReadNum：" + badge);
        return badge;
    }

    /**
     * Created in initReceiver and registered in registerReceiver; unregisterReceiver sets several
     * of them to null after unregistering them.
     */
    private BroadcastReceiver startAppReceiver;
    private BroadcastReceiver newMessageReceiver;// 消息接受广播，用于首页设置消息角标（总的消息数目）
    private BroadcastReceiver newNotificationReceiver;// 新消息通知广播，用于根据具体的业务做对应的操作
    private BroadcastReceiver kickedOutReceiver;// 监听被其他登录的广播
    private BroadcastReceiver classChangeReceiver;// 监听班级变更
    private BroadcastReceiver classIconChangeReceiver;// 监听班级头像变更
    private BroadcastReceiver classFriendReceiver;// 监听好友变更
    private RemarkNameModifyReceiver nameModifyReceiver;
    private BroadcastReceiver groupIconUpdateReceiver;// 监听修改群头像返回
    private BroadcastReceiver screenLock;// 监听屏幕锁屏和解锁，用于重设护眼时长
    private BroadcastReceiver closeEyeDialogReceiver;// 监听护眼时间结束，供护眼模式关闭页面使用，主要重设定时器使用
    private BroadcastReceiver stopEyeTimerReceiver;// 监听停止护眼，关闭对话框并停止计时器
    private HomeWatcher homeWatcher;// 监听HOME键

    @Override
    protected void onNewIntent(final Intent intent) {
        // Switches to the tab in the new intent's extra, keeping the current tab when the extra is
        // absent (gotoMainTab then does nothing), and handles a pending forward link.
        LogUtils.debug(TAG, "onNewIntent");
        super.onNewIntent(intent);

        int currentTab = intent.getIntExtra(PARAM_CURRENT_TAB, this.currentTab);
        gotoMainTab(currentTab);

        startForward();
    }

    @Override
    public void onBackPress() {
        // Fragment_0 gets EXIT first. If canExit is true, the chat log is uploaded, eye counting
        // stops and the task moves back without finishing the activity.
        LogUtils.debug(TAG, "onBackPress");
        callFragment(FRAGMENT_TAG_PREFIX + 0, CommandEnum.EXIT.getValue());
        if (canExit) {
            // 日志上传
            LogUploadUtils.chatLog(getLoginedUser().getUserId(), this);
            clearAppUsedTime();
            moveTaskToBack(true);
        } else {
            return;
        }

    }

    @Override
    protected void onPause() {
        // While logged in, the current total goes to the badge. When the activity is finishing,
        // receivers are released here instead of waiting for onDestroy; isReleaseAll stops a
        // second release.
        LogUtils.debug(TAG, "onPause");
        super.onPause();
        if (getLoginedUser().isLogin()) {
            // 设置oppo角标
            BadgeUtils.setOppoBadgeCount(getApplicationContext(), countUnReadNum());
        }

        if (isFinishing()) {
            doDestory();
        }
    }

    @Override
    protected void onResume() {
        // On a restart while the app is inactive and no tab has been chosen, tab 0 opens.
        if (!AppConstants.isActive && currentTab == -1) {
            // 重启应用时，默认跳到第一个页签
            gotoMainTab(0);
        }
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        LogUtils.debug("devlog", AnCacheUtils.getObjectMemoryCache().maxSize()+":" + AnCacheUtils.getObjectMemoryCache().size());
        // 非OPPO手机重设角标
        if (!Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            // On devices whose manufacturer name does not contain "oppo", the badge is reset on
            // every resume; for the others, onPause and HOME set it with setOppoBadgeCount.
            BadgeUtils.resetBadgeCount(this);
        }

        // 获取管控已读消息
        getMsgStatusAuth();

        // 获取开屏页信息
        getServerStartData();

        // 更新校内门户
        refreshSchoolLaunch();

        // 新版首页--获取模块列表
        getFunctionModuleList();

        // The four requests above limit themselves to daily or six-hourly calls and are reached on
        // every resume. needUpdate forces a version check unless a download or the upgrade dialog
        // is already showing.
        if (AppConstants.needUpdate) {
            // 服务端返回升级，强制检查一次
            LogUtils.debug(TAG, "app需要强制升级");
            if (progressDialog != null && progressDialog.isShowing()) {
                LogUtils.debug(TAG, "正在下载apk，无需处理");
                return;
            }
            if (updateDialog != null && updateDialog.isShowing()) {
                LogUtils.debug(TAG, "升级弹框已经弹出，无需处理");
                return;
            }
            getServerAppUpdated();
        } else {
            LogUtils.debug(TAG, "app无需强制升级");
        }

        // onResume可能会重复调用，以下逻辑只执行一次
        if (!isFirstLoad) {
            return;
        }

        // isFirstLoad makes the rest run once per instance, on the first resume after onCreate.
        isFirstLoad = false;

        startAuth(getIntent());

        startForward();

        startAdvertise();

        // With PARAM_SYNC_VERIFY set, the login is checked on a worker 100 ms later, and only when
        // a network is available; without one, neither verifyLoginUser nor afterSyncVerify runs.
        if (getIntent().getBooleanExtra(PARAM_SYNC_VERIFY, false)) {
            if (ContextUtils.hasNetwork(this)) {
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        verifyLoginUser();
                    }
                }, 100);
            }
        } else {
            afterSyncVerify();
        }
    }

    /** 获取护眼时长 - 护眼模式调用接口 */
    private void getEyeInterval() {
        // Fetches the eye-protection interval through EyeHelper and restarts the count whether the
        // call succeeds or fails; the timer then reads whatever EYE_INTERVAL is stored.
        EyeHelper.getEyeInterval(MainActivity.this, getLoginedUser(), true, new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                LogUtils.debug(TAG, "护眼时长接口获取失败");
                resetAppUsedTime();
            }

            @Override
            public void onSuccess(Results results) {
                LogUtils.debug(TAG, "护眼时长接口获取成功");
                resetAppUsedTime();
            }
        });
    }

    /**
     * 重设app使用时长为0，并开启计时器
     */
    public void resetAppUsedTime() {
        // Students only. Zeroes appUsedTime and starts the timer unless the eye dialog is recorded
        // as showing.
        if (getLoginedUser().getUserType() != UserType.STUDENT) {
            return;
        }
        // 重置app使用时长
        appUsedTime = 0;
        // 开启护眼模式定时器使用
        if (!eyeDialogShowing) {
            startEyeAlarm();
        }
    }

    /** 清除app使用时长，并关闭计时器 */
    public void clearAppUsedTime() {
        // Students only. Stops the timer, then zeroes the count; called on screen off, HOME, back
        // and the stop broadcast.
        if (getLoginedUser().getUserType() != UserType.STUDENT) {
            return;
        }
        // 停止计时器
        stopEyeAlarm();
        // 清除app使用时长
        appUsedTime = 0;
    }

    // 声明定时器，提供具体的操作
    private Runnable eyeRunnable;
    /**
     * Static, so it outlives this instance. startEyeAlarm removes the runnable before posting it,
     * which keeps a single pending tick.
     */
    private static Handler eyeHandler = new Handler();
    private boolean eyeDialogShowing = false;// 是否显示护眼窗口

    /**
     * 启动护眼模式--计时器
     */
    public void startEyeAlarm() {
        // The runnable is created once per instance and reposts itself every TIME_DELAYED ms,
        // adding TIME_INTERVAL seconds to appUsedTime. EYE_INTERVAL is stored in minutes and
        // compared in seconds: 40 gives 2400 s, reached after 480 ticks. At the limit the timer
        // stops, EyeActDialog opens in a new task and the dialog is marked as showing.
        if (getLoginedUser().getUserType() != UserType.STUDENT) {
            return;
        }
        if (eyeRunnable == null) {
            eyeRunnable = new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "eyeRunnable--run");
                    // 累加当前使用时长
                    appUsedTime += TIME_INTERVAL;
                    LogUtils.debug(TAG, "应用使用时长：" + appUsedTime + "秒");
                    // 护眼时长
                    long interval = getNoticeDB().getIntegerValue(PreferenceConstants.EYE_INTERVAL) * 60;
                    if (interval == 0) {
                        LogUtils.debug(TAG, "护眼模式未开启");
                        clearAppUsedTime();
                        return;
                    }
                    // 判断应用使用时长是否超出护眼时长
                    if (appUsedTime >= interval) {
                        LogUtils.debug(TAG, "应用使用时长超出护眼时长");
                        // 停止计时器并弹出窗口
                        stopEyeAlarm();
                        Intent intent = new Intent(MainActivity.this, EyeActDialog.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        eyeDialogShowing = true;
                    } else {
                        LogUtils.debug(TAG, "应用使用时长未超出护眼时长");
                        // 进行下一轮定时器处理
                        eyeHandler.postDelayed(this, TIME_DELAYED);
                    }
                }
            };
        }
        // 护眼模式判断
        if (getNoticeDB().getIntegerValue(PreferenceConstants.EYE_INTERVAL) == 0) {
            LogUtils.debug(TAG, "护眼模式未开启");
            return;
        }
        // Removing the callbacks before postDelayed keeps a single pending tick when start is
        // called again.
        eyeHandler.removeCallbacks(eyeRunnable);
        eyeHandler.postDelayed(eyeRunnable, TIME_DELAYED);// 开启定时器
        LogUtils.debug(TAG, "护眼定时器开始");
    }

    /**
     * 停止护眼模式--计时器
     */
    public void stopEyeAlarm() {
        if (getLoginedUser().getUserType() != UserType.STUDENT) {
            return;
        }
        if (eyeRunnable != null) {
            eyeHandler.removeCallbacks(eyeRunnable);
            LogUtils.debug(TAG, "护眼定时器停止");
        }
    }

    public static final String CLOSE_DIALOG = "close_dialog";
    /**
     * TIME_DELAYED is in ms and TIME_INTERVAL in seconds, and the two must agree: each 5000 ms
     * tick adds 5 s.
     */
    public static final long TIME_DELAYED = 5000L;// 定时器间隔时间
    public static final int TIME_INTERVAL = 5;// 定时器叠加时间，单位秒
    /**
     * Static and volatile: one count shared by every instance, written by the ticks and by the
     * reset and clear methods.
     */
    public static volatile long appUsedTime;// 应用使用时长
    private boolean isDealing = false;// 是否处理护眼结果
    private boolean isFirstLoad = true;

    private void getServerStartData() {
        // Skips when DateUtils.isInOneDay holds for the stored start date of this user and now.
        // Success stores the splash items, preloads each picture and records the current time, so
        // a failure is retried on the next resume.
        if (DateUtils.isInOneDay(new Date(getNoticeDB().getStartDate(getLoginedUser().getUserId())), new Date())) {
            return;
        }
        BaseHttpTask baseAsyncTask = new BaseHttpTask(MainActivity.this, false);
        baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(final Results result) {
                List<StartData> startDatas = (List<StartData>) result.getObject();

                startDataDaoAdapter.addBatchData(startDatas);

                if (!Validators.isEmpty(startDatas)) {
                    for (StartData startData : startDatas) {
                        ImageLoaderUtils.downLargeImage(startData.getPicUrl());
                    }
                }
                getNoticeDB().setStartDate(getLoginedUser().getUserId(), new Date().getTime());
            }
        });

        baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(final JSONObject resultObj) throws JSONException {
                return JsonEntityUtils.getStartDate(resultObj);
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        String serverAppDownUrl =
                getLoginedUser().getWebsiteConfig().getEtohUrl() + "/initPage/getCurrentPage.htm";
        Params urlKey = new Params(serverAppDownUrl);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("maptype", getLoginedUser().getMapType() + "");
        paramMap.put("standrad", "android");

        baseAsyncTask.execute(params, urlKey, new Params(paramMap));
    }

    /** 更新校内门户 **/
    private void refreshSchoolLaunch() {
        // 距上次调接口超过6小时才重新获取学校开屏图片
        long lastRequestTime =
                getNoticeDB().getLongValue("school_launch_url_update_time");
        boolean isOver6HoursTime =
                DateUtils.addMinute(new Date(lastRequestTime), 6 * 60).before(new Date());
        if (!isOver6HoursTime) {
            return;
        }
        // School ids come from the user, or otherwise from the distinct non-empty school ids of
        // the user's classes joined with commas, in HashSet order; for example, classes in s1, s1
        // and s2 give two ids. Without any id no request is made.
        String schoolIds = getLoginedUser().getSchoolId();
        if (Validators.isEmpty(schoolIds)) {
            List<Clazz> clazzList = getLoginedUser().getClassList();

            if (Validators.isEmpty(clazzList)) {
                return;
            }

            Set<String> schoolIdSet = new HashSet<String>();
            for (Clazz clazz : clazzList) {
                if (clazz == null || Validators.isEmpty(clazz.getSchoolId())) {
                    continue;
                }
                schoolIdSet.add(clazz.getSchoolId());
            }
            if (Validators.isEmpty(schoolIdSet)) {
                return;
            }

            schoolIds = StringUtils.join(schoolIdSet, ",");
            if (Validators.isEmpty(schoolIds)) {
                return;
            }
        }
        String encodeSchoolIds = "";
        try {
            // The MD5 of the id string is the key for the stored launch version and is passed to
            // getSchoolLaunchData; if hashing throws, the key stays empty.
            encodeSchoolIds = SecurityUtils.encodeByMD5(schoolIds);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        final String finalId = encodeSchoolIds;

        // 初始化图片真实版本号
        final String version = "" + DBManager.getSchoolLaunchDao().findVersion(encodeSchoolIds);

        BaseHttpTask baseAsyncTask = new BaseHttpTask(MainActivity.this, false);
        baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(final Results result) {
                // The timestamp is renewed only on success, so failures are retried on the next
                // resume.
                getNoticeDB().setLongValue("school_launch_url_update_time", System.currentTimeMillis());
                SchoolLaunch schoolLaunch = (SchoolLaunch) result.getObject();
                if (schoolLaunch != null) {
                    DBManager.getSchoolLaunchDao().addLaunch(schoolLaunch);
                    ImageLoaderUtils.downLargeImage(schoolLaunch.getLaunchUrl());
                }
            }
        });

        baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(final JSONObject resultObj) throws JSONException {
                return JsonEntityUtils.getSchoolLaunchData(resultObj, version, finalId);
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        String serverAppDownUrl =
                getLoginedUser().getWebsiteConfig().getEtohUrl() + "/initPage/getSchoolPage.htm";
        Params urlKey = new Params(serverAppDownUrl);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("schoolId", schoolIds);
        paramMap.put("version", version);

        baseAsyncTask.execute(params, urlKey, new Params(paramMap));
    }

    /** 新版首页，获取模块是否需要更新 **/
    private void getFunctionModuleList() {
        // Six hours after index.app.list.last.update.time, the module JSON is fetched into
        // index_fast_module and homeModuleChange runs, also on failure, so the page uses what is
        // stored. Inside the window, only the new home on its home index gets homeModuleChange,
        // posted 100 ms later.
        long lastRequestTime =
                getNoticeDB().getLongValue("index.app.list.last.update.time");
        boolean isOver6HoursTime =
                DateUtils.addMinute(new Date(lastRequestTime), 6 * 60).before(new Date());
        if (isOver6HoursTime) {
            LogUtils.debug(TAG, "新版首页--获取模块列表调接口");
            BaseHttpTask baseAsyncTask = new BaseHttpTask(MainActivity.this, false);
            baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(final Results result) {
                    getNoticeDB().setLongValue("index.app.list.last.update.time",
                            System.currentTimeMillis());
                    getNoticeDB().setStringValue("index_fast_module",
                            (String) result.getObject());
                    homeModuleChange();
                }
            });
            baseAsyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(final Results result) {
                    homeModuleChange();
                }
            });
            baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(final JSONObject resultObj) throws JSONException {
                    return resultObj.toString();
                }
            });
            Params params = new Params(getLoginedUser().getTicket());
            String serverAppDownUrl =
                    getLoginedUser().getWebsiteConfig().getEtohUrl() + "/functionModule/getFunctionModule.htm";
            Params urlKey = new Params(serverAppDownUrl);
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("ownerType", getLoginedUser().getUserType().getValue() + ""); // 身份类型

            baseAsyncTask.execute(params, urlKey, new Params(paramMap));
        } else {
            LogUtils.debug(TAG, "新版首页--获取模块列表不需要调接口");
            if (!AreaPackageConfig.isShowNewHome()) {
                return;
            }
            if (currentTab == 0 || (AreaPackageConfig.isBinJiang() && currentTab == 1)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        homeModuleChange();
                    }
                }, 100);
            }
        }
    }

    /**
     * Sends REFRESH_FUNCTION_MODULE_LIST only to the fragment at currentTab, and only when it is
     * one of three indices: 1, 6 and 5 on BinJiang; 0, 6 and 4 in other new home builds; 0, 5 and
     * 3 in the old layout. Index 6 (5 in the old layout) is skipped unless the user is a student
     * or parent.
     */
    private void homeModuleChange() {
        // 新版首页，通知当前页签刷新模块列表
        if (AreaPackageConfig.isShowNewHome()) {
            if (AreaPackageConfig.isBinJiang()) {
                if (currentTab == 1) {
                    callFragment(FRAGMENT_TAG_PREFIX + 1, CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue());
                } else if (currentTab == 6) {
                    if (getLoginedUser().getUserType() != UserType.STUDENT && getLoginedUser().getUserType() != UserType.PARENT) {
                        return;
                    }
                    callFragment(FRAGMENT_TAG_PREFIX + 6, CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue());
                } else if (currentTab == 5) {
                    callFragment(FRAGMENT_TAG_PREFIX + 5, CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue());
                }
            } else {
                if (currentTab == 0) {
                    callFragment(FRAGMENT_TAG_PREFIX + 0, CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue());
                } else if (currentTab == 6) {
                    if (getLoginedUser().getUserType() != UserType.STUDENT && getLoginedUser().getUserType() != UserType.PARENT) {
                        return;
                    }
                    callFragment(FRAGMENT_TAG_PREFIX + 6, CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue());
                } else if (currentTab == 4) {
                    callFragment(FRAGMENT_TAG_PREFIX + 4, CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue());
                }
            }
        } else {
            // 旧版首页，通知当前页签刷新模块列表
            if (currentTab == 0) {
                callFragment(FRAGMENT_TAG_PREFIX + 0, CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue());
            } else if (currentTab == 5) {
                if (getLoginedUser().getUserType() != UserType.STUDENT && getLoginedUser().getUserType() != UserType.PARENT) {
                    return;
                }
                callFragment(FRAGMENT_TAG_PREFIX + 5, CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue());
            } else if (currentTab == 3) {
                callFragment(FRAGMENT_TAG_PREFIX + 3, CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue());
            }
        }
    }

    /**
     * 获取管控已读消息
     */
    private void getMsgStatusAuth() {
        // Asks at most once per day, going by need.back.last.update.time, and stores the isAuth
        // result as needBack. A failure leaves the time unchanged, so it is retried on the next
        // resume.
        LogUtils.debug(TAG, "获取已读权限");
        long lastRequestTime = getNoticeDB().getLongValue("need.back.last.update.time");
        boolean isTheDay = DateUtils.isInOneDay(lastRequestTime, System.currentTimeMillis());
        if (isTheDay) {
            return;
        }

        BaseHttpTask baseAsyncTask = new BaseHttpTask(this, false);
        baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                getNoticeDB().setLongValue("need.back.last.update.time", System.currentTimeMillis());

                int isAuth = (int) result.getObject();
                getNoticeDB().setIntegerValue("needBack", isAuth);
            }
        });
        baseAsyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
            }
        });

        baseAsyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject resultObj) throws JSONException {
                return resultObj.getIntValue("isAuth");// 1代表有权限 0代表没有权限
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        String serverAppDownUrl = getLoginedUser().getWebsiteConfig().getEtohUrl()
                + "/chat/user/msg_status_auth.json";
        Params urlKey = new Params(serverAppDownUrl);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", getLoginedUser().getUserId());
        paramMap.put("ownerType", getLoginedUser().getUserType().getValue() + "");

        baseAsyncTask.execute(params, urlKey, new Params(paramMap));
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        super.onDestroy();

        String lastPushType = GetuiPushUtil.getLastPushType(this);

        if ("huawei".equals(lastPushType)) {
            GetuiPushUtil.isSupportHuawei();
        }
        // doDestory may already have run from onPause; isReleaseAll turns this second call into a
        // no-op.
        doDestory();
    }

    /**
     * Set by doDestory so that receivers are released once.
     */
    private boolean isReleaseAll = false;
    /**
     * Kept so that onResume and the dialog methods can tell whether a download or an upgrade
     * prompt is showing.
     */
    private Dialog progressDialog;
    private Dialog updateDialog;

    private void doDestory() {
        if (isReleaseAll) {
            return;
        }
        unregisterReceiver();
        stopEyeAlarm();
        isReleaseAll = true;
    }

    @Override
    public void callByFragment(final int command, final Object... datas) {
        // Entry point for fragments. ALL_NEW reruns most of onCreate and afterSyncVerify: caches
        // and throttles are cleared, badge counts zeroed, the socket started, the footer rebuilt
        // and the command forwarded to the second-tab, message and personal fragments. The other
        // listed commands update one badge or start one reload; unlisted ones do nothing.
        LogUtils.debug(TAG, "command = " + command);

        if (tabHost == null) {
            return;
        }
        if (CommandEnum.ALL_NEW.getValue() == command) {
            // 加载所有页签，会广播给所有的fragment
            getEyeInterval();// 获取护眼时长

            // 调用WI-FI认证接口
            startWIFIAUTH();

            getNoticeDB().setLearningDate(getLoginedUser().getUserId(), 0);// 强制刷新学习宝页面
            CacheUtils.setObjectToCache("learning_user_center_refresh", true);

            getNoticeDB().removeKey("study.bao.last.update.time");
            getNoticeDB().removeKey("work.other.last.update.time");// 控制学习宝外部应用刷新时间
            getNoticeDB().removeKey("work.last.update.time");
            getNoticeDB().removeKey("work.data");
            getNoticeDB().removeKey("study.order.url");

            // 清空各页签未读消息数
            unReadNums[3] = unReadNums[2] = unReadNums[1] = unReadNums[0] = 0;
            // The socket start is guarded so that an exception only prints a trace and the footer
            // rebuild below still runs.
            try {
                startSocketService();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isWeakPassword() && !AreaPackageConfig.weakenPwdControl()
                    && getLoginedUser().getPasswordSet() == 0) {
                showWeakPasswordDialog();
            }

            // injectFooterView repeats this selection and also looks up the badge views in the
            // newly visible footer.
            tabs.setVisibility(View.GONE);
            ucTabs.setVisibility(View.GONE);
            bjTabs.setVisibility(View.GONE);

            if (AreaPackageConfig.isYouKen()) {
                footerLayout = ucTabs;
            } else if (AreaPackageConfig.isBinJiang()) {
                if (getLoginedUser().getUserType() == UserType.TEACHER) {
                    footerLayout = bjTabs;
                } else {
                    footerLayout = tabs;
                }
            } else {
                footerLayout = tabs;
            }
            footerLayout.setVisibility(View.VISIBLE);
            injectFooterView();

            // initFooter and resetFooter rebuild the slots and reset the images to unselected; the
            // selection for the unchanged currentTab is then drawn again.
            initFooter();

            resetFooter();

            // 设置选中样式
            setSelectedTabStyle();
            setPageData();
            int fragment2Type = getFragment2Type();
            // The second-tab fragment index follows the slot resetFooter shows. For BinJiang,
            // other new home builds and the old layout: work is 0, 5 or 4; old study is 3, 2 or 1;
            // new study is 6 in both new layouts and 5 in the old one.
            if (fragment2Type == WORK_TYPE) {
                loadServerWorkApp();
                loadWorkRedPoint();
                // 第二个页签是工作
                if (AreaPackageConfig.isShowNewHome()) {
                    if (AreaPackageConfig.isBinJiang()) {
                        callFragment(FRAGMENT_TAG_PREFIX + 0, command);
                    } else {
                        callFragment(FRAGMENT_TAG_PREFIX + 5, command);
                    }
                } else {
                    callFragment(FRAGMENT_TAG_PREFIX + 4, command);
                }
            } else if (fragment2Type == OLD_STUDY_TYPE) {
                if (AreaPackageConfig.isShowNewHome()) {
                    if (AreaPackageConfig.isBinJiang()) {
                        callFragment(FRAGMENT_TAG_PREFIX + 3, command);
                    } else {
                        callFragment(FRAGMENT_TAG_PREFIX + 2, command);
                    }
                } else {
                    callFragment(FRAGMENT_TAG_PREFIX + 1, command);
                }
            } else if (fragment2Type == NEW_STUDY_TYPE) {
                if (AreaPackageConfig.isShowNewHome()) {
                    callFragment(FRAGMENT_TAG_PREFIX + 6, command);
                } else {
                    callFragment(FRAGMENT_TAG_PREFIX + 5, command);
                }
            }
            getServerLatestMsgList();
            // Message and personal pages: 2 and 5 on BinJiang, 1 and 4 in other new home builds,
            // and 0, 2 and 3 in the old layout.
            if (AreaPackageConfig.isShowNewHome()) {
                if (AreaPackageConfig.isBinJiang()) {
                    callFragment(FRAGMENT_TAG_PREFIX + 2, command);
                    callFragment(FRAGMENT_TAG_PREFIX + 5, command);
                } else {
                    callFragment(FRAGMENT_TAG_PREFIX + 1, command);
                    callFragment(FRAGMENT_TAG_PREFIX + 4, command);
                }
            } else {
                callFragment(FRAGMENT_TAG_PREFIX + 0, command);// 消息页签
                callFragment(FRAGMENT_TAG_PREFIX + 2, command);// 通讯录页签
                callFragment(FRAGMENT_TAG_PREFIX + 3, command);// 个人中心
            }

            // 重置数据信息
            getFunctionModuleList();// 获取模块列表
        } else {
            if (CommandEnum.MSG_NEW.getValue() == command) {
                // 消息上有红色显示
                int unReadNum = -1;
                // datas[0] is parsed as an int from its string form. A missing value passes -1,
                // which hides the badge; a non-numeric value throws NumberFormatException.
                if (datas != null && datas.length > 0 && datas[0] != null) {
                    unReadNum = Integer.parseInt(datas[0].toString());
                }
                refreshMsg(unReadNum);
            } else if (CommandEnum.STUDY_NEW.getValue() == command) {
                refreshStudy(null);
                setMyMessage();// 刷新我的小红点
            } else if (CommandEnum.REFRESH_NOTICE2.getValue() == command) {
                // REFRESH_NOTICE2 is echoed to two fragments: 0 and 2 on BinJiang, 1 and 5 in
                // other new home builds, and 0 and 4 in the old layout.
                if (AreaPackageConfig.isShowNewHome()) {
                    if (AreaPackageConfig.isBinJiang()) {
                        callFragment(FRAGMENT_TAG_PREFIX + 0, command);
                        callFragment(FRAGMENT_TAG_PREFIX + 2, command);
                    } else {
                        callFragment(FRAGMENT_TAG_PREFIX + 1, command);
                        callFragment(FRAGMENT_TAG_PREFIX + 5, command);
                    }
                } else {
                    callFragment(FRAGMENT_TAG_PREFIX + 0, command);
                    callFragment(FRAGMENT_TAG_PREFIX + 4, command);
                }
            } else if (CommandEnum.WORK_NEW.getValue() == command) {
                // 工作上有红色显示
                int unReadNum = -1;
                if (datas != null && datas.length > 0 && datas[0] != null) {
                    unReadNum = Integer.parseInt(datas[0].toString());
                }
                refreshWork(unReadNum);
            } else if (CommandEnum.CHECK_FRIEND.getValue() == command) {
                checkFriend();
            } else if (CommandEnum.MSG_PULL_DOWN_REFRESH.getValue() == command) {
                // 首页消息列表下拉刷新
                getServerLatestMsgList();
            }
        }

    }

    /**
     * Evaluated on every call from the current user fields, so resetFooter, setPageData and
     * ALL_NEW see a change to the sync user id or OA domain the next time they run. Example: a
     * teacher with a sync id but no OA domain gets OLD_STUDY_TYPE.
     */
    private int getFragment2Type() {
        // 获取第二个页签的类型
        if (getLoginedUser().getUserType() == UserType.TEACHER) {
            if (!Validators.isEmpty(getLoginedUser().getSyncUserId())
                    && !Validators.isEmpty(getLoginedUser().getOaApiDomain())) {
                return WORK_TYPE;
            } else {
                return OLD_STUDY_TYPE;
            }
        } else if (getLoginedUser().getUserType() == UserType.PARENT || getLoginedUser().getUserType() == UserType.STUDENT) {
            return NEW_STUDY_TYPE;
        } else {
            return OLD_STUDY_TYPE;
        }
    }

    // 修改、设置群组通讯录信息
    private void saveNewVerToContactChatGroups(MsgGroup msgGroup) {
        // Tells the server that the group was added (isAdd 1). On success it stores a
        // MsgGroupAdded row with the group's id, name and avatar and the current time. The
        // parameters are captured by the anonymous callback as effectively final values.
        LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask baseAsyncTask = new BaseHttpTask(this, false);
        baseAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(final Results result) {
                MsgGroupAdded msgGroupAdded = new MsgGroupAdded(loginedUser.getUserId(),
                        msgGroup.getId(), msgGroup.getName(), msgGroup.getAvatarUrl(), System.currentTimeMillis());
                DBManager.getMsgGroupAddedDaoAdapter().addOrModify(msgGroupAdded);
            }
        });
        baseAsyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(final Results result) {
            }
        });
        Params params = new Params(loginedUser.getTicket());
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
        Params urlKey = new Params(url);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", loginedUser.getUserId());
        paramMap.put("groupId", msgGroup.getId());
        paramMap.put("isAdd", "1");
        baseAsyncTask.execute(params, urlKey, new Params(paramMap));
    }
}
