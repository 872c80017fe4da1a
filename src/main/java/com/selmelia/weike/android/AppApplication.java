/*
 * Sets up process-wide state when the app process starts. attachBaseContext stores the instance in
 * a static field first, so getApplication() already works for the preference reads made later in
 * onCreate. onCreate applies the stored debug switch, forces simplified Chinese resources and
 * initializes the database. It then installs a crash handler that shows a toast, logs the error
 * and kills the process, and calls the init methods of the album, bitmap and image-loader helpers.
 * It finishes with the notification channel, the AppConstants values and the skin manager. The
 * static shouldInit checks whether an Activity runs in the app's main process.
 */
package com.selmelia.weike.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.helper.AlbumHelper;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.util.AnBitmapUtilsFace;
import com.selmelia.weike.android.util.AppstoreConfigManager;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BitmapDisplayConfigManager;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.bitmaploader.LocalImageLoaderFace;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import solid.ren.skinlibrary.loader.SkinManager;
import solid.ren.skinlibrary.utils.SkinFileUtils;

public class AppApplication extends MultiDexApplication {

    public static final String         TAG = AppApplication.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate so the static getApplication() already returns this
        // instance when onCreate and the helpers it calls look it up.
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the stored isDebugOpen switch is handed to ApplicationConfigHelper before
        // isAllowD is read on the next line.
        initDevMode();
        BasicDao2.DEBUG = ApplicationConfigHelper.isAllowD();
        // These process-wide system properties are set early in startup, so later networking and
        // sorting code that reads them prefers IPv4 addresses and the legacy merge sort.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        // Overwrites the locale in the shared Configuration and pushes it back with
        // updateConfiguration, so resources resolve to simplified Chinese whatever the device
        // language is.
        config.locale = Locale.SIMPLIFIED_CHINESE; //简体中文
        resources.updateConfiguration(config, dm);
        // The schema version comes from a string resource; a non-numeric value throws
        // NumberFormatException here and stops startup before DBHelper is initialized.
        int dateBaseVersion = Integer.valueOf(getString(R.string.database_version)).intValue();
        DBHelper.init(dateBaseVersion, "weike", this);

        LogUtils.debug("debug.out", "AppApplication init");

        //如果没有uniqueKey  新增一个
        String uniqueKey = AppstoreConfigManager.getString("00000000000000000000000000000000", "unique_key");
        // A new id from UUIDUtils is stored only when the unique_key entry is missing or empty, so
        // once written the value stays the same across launches.
        if (Validators.isEmpty(uniqueKey)) {
            AppstoreConfigManager.setString("00000000000000000000000000000000", "unique_key", UUIDUtils.createId());
        }

