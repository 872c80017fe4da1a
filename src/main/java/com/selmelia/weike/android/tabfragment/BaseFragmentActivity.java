/*
 * Base activity for pages that host tab fragments. It holds the logged-in user in a static field
 * shared by all its instances. It keeps the MsgClientService reached through serviceConnection and
 * passes commands to fragments by tag. It also covers sign-in state, weak-password checks, the
 * unread friend-request count, logout and launching internal and external apps. Content views get
 * view injection, and the back key is routed through an overridable hook.
 */
package com.selmelia.weike.android.tabfragment;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.activity.AddressBookActivity;
import com.selmelia.weike.android.activity.ClassGraduatedBookActivity;
import com.selmelia.weike.android.activity.ScheduleActivity;
import com.selmelia.weike.android.activity.ScoreManageFaActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassSendNoticeActivity;
import com.selmelia.weike.android.activity.clazzcircle.GraduateGuideActivity;
import com.selmelia.weike.android.activity.mychild.MyChildListActivity;
import com.selmelia.weike.android.activity.LoginActivity;
import com.selmelia.weike.android.activity.SchoolNoticeActivity;
import com.selmelia.weike.android.activity.ScoreManageActivity;
import com.selmelia.weike.android.activity.myclass.MyClassActivity;
import com.selmelia.weike.android.activity.unitnotice.UnitNoticeActivity;
import com.selmelia.weike.android.common.IndexCodeConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.StudyBaoFast;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.model.UserLogModel;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.getuipush.GetuiPushUtil;

import net.quatenex.weixinserver.message.common.AbstractMessage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 主页（页签）等承载Fragment的页面基类：登录用户、消息服务绑定、页面与Fragment之间的命令传递
 */
