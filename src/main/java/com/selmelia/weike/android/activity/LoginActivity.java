/*
 * Runs the sign-in screen. It restores the cached region and the last user stored for it, lets the
 * user choose between password and SMS-code modes, checks the input, and runs the login through
 * LoginModel off the UI thread. onCreate reads the intent extras and then initWidgets wires every
 * view. The spinner's selection callback refills the credential fields and may click the login
 * button once by itself. A login click passes through a permission request into login(), which
 * shows a progress cover and calls isSingleAccount() in the background: a single-account result
 * leads through doLogin() to MainActivity, while a list of identities is saved to preferences and
 * offered in a LoginDialog.
 */
package com.selmelia.weike.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.adapter.LoginDialogListAdapter;
import com.selmelia.weike.android.adapter.MyArrayAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.LoginUserDaoAdapter;
import com.selmelia.weike.android.db.WebsiteConfigDaoAdapter;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.enums.LoginTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.Callback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.alterdialog.ImageCodeDialogUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.view.DelEditText;
import com.selmelia.weike.android.view.LoginDialog;
import com.selmelia.weike.android.view.RelativeLayout2;
import com.selmelia.weike.android.view.TabView;
import com.selmelia.weike.android.view.TouchLLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.loader.SkinManager;

/**
 * 
 * 登陆
 * */
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    // 登录用户名
    @InjectView(R.id.textUsername)
    private DelEditText username;

    // 登录密码
    @InjectView(R.id.textPassword)
    private DelEditText password;

    // 选择地区
    @InjectView(R.id.spinnerArea)
    private Spinner spinnerArea;

    // 连续点击图标3次，显示下拉框
    @InjectView(R.id.regionLayout)
    private LinearLayout regionLayout;

    /**
     * Intent extra keys. IS_AUTO_LOGIN together with the two credential keys makes onCreate and
     * onNewIntent fill the fields and click login, but only in password mode. IS_CP_LOGIN shows
     * cpShader and blocks the spinner-driven auto-login. LOGIN_MODE chooses the starting mode.
     */
    public final static String IS_AUTO_LOGIN = "is.auto.login";

    public final static String IS_CP_LOGIN = "is.cp.login";

    public final static String AUTO_LOGIN_USERNAME = "auto.login.username";

    public final static String AUTO_LOGIN_PASSWORD = "auto.login.password";

    /**
     * Read as a string, not a boolean: only the exact text "false" stops the first region
     * selection from filling in the stored password and logging in automatically.
     */
    public static final String SYSTEM_AUTO_LOGIN = "system.auto.login";

    public final static String LOGIN_MODE = "login.mode";

    // 登录
    @InjectView(R.id.btnLogin)
    private Button btnLogin;

    @InjectView(R.id.layout)
    private LinearLayout layout;

    // ScrollView
    @InjectView(R.id.scrollView_login)
    private ScrollView scrollView_login;

    @InjectView(R.id.loginLayout)
    private RelativeLayout2 loginLayout;

    /**
     * Config of the region chosen in spinnerArea. Its etoh URL feeds the SMS dialog,
     * forgot-password, help and back navigation, so it must be set before any of those clicks. It
     * is null when the spinner's adapter is empty.
     */
    private WebsiteConfig websiteConfig;

    @InjectView(R.id.helpText)
    private TextView helpText;

    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = DBManager.getWebsiteConfigDaoAdapter();

    private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();

    @InjectView(R.id.logoLayout)
    private TouchLLayout logoLayout;

    private PreferenceModel preferenceModel;

    private LoginModel loginModel;

    private CollectShareDao collectShareDao = DBManager.getCollectShareDao();// 收藏分享数据接口

    /**
     * Reset to 0 together with lastClickTime once three taps toggle debug mode; a lastClickTime of
     * 0 means no tap sequence is being timed.
     */
    private int count = 0; // 连续点击次数

    private long lastClickTime = 0L; // 上次点击时间

    /**
     * Each tap gap is compared with this value against the previous counted tap, not against the
     * first tap of the sequence.
     */
    public static final long CLICK_DELAY_TIME = 2000L; // 延迟时间

    // 用户协议
    @InjectView(R.id.userAgreementText)
    private TextView userAgreementText;

    // 用来赋权的标志
    private boolean isAuth = false;

    @InjectView(R.id.textView1)
    private Button logo;

    @InjectView(R.id.loginReturn)
    private ImageView loginReturn;

    @InjectView(R.id.wangJiMiMaText)
    private TextView wangJiMiMaText;

    @InjectView(R.id.songpanRegister)
    private TextView songpanRegister;

    @InjectView(R.id.agreeTv)
    private TextView agreeTv;

    private Dialog dialog;

    /**
     * Taken from the launching intent and passed unchanged to MainActivity in goToMainPage.
     */
    private String appId;

    private boolean isAgree = false;

    @InjectView(R.id.fastLogin)
    private TabView fastLogin;

    @InjectView(R.id.pwdLogin)
    private TabView pwdLogin;

    @InjectView(R.id.modeSwitchLayout)
    private LinearLayout modeSwitchLayout;

    @InjectView(R.id.msgCodeBtn)
    private Button msgCodeBtn;

    private static final String PROTOCOL = "尊敬的用户您好，为保障您的隐私安全，本应用所采集的信息仅用于为您提供优质的服务体验，请您在使用前务必仔细阅读《用户服务协议》和《隐私政策》，我们将严格按照最新的法律法规及监管政策要求使用和保护您的个人信息，感谢您的信任。";

    private CountDownTimer countDownTimer;

    @InjectView(R.id.userNameImg)
    private ImageView userNameImg;

    @InjectView(R.id.line)
    private TextView line;

    /**
     * Set in onCreate from IS_CP_LOGIN; while it is true, the first spinner selection never clicks
     * login automatically.
     */
    boolean isCpLogin = false;

    /**
     * Lets spinnerAreaAction auto-login only on its first call. It is cleared on that call, or
     * earlier when SYSTEM_AUTO_LOGIN is "false".
     */
    private boolean firstIn = true;

    @InjectView(R.id.cpShader)
    private View cpShader;

    // 0：密码登录，1：短信验证码登录
    private int loginMode = 0;

    private boolean isLogin = false;

    /**
     * Requested on every login click; login goes ahead whether these are granted or refused.
     */
    private final String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE };

    /**
     * Order matters here. The extras must be read before initWidgets, because initMode inside it
     * uses loginMode and the spinner callback reads isCpLogin. The auto-login click comes after
     * initWidgets so that btnLogin already has its listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().restoreDefaultTheme();
        setContentView(R.layout.login);
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        // Assignment inside the condition: isCpLogin keeps the extra's value, and the shader is
        // shown only when that value is true.
        if (isCpLogin = getIntent().getBooleanExtra(LoginActivity.IS_CP_LOGIN, false)) {
            cpShader.setVisibility(View.VISIBLE);
        }
        appId = getIntent().getStringExtra("appId");
        isAuth = getIntent().getBooleanExtra("param_is_auth", false);

        loginMode = getIntent().getIntExtra(LOGIN_MODE, getDefaultMode());
        initWidgets();

        // Auto-login from extras is skipped in SMS mode, since no code could have been supplied.
        // The click goes through the same permission and input checks as a manual tap.
        if (getIntent().getBooleanExtra(IS_AUTO_LOGIN, false) && loginMode == 0) {
            username.setText(getIntent().getStringExtra(AUTO_LOGIN_USERNAME));
            password.setText(getIntent().getStringExtra(AUTO_LOGIN_PASSWORD));
            btnLogin.performClick();
        }
        startAdvertise();
    }

    /**
     * Config value 1 means SMS-code login. Any other value, including 2 (both modes with a
     * switch), starts in password mode 0.
     */
    private int getDefaultMode() {
        return AreaPackageConfig.getAllowLoginMode() == 1 ? 1 : 0;
    }

    /**
     * Shows a pending advertisement page only once. The stored URL is removed right after the page
     * is opened, so the next creation finds an empty value and does nothing.
     */
    private void startAdvertise() {
        String url = getPreferenceModel().getString("advertise_url", "");
        if (!Validators.isEmpty(url)) {
            CommonWebViewActivity.showWebViewPageByUrl(this, url, true);
            getPreferenceModel().removeSystemProperties("advertise_url");
        }
    }

    /**
     * preferenceModel is assigned first because initFirstRegin reads it; loginMode and isCpLogin
     * must already hold their values from the intent.
     */
    private void initWidgets() {
        preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        initFirstRegin();
        // logo
        logo.setBackgroundResource(AreaPackageConfig.getLoginLogo(this));
        // 连续点击按钮事件
        logoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchEvent(event);
                return true;
            }
        });
        initMode();
        initForgetPwd();
        // The tab's tag holds its selected state as set by initMode. Tapping the tab that is
        // already active therefore does nothing and does not clear the typed password.
        pwdLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if ((Boolean) pwdLogin.getTag()) {
                    return;
                }
                loginMode = 0;
                initMode();
                initForgetPwd();
            }

        });

        fastLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if ((Boolean) fastLogin.getTag()) {
                    return;
                }
                loginMode = 1;
                initMode();
                initForgetPwd();
            }
        });

        // Runs 61 s in total with 1 s ticks. onTick shows the whole seconds left, e.g. 45300 ms
        // left shows (45s). onFinish re-enables the button that okClick disabled.
        countDownTimer = new CountDownTimer(61000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                msgCodeBtn.setText("(" + millisUntilFinished / 1000 + "s)重发");
            }

            @Override
            public void onFinish() {
                msgCodeBtn.setEnabled(true);
                msgCodeBtn.setText("获取验证码");
                msgCodeBtn.setTextColor(Color.parseColor("#0EC587"));
            }
        };

        msgCodeBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The phone number is trimmed before the checks. Empty or malformed numbers stop
                // here with a toast, so the image-code dialog only opens for a number that passes
                // matchPhone.
                String userName = username.getEditableText().toString().trim();
                if (Validators.isEmpty(userName)) {
                    ToastUtils.displayTextShort(LoginActivity.this, "请输入手机号码");
                    return;
                }
                if (!matchPhone(userName)) {
                    ToastUtils.displayTextShort(LoginActivity.this, "请输入正确的手机号码");
                    return;
                }
                ImageCodeDialogUtils.show(LoginActivity.this, true, websiteConfig.getEtohUrl(),
                        getLoginedUser(), 4, StringUtils.EMPTY, userName, LoginTypeEnum.MOBILE.getValue(),
                        StringUtils.EMPTY, new ImageCodeDialogUtils.CallbackListener() {

                            // The countdown starts only when the image-code dialog reports
                            // success, so a cancelled dialog leaves the button enabled.
                            @Override
                            public void okClick(DialogInterface dialog) {
                                msgCodeBtn.setEnabled(false);
                                msgCodeBtn.setTextColor(Color.parseColor("#bbbbbb"));
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                }
                            }
                        }, true);

            }
        });
        // 选择地区
        final List<WebsiteConfig> websiteConfigList = websiteConfigDaoAdapter.getAllWebsiteConfigs();
        MyArrayAdapter adapter = new MyArrayAdapter<WebsiteConfig>(this.getApplicationContext(), websiteConfigList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// dropdown_item
        spinnerArea.setAdapter(adapter);
        // Finds the index of the cached region id, falling back to the package's default region
        // when nothing is cached. If no config matches, index 0 is used; a cached id matching the
        // third entry gives position 2.
        int position = 0;
        // 取缓存的位置
        String regionId = (String) getPreferenceModel().getSystemProperties("weike.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        // 缓存数据存在才找位置
        WebsiteConfig tempWebsiteConfig;
        for (int i = 0; i < websiteConfigList.size(); i++) {
            tempWebsiteConfig = websiteConfigList.get(i);
            if (regionId.equals(tempWebsiteConfig.getRegionId())) {
                position = i;
                break;
            }
        }
        spinnerArea.setSelection(position);// 默认位置
        spinnerArea.setPrompt("选择地区");
        // The Spinner delivers a selection event after layout as well as on user changes. Each
        // event updates websiteConfig and hands the region to spinnerAreaAction, whose firstIn
        // flag lets only the first event auto-login.
        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                websiteConfig = websiteConfigList.get(position);
                String regionId = websiteConfig.getRegionId();
                spinnerAreaAction(regionId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Sets websiteConfig right away so the clicks that need it work before any selection event
        // arrives.
        websiteConfig = (WebsiteConfig) spinnerArea.getSelectedItem();

        password.setFilters(getPasswordInputFilter());// 密码规则控制

        // 显示上一次登录的用户名
        final List<LoginUser> userList = loginUserDaoAdapter.getLoginUsers(regionId);
        // The list is read for the cached-or-default regionId resolved above. The first stored
        // user fills in the username, and the password starts empty until spinnerAreaAction fills
        // it.
        LogUtils.info("info.out", "userList:" + userList.size());
        LoginUser loginUser;
        if (!userList.isEmpty()) {
            loginUser = userList.get(0);
        } else {
            loginUser = new LoginUser();
        }
        username.setText(loginUser.getUsername());
        password.setText(StringUtils.EMPTY);

        // When the soft keyboard opens, the scroll view moves to the bottom so the fields and the
        // login button stay visible.
        loginLayout.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {
            @Override
            public void onKeyBoardStateChanged(boolean isOpen) {
                if (isOpen) {
                    scrollToBottom(scrollView_login, layout);
                }
            }
        });

        // On gaining focus the caret moves to the end of the text. When the username field loses
        // focus, surrounding whitespace is removed; the password is never trimmed.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setSelection(((EditText) v).getText().length());
                } else {
                    if (v.equals(username)) {

                        username.setText(StringUtils.trim(username.getText().toString()));
                    }
                }
            }
        };

        username.setOnFocusChangeListener(onFocusChangeListener);
        password.setOnFocusChangeListener(onFocusChangeListener);

        // 是否显示返回按钮
        if (!AreaPackageConfig.isShowGatewayActivity()) {
            loginReturn.setVisibility(View.INVISIBLE);
        } else {
            loginReturn.setVisibility(View.VISIBLE);
        }
        // The back arrow replaces this screen with GatewayActivity. It is only visible when the
        // package config enables the gateway.
        loginReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, GatewayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                finish();
            }
        });
        // Value 2 shows the tab switch between both modes. With any other value the mode stays
        // fixed at what the extra or getDefaultMode chose.
        if (AreaPackageConfig.getAllowLoginMode() == 2) {
            modeSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            modeSwitchLayout.setVisibility(View.GONE);
        }
        // The register link opens a fixed registration page in the web view; initForgetPwd decides
        // whether the link is visible.
        songpanRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = "http://203.0.113.10:81/oa7/homepage/register/register";
                CommonWebViewActivity.showWebViewPageByUrl(LoginActivity.this, url);
            }
        });
        initAgreeLayout();
        // The current region's etoh URL is passed to FindPwdActivity as the website extra, so a
        // password reset targets the selected region.
        wangJiMiMaText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String etohUrl = websiteConfig.getEtohUrl();
                Intent intent = new Intent();
                intent.putExtra("website", etohUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(LoginActivity.this, FindPwdActivity.class);
                startActivity(intent);

            }

        });
        userAgreementText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                CommonWebViewActivity.showWebViewPageByUrl(LoginActivity.this, AreaPackageConfig.getProtocolUrl(),
                        null, true, false, false);
            }
        });

        // The same isBinJiang check picks both the label and the page the help text opens: either
        // a bjLogin page under the region URL, or the QA page built from it.
        if (AreaPackageConfig.isBinJiang()) {
            helpText.setText("一码通登录");
        } else {
            helpText.setText("遇到问题");
        }
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (AreaPackageConfig.isBinJiang()) {
                    String url = websiteConfig.getEtohUrl() + "/user/bjLogin.htm";
                    CommonWebViewActivity.showWebViewPageByUrl(LoginActivity.this, url);
                } else {
                    String qaUrl = AreaPackageConfig.getQAUrl(websiteConfig.getEtohUrl());
                    CommonWebViewActivity.showWebViewPageByUrl(LoginActivity.this, qaUrl);
                }

            }
        });

        // 登录事件
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                // login() runs at once when requestPermissions returns true, or on devices before
                // Android 6.0 where runtime permissions do not apply. Otherwise one of the
                // listener callbacks runs it, after a grant or a refusal alike. Any exception
                // still falls back to login().
                try {
                    if (PermissionManager.requestPermissions(LoginActivity.this, false, permissions,
                            new CheckRequestPermissionsListener() {
                                @Override
                                public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {

                                    login();
                                }

                                @Override
                                public void onPermissionDenied(String[] deniedPermissions) {

                                    login();
                                }
                            }) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        login();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    login();
                }
            }
        });
    }

    /**
     * With no network, a dialog offers the wireless settings and nothing else happens. An empty
     * username, or an empty password (code in mode 1), stops with a mode-specific toast before any
     * cover is shown.
     */
    private void login() {
        if (!ContextUtils.hasNetwork(LoginActivity.this)) {
            new AlertDialog.Builder(LoginActivity.this)
                    .setCancelable(true)
                    .setTitle("无网络连接")
                    .setMessage("此应用程序需要网络接入，请启动移动网络或WIFI连接网络。")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).create().show();
            return;
        }
        String userName = username.getText().toString();

        if (StringUtils.isEmpty(userName)) {
            if (loginMode == 0) {
                ToastUtils.displayTextShort(LoginActivity.this, "请输入用户名或手机号码");
            } else {
                ToastUtils.displayTextShort(LoginActivity.this, "请输入手机号码");
            }
            return;
        }
        String passwordStr = password.getText().toString();

        if (StringUtils.isEmpty(passwordStr)) {
            if (loginMode == 0) {
                ToastUtils.displayTextShort(LoginActivity.this, "请输入密码");
            } else {
                ToastUtils.displayTextShort(LoginActivity.this, "请输入短信验证码");
            }
            return;
        }

        // The cover and the disabled button stay until isSingleAccount returns false or
        // goToMainPage dismisses the dialog.
        showLoginingCover();
        LogUtils.debug(TAG, "登录模式：" + loginMode);
        // Mode 0 sends the second field as a password and mode 1 sends it as an SMS auth code. The
        // username is trimmed, e.g. " abc " is sent as "abc".
        LoginUser loginUser = new LoginUser();
        loginUser.setLoginMode(loginMode);
        loginUser.setUsername(StringUtils.trim(userName)); // 去除空格
        if (loginMode == 0) {
            loginUser.setPassword(passwordStr);
        } else {
            loginUser.setAuthCode(passwordStr);
        }

        loginModel = new LoginModel(LoginActivity.this, websiteConfig, loginUser, true, true, handler);
        // Drops any identity list saved by an earlier multi-identity login, so a stale list is not
        // reused.
        getPreferenceModel().removeSystemProperties("weike.selectedIdentity");
        // The network call in isSingleAccount runs inside this scheduled runnable, not on the UI
        // thread. A false result covers both failure and the multi-identity case; in both, the
        // cover is hidden and the button re-enabled.
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                if (!isSingleAccount()) {
                    hideLoginingCover();
                }
            }
        });
    }

    /**
     * The forgot-password link, its separator and the register link can only show in password
     * mode. In mode 0, findPwdControl() hides the link. isSongpan() then overrides that: the
     * separator shows, the forgot link hides and the register link appears.
     */
    private void initForgetPwd() {
        if (loginMode == 0) {
            if (AreaPackageConfig.findPwdControl()) {
                line.setVisibility(View.GONE);
                wangJiMiMaText.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
                wangJiMiMaText.setVisibility(View.VISIBLE);
            }
            if (AreaPackageConfig.isSongpan()) {
                line.setVisibility(View.VISIBLE);
                wangJiMiMaText.setVisibility(View.GONE);
                songpanRegister.setVisibility(View.VISIBLE);

            } else {
                songpanRegister.setVisibility(View.GONE);
            }
        } else {
            line.setVisibility(View.GONE);
            wangJiMiMaText.setVisibility(View.GONE);
            songpanRegister.setVisibility(View.GONE);
        }

    }

    /**
     * Brings both tabs, the code button, the icon, the hints and the password masking in line with
     * loginMode; the tags set here are what the tab click guards read. In SMS mode the code shows
     * as plain text and the right padding grows from 10 dp to 80 dp. The field is cleared in both
     * modes, so a password is never carried into the code box or the reverse.
     */
    private void initMode() {
        if (loginMode == 0) {
            pwdLogin.setSelect(true);
            pwdLogin.setTag(true);
            fastLogin.setSelect(false);
            fastLogin.setTag(false);
            msgCodeBtn.setVisibility(View.GONE);
            userNameImg.setBackgroundResource(R.drawable.icon_username);
            username.setHint(AreaPackageConfig.getAppShortNumber() + "/手机号码" + "/邮箱");
            password.setHint("请输入密码");
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            password.setPadding((int) DisplayUtils.getPxByDp(40), 0, (int) DisplayUtils.getPxByDp(10), 0);
            password.updateOffSet(0);
        } else {
            pwdLogin.setSelect(false);
            pwdLogin.setTag(false);
            fastLogin.setSelect(true);
            fastLogin.setTag(true);
            msgCodeBtn.setVisibility(View.VISIBLE);
            userNameImg.setBackgroundResource(R.drawable.img_iphone);
            username.setHint("手机号码");
            password.setHint("请输入短信验证码");
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            password.setPadding((int) DisplayUtils.getPxByDp(40), 0, (int) DisplayUtils.getPxByDp(80), 0);
            password.updateOffSet(80);
        }
        password.setText("");
    }

    /**
     * The region picker is hidden on the very first launch, which also clears the isReginFirst
     * flag. Later launches show it only while isDebugOpen is on, and then reselect the cached
     * region.
     */
    private void initFirstRegin() {
        boolean isReginFirst = preferenceModel.getBoolean("isReginFirst", true);
        if (isReginFirst) {
            regionLayout.setVisibility(View.GONE);
            preferenceModel.putBoolean("isReginFirst", false);
        } else {
            boolean isDebugOpen = preferenceModel.getBoolean("isDebugOpen", false);
            if (isDebugOpen) {
                regionLayout.setVisibility(View.VISIBLE);
                initRegin();
            } else {
                regionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only ACTION_POINTER_DOWN counts, meaning an extra finger touches the logo while one is
     * already down. A counted tap within 2000 ms of the previous one adds to count; a longer gap
     * restarts it at 1. Taps at 0, 1500 and 2800 ms give gaps 0, 1500 and 1300, so count reaches 3
     * and debug mode flips.
     */
    private void touchEvent(MotionEvent event) {
        // 获取当前触屏手指的个数
        int pointerCount = event.getPointerCount();
        // 多指触屏时才处理
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) { // MotionEvent.ACTION_POINTER_DOWN==5
            long thisClickTime = System.currentTimeMillis(); // 获取当前系统时间
            // A lastClickTime of 0 marks a fresh sequence, so the first tap gets a gap of 0 and is
            // counted.
            if (0 == lastClickTime) {
                lastClickTime = thisClickTime;
            }
            // 与上次点击间隔在2秒之内则累计次数
            if (thisClickTime - lastClickTime <= CLICK_DELAY_TIME) {
                lastClickTime = thisClickTime;
                count++;
                LogUtils.debug("zhouf", "手指数：" + pointerCount); // 点击打印测试
                LogUtils.debug("zhouf", "点击次数：" + count); // 点击打印测试
            } else {
                lastClickTime = thisClickTime;
                count = 1;
                LogUtils.debug("zhouf", "手指数：" + pointerCount); // 点击打印测试
                LogUtils.debug("zhouf", "点击次数：" + count); // 点击打印测试
            }
            // 在2秒之内点击了3次则视为发生了该事件，执行某段代码，计数清零以准备下次计数
            if (count >= 3) {
                // The third tap toggles isDebugOpen, shows or hides the region picker to match,
                // and passes the new state to ApplicationConfigHelper. Both counters are reset, so
                // the next toggle needs three more taps.
                boolean isDebugOpen = preferenceModel.getBoolean("isDebugOpen", false);
                if (isDebugOpen) {
                    regionLayout.setVisibility(View.GONE);
                } else {
                    regionLayout.setVisibility(View.VISIBLE);
                    initRegin();
                }
                preferenceModel.putBoolean("isDebugOpen", !isDebugOpen);
                ApplicationConfigHelper.setProperties(!isDebugOpen);
                lastClickTime = 0;
                count = 0;
            }
        }
    }

    /**
     * Turns the two agreement titles into links using the URL map from AreaPackageConfig. If the
     * helper returns empty text, the view keeps its layout text.
     */
    private void initAgreeLayout() {
        String content = "《用户服务协议》和《隐私政策》";
        CharSequence text = TextViewHtmlUtil.getUrlContent(this, content, AreaPackageConfig.getTextUrlMap(),
                R.color.skin_text1);
        if (!Validators.isEmpty(text.toString())) {
            agreeTv.setText(text);
            // 需要设置这个才会有效果
            agreeTv.setMovementMethod(LinkMovementMethod.getInstance());
            // 取消按钮点击后的背景色，不然填写内容点击链接后，背景色变黄
            agreeTv.setHighlightColor(getResources().getColor(R.color.color_transparent));
            return;
        }
    }

    /**
     * Reselects the cached or default region in the spinner, with the same lookup as initWidgets;
     * it falls back to index 0 when no config matches.
     */
    private void initRegin() {
        List<WebsiteConfig> websiteConfigList = websiteConfigDaoAdapter.getAllWebsiteConfigs();
        int position = 0;
        // 取缓存的位置
        String regionId = (String) getPreferenceModel().getSystemProperties("weike.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        // 缓存数据存在才找位置
        WebsiteConfig tempWebsiteConfig;
        for (int i = 0; i < websiteConfigList.size(); i++) {
            tempWebsiteConfig = websiteConfigList.get(i);
            if (regionId.equals(tempWebsiteConfig.getRegionId())) {
                position = i;
                break;
            }
        }
        spinnerArea.setSelection(position);// 默认位置
    }

    /**
     * Builds a one-item popup whose entry opens the QA page of the current region; the returned
     * dialog is kept in the dialog field.
     */
    private void initPopupWindow() {
        List<PopupWindowUtils.OnPopupItemClick> onPopupItemClicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        onPopupItemClicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                String qaUrl = AreaPackageConfig.getQAUrl(websiteConfig.getEtohUrl());
                CommonWebViewActivity.showWebViewPageByUrl(LoginActivity.this, qaUrl);
            }
        });
        dialog = PopupWindowUtils.show(this, new String[] { "常见问题" }, onPopupItemClicks, StringUtils.EMPTY, null,
                true);
    }

    /**
     * Runs after the server has accepted a login. It saves the credentials and then always goes on
     * to MainActivity. A manual login (no IS_AUTO_LOGIN extra) removes the stored collect-share
     * drafts for the logged-in user id. For a parent account, the child-list request is posted to
     * handler and the page switch does not wait for it; its result reaches the children cache
     * whenever it succeeds.
     */
    private void doLogin(String password) {
        saveUsernameAndPassword(password);
        // 用户登录
        final LoginedUser loginedUser = getLoginedUser();

        if (!getIntent().getBooleanExtra(LoginActivity.IS_AUTO_LOGIN, false)) {
            collectShareDao.removeUserCollectShare(loginedUser.getUserId());// 如果是手动输入用户名密码登录则清空之前用户的草稿记录
        }
        // 如果为家长登录则需要获取孩子信息
        if (loginedUser.getUserType() == UserType.PARENT) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseHttpTask baseHttpTask = new BaseHttpTask(LoginActivity.this, false);
                    baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Results results) {
                            List children = (List) results.getObject();
                            CacheUtils.setObjectToCache("children", children);
                        }
                    });
                    baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            return JsonEntityUtils.getChildrenInfo(jsonObject);
                        }
                    });
                    // The task receives the ticket, the endpoint under the user's region URL, and
                    // the userId form field, in that order.
                    Params params = new Params(loginedUser.getTicket());
                    String getChildListByUserIdUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/user/getChildListByUserId.htm";
                    Params url = new Params(getChildListByUserIdUrl);

                    Map<String, String> postData = new HashMap<String, String>();
                    postData.put("userId", loginedUser.getUserId());
                    Params postParams = new Params(postData);

                    baseHttpTask.execute(params, url, postParams);
                }
            });
        }
        goToMainPage();
    }

    /**
     * Passes the NO_USER_ACTION flag plus appId and isAuth from the launching intent. The progress
     * dialog is dismissed before finish so it does not outlive this activity.
     */
    private void goToMainPage() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(LoginActivity.this, MainActivity.class);
        // 传递appId
        intent.putExtra("appId", appId);
        // 传递是否赋权
        intent.putExtra("isAuth", isAuth);
        startActivity(intent);
        ProgressDialogUtils.instance(LoginActivity.this).dismiss(this);
        finish();
    }

    /**
     * Runs the login call on the calling background thread. On failure or a null object it returns
     * false. A String is taken as the password to save and leads to doLogin, returning true. A
     * list of SelectUserDto means several identities: they are stored as JSON under
     * weike.selectedIdentity and offered in a LoginDialog, and the method returns false.
     */
    private boolean isSingleAccount() {
        Results results = loginModel.login();
        if (!results.isSuccess() || results.getObject() == null) {
            return false;
        }
        if (results.getObject() instanceof String) {
            doLogin((String) results.getObject());
            return true;
        }

        final ArrayList<SelectUserDto> sUserList = (ArrayList<SelectUserDto>) results.getObject();
         if (!Validators.isEmpty(sUserList)) {
             // Circular reference detection is turned off, so repeated objects are written out in
             // full instead of as $ref references.
             SerializerFeature[] features={SerializerFeature.DisableCircularReferenceDetect};
             String loginInfoStr = JSON.toJSONString(sUserList,features);
             LogUtils.debug("loginstring", "size:" + sUserList.size());
             getPreferenceModel().saveSystemProperties("weike.selectedIdentity", loginInfoStr, Types.STRING);
             hideLoginingCover();
             // The dialog is built on handler 100 ms later. The isFinishing checks skip it if the
             // activity is closing, both before and after construction.
             handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isFinishing()) {
                        return;
                    }
                    LoginDialog loginDialog = new LoginDialog(LoginActivity.this,
                            R.style.LoginDialog, sUserList, new LoginDialogListAdapter.MyClickListener() {
                            @Override
                            public void click(SelectUserDto selectUserDto, LoginDialog _dialog) {
                                // Picking an identity logs in again in password mode, with the
                                // identity's sequence number as username and its own password. On
                                // success, doLogin stores that password under the username still
                                // in the field and opens the main page; a failed retry changes
                                // nothing on screen.
                                LoginUser loginUser = new LoginUser();
                                loginUser.setLoginMode(0);
                                loginUser.setUsername(Integer.toString(selectUserDto.getSequence()));
                                loginUser.setPassword(selectUserDto.getPassword());
    
                                loginModel = new LoginModel(LoginActivity.this, websiteConfig, loginUser, true, false, handler);
                                ThreadUtils.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        Results results = loginModel.login();
                                        if (results.isSuccess()) {
                                            doLogin(selectUserDto.getPassword());
                                        }
                                    }
                                });
                            }
                    });
                    if(isFinishing()) {
                        return;
                    }
                    loginDialog.show();
                    // The width is set after show(), once the dialog window exists, to 600
                    // converted by DisplayUtils.getRealPx.
                    WindowManager.LayoutParams layoutParams = loginDialog.getWindow().getAttributes();
                    layoutParams.width = DisplayUtils.getRealPx(600);
                    loginDialog.getWindow().setAttributes(layoutParams);
                }
            }, 100);

        }
        return false;
    }

    /**
     * Saves the region so the next start selects it again, then fills both fields from the first
     * stored user of that region, or empties them when there is none. A SYSTEM_AUTO_LOGIN extra of
     * "false" clears the password and uses up firstIn. Otherwise the first call clicks login when
     * that user is flagged for auto-login and this is not a CP login; later selections only refill
     * the fields.
     */
    private void spinnerAreaAction(String regionId) {
        getPreferenceModel().saveSystemProperties("weike.selectedRegion", regionId, Types.STRING);// 这个是为了在初始化activity的时候找位置，缓存找位置。
                                                                                                  // spinner这个是单独控制位置
        final List<LoginUser> userList = loginUserDaoAdapter.getLoginUsers(regionId);
        LogUtils.info("info.out", "userList:" + userList.size());
        LoginUser loginUser;
        if (!userList.isEmpty()) {
            loginUser = userList.get(0);
        } else {
            loginUser = new LoginUser();
        }
        username.setText(loginUser.getUsername());
        password.setText(loginUser.getPassword());
        if ("false".equals(getIntent().getStringExtra(SYSTEM_AUTO_LOGIN))) {// 不自动登录
            firstIn = false;
            password.setText("");
        }
        if (firstIn) {// 第一次切换会自动登录
            firstIn = false;
            if (loginUser.isAutoLogin() && !isCpLogin) {
                btnLogin.performClick();
            }
        }
    }

    /**
     * 保存用户名和密码
     */
    private void saveUsernameAndPassword(String password) {
        // 保存验证过的用户名
        String regionId = websiteConfig.getRegionId();
        // Uses the field text as typed, not the trimmed value that login() sent. An existing row
        // for this region and username is modified, otherwise a new one is added. Either way
        // autoLogin is set, so the next first spinner selection for this region can log in without
        // a tap.
        String tempUsername = username.getText().toString();
        LoginUser tempLoginUser = loginUserDaoAdapter.getLoginUser(regionId, tempUsername);

        LoginUser loginUser = new LoginUser();
        loginUser.setRegionId(regionId);
        loginUser.setUsername(tempUsername);
        loginUser.setPassword(password);
        loginUser.setAutoLogin(true);
        if (tempLoginUser == null) {
            loginUserDaoAdapter.addLoginUser(loginUser);
        } else {
            loginUserDaoAdapter.modifyLoginUser(loginUser);
        }
    }

    /**
     * 登录的覆盖层
     */
    private void showLoginingCover() {
        LogUtils.debug("showLogin", "loging");
        // The button is disabled through handler, while the progress dialog is shown straight
        // away.
        handler.post(new Runnable() {
            @Override
            public void run() {
                btnLogin.setEnabled(false);
            }
        });

        ProgressDialogUtils.instance(LoginActivity.this).show("登录中...");
    }

    /**
     * 隐藏登录覆盖层
     */
    private void hideLoginingCover() {
        // Called from the background login runnable, so the button is re-enabled through handler
        // rather than directly.
        ProgressDialogUtils.instance(LoginActivity.this).dismiss(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                btnLogin.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        // Cancelling the timer stops further ticks from updating msgCodeBtn after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * With the gateway enabled, back opens GatewayActivity with the current region URL and leaves
     * this screen open. Otherwise every activity tracked by ActivityManager is finished.
     */
    @Override
    public void onBackPress() {
        if (AreaPackageConfig.isShowGatewayActivity()) {
            Intent intent = new Intent(LoginActivity.this, GatewayActivity.class);
            intent.putExtra("website", websiteConfig.getEtohUrl());
            startActivity(intent);
        } else {
            ActivityManager.finishAllActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        cancelAllNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "onStop");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.debug(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // A reused instance re-reads the mode from the new intent and resets the mode UI, which
        // clears the password field. The extras auto-login runs again under the same password-mode
        // rule as onCreate. isCpLogin, appId and isAuth keep the values from onCreate.
        loginMode = intent.getIntExtra(LOGIN_MODE, getDefaultMode());
        isLogin = false;
        initMode();
        initForgetPwd();
        if (intent.getBooleanExtra(IS_AUTO_LOGIN, false) && loginMode == 0) {
            username.setText(intent.getStringExtra(AUTO_LOGIN_USERNAME));
            password.setText(intent.getStringExtra(AUTO_LOGIN_PASSWORD));
            btnLogin.performClick();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the only id handled in onOptionsItemSelected.
        menu.add(0, 1, 0, "退出程序");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            logout(new Callback() {
                @Override
                public void callback() {
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The callback runs in a scheduled runnable. The finally block posts cache clearing, dialog
     * dismissal and finish to handler, so the screen closes even if the callback throws.
     */
    private void logout(final Callback callback) {
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.callback();
                } catch (Exception e) {
                    LogUtils.error("error.out", e);
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 清空缓存
                            CacheUtils.clearAll();
                            ProgressDialogUtils.instance(LoginActivity.this).dismiss(LoginActivity.this);
                            finish();

                        }
                    });
                }
            }
        });
    }

    /**
     * A new Handler posts the scroll 100 ms later so the resized layout is measured first. The
     * offset is the content's measured height minus the scroll view's height, clamped at 0:
     * content of 1400 px in a 900 px view scrolls to 500, and content of 800 px stays at 0.
     */
    private void scrollToBottom(final View scroll, final View inner) {

        Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        }, 100);
    }

}