        // 程序崩溃时触发线程 以下用来捕获程序崩溃异常
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                // handleException returns false only for a null throwable, and then a saved
                // default handler takes over. Every other case goes to the shutdown branch,
                // including a null throwable when there is no default handler.
                if (!handleException(ex) && defaultUncaughtExceptionHandler != null) {
                    // 如果用户没有处理则让系统默认的异常处理器来处理
                    defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                } else {
                    try {
                        // The two-second pause gives the toast thread time to show its message
                        // before the log is saved and the process is killed.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        LogUtils.error("error.out", e);
                    }
                    FileUtils.saveErrorLog("DEAD", ex, AppApplication.this);

                    // killProcess followed by System.exit ends the process, so nothing keeps
                    // running in the crashed state.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }

            private boolean handleException(Throwable ex) {
                if (ex == null) {
                    // null 的异常不往下执行
                    return false;
                }
                final String msg;
                // An OutOfMemoryError gets its own message; any other throwable gets the generic
                // one.
                if (ex instanceof OutOfMemoryError) {
                    msg = "很抱歉，程序内存溢出崩溃，即将退出。";
                } else {
                    msg = "很抱歉，程序出现异常，即将退出。";
                }

                // 使用Toast来显示异常信息
                Thread toastThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            Looper.prepare();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            Looper.loop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                toastThread.setName("AppApplication");
                toastThread.start();
                // 记录到日志
                LogUtils.error("error.out", "检测到严重错误，程序即将退出", ex);
                return true;
            }
        });

        AlbumHelper.getHelper().init(this);
        AnBitmapUtilsFace.init(this);
        LocalImageLoaderFace.init(this);
        BitmapDisplayConfigManager.init(this);
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        PreferenceModel instance = PreferenceModel.instance(AppApplication.getApplication());
        if (instance != null) {
            // The flag defaults to true, so the downloader setup below is skipped until something
            // stores false; it is also skipped when no preference model is returned.
            boolean showProtocalDialog = instance.getBoolean(PreferenceConstants.SHOW_PROTOCOL_DIALOG, true);
            if (!showProtocalDialog) {
                //同意弹窗才会初始化这些
                initSingSoundDownloader();
            }
        }
        initNotification();

        initAppConstants();
        //换肤
        initSkinLoader();
    }

    public void initSingSoundDownloader() {
    }

    /**
     * Returns true only when the current process id matches a running process whose name equals
     * the app's main process name, or the package name when processName is null. A null activity
     * or ActivityManager gives false.
     */
    public static boolean shouldInit(Activity activity) {
        if (activity == null) {
            return false;
        }

        ActivityManager am = ((ActivityManager) activity.getSystemService(ACTIVITY_SERVICE));
        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = activity.getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // 未声明进程名时运行在以包名命名的默认进程
            if (info.pid == myPid && (mainProcessName == null ? activity.getPackageName() : mainProcessName)
                    .equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * android8.0通知channel
     */
    private void initNotification() {

        // Channels exist only from Android O. The msgNotice channel is looked up first and created
        // at high importance only when getNotificationChannel returns null, so later launches do
        // not create it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel("msgNotice");
            if (channel == null) {
                LogUtils.debug(TAG, "通知通道没有创建");
                String name = "消息通知";
                createNotificationChannel("msgNotice", name, NotificationManager.IMPORTANCE_HIGH);
            } else {
                LogUtils.debug(TAG, "通知通道已经创建");
            }

        }

    }

    /**
     * Called by initNotification with the msgNotice id, its display name and high importance.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        LogUtils.debug(TAG, "创建了" + "channelId：" + channelId + "channelName：" + channelName + "的通知通道");
    }

    /**
     * Copies the version name, the screen width and height and the scaled density into
     * AppConstants statics, and records the version under the app.version property in the
     * preference store. The sizes are those of the display at startup.
     */
    private void initAppConstants() {
        AppConstants.appVersion = getResources().getString(R.string.appVerName);

        // 写入系统属性表
        PreferenceModel prefer = PreferenceModel.instance(AppApplication.getApplication());
        prefer.saveSystemProperties("app.version", AppConstants.appVersion, Types.STRING);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        AppConstants.screenWidth = metrics.widthPixels;
        AppConstants.screenHeight = metrics.heightPixels;
        AppConstants.scaledDensity = metrics.scaledDensity;
    }

    /**
     * Reads isDebugOpen (default false) through the static application reference, so it depends on
     * attachBaseContext having run.
     */
    private void initDevMode() {
        PreferenceModel model = PreferenceModel.instance(getApplication());
        boolean isDebugOpen = model.getBoolean("isDebugOpen", false);
        ApplicationConfigHelper.setProperties(isDebugOpen);
    }

    public static void initSingSound(Context applicationContext) {
        if (applicationContext == null) {
            LogUtils.debug(TAG, "applicationContext为空，不进行先声英语初始化");
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        LogUtils.warn("warn.out", "注意" + AreaPackageConfig.getAppShortName() + "被结束！！！");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
        LogUtils.warn("warn.out", "注意低内存状态！！！");
    }

    /**
     * Holds the Application instance for static access; it is null until attachBaseContext runs.
     */
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    /**
     * 换肤初始化加载
     */
    private void initSkinLoader() {
        // Skin files are refreshed in the skin directory before SkinManager is initialized and
        // loads a skin, so loadSkin reads the copies just made from assets.
        setUpSkinFile();
        SkinManager.getInstance().init(this);    // 资源管理类初始化
        SkinManager.getInstance().loadSkin();       // 加载皮肤
    }

    /**
     * 将assets中的皮肤文件复制到皮肤目录
     */
    private void setUpSkinFile() {
        // 每次打开都删除并拷贝
        try {
            // On each launch every file listed under the assets skin folder is deleted from the
            // skin directory and copied again, so asset skins replace older copies. An empty
            // folder copies nothing, and an IOException from listing is only printed.
            String[] skins = this.getAssets().list("skin");
            for (String skin : skins) {
                File file = new File(SkinFileUtils.getSkinDir(this), skin);
                file.delete();
                SkinFileUtils.copySkinAssetsToDir(this, skin, SkinFileUtils.getSkinDir(this));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