public class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    /**
     * Static, so one user is shared by every instance and subclass, and by fragments that read it
     * through their host.
     */
    private static LoginedUser loginedUser;

    protected Handler handler = new Handler();
    /** 销毁时是否解绑消息服务 */
    protected boolean isNeedUnBind = true;

    private NoticeDB noticeDB;
    private String noticeDBUserId;
    private SkinChooseUtil skinChooseUtil;
    private MsgClientService msgClientService;

    /** 绑定消息服务，取得服务以便同步收发消息 */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a MsgClientService.MBinder yields a service; any other binder leaves the field
            // as it was.
            if (service instanceof MsgClientService.MBinder) {
                msgClientService = ((MsgClientService.MBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgClientService = null;
        }
    };

    /**
     * 按区域取站点配置
     */
    public static class WebsiteConfigModel {
        /**
         * Stateless; the config for a region comes straight from the database adapter on every
         * call.
         */
        public WebsiteConfig getWebsiteConfig(String region) {
            return DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(region);
        }
    }

    public static void setLoginedUser(LoginedUser user) {
        loginedUser = user;
    }

    /**
     * 当前登录用户；内存中没有时取上次登录缓存，仍没有时为未登录的空用户
     */
    public LoginedUser getLoginedUser() {
        // For example, a logged-out user in memory is replaced by a cached user who is logged in.
        // If neither is logged in, the one in memory is kept. With nothing in memory, the cache or
        // a new empty user is used. The result is never null.
        if (loginedUser == null || !loginedUser.isLogin()) {
            LoginedUser cached = ApplicationConfigHelper.getLastLoginedUserInfo();
            if (cached != null && cached.isLogin()) {
                loginedUser = cached;
            } else if (loginedUser == null) {
                loginedUser = cached != null ? cached : new LoginedUser();
            }
        }
        return loginedUser;
    }

    /**
     * 当前用户的通知数据库（用户切换后重新打开）
     */
    public NoticeDB getNoticeDB() {
        String userId = getLoginedUser().getUserId();
        if (userId == null) {
            userId = "";
        }
        // This cache is separate from the one each BaseFragment keeps, but follows the same rule:
        // reopen when the user id changes, with null read as "".
        if (noticeDB == null || !userId.equals(noticeDBUserId)) {
            noticeDB = new NoticeDB(getApplicationContext(), userId);
            noticeDBUserId = userId;
        }
        return noticeDB;
    }

    public PreferenceModel getPreferenceModel() {
        return PreferenceModel.instance(getApplicationContext());
    }

    public WebsiteConfigModel getWebsiteConfigModel() {
        return new WebsiteConfigModel();
    }

    public SkinChooseUtil getSkinChooseUtil() {
        // Created lazily on first use and reused afterwards.
        if (skinChooseUtil == null) {
            skinChooseUtil = new SkinChooseUtil(this);
        }
        return skinChooseUtil;
    }

    /**
     * 读取assets中的图片（如皮肤图片"skin/type1/tab_home.png"），不存在时为null
     */
    public Drawable getDrawable(String assetPath) {
        // Reads an asset by path rather than by resource id. A missing file logs and returns null,
        // and the stream is closed in finally, where close errors are ignored.
        InputStream in = null;
        try {
            in = getAssets().open(assetPath);
            return Drawable.createFromStream(in, assetPath);
        } catch (IOException e) {
            LogUtils.debug(TAG, "图片不存在：" + assetPath);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // 忽略关闭异常
                }
            }
        }
    }

    public void setViewBackgroundDrawable(View view, Drawable drawable) {
        // Only forwards, with the arguments in the order SkinChooseUtil expects.
        SkinChooseUtil.setViewBackgroundDrawable(drawable, view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after the layout is set so the views it binds already exist; the View
        // overload does the same.
        ViewUtils.inject(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewUtils.inject(this);
    }

    @Override
    protected void onDestroy() {
        if (isNeedUnBind) {
            // Unbinding a service that was never bound throws, so the error is caught and only
            // logged.
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                LogUtils.debug(TAG, "消息服务未绑定");
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through onBackPress so subclasses override that hook instead.
        onBackPress();
    }

    /**
     * 返回键处理，子类可覆盖
     */
    protected void onBackPress() {
        // super here is FragmentActivity's onBackPressed, so this does not loop back into
        // onBackPressed above.
        super.onBackPressed();
    }

    /**
     * 把命令交给指定tag的Fragment处理；在线程池中调用时（如MainActivity.requestAfterSocketSuccess）转到主线程处理
     */
    public void callFragment(final String tag, final int command, final Object... datas) {
        // Off the main thread the call reposts itself with runOnUiThread and returns, so the
        // fragment lookup and the command always run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callFragment(tag, command, datas);
                }
            });
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Only an added BaseFragment receives the command; its handled flag is ignored here.
        if (fragment instanceof BaseFragment && fragment.isAdded()) {
            ((BaseFragment) fragment).callByActivity(command, datas);
        } else {
            LogUtils.debug(TAG, "未找到Fragment：" + tag);
        }
    }

    /**
     * Fragment发来的命令，子类处理
     */
    public void callByFragment(int command, Object... datas) {
    }

    /**
     * 通过消息服务同步发送消息并等待响应；服务未连接时返回null
     */
    public AbstractMessage sendForResp(String toUserId, String messageId, AbstractMessage message, long timeout)
            throws TimeoutException {
        // Returns null rather than throwing when the service or its client is absent; a
        // TimeoutException from the client still propagates to the caller.
        if (msgClientService == null || msgClientService.getMsgClient() == null) {
            LogUtils.debug(TAG, "消息服务未连接");
            return null;
        }
        return msgClientService.getMsgClient().sendMessage2WaitResponse(toUserId, messageId, message, timeout);
    }

    /**
     * 弱密码：不足8位，或只有数字/只有字母
     */
    public boolean isWeakPassword() {
        String password = getLoginedUser().getPassword();
        if (Validators.isEmpty(password)) {
            return false;
        }
        // For example, "abc" is too short, "12345678" is digits only and "abcdefgh" is letters
        // only, so all are weak; "abc12345" is not. An empty password is never reported as weak.
        return password.length() < 8 || password.matches("\\d+") || password.matches("[a-zA-Z]+");
    }

    /**
     * 今天是否已签到（登录时记录的签到日期）
     */
    public boolean isSignFlag() {
        return isSignedToday(this, getLoginedUser());
    }

    /**
     * Package-private and static so BaseFragment can reuse it. The stored value under
     * "last_sign_date" plus the user id must equal today's date from DateUtils.date2StringByDay; a
     * missing value reads as "" and never matches.
     */
    static boolean isSignedToday(Context context, LoginedUser user) {
        if (user == null || user.getUserId() == null) {
            return false;
        }
        String date = (String) PreferenceModel.instance(context.getApplicationContext())
                .getSystemProperties("last_sign_date" + user.getUserId(), "", Types.STRING);
        return DateUtils.date2StringByDay(new Date()).equals(date);
    }

    /**
     * 未读的新朋友请求数（好友申请表中当前用户未读的申请）
     */
    public int getContactNewFriendNum() {
        String userId = getLoginedUser().getUserId();
        // Without a user id there are no requests to count.
        if (Validators.isEmpty(userId)) {
            return 0;
        }
        List<String> requests = DBManager.getFriendRequestDaoAdapter().query(
                "SELECT data FROM friend_request WHERE owner_user_id=?", new String[] { userId },
                new MultiRowMapper<String>() {
                    @Override
                    public String mapRow(Cursor cursor, int rowNum) throws SQLException {
                        return cursor.getString(0);
                    }
                });
        // Each row holds a JSON object. fastjson's getIntValue yields 0 for a missing "isRead", so
        // a row without that field counts as unread, while null rows are skipped.
        int num = 0;
        for (String data : requests) {
            JSONObject json = data == null ? null : JSON.parseObject(data);
            if (json != null && json.getIntValue("isRead") == 0) {
                num++;
            }
        }
        return num;
    }

    public void cancelAllNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * 注销：停止消息服务、解绑推送、清除登录状态后回到登录页
     */
    public void doLogout() {
        // The push unbind uses the user before it is marked logged out.
        cancelAllNotification();
        LoginedUser user = getLoginedUser();
        GetuiPushUtil.unBindPush(this, user, getPreferenceModel());
        stopService(new Intent(this, MsgClientService.class));
        // The user here is the same object as the static field, so the in-memory user is logged
        // out too. Saving it as the last login means getLoginedUser will not restore a logged-in
        // user from the cache.
        user.setLogin(false);
        ApplicationConfigHelper.setLastLoginUserInfo(user);
        Intent intent = new Intent(this, LoginActivity.class);
        // The flag is passed as the string "false", not a boolean.
        intent.putExtra("system.auto.login", "false");
        startActivity(intent);
        finish();
    }

    /**
     * 打开内部应用（首页快捷模块编码）
     */
    public void startLocalApp(String appCode) {
        // Each known module code maps to one activity; an unknown code shows a toast and opens
        // nothing.
        Class<?> target = null;
        if (IndexCodeConstants.TXL.equals(appCode)) {
            target = AddressBookActivity.class;
        } else if (IndexCodeConstants.CJD.equals(appCode)) {
            target = ScoreManageActivity.class;
        } else if (IndexCodeConstants.XXTZ.equals(appCode)) {
            target = SchoolNoticeActivity.class;
        } else if (IndexCodeConstants.DWTZ.equals(appCode)) {
            target = UnitNoticeActivity.class;
        } else if (IndexCodeConstants.WDBJ.equals(appCode)) {
            target = MyClassActivity.class;
        } else if (IndexCodeConstants.FCJ.equals(appCode)) {
            target = ScoreManageFaActivity.class;
        } else if (IndexCodeConstants.KCB.equals(appCode)) {
            target = ScheduleActivity.class;
        } else if (IndexCodeConstants.WDHZ.equals(appCode)) {
            target = MyChildListActivity.class;
        } else if (IndexCodeConstants.BJJNC.equals(appCode)) {
            // Reads "isFirst" from the per-user "graduate" preferences; while it is unset or true
            // the guide opens, otherwise the graduation book.
            target = getSharedPreferences("graduate" + getLoginedUser().getUserId(), Context.MODE_PRIVATE)
                    .getBoolean("isFirst", true) ? GraduateGuideActivity.class : ClassGraduatedBookActivity.class;
        } else if (IndexCodeConstants.BJTZ.equals(appCode)) {
            target = ClassSendNoticeActivity.class;
        }
        if (target == null) {
            ToastUtils.displayTextShort(this, "暂不支持该应用");
            return;
        }
        Intent intent = new Intent(this, target);
        // Only the class-notice page gets extras: the ids and names of all the user's classes.
        if (target == ClassSendNoticeActivity.class) {
            intent.putExtra("groupId", BaseActivityUtils.getAllClassId(getLoginedUser()));
            intent.putExtra("groupName", BaseActivityUtils.getAllClassName(getLoginedUser()));
        }
        startActivity(intent);
    }

    /**
     * 打开外部应用（按应用编码作为包名启动），needLog时记录启动日志
     */
    public void startOutApp(UserLogModel userLogModel, StudyBaoFast app, boolean needLog) {
        if (app == null) {
            return;
        }
        // The app's code is used as the package name. getLaunchIntentForPackage returns null when
        // no such package can be launched, so a missing code and an uninstalled app both end in
        // the same toast.
        String packageName = app.getCode() == null ? null : app.getCode().toString();
        Intent intent = Validators.isEmpty(packageName) ? null
                : getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtils.displayTextShort(this, "应用未安装");
            return;
        }
        // A launch is logged only when asked for and a model is given, with the app id sent as a
        // string.
        if (needLog && userLogModel != null) {
            LoginedUser user = getLoginedUser();
            userLogModel.logAppInit(user.getTicket(), user.getUserId(), String.valueOf(app.getAppId()));
        }
        // The launched app receives the current user id as the "userId" extra.
        intent.putExtra("userId", getLoginedUser().getUserId());
        startActivity(intent);
    }
}
