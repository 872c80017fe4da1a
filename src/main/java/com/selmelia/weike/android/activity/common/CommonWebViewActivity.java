/*
 * Hosts an embedded WebView that shows either a public-account article (isPublic mode) or any
 * other page, and connects that page to native features. onCreate turns intent extras and URL
 * query parameters into fields that control the title bar, back handling and popup contents. init
 * then wires the input box, broadcast receivers, popups, WebView settings and JavaScript
 * interfaces, and ends with the first loadUrl. Native results from the camera, album, video,
 * voice, QR scan, comment box and location go back to the page as JavaScript calls run through
 * doJS, keyed by unique ids the page sent in earlier broadcasts. The share and more menus read
 * publicShare or otherShare, chosen by isPublicShare, and onClick turns taps in them into forward,
 * circle, collect and browser actions.
 */
package com.selmelia.weike.android.activity.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.album.TempAlbumResource;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.clazzcircle.SendShareToClassActivity;
import com.selmelia.weike.android.activity.learning.ReportReasonActivity;
import com.selmelia.weike.android.activity.mycircle.ShareToChoseCircleActivity;
import com.selmelia.weike.android.activity.subscription.SubscriptionDetailActivity;
import com.selmelia.weike.android.activity.team.TeamVideoRecordActivity;
import com.selmelia.weike.android.adapter.LoginDialogListAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.JsInterface;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.LoginUserDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.dto.ShareDto;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.entity.WebSettingConfig;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.LocationTypeEnum;
import com.selmelia.weike.android.enums.ReportSourceEnum;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.helper.ImageItem;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.inputbox.InputBoxModel;
import com.selmelia.weike.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.service.LearningShareService;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.WhiteListUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogForShareGzhToLearn;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils.OnPopupItemClick;
import com.selmelia.weike.android.view.LoginDialog;
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.view.progress.WebViewProgressBar;
import com.selmelia.weike.android.voice.VoiceRecorderModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.enums.MsgType;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 通用webview页面
 */
public class CommonWebViewActivity extends BaseActivity implements
        OnClickListener, AMapLocationListener {

    public static final String TAG = CommonWebViewActivity.class.getSimpleName();

    @InjectView(R.id.webView)
    private WebView webView;
    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;
    @InjectView(R.id.progressBar)
    private WebViewProgressBar progressBar;
    @InjectView(R.id.inputBoxLayout)
    private InputFaceRelativeLayout inputBoxLayout;
    @InjectView(R.id.faceLayout)
    private RelativeLayout faceLayout;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.moreImage)
    private ImageView moreImage;
    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;
    @InjectView(R.id.backBtn)
    private TextView backBtn;
    @InjectView(R.id.closeBtn)
    private TextView closeBtn;
    @InjectView(R.id.moreSelectLayout)
    private RelativeLayout moreSelectLayout;
    @InjectView(R.id.quickBtnArea)
    private FrameLayout quickBtnArea;
    @InjectView(R.id.quickBtn)
    private ImageView quickBtn;
    @InjectView(R.id.emoticonBtn)
    private Button emoticonBtn;
    @InjectView(R.id.content)
    private EmotionEditText content;
    @InjectView(R.id.rightBtn)
    private TextView rightBtn;
    @InjectView(R.id.foreground)
    private View foreGround;

    /**
     * The "more" menu built from R.layout.share; showPopupWindow shows it while isPublicShare is
     * true, otherwise it shows sharePupWindow, built from R.layout.webview_share for page-driven
     * shares.
     */
    private PopupWindow rightPopWindow = null;
    private PopupWindow sharePupWindow = null;
    /**
     * Set only from the public-mode intent; when either preview or menu is true,
     * resetRightPopupWindow hides the collect, report and share-area entries.
     */
    private boolean preview = false;
    private boolean menu = false;
    /**
     * Public content URL as received, before userId is appended, so the share target, copy and
     * open-in-browser actions never carry the current user's id.
     */
    private String targetUrl;
    /**
     * URL actually loaded in public mode: targetUrl after changePublicUrl, with the userId query
     * parameter appended.
     */
    private String contentUrl;
    /**
     * Message id taken from the intent or from the msgId query parameter; when it is empty the
     * report entry is hidden and nothing can be reported.
     */
    private String subMsgId;
    /**
     * Source name used when forwarding and collecting; getPublicName overwrites it from the page
     * only when the intent gave no shareSource.
     */
    private String publicName = "";
    private String shareSource = "";
    private PopupWindow locationDialog;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Icon URL from sendSysSubInfo, sent as avatarUrl in the collect request.
     */
    private String iconUrl = "";
    private String url;
    /**
     * Set in onPause so that onResume calls webView.onResume only after a pause has actually
     * happened.
     */
    private boolean isOnPause = false;
    /**
     * Maps each page URL to the title reported by onReceivedTitle, so onPageFinished can put back
     * the right title after going back through history in non-public mode.
     */
    protected Map<String, String> titles = new HashMap<String, String>();
    /**
     * True when the start URL is on the whitelist; shouldInterceptRequest then checks every
     * sub-resource URL and blocks those that are not on the list.
     */
    private boolean needCheckResource = false;
    private boolean isPublic = false;
    private CollectShareDao collectShareDao = DBManager.getCollectShareDao();

    /**
     * Local file path of the bundled share icon, set in onCreate; code compares share file paths
     * against it to tell when the default icon is in use.
     */
    public static String SHARE_ICON_PATH;
    /**
     * Public page URL saved in onPause; onResume reloads it once after a rotation and then clears
     * it.
     */
    private String currentUrl;

    private String publicId;
    
	private String selectedRegion;	//选中的行政区域
	private WebsiteConfig mWebsiteConfig;	//网站配置对象
	
	private String headColor;		//自定义标题栏颜色
	private View customView;  		//自定义播放控件
	private WebChromeClient.CustomViewCallback customViewCallback;
	private MyWebChromeClient myWebChromeClient;
	/**
	 * Set by onConfigurationChanged in public mode and cleared in onResume; only when it is true
	 * does onResume reload currentUrl.
	 */
	private boolean rotate;
	
	private BroadcastReceiver scanQrReceiver;
	private BroadcastReceiver voiceRecordReceiver;
	private BroadcastReceiver videoRecordReceiver;
	private PopupWindow voicePopupWindow;
	private VoiceRecorderModel voiceRecorderModel;
	/**
	 * The unique ids arrive with each broadcast from the page and are passed back as the first
	 * argument of doAfterVideo, doAfterVoice, doAfterPhoto and doAfterComment, so the page can
	 * match each result to its request.
	 */
	private String videoUniqueId;
	private String voiceUniqueId;
	private LocationCallback locationCallback;		//地理位置回调
	private FrameLayout fullscreenContainer; // 自定义的全屏容器
	/**
	 * Pending WebView file-chooser callback; it holds a ValueCallback of Uri on the
	 * openFileChooser path and of Uri[] on the onShowFileChooser path, and each result path hands
	 * it one value and then sets it to null.
	 */
	protected ValueCallback mUploadMessage;
	private String photoUniqueId;
	private String commentUniqueId;
	private String audioFormat = "mp3";	//语音格式
	/**
	 * Millisecond timestamp taken when a public page starts loading; onPageFinished resets it to 0
	 * so one load is counted once.
	 */
	private long webStartLoad;
	
	/**
	 * File URI passed to the camera as EXTRA_OUTPUT; onActivityResult falls back to it when the
	 * camera returns no data URI.
	 */
	protected Uri cameraResult;
	
	private InputBoxModel inputBoxModel;
	
	private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();
	private LoginModel loginModel;
	private boolean hideNavigation = false; // 是否隐藏原生导航栏
	
	private ShareDto publicShare;	//公众号分享实体
	private ShareDto otherShare;	//系统按钮分享实体
	
	private NoticeDB noticeDb;
	private BroadcastReceiver photoBoxReceiver;	//选择图片监听
	/**
	 * Highest number of pictures the album picker may return for the photo box; defaults to 9 when
	 * the broadcast omits it.
	 */
	private int photoNum;
	
	private boolean isShowMoreBtn = true;		//是否显示更多按钮
	private boolean isShowCollect = true;		//是否显示收藏按钮 
	
	private boolean isPublicShare = true;		//公营号分享
	private boolean needCopyBtn = false;			//是否添加复制按钮
    private boolean customBack = false; // 是否自定义返回事件
    private BroadcastReceiver commentBoxReceiver;
    
    /**
     * Intent key for a serialized WebSettingConfig; it is read only in non-public mode, before the
     * URL parameters are applied.
     */
    public static final String PARAM_NAVIGATION_SETTINGS = "param.navigation.settings";
    public static final String PARAM_URL = "param.url";
    /** 是否支持h5相关设置  */
	public static final String PARAM_SUPPORT_HTML5 = "param.support.html5";
	/**
	 * Intent key for the wide-viewport switch; initWebSettings treats a missing extra as true.
	 */
	public static final String PARAM_USE_WIDE_VIEW_PORT = "param.use.wide.view.port";
	/** isPublic=true时传值	 */
    public static final String IS_PUBLIC = "isPublic";
	/** 是否支持免登录 true支持,默认false不支持 */
	public static final String IS_AUTO_LOGIN = "is.auto.login";
	/** 页面是否显示收藏按钮 */
	public static final String IS_SHOW_COLLECT = "isShowCollect";
	/** 页面是否显示更多按钮 */
	public static final String IS_SHOW_MORE = "isShowMore";
	   /** 需要显示复制按钮  */
	public static final String NEED_COPY_BTN = "needCopyBtn";
	
	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The setup below reads views, so setContentView must run before any view is touched.
	    super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.common_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        
        // Copies the bundled share icon to the app root directory, so shares without their own
        // icon still have a local image file to point at.
        SHARE_ICON_PATH = FileUtils.getAppRootDir(this) + "share_icon.png";
        FileUtils.copyImageToSD(this, SHARE_ICON_PATH, R.raw.share_icon);
        returnBtn
                .setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.btn_system_back));
        backBtn.setTextColor(SkinResourcesUtils
                .getColorStateList(R.color.system_back_color_selector));
        closeBtn.setTextColor(SkinResourcesUtils
                .getColorStateList(R.color.system_back_color_selector));
        // Dark default colours are set first; getParamFromUrlAndSet may later switch the title bar
        // to light text when a non-white header colour is given.
        title.setTextColor(Color.parseColor("#333333"));
        rightBtn.setTextColor(SkinResourcesUtils
                .getColorStateList(R.color.system_back_color_selector));
        Intent intent = getIntent();
        // The selected region comes from preferences and falls back to the package default; its
        // website config is later passed to LoginModel.
        selectedRegion = (String) getPreferenceModel().getSystemProperties("weike.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
        mWebsiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(selectedRegion);
        if(intent !=null) {
            isPublic = intent.getBooleanExtra(IS_PUBLIC, false);
            if(isPublic){
                publicId = intent.getStringExtra("publicId");
                contentUrl = intent.getStringExtra("content.url");
                // 修改系统公众号url
                contentUrl = AreaPackageConfig.changePublicUrl(contentUrl);
                preview = intent.getBooleanExtra("preview", false);
                menu = intent.getBooleanExtra("menu", false);
                LogUtils.debug(TAG, "preview--" + preview);
                // targetUrl is captured before userId is appended, so it stays the clean public
                // URL used for sharing.
                targetUrl = contentUrl;
                if(Validators.isEmpty(targetUrl)){
                    LogUtils.error(TAG, "contentUrl is empty");
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "请求地址为空");
                    finish();
                    // Returning right after finish keeps init from running with no URL to load.
                    return;
                }
                // 加上当前登录用户的userId
                contentUrl = appendParam(contentUrl, "userId", getLoginedUser().getUserId());
                // The whitelist check uses the full contentUrl, including the appended userId
                // parameter.
                needCheckResource = WhiteListUtils.checkInList(contentUrl);
                LogUtils.debug(TAG, "contentUrl--"+contentUrl);    
                shareSource = intent.getStringExtra("shareSource");
                String shareTitle = intent.getStringExtra("shareTitle");
                // Empty intent values become "" so the ShareDto fields are never null when the
                // share menus read them.
                if (Validators.isEmpty(shareTitle)) {
                    shareTitle = "";
                }
                String shareRemark = intent.getStringExtra("shareSummary");
                if (Validators.isEmpty(shareRemark)) {
                    shareRemark = "";
                }
                String shareImagUrl = intent.getStringExtra("shareImagUrl");
                if (Validators.isEmpty(shareImagUrl)) {
                    shareImagUrl = "";
                }
                publicShare = new ShareDto();
                publicShare.setTitle(shareTitle);
                publicShare.setRemark(shareRemark);
                publicShare.setImageUrl(shareImagUrl);
                publicShare.setTargetUrl(targetUrl);
                isShowCollect = intent.getBooleanExtra(IS_SHOW_COLLECT, true);
                
                // shareSource must not be null because getPublicName calls shareSource.trim() when
                // the page reports its name.
                if(shareSource == null){
                    shareSource = "";
                }
                if(!Validators.isEmpty(shareSource.trim())){
                    publicName = shareSource;
                }
                // 获取msgId
                subMsgId = getIntent().getStringExtra("publicMsgId");
                // When the intent has no publicMsgId, the msgId query parameter of targetUrl is
                // used, or "" when that is missing too.
                if(Validators.isEmpty(subMsgId)) {
                    subMsgId = getMsgId(targetUrl);
                }
                // Header colour, back behaviour and menu flags are read from the final contentUrl.
                getParamFromUrlAndSet(contentUrl);
            } else {
                // Navigation settings from the intent are applied before the URL parameters; a
                // customBack of true cannot be turned off by the URL, and a wktc parameter
                // overrides the configured bar colour.
                if(intent.hasExtra(PARAM_NAVIGATION_SETTINGS)) {
                    WebSettingConfig webSettingConfig = (WebSettingConfig) intent.getSerializableExtra(PARAM_NAVIGATION_SETTINGS);
                    if(webSettingConfig != null) {
                        customBack = webSettingConfig.isCustomBack();
                        headColor = webSettingConfig.getBarColor();
                        hideNavigation = webSettingConfig.isBarHidden();
                        LogUtils.debug(TAG, "是否自定义返回：" + customBack + "，是否隐藏导航栏：" + hideNavigation);
                    }
                }

    			url = intent.getStringExtra(PARAM_URL);
    			LogUtils.debug(TAG, url);
    			if (Validators.isEmpty(url)) {
    				ToastUtils.displayTextShort(CommonWebViewActivity.this, "请求地址为空");
    				finish();
    				return;
    			}
    			// 补全没有协议头的Url
    			if (!url.startsWith("http")) {
    			    url = "http://" + url;
    			}
    			getParamFromUrlAndSet(url);
    
    			// Whitelisting is decided once from the starting URL; later navigations do not
    			// change needCheckResource.
    			needCheckResource = WhiteListUtils.checkInList(url);
    		}
        }
		// NoticeDB is scoped to the current user and keeps the camera photo path across the camera
		// round trip for request code 2.
		noticeDb = new NoticeDB(CommonWebViewActivity.this, getLoginedUser().getUserId());
		// init reads isPublic, hideNavigation, isShowMoreBtn and the URLs, so it must run after
		// all the intent handling above.
		init();
	}
	
	/**
	 * Reads the query parameters wktc, customReturn, hideRightButton and showMoreButton. For
	 * example "?wktc=1e90ff&customReturn=1" gives headColor "#1e90ff", a coloured bar with white
	 * text and icons, and customBack true. If any step throws, such as Color.parseColor on a bad
	 * colour, the error is logged and the parameters after it are not applied.
	 */
	private void getParamFromUrlAndSet(String url){
	    try {
            Uri webUri = Uri.parse(url);
            String headColorParam = webUri.getQueryParameter("wktc");
            String customReturnParam = webUri.getQueryParameter("customReturn");
            String hideRightButtonParam = webUri.getQueryParameter("hideRightButton");
            String showMoreButtonParam = webUri.getQueryParameter("showMoreButton");
            // customReturn can only switch custom back on: "1" sets it, and any other value leaves
            // an earlier true in place.
            if(!customBack) {
                customBack = "1".equals(customReturnParam);
            }
            // 设置标题栏样式
            if (!Validators.isEmpty(headColorParam)) {
                headColor = headColorParam;
            }
            // A colour without '#' gets one added, so "ff6600" becomes "#ff6600" before parsing.
            if (!Validators.isEmpty(headColor)) {
                if (!headColor.startsWith("#")) {
                    headColor = "#" + headColor;
                }
                frameHead.setBackgroundColor(Color.parseColor(headColor));
                // The comparison ignores case, so "#FFFFFF" keeps the dark default text; any other
                // colour switches the back, close, title and right-button colours to the light
                // variants.
                if (!headColor.toLowerCase().equals("#ffffff")) {
                    backBtn.setTextColor(SkinResourcesUtils.getColorStateList(R.color.custom_back_color_selector));
                    closeBtn.setTextColor(SkinResourcesUtils.getColorStateList(R.color.custom_back_color_selector));
                    returnBtn.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.btn_custom_back));
                    title.setTextColor(Color.parseColor("#ffffff"));
                    rightBtn.setTextColor(SkinResourcesUtils.getColorStateList(R.color.custom_back_color_selector));
                }
            }
            // hideRightButton set to "0" keeps the more button; any other non-empty value hides
            // it, and an absent value leaves the default of shown.
            if(!Validators.isEmpty(hideRightButtonParam)) {
                isShowMoreBtn = hideRightButtonParam.equals("0") ? true : false;
            }
            // showMoreButton set to "1" adds the copy and open-in-browser entries to the more
            // menu.
            if(!Validators.isEmpty(showMoreButtonParam)) {
                needCopyBtn = showMoreButtonParam.equals("1") ? true : false;
            }
        } catch (Exception e) {
            // Parse failures are only logged, so a bad parameter never stops the page from
            // loading.
            e.printStackTrace();
            LogUtils.error(TAG, "webview set title color error");
        }
	}
	
	/**
	 * Routes results by request code: 555 and 556 answer the WebView file chooser, 557 is a QR
	 * scan, 558 a recorded video, 2 the photo-box camera and 1 the photo-box album.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    LogUtils.debug(TAG, "11");
	    
	    // FILECHOOSER_RESULTCODE serves the older openFileChooser path, which expects a single
	    // Uri; FILECHOOSER_NEW_RESULTCODE serves onShowFileChooser, which expects a Uri array.
	    if(requestCode == FILECHOOSER_RESULTCODE || requestCode == FILECHOOSER_NEW_RESULTCODE) {
            if(resultCode == Activity.RESULT_OK) {
                LogUtils.debug(TAG, "22");
                if(mUploadMessage == null) {
                    return;
                }
                LogUtils.debug(TAG, "33:" + mUploadMessage.toString() + ";data:" + intent + ";code:" + resultCode);
                // The intent may be null, for example after a camera capture that wrote to
                // EXTRA_OUTPUT.
                Uri result = intent == null ? null : intent.getData();
                LogUtils.debug(TAG, "44:" + result + ";" + cameraResult);
                // With no data URI, the file prepared for the camera is used; if no capture was
                // prepared either, null is delivered so the page is not left waiting.
                if(result == null) {
                    if(cameraResult != null) {
                        String path = cameraResult.getPath();
                        File image = new File(path);
                        LogUtils.debug(TAG, "441:" + image);
                        LogUtils.debug(TAG, "4411");
                        if(requestCode == FILECHOOSER_RESULTCODE) {
                            mUploadMessage.onReceiveValue(Uri.fromFile(image));
                        }else {
                            mUploadMessage.onReceiveValue(new Uri[]{Uri.fromFile(image)});
                        }
                        mUploadMessage = null;
                        cameraResult = null;
                    }else {
                        // Answering with null still consumes the callback, so the page's file
                        // input can be used again.
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }else {
                    if(requestCode == FILECHOOSER_RESULTCODE) {
                        mUploadMessage.onReceiveValue(result);
                    }else {
                        mUploadMessage.onReceiveValue(new Uri[] {result});
                    }
                    mUploadMessage = null;
                }
                LogUtils.debug(TAG, "55");
            }else {
                LogUtils.debug(TAG, "一一一");
                // A cancelled or failed pick also answers the pending callback with null.
                if(mUploadMessage != null) {
                    LogUtils.debug(TAG, "二二二");
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        } else if(requestCode == SAO_YI_SAO) {  //扫一扫结果
		    // The scanned text comes in the qr_url extra and is handed to the shared QR handler
		    // together with the current user.
		    if(resultCode == Activity.RESULT_OK){
		        String data = intent.getStringExtra("qr_url");
		        BaseActivityUtils.dealQRScanResult(CommonWebViewActivity.this, getLoginedUser(), data,false, false, "", true);
		    }
		} else if(requestCode == RECORD_VIDEO) {
		    if(resultCode == Activity.RESULT_OK) {
		        // Recording time arrives in milliseconds and is sent to the page in whole seconds;
		        // for example 12500 ms becomes 12.
		        long recordTime = intent.getLongExtra(RECORD_TIME, 0);
                String videoPath = intent.getStringExtra(VIDEO_PATH);
                String videoThumbnail = intent.getStringExtra(VIDEO_THUMBNAIL);
                String videoStream = FileUtils.fileToBase64(videoPath);
                if(Validators.isEmpty(videoStream)) {
                    // 视频为空或丢失
                    LogUtils.debug(TAG, "视频流为空");
                    return;
                }
                String videoThumbStream = FileUtils.fileToBase64(videoThumbnail);
                if(Validators.isEmpty(videoThumbStream)) {
                    LogUtils.debug(TAG, "视频缩略图流为空");
                    return;
                }
                // Line breaks are removed from the Base64 text so it fits inside one single-quoted
                // JavaScript string.
                videoStream = videoStream.replace("\n", "");
                videoThumbStream = videoThumbStream.replace("\n", "");
                int videoTime = (int) (recordTime / 1000);
                if(webView != null) {
                    try {
                        // Only the page-supplied id is escaped; Base64 output contains no quotes
                        // or backslashes.
                        String js = "doAfterVideo('" + StringEscapeUtils.escapeJavaScript(videoUniqueId) + "','" + videoStream + "'," + videoTime + ",'" + videoThumbStream + "');";
                        LogUtils.debug(TAG, "视频上传js：" + js);
                        doJS(js);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
		}else if(requestCode == 2) {
		    if(resultCode == Activity.RESULT_OK) {
		        // The stored value is parsed as a URI and its path becomes imagePath for the
		        // single-image compression path.
		        Uri imageUri = Uri.parse(noticeDb.getPhotoUrl());
		        if(imageUri != null) {
		            imagePath = imageUri.getPath();
		            compressImage("社团拍照图片上传：", false);
		        }else {
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "获取拍照图片失败");
                }
		    }
		}else if(requestCode == 1) {
		    if(resultCode == Activity.RESULT_OK) {
		        // Takes the selected items out of the shared temporary album store, which this
		        // call also clears.
		        photoList = TempAlbumResource.getAllImageItemAndSortAndClear();
		        if(!Validators.isEmpty(photoList)) {
		            compressImage("社团相册选择图片上传：", true);
		        }else {
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "获取相册图片失败");
                }
		    }
		}
	}

	/**
	 * Stops location updates, pauses the WebView, and then either saves state for a rotation
	 * reload (public) or tells the page it was paused (non-public).
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(mLocationClient != null) {
		    mLocationClient.stopLocation();
		}
		
		if (webView != null) {
			webView.onPause();
			isOnPause = true;
			// In public mode the current URL is remembered for onResume, and fullscreen video is
			// closed so the custom view is not left over the window.
			if(isPublic){
    			currentUrl = webView.getUrl();
    			if(customView != null){
    				myWebChromeClient.onHideCustomView();  
    			}
			} else {
			    // Non-public pages may define wkOnPause to react when the screen goes to the
			    // background.
			    doJS("wkOnPause()");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // webView.onResume is called only after an onPause, so the first resume after creation
        // skips it.
        if (webView != null && isOnPause) {
            webView.onResume();
        }
		if(isPublic){
			// After a configuration change in public mode the saved URL is reloaded with the app
			// headers, and currentUrl is cleared so it is reloaded only once.
			if(!Validators.isEmpty(currentUrl) && rotate){
				webView.loadUrl(currentUrl, getWebViewHeader());
				currentUrl = null;
			}
			rotate = false;
		}
	}
	
	
	/**
	 * Tears down the WebView, unregisters every receiver that is still registered and releases the
	 * location client.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时清空webview内容
		rootLayout.removeView(webView);
		// The WebView is taken out of the layout first, then loading stops, its children are
		// removed and finally it is destroyed.
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		// If onCreate finished early, init never ran and the receivers are still null; these
		// checks keep unregisterReceiver from being called for them.
		if(scanQrReceiver != null){
			unregisterReceiver(scanQrReceiver);
			scanQrReceiver = null;
		}
		if(voiceRecordReceiver != null) {
		    unregisterReceiver(voiceRecordReceiver);
			voiceRecordReceiver = null;
		}
		if(videoRecordReceiver != null) {
		    unregisterReceiver(videoRecordReceiver);
		    videoRecordReceiver = null;
		}
		if(photoBoxReceiver != null) {
		    unregisterReceiver(photoBoxReceiver);
		    photoBoxReceiver = null;
		}
		if (commentBoxReceiver != null) {
            unregisterReceiver(commentBoxReceiver);
            commentBoxReceiver = null;
        }
		
		if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
	}
	
	/**
	 * Back handling order: fullscreen video first, then page-defined back, then WebView history,
	 * and only then closing the screen.
	 */
	@Override
	protected void onBackPress() {
		// 退出时判断
	    LogUtils.debug(TAG, "是否自定义返回事件：" + customBack);
		// While a fullscreen video is showing, back only leaves fullscreen and does nothing else.
		if(customView != null){
			myWebChromeClient.onHideCustomView();  
			return;
		}
        // With customBack the page's wkGoBack decides what happens, and this method neither goes
        // back in history nor closes the screen.
        if (customBack) {
            doJS("wkGoBack();");
            LogUtils.debug(TAG, "wkGoBack()");
        } else if (webView.canGoBack()) {
			webView.goBack();
			LogUtils.debug(TAG, "返回上一层页面");
		} else {
			closeWebView();
			LogUtils.debug(TAG, "关闭webView");
		}
	}
	
	private void closeWebView() {
		finish();
	}
	
	/**
	 * Public pages only mark the rotation so onResume can reload; other pages are told the new
	 * orientation through onRotate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(isPublic){
			rotate = true;
		} else {
			// onRotate receives 1 for landscape and 0 for any other orientation.
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				doJS("onRotate(1)");
			}else{
				doJS("onRotate(0)");
			}
		}
	}

	/**
	 * Order matters: receivers and popups must exist before the page can trigger them, and
	 * initJsInterface ends with the first loadUrl, so it has to run last.
	 */
	private void init() {
	    initAudioConverter();
		
	    initInputBoxLayout();
	    
	    initReceiver();
		
		initVoicePopWindow();
		
		initRightPopupWindow();

		initSharePopupWindow();
		
		// Both back controls share one NoDoubleClickListener that goes through onBackPress, so
		// they follow the custom back and history rules; the close button finishes directly.
		NoDoubleClickListener onClickListener = new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				onBackPress();
			}
		};
		
		returnBtn.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
		closeBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				closeWebView();
			}
		});
		
		moreImage.setImageDrawable(getResources().getDrawable(R.drawable.webview_more_selector));
		// In public mode the right button and the more area stay hidden; onPageFinished shows the
		// more area once the page has loaded.
		if(isPublic){
		    rightBtn.setVisibility(View.GONE);
		    moreSelectLayout.setVisibility(View.GONE);
		}else{
		    // 显示更多按钮
		    if(isShowMoreBtn) {
		        moreSelectLayout.setVisibility(View.VISIBLE);
		    }
		}
		moreSelectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The more menu always uses the public share data, unlike page-driven shares,
				// which set isPublicShare to false.
				isPublicShare = true; 
				resetRightPopupWindow();
				showPopupWindow();
			}
		});
		
		// 标题栏隐藏
        if(hideNavigation) {
            frameHead.setVisibility(View.GONE);
        }else {
            frameHead.setVisibility(View.VISIBLE);
        }
		
		// Settings are applied before the JavaScript interface is added and before the first page
		// loads.
		initWebSettings();
		
        initJsInterface();
	}
	
	/**
     * 初始化输入框布局
     */
    private void initInputBoxLayout() {

        // InputBoxModel manages the comment input inside rootLayout and inputBoxLayout; its send
        // button calls sendComment.
        inputBoxModel = new InputBoxModel(CommonWebViewActivity.this, 5, rootLayout, inputBoxLayout, new InputBoxModel.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick() {
                //去发送评论
                sendComment();
            }
        });
    }
	
    /**
     * 发送评论文字
     */
    private void sendComment() {
        // Validates the typed comment, passes it to the page's doAfterComment with the current
        // commentUniqueId, and then clears and hides the input box and keyboard.
        String contentStr = content.getEditableText().toString().trim();
        if (contentStr.equals("") || contentStr.equals(null)) {
            ToastUtils.displayTextShort(this,"亲，写点啥呗");
            return;
        }
        int maxLength = 1000;
        // 字数
        int realLength = StringUtil.getRealLength(contentStr);
        // Length is measured with StringUtil.getRealLength and compared against a limit of 1000;
        // longer text is rejected and the input is kept.
        if (realLength > maxLength) {
            ToastUtils.displayTextShort(this, "文字内容不能超过500个汉字");
            return;
        }
        if(webView != null) {
            // JSON.toJSONString turns the text into a quoted, escaped JavaScript string literal;
            // for example a"b becomes "a\"b".
            String js = "javascript:doAfterComment('" + StringEscapeUtils.escapeJavaScript(commentUniqueId) + "'," + JSON.toJSONString(contentStr) + ");";
            LogUtils.debug(TAG, "js:" + js);
            doJS(js);
        }
        // 清空输入框
        content.setText("");
        // Clearing, hiding and closing the keyboard happen only after a successful send; rejected
        // input stays for editing.
        inputBoxLayout.setVisibility(View.GONE);
        setSoftInputStatus(content, false);
    }
    
    
    /**
     * Registers five receivers that let page-side code open native tools: QR result delivery,
     * voice recording, video recording, the photo box and the comment box. All of them stay
     * registered until onDestroy.
     */
    private void initReceiver(){
		// 扫一扫摄像头
		scanQrReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast is ignored unless it carries a scanValue extra.
				if(intent != null && intent.hasExtra("scanValue")){
					final String scanValue = intent.getStringExtra("scanValue");
					// The JavaScript call is queued on the WebView, and doAfterScan receives the
					// scanned value as a JSON string literal.
					if (webView != null) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String js = "javascript:doAfterScan(" + JSON.toJSONString(scanValue) + ");";
                                webView.loadUrl(js);
                            }
                        });
                    }
				}
			}
		};

		IntentFilter scanQrFilter = new IntentFilter(Constants.ACTION_WEBVIEW_SCAN_QRCODE);
		registerReceiver(scanQrReceiver, scanQrFilter);
		
		// 录音
		voiceRecordReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 返回上传是uniqueId
                voiceUniqueId = intent.getStringExtra("param.unique.id");
                // Without a unique id the recording result could not be matched by the page, so
                // the popup is not shown.
                if(Validators.isEmpty(voiceUniqueId)) {
                    return;
                }
                // 录音格式
                audioFormat = intent.getStringExtra("param.audio.format");
                // A missing audio format falls back to "mp3".
                if(Validators.isEmpty(audioFormat)) {
                    audioFormat = "mp3";
                }
                LogUtils.debug(TAG, "h5录音格式：" + audioFormat + "，uniqueId：" + voiceUniqueId);
				// The voice popup slides up from the bottom; its recorder later calls
				// uploadVoiceStream.
				if (voicePopupWindow != null) {
				    voicePopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                }
			}
		};
		IntentFilter voiceRecordFilter = new IntentFilter(Constants.ACTION_TEAM_VOICE_RECORD);
		registerReceiver(voiceRecordReceiver, voiceRecordFilter);
		
		// 拍摄视频
		videoRecordReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The id is kept in a field because the video result comes back later in
                // onActivityResult with request code RECORD_VIDEO.
                videoUniqueId = intent.getStringExtra("param.unique.id");
                if(Validators.isEmpty(videoUniqueId)) {
                    return;
                }
                // The recording screen is expected to return RECORD_TIME, VIDEO_PATH and
                // VIDEO_THUMBNAIL extras.
                Intent recordVideo = new Intent(CommonWebViewActivity.this, TeamVideoRecordActivity.class);
                startActivityForResult(recordVideo, RECORD_VIDEO);
            }
        };
		IntentFilter videoRecordFilter = new IntentFilter(Constants.ACTION_TEAM_VIDEO_RECORD);
        registerReceiver(videoRecordReceiver, videoRecordFilter);
    
        // 照片盒子
        photoBoxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // photoUniqueId and photoNum are stored first, since the chooser built next reads
                // photoNum when the album is opened.
                photoUniqueId = intent.getStringExtra("param.unique.id");
                // The page may limit how many pictures can be picked; the default is 9.
                photoNum = intent.getIntExtra("param.photo.num", 9);
                if(Validators.isEmpty(photoUniqueId)) {
                    return;
                }
                // The dialog is rebuilt on each broadcast and shown at once; the dialog field is
                // set inside initPhotoWindow.
                initPhotoWindow();
                dialog.show();
            }
        };
        IntentFilter photoBoxFilter = new IntentFilter(Constants.ACTION_TEAM_PHOTO_BOX);
        registerReceiver(photoBoxReceiver, photoBoxFilter);
        
        // 评论键盘
        commentBoxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Comment box control: type 0 hides and clears the input, type 1 opens it, and any
                // other type is ignored.
                commentUniqueId = intent.getStringExtra("param.unique.id");
                int type = intent.getIntExtra("param.comment.type", 0);
                // Opening the box needs an id to report the comment against; closing it does not.
                if(type == 1 && Validators.isEmpty(commentUniqueId)) {
                    return;
                }
                if(type == 0) {
                    inputBoxLayout.setVisibility(View.GONE);
                    setSoftInputStatus(content, false);
                    content.setText("");
                }else if(type == 1) {
                    initInputBox();
                    inputBoxLayout.setVisibility(View.VISIBLE);
                    content.setText("");
                }
            }
        };
        IntentFilter commentBoxFilter = new IntentFilter(Constants.ACTION_TEAM_COMMENT_BOX);
        registerReceiver(commentBoxReceiver, commentBoxFilter);
    }
    
    /**
     * 初始化输入框
     */
    private void initInputBox() {
        // Focuses the comment field and opens the soft keyboard; when the emoticon panel is
        // showing, it sets the emoticon button's tag to false and clicks it.
        content.requestFocus();
        setSoftInputStatus(content, true);
        if (faceLayout.getVisibility()==View.VISIBLE) {
            emoticonBtn.setTag(false);
            emoticonBtn.performClick();
        }
    }
    
    /**
     * Camera-or-album chooser for the photo box, rebuilt by initPhotoWindow and dismissed by
     * takePhoto.
     */
    private Dialog dialog;
    
    /**
     * Builds a two-item chooser: the first item takes a picture (request code 2) and the second
     * opens the multi-select album (request code 1) limited to photoNum pictures.
     */
    private void initPhotoWindow() {
        String[] items = new String[] { getResources().getString(R.string.poput_pat),
                getResources().getString(R.string.poput_pic)};
        List<PopupWindowUtils.OnPopupItemClick> onItemClickLisener = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        onItemClickLisener.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                
                // The camera item needs mounted external storage and storage permission before any
                // camera permission check.
                if(!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "SD卡不存在");
                    return;
                }
                if(!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)){
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "没有文件读写权限，无法正常使用拍照");
                    return;
                }
                // Camera permission is checked on every tap, because the user may grant or revoke
                // it between taps.
                boolean hasCamera = PermissionManager.checkPermission(CommonWebViewActivity.this, Manifest.permission.CAMERA);

                // On the first tap without camera permission the system request is made and
                // takePhoto runs once it is granted. On later taps cameraClick is already true, so
                // a missing permission only shows a toast.
                if(!cameraClick && !hasCamera){
                    PermissionManager.cameraPermission(CommonWebViewActivity.this, new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(String[] allPermissions, String[] refusePermissions) {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionDenied(String[] refusePermissions) {
                            ToastUtils.displayTextShort(CommonWebViewActivity.this, "没有相机权限，无法正常使用拍照");
                        }
                    });
                    cameraClick = true;
                    return;
                } else {
                    // cameraClick is set on the first tap whichever branch runs, so the permission
                    // request is made at most once per activity.
                    if(!cameraClick){
                        cameraClick = true;
                    }
                    if(!hasCamera){
                        ToastUtils.displayTextShort(CommonWebViewActivity.this, "没有相机权限，无法正常使用拍照");
                        return;
                    }else{
                        takePhoto();
                    }
                }
            }
        });
        onItemClickLisener.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                if(!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)){
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "没有文件读写权限，无法正常使用相册");
                    return;
                }
                //打开系统图片相册
                ImageContextUtils.getMediaStoreImageForMulti(CommonWebViewActivity.this, 1, photoNum);
            }
        });
        // The dialog is stored so takePhoto can dismiss it after the camera starts.
        dialog = PopupWindowUtils.show(CommonWebViewActivity.this, items, onItemClickLisener, "", null, true);
    }
    
    private void takePhoto() {
        // 记录拍照图片的保存地址
        Object value = ImageContextUtils.getImageFromCamera(CommonWebViewActivity.this, 2).getValue();
        // getImageFromCamera starts the camera for request code 2 and returns the output location;
        // it is saved so onActivityResult can read it back.
        noticeDb.setPhotoUrl(value.toString());

        // The chooser is closed only when it is still showing.
        if(dialog != null ){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
    
    /**
     * Reads the recorded file as Base64, removes line breaks and calls doAfterVoice with the voice
     * id, the data and the length in seconds; an empty result stops before any JavaScript is
     * built.
     */
    private void uploadVoiceStream(String amrPath, long time) {
        String voiceStream = FileUtils.fileToBase64(amrPath);
        if(Validators.isEmpty(voiceStream)) {
            // 语音为空或丢失
            LogUtils.debug(TAG, "音频流为空");
            return;
        }
        voiceStream = voiceStream.replace("\n", "");
        // Milliseconds become whole seconds by integer division; for example 3400 ms becomes 3.
        int recordTime = (int) (time / 1000);
        if(webView != null) {
            try {
                String js = "doAfterVoice('" + StringEscapeUtils.escapeJavaScript(voiceUniqueId) + "','" + voiceStream + "'," + recordTime + ");";
                LogUtils.debug(TAG, "录音上传js：" + js);
                doJS(js);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Configures zoom, layout, JavaScript, user agent and mixed content for every page, then
     * caching and storage by mode: public pages get them always, other pages only when
     * PARAM_SUPPORT_HTML5 is true.
     */
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        // Appends "_weike" to the default user agent, so servers and page scripts can see the
        // request comes from this WebView.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "_weike");
        webSettings.setSavePassword(false);
        // 支持http 和 https
        if(android.os.Build.VERSION.SDK_INT>=21){
            // Mixed content mode exists from API 21; ALWAYS_ALLOW lets https pages load http
            // sub-resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // extra setting
        if(isPublic){
            // Public pages always use a wide viewport, automatic images, an 8 MB application cache
            // (8 * 1024 * 1024 = 8388608 bytes), DOM storage and file access, and do not save form
            // data.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setSaveFormData(false);
            // 各种特性
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
            webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
        } else {
        	// 获取是否支持HTML5相关的设置
        	boolean supportHtml5Setting = getIntent().getBooleanExtra(PARAM_SUPPORT_HTML5, false);
        	
        	// The wide-viewport extra defaults to true, so only an explicit false leaves it off.
        	boolean userWideViewPortSetting = getIntent().getBooleanExtra(PARAM_USE_WIDE_VIEW_PORT, true);
        	if(userWideViewPortSetting) {
        		webSettings.setUseWideViewPort(true);
        	}
        	
        	// The plugin state is set for non-public pages only.
        	webSettings.setPluginState(PluginState.ON);

        	// PARAM_SUPPORT_HTML5 defaults to false; showWebViewPageByUrl(context, url) passes
        	// true.
        	if(supportHtml5Setting){
	        	// 各种特性
	            webSettings.setAppCacheEnabled(true);
	            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
	            webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
	            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	            webSettings.setDomStorageEnabled(true);
	            webSettings.setAllowFileAccess(true);
        	}
        }
    }
    

    /**
     * Creates the JsInterface bridge and its callback, adds the JavaScript interfaces, installs
     * the WebView and Chrome clients and a download handler, and finally loads the first page.
     */
    private void initJsInterface() {
    	// The bridge gets this activity, the WebView and the logged-in user before the callback is
    	// set.
    	JsInterface jsInterface = new JsInterface(this, this);
    	jsInterface.setWebView(webView);
    	jsInterface.setLoginedUser(getLoginedUser());
    	jsInterface.setJsCallBack(new JsInterface.JSCallBack() {
			@Override
			public void setQuickBtn(String iconUrl, String text,String backFn) {
				// The page's quick button request is forwarded to initQuickArea, which chooses
				// between the text button and the icon button.
				initQuickArea(iconUrl, text,backFn);
			}
			
			// 分享给好友
			@Override
			public void sendShare(String iconStr, String title, final String remark,
					final String targetUrlStr, int interAndOut, List<String> sharePlat) {
		        // Page-driven shares use otherShare, so both showPopupWindow and onClick switch to
		        // that data.
		        isPublicShare = false;
				if(otherShare == null) {
				    otherShare = new ShareDto();
				}
			    // With no icon, the share uses a fixed remote default image and the bundled local
			    // copy at SHARE_ICON_PATH.
			    if(Validators.isEmpty(iconStr)) {
		            otherShare.setImageUrl("http://cdn.example/common/share_icon.png");
		            otherShare.setWeChatPicUrl(SHARE_ICON_PATH);
		        }else {
		            otherShare.setImageUrl(iconStr);
		            // The local file name is the MD5 of the icon URL in the temp image directory,
		            // so each icon URL maps to one cached file.
		            final String filePath = FileUtils.getTempImageDir(CommonWebViewActivity.this) + SecurityUtils.encodeByMD5(iconStr);
                    final String url = iconStr;
		            File htmlFile = new File(filePath);
		            // The icon is downloaded on a background thread only when it is not cached
		            // yet; the path is recorded at once, even if the download has not finished.
		            if(!htmlFile.exists()) {
		                Thread shareThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                               ImageUtils.saveImage(url, filePath);
                            }
                        });
                        shareThread.setName(CommonWebViewActivity.class.getSimpleName());
                        shareThread.start();
		            }
		            // The path is stored as the share file, which the learning-circle share
		            // compares against SHARE_ICON_PATH.
		            otherShare.setWeChatPicUrl(filePath);
		        }
		        
			    // A missing title or target URL stops here, before the popup is reset or shown,
			    // although the image fields above are already updated.
			    if(Validators.isEmpty(title) || Validators.isEmpty(targetUrlStr)) {
			        return;
			    }else {
			        if(remark != null) {
			            otherShare.setRemark(remark);
			        }
			        otherShare.setTitle(title);
                    otherShare.setTargetUrl(targetUrlStr);
                    
                    // 重新设置分享按钮的显示和隐藏
                    resetSharePopupWindow(interAndOut, sharePlat);
                    
                    //条件满足才展示弹窗提示
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted through handler because popups must be shown on the UI
                            // thread; resetSharePopupWindow has already chosen which entries to
                            // show.
                            showPopupWindow();
                        }
                    });
			    }
			}
					
			@Override
			public void sendSysSubInfo(String iconStr, String title, String remark,
					String icon, String id) {
				// The raw icon URL is kept for the collect request's avatarUrl.
				iconUrl = icon;
				if(publicShare == null) {
                    publicShare = new ShareDto();
                }
                // publicId is replaced only when the page supplies a non-empty id.
                if(!Validators.isEmpty(id)) {
                    publicId = id;
                }
				// Icon handling mirrors sendShare: the default icon and bundled file, or an
				// MD5-named cached download.
				if(Validators.isEmpty(iconStr)) {
		            publicShare.setImageUrl("http://cdn.example/common/share_icon.png");
		            publicShare.setWeChatPicUrl(SHARE_ICON_PATH);
		        }else {
		            publicShare.setImageUrl(iconStr);
		            final String filePath = FileUtils.getTempImageDir(CommonWebViewActivity.this) + SecurityUtils.encodeByMD5(iconStr);
                    final String url = iconStr;
                    File htmlFile = new File(filePath);
                    if(!htmlFile.exists()) {
                        Thread shareThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                               ImageUtils.saveImage(url, filePath);
                            }
                        });
                        shareThread.setName(CommonWebViewActivity.class.getSimpleName());
                        shareThread.start();
                    }
                    publicShare.setWeChatPicUrl(filePath);
		        }
				publicShare.setTitle(title);
				if(!Validators.isEmpty(remark)) {
				    publicShare.setRemark(remark);
				}
				// The public share always points at the intent's targetUrl, never at a URL
				// supplied by the page.
				publicShare.setTargetUrl(targetUrl);
			}
			
			@Override
			public void requestLocalInfo() {
				LogUtils.debug(TAG, "允许地理位置");
				// locationPermission may answer later through the listener, which then calls
				// requestLocal; a denial does nothing.
				boolean auth = PermissionManager.locationPermission(CommonWebViewActivity.this,null,null,new CheckRequestPermissionsListener() {
					@Override
					public void onAllPermissionOk(String[] allPermissions, String[] refusePermissions) {
						requestLocal();
					}
					@Override
					public void onPermissionDenied(String[] refusePermissions) {
					}
				});
				// Location also starts at once when the call returns true, or below API 23, where
				// no runtime permission request is involved.
				if(auth || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){
					 requestLocal();
				}
			}
			
			@Override
			public void login(String username,String password) {
				// Page-triggered login: shows a progress cover, builds a password login with the
				// trimmed username, and runs the login request on a background thread.
				showLoginingCover();
				LogUtils.debug(TAG, "登录模式：" + 0);
				LoginUser lu = new LoginUser();
				lu.setLoginMode(0);
				lu.setUsername(StringUtils.trim(username));
				lu.setPassword(password);
				// The LoginModel is kept in a field because isSingleAccount and the account-choice
				// dialog both use it.
				loginModel = new LoginModel(CommonWebViewActivity.this, mWebsiteConfig,lu, true, true, handler);
                // 如果切换过用户身份，清除
                getPreferenceModel().removeSystemProperties("weike.selectedIdentity");
				// isSingleAccount runs the network login synchronously, so it runs through
				// ThreadUtils.schedule and not on the UI thread.
				ThreadUtils.schedule(new Runnable() {	
					@Override
					public void run() {
						// When login did not go the single-account way, the cover is hidden here;
						// on the single-account path doLogin dismisses it.
						if(!isSingleAccount(username)){
							hideLoginingCover();
						}
					}
				});
			}
		});
		// The page reaches the JsInterface bridge as window.androidInterface.
		webView.addJavascriptInterface(jsInterface, "androidInterface");
        if(isPublic){
        	// Public pages also get window.handler, which onPageFinished calls to report the
        	// article text and source name.
        	webView.addJavascriptInterface(new Handler(), "handler");
        }

        // The WebView client controls resource filtering, navigation, the progress bar and the
        // bridge script injection.
        webView.setWebViewClient(new WebViewClient() {
        	
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		super.onReceivedError(view, errorCode, description, failingUrl);
        		if(isPublic && webStartLoad != 0){
        		    long webEndLoad = System.currentTimeMillis();
        		    Map<String,String> param = new HashMap<String,String>();
                    param.put("success", description);
        		}
        	}
        	
        	@Override
        	public void onScaleChanged(WebView view, float oldScale, float newScale) {
        		LogUtils.debug(TAG, "onScaleChanged:" + oldScale + ":" + newScale);
        		super.onScaleChanged(view, oldScale, newScale);
        	}
        	
        	@Override
        	public void onReceivedSslError(WebView view,
        			SslErrorHandler handler, SslError error) {
        		
        		handler.cancel();// 证书校验失败时不继续加载
        		
        	}

        	@Override
        	public WebResourceResponse shouldInterceptRequest(WebView view,
        			String url) {
        		LogUtils.debug(TAG, "resource:" + url);
        		// For whitelisted start pages, every non-whitelisted resource gets an empty
        		// WebResourceResponse with null MIME type, encoding and data, so its content never
        		// loads.
        		if (needCheckResource && !WhiteListUtils.checkInList(url)) {
                    // 屏蔽掉资源
                    return new WebResourceResponse(null, null, null);
                }
        		return super.shouldInterceptRequest(view, url);
        	}
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	    LogUtils.debug(TAG, "override url:" + url);
        	    // This marker URL is how the injected WeikeJSBridge script signals queued
        	    // messages; native code answers by asking the bridge to hand the queue over.
        	    if("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)) {
        	        doJS("WeikeJSBridge.fetchQueue();");
        	        return true;
        	    }
        		// Links with this pay scheme are handed to the system through ACTION_VIEW; a
        		// failure, for example when no app can handle them, is only logged.
        		if(url.startsWith("weixin://wap/pay?")) {
        		    LogUtils.debug(TAG, "微信H5支付");
        		    try {
        		        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        CommonWebViewActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
        		    return true;
        		}
        		// Every http or https navigation is loaded again here with getWebViewHeader, so
        		// the app headers go with each page; the method returns true in every branch
        		// because it always handles the load itself.
        		if (url.startsWith("http")) {
					view.loadUrl(url, getWebViewHeader());
					// Non-public pages lose the right and quick buttons on each navigation; the
					// new page must call setQuickBtn again to get them back.
					if(isPublic){
					    webStartLoad = System.currentTimeMillis();
                    }else{
                        // 隐藏掉分享按钮
                        rightBtn.setVisibility(View.GONE);
                        quickBtnArea.setVisibility(View.GONE);
					}
				} else {
					try {
						// Any other scheme is offered to the system; if no app handles it the
						// exception is only logged.
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);
						CommonWebViewActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
        		return true;
        	}
        	
        	@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	    progressBar.setVisibility(View.VISIBLE);
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		progressBar.setVisibility(View.GONE);
                // Public pages show the more menu only after a page finishes, and the load timer
                // is reset.
                if(isPublic){
                    moreSelectLayout.setVisibility(View.VISIBLE);
                    if(webStartLoad != 0){
                        long webEndLoad = System.currentTimeMillis();
                        Map<String,String> param = new HashMap<String,String>();
                        param.put("success", "success");
                        webStartLoad = 0;
                    }
                }else{
                    //获取网址对应的标题
                    String pageTitle = titles.get(webView.getUrl());
                    // The title recorded for this URL is put back so going back in history shows
                    // the right title.
                    if(!Validators.isEmpty(pageTitle)){
                        title.setText(pageTitle);
                    }
                }
                try {
                    // The bridge script is read from assets and run after every finished page,
                    // because each new page starts without it.
                    InputStream ios = getAssets().open("WeikeJSBridge.js");
                    String js = IOUtils.toString(ios, "utf-8");
                    ios.close();
                    doJS(js);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        		if(isPublic){
        			// These calls read the elements with ids "text" and "publicName"; if an
        			// element is missing, the JavaScript call throws and the native method is not
        			// called.
        			doJS("window.handler.getRemark(document.getElementById('text').innerText);");
            		doJS("window.handler.getPublicName(document.getElementById('publicName').innerText);");
        		}
        		super.onPageFinished(view, url);
        	}
		});
        
        // 获取地理位置需要
        myWebChromeClient = new MyWebChromeClient();
        // The Chrome client is kept in a field because onPause and onBackPress call its
        // onHideCustomView.
        webView.setWebChromeClient(myWebChromeClient);
        // 下载链接交给系统处理
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                try {
                    LogUtils.debug(TAG, "onDownloadStart()：" +url);
                    // Downloads are not handled by the WebView; the URL is opened with
                    // ACTION_VIEW, and failures are only logged.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

        });

        // Exposed as window._VideoEnabledWebView so the page can call notifyVideoEnd to leave
        // fullscreen video.
        webView.addJavascriptInterface(new JavaScriptInterface(myWebChromeClient), "_VideoEnabledWebView");
        // Public mode loads contentUrl, which includes userId, and starts the load timer; other
        // pages load url. Both send the app headers.
        if(isPublic){
            webStartLoad = System.currentTimeMillis();
            webView.loadUrl(contentUrl, getWebViewHeader());
        }else{
            webView.loadUrl(url, getWebViewHeader());
        }
    }
    
   
    /**
     * Shared progress dialog with a "logging in" message, dismissed by hideLoginingCover or by
     * doLogin.
     */
    private void showLoginingCover() {
    	LogUtils.debug("showLogin", "loging");
    	ProgressDialogUtils.instance(CommonWebViewActivity.this).show("登录中...");
    }
    
    private void hideLoginingCover() {
    	ProgressDialogUtils.instance(CommonWebViewActivity.this).dismiss(CommonWebViewActivity.this);
    }
    
    /**
     * Runs the login synchronously on the calling background thread. A failure or empty result
     * returns false. A String result means one account: doLogin runs with that string as the
     * password and true is returned. A list result means several identities: they are saved, the
     * cover is hidden, an account-choice dialog is posted, and false is returned.
     */
    private boolean isSingleAccount(String username){		
		Results results = loginModel.login();
		// A failed login returns false, and the caller then hides the progress cover.
		if (!results.isSuccess() || results.getObject() == null) {
			return false;
		}
		// A String result is passed to doLogin as the password for the given username.
		if (results.getObject() instanceof String) {
			doLogin(username,(String)results.getObject());
			return true;
		} 
		// Any other non-null result is treated as a list of identities to choose from.
		final ArrayList<SelectUserDto> sUserList = (ArrayList<SelectUserDto>)results.getObject();
		if(!Validators.isEmpty(sUserList)){
			// DisableCircularReferenceDetect writes repeated objects out in full instead of as
			// fastjson "$ref" references, so the stored JSON can be read back without reference
			// resolution.
			String str = JSON.toJSONString(sUserList, SerializerFeature.DisableCircularReferenceDetect);
				
			// The identity list is kept under weike.selectedIdentity; the login callback clears
			// this key before each new attempt.
			getPreferenceModel().saveSystemProperties("weike.selectedIdentity", str, Types.STRING);
			
			hideLoginingCover();
			//弹窗选择账号
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The dialog is built 100 ms later and only while the activity is still alive;
					// the second isFinishing check guards the show call the same way.
					if(isFinishing()){
						return;
					}
					final LoginDialog loginDialog = new LoginDialog(CommonWebViewActivity.this, R.style.LoginDialog, sUserList, new LoginDialogListAdapter.MyClickListener() {
				        @Override
				        public void click(final SelectUserDto selectUser, LoginDialog loginDialog) {
				        	LoginUser lu = new LoginUser();
				        	lu.setLoginMode(0);
				        	// The chosen identity logs in with its sequence number as the username
				        	// and its own password.
				        	lu.setUsername(Integer.toString(selectUser.getSequence()));
				        	lu.setPassword(selectUser.getPassword());
				        	// This LoginModel is built with false as its last boolean, where the
				        	// first login passed true.
				        	loginModel = new LoginModel(CommonWebViewActivity.this, mWebsiteConfig, lu, true, false, handler);
				        	ThreadUtils.schedule(new Runnable() {
				        		
				        		@Override
				        		public void run() {
				        			Results has = loginModel.login();
				        			// Only a successful identity login goes on to doLogin, using
				        			// the identity's real name and password.
				        			if(has.isSuccess()){
				        				doLogin(selectUser.getRealName(), selectUser.getPassword());
				        			} 
				        		}
				        	});
				        }
				    });
					if(isFinishing()){
						return;
					}
					loginDialog.show();
					WindowManager.LayoutParams p = loginDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		            // The dialog width is set to 600 through DisplayUtils.getRealPx after show,
		            // when its window attributes can be changed.
		            p.width = DisplayUtils.getRealPx(600);    //宽度
		            loginDialog.getWindow().setAttributes(p);     //设置生效
				}
			}, 100);
		} 
		// The multi-identity path returns false even though a dialog is pending, so the caller
		// also runs hideLoginingCover.
		return false;
		
	}
    
	
	/**
	 * Stores the credentials for auto-login, clears cached collect shares unless IS_AUTO_LOGIN was
	 * set, loads the children list for parent accounts, and then replaces this screen with
	 * MainActivity.
	 */
	private void doLogin(String userName, String password){
		saveUsernameAndPassword(userName, password);
		
		final LoginedUser loginedUser = getLoginedUser();
		// IS_AUTO_LOGIN defaults to false, so by default the user's cached collect shares are
		// removed.
		Boolean auto = getIntent().getBooleanExtra(IS_AUTO_LOGIN, false);
		if (!auto) {
			collectShareDao.removeUserCollectShare(loginedUser.getUserId());
		}

		// For parents, the child list is requested through BaseHttpTask on the main thread and
		// cached under "children".
		if(loginedUser.getUserType() == UserType.PARENT){
			handler.post(new Runnable() {

				@Override
				public void run() {
					BaseHttpTask task = new BaseHttpTask(CommonWebViewActivity.this,false);

					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						@Override
						public void successCallback(Results results) {
							CacheUtils.setObjectToCache("children", (List) results.getObject());
						}
					});

					task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
						@Override
						public Object dataCallback(JSONObject jsonO)
								throws JSONException {
							return JsonEntityUtils.getChildrenInfo(jsonO);
						}
					});
					// BaseHttpTask takes three Params in order: the ticket, the request URL and
					// the body map.
					Params params = new Params(loginedUser.getTicket());
					String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getChildListByUserId.htm";
					Params urlParam = new Params(url);
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("userId", loginedUser.getUserId());
					Params m = new Params(paramMap);
					task.execute(params, urlParam, m);
				}
			});
		}

		// MainActivity is started with FLAG_ACTIVITY_NO_USER_ACTION, the progress dialog is
		// dismissed, and this activity finishes.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setClass(CommonWebViewActivity.this,MainActivity.class);
		startActivity(intent);
		// 隐藏转圈圈
		ProgressDialogUtils.instance(CommonWebViewActivity.this).dismiss(CommonWebViewActivity.this);
		finish();
	}
	 
	/**
	 * Saves the credentials with auto-login on, for the region of the current user's website
	 * config.
	 */
	private void saveUsernameAndPassword(String username, String password) { 
		String regin = getLoginedUser().getWebsiteConfig().getRegionId(); 
		LoginUser loginUser = loginUserDaoAdapter.getLoginUser(regin, username);
		LoginUser lu =  new LoginUser();
		lu.setRegionId(regin);
		lu.setUsername(username);
		lu.setPassword(password);
		lu.setAutoLogin(true);
		// An existing record for the same region and username is updated; otherwise a new record
		// is added.
		if (loginUser == null) {
			loginUserDaoAdapter.addLoginUser(lu);
        } else {
    		loginUserDaoAdapter.modifyLoginUser(lu);
        }
	}
    
    /**
     * The option and client objects are created only once; later calls just start location again.
     */
    private void requestLocal() {
    	 initOption();
         initClient();
         mLocationClient.startLocation();
    }
    
    /**
     * Sets up the page's quick action. Non-empty text wins and shows the text button. Otherwise a
     * non-empty icon URL shows the icon button, and with neither both are hidden. Either button
     * runs the page function named by backFn.
     */
    private void initQuickArea(String iconUrl,String text,final String backFn){
    	// Text takes priority: when both text and an icon are given, the icon is ignored.
    	if(!Validators.isEmpty(text)){
    		
    		rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The function is called with no arguments; for example backFn "onShare" gives
                    // "javascript:onShare();".
                    String js = "javascript:" + backFn + "();";
					webView.loadUrl(js);
				}
			});
    		quickBtnArea.setOnClickListener(null);
    		
    		// Visibility and text changes are posted to handler because this callback can arrive
    		// off the UI thread.
    		handler.post(new Runnable() {
				@Override
				public void run() {
					// The label is shortened with StringUtil.cutOut to 6, with no suffix added.
					rightBtn.setText(StringUtil.cutOut(text, 6, ""));
	    			rightBtn.setVisibility(View.VISIBLE);
	    			quickBtnArea.setVisibility(View.GONE);
				}
			});
    		return;
    	} else if(!Validators.isEmpty(iconUrl)){
    		// The icon button is shown before its image arrives; the drawable is set once the
    		// download finishes.
    		handler.post(new Runnable() {
				@Override
				public void run() {
					quickBtnArea.setVisibility(View.VISIBLE);
		    		rightBtn.setVisibility(View.GONE);
				}
			});
    		rightBtn.setOnClickListener(null);
    		quickBtnArea.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    String js = "javascript:" + backFn + "();";
					webView.loadUrl(js);
				}
			});
    		
    		// The icon is fetched on a background thread and applied on the UI thread through
    		// quickBtn.post; a network failure is only logged and leaves the button without an
    		// image.
    		ThreadUtils.schedule(new Runnable() {
				@Override
				public void run() {
					try {
			    		InputStream iconStream = new URL(iconUrl).openStream();
			    		// The second argument to Drawable.createFromStream is only a source name.
			    		final Drawable drawable = Drawable.createFromStream(iconStream, "");
			    		iconStream.close();
			    		quickBtn.post(new Runnable() {
							@Override
							public void run() {
								quickBtn.setBackgroundDrawable(drawable);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
    	} else {
    		// With neither text nor icon, both quick controls are hidden.
    		handler.post(new Runnable() {
				@Override
				public void run() {
					quickBtnArea.setVisibility(View.GONE);
		    		rightBtn.setVisibility(View.GONE);
				}
			});
    	}
    	
    }
    
    /**
     * Builds the location options once: high accuracy, repeated updates every 5000 ms, address
     * lookup, 10000 ms HTTP timeout, no mock locations and no location cache.
     */
    private void initOption(){
    	if(mLocationOption != null) {
    		return;
    	}
    	 mLocationOption = new AMapLocationClientOption();
         //设置定位模式为高精度模式
         mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
         // Repeated updates are configured, but reLocationSuccess stops the client after the first
         // good fix.
         mLocationOption.setOnceLocationLatest(false);
         //设置是否只定位一次
         mLocationOption.setOnceLocation(false);
         //设置发送定位请求的时间间隔
         mLocationOption.setInterval(5000);
         //设置是否返回地址信息
         mLocationOption.setNeedAddress(true);
         //设置是否强制刷新WIFI
         mLocationOption.setWifiActiveScan(true);
         //设置是否允许模拟位置
         mLocationOption.setMockEnable(false);
         //设置定位请求超时时间
         mLocationOption.setHttpTimeOut(10000);
         //设置是否开启定位缓存机制
         mLocationOption.setLocationCacheEnable(false);
    }
    
    /**
     * The client uses the base context, reports to onLocationChanged on this activity, and is
     * created only once.
     */
    private void initClient(){
    	if(mLocationClient != null) {
    		return;
    	}
    	  mLocationClient = new AMapLocationClient(getBaseContext());
          //设置定位回调监听
          mLocationClient.setLocationListener(this);
          //给定位客户端对象设置定位参数
          mLocationClient.setLocationOption(mLocationOption);
    }

	/**
	 * A null location or a zero latitude or longitude counts as a failure; for example latitude
	 * 0.0 shows the retry toast and stops location.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		
		if(location == null){
			relocationFailed();
		} else {
			// Zero is treated as "no fix" even when only one of the two coordinates is zero.
			if(location.getLatitude() == 0 || location.getLongitude() == 0){
				relocationFailed();
			}else{
				reLocationSuccess(location);
				LogUtils.debug(TAG, getLocationStr(location));
			}
		}
	}
	
    /**
     * Builds a multi-line log text from a location result: full details when the error code is 0,
     * otherwise the error code, info and detail. Returns null for a null location.
     */
    public static synchronized String getLocationStr(AMapLocation location) {
        if (null == location) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Error code 0 marks a successful fix in the AMap location result.
        if (location.getErrorCode() == 0) {
        	 sb.append("定位成功" + "\n");
             sb.append("定位类型: " + LocationTypeEnum.getLocationTypeEnum(location.getLocationType()).getName() + "\n");
             sb.append("经    度    : " + location.getLongitude() + "\n");
             sb.append("纬    度    : " + location.getLatitude() + "\n");
             sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
             sb.append("提供者    : " + location.getProvider() + "\n");

             sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
             sb.append("角    度    : " + location.getBearing() + "\n");
             // 获取当前提供定位服务的卫星个数
             sb.append("星    数    : " + location.getSatellites() + "\n");
             sb.append("国    家    : " + location.getCountry() + "\n");
             sb.append("省            : " + location.getProvince() + "\n");
             sb.append("市            : " + location.getCity() + "\n");
             sb.append("城市编码 : " + location.getCityCode() + "\n");
             sb.append("区            : " + location.getDistrict() + "\n");
             sb.append("区域 码   : " + location.getAdCode() + "\n");
             sb.append("街道   : " + location.getStreet() + "\n");
             sb.append("门牌号  : " + location.getStreetNum() + "\n");
             sb.append("地    址    : " + location.getAddress() + "\n");
             sb.append("兴趣点    : " + location.getPoiName() + "\n");
             sb.append("AoiName    : " + location.getAoiName() + "\n");
             sb.append("定位时间: " + DateUtils.currentDate2String()+ "\n");
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        sb.append("回调时间: " + DateUtils.currentDate2String() + "\n");
        return sb.toString();
    }
    
    /**
     * Packs longitude and latitude into a JSON object, stops further updates, and calls the page's
     * returnMobileLocation on the main thread.
     */
    private void reLocationSuccess(AMapLocation location){
    	double latitude = location.getLatitude();
    	double longitude = location.getLongitude();
    	JSONObject json = new JSONObject();
    	json.put("longitude", longitude);
    	json.put("latitude", latitude);
    	
        // The JSON text goes inside single quotes; it holds only numbers and double-quoted keys,
        // so no escaping is needed.
        final String js = "returnMobileLocation('"+json.toJSONString()+"');";
        // Stopping here turns the repeating client into a one-fix request.
        if(mLocationClient != null) {
        	mLocationClient.stopLocation();
        }
        handler.post(new Runnable() {
			@Override
			public void run() {
				doJS(js);
			}
		});
    }
    
    /**
     * Shows a retry toast and stops updates; nothing is sent to the page.
     */
    private void relocationFailed(){
    	ToastUtils.displayTextShort(getBaseContext(), "定位失败，请重试");
    	if(mLocationClient != null) {
        	mLocationClient.stopLocation();
        }
    }
    
    /**
     * Carries the user's answer from the location popup back to the WebView geolocation callback.
     */
    private interface LocationCallback {
    	void locationPermission(boolean allow);
    }
    
    /**
     * Puts the video view in a black full-screen holder on top of the decor view, sets fullscreen
     * and keep-screen-on, and forces landscape. Only one custom view is allowed at a time.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {  
        // if a view already exists then immediately terminate the new one  
    	LogUtils.debug(TAG, "onShowCustomView");  
        // A second request while one is showing is refused at once through its own callback, and
        // the current view stays.
        if (customView != null) {  
            callback.onCustomViewHidden();  
            return;  
        }  

        // Add the custom view to its container.  
        fullscreenContainer = new FullscreenHolder(this);
        // The video view fills the holder, and the holder fills the decor view, so it covers the
        // whole activity.
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        ((FrameLayout) getWindow().getDecorView()).addView(fullscreenContainer, COVER_SCREEN_PARAMS);

        // Finally show the custom view container.  
        customView = view;
        customViewCallback = callback;  
        // FLAG_FULLSCREEN hides the status bar and FLAG_KEEP_SCREEN_ON stops the screen from
        // sleeping during playback; hideCustomView clears both.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(1);
        }
        // Landscape is forced while the video is showing; hideCustomView sets the orientation back
        // to unspecified.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } 

    /**
     * Reverses showCustomView; it does nothing when no custom view is showing, so onPause and
     * onBackPress can call it safely.
     */
    private void hideCustomView() {  
    	LogUtils.debug(TAG, "onHideCustomView");  
        if (customView == null) {  
            return;  
        }  

        ((FrameLayout) getWindow().getDecorView()).removeView(this.fullscreenContainer);
        // The fields are cleared before the callback runs, so a re-entrant hide returns early.
        this.fullscreenContainer = null;
        this.customView = null;
        this.customViewCallback.onCustomViewHidden();
        // Show the content view.  
        webView.setVisibility(View.VISIBLE); 
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        // Lets the device choose the orientation again after fullscreen playback.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    
    // 隐藏状态栏或显示状态栏
	private void setStatusBarVisibility(boolean visible) {
		// Uses setFlags with FLAG_FULLSCREEN as the mask: visible passes 0 and clears the flag,
		// hidden passes the flag and sets it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
    /**
     * Exposed to public pages as window.handler; its methods receive values read from the article
     * DOM in onPageFinished.
     */
    public class Handler {
    	/**
    	 * JavaScript interface methods run on a WebView background thread, and these only change
    	 * share fields.
    	 */
    	@JavascriptInterface
        public void getRemark(String str) {
    		if(publicShare == null) {
    		    publicShare = new ShareDto();
    		}
            // The page text is used only when no summary was set from the intent or
            // sendSysSubInfo.
            if(Validators.isEmpty(publicShare.getRemark())){
                publicShare.setRemark(str.trim());
                // Text over 100 by getRealLength is cut with StringUtil.cutOut to 100 with "..."
                // added.
                if(StringUtil.getRealLength(publicShare.getRemark()) > 100){
                    publicShare.setRemark(StringUtil.cutOut(publicShare.getRemark(), 100, "..."));
                }
            }
        }
    	
    	/**
    	 * The page-reported source name is used only when the intent gave no shareSource.
    	 */
    	@JavascriptInterface
    	public void getPublicName(String str) {
    		if(!Validators.isEmpty(shareSource.trim())){
    			return;
    		}
    		publicName = str.trim();
    	}
    }
    
    /**
     * video标签处理
     * */
	
	static class FullscreenHolder extends FrameLayout {

		/**
		 * Full-screen black container for web video.
		 */
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
		    // Consumes every touch so nothing reaches the views underneath.
		    return true;  
		}
	}

	/**
	 * Shared match-parent layout params for the holder and the video view.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	/**
	 * Handles geolocation prompts, titles, file choosers, progress, console logs and fullscreen
	 * video for the WebView.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Shows a bottom popup asking about location access. Whatever way it closes (refuse, agree
		 * or outside touch), the dismiss listener answers the WebView once with the current
		 * locationAllowed.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		    LogUtils.debug(TAG, "onGeolocationPermissionsShowPrompt()");
			// A new callback replaces any earlier one, so only the latest prompt gets the answer.
			locationCallback = new LocationCallback(){
				@Override
				public void locationPermission(boolean allow) {
					if(allow){
						// The third argument, false, means the answer is not remembered and the
						// page will ask again next time.
						callback.invoke(origin, true, false);
					}else{
						callback.invoke(origin, false, false);
					}
				}
			};
			// The popup view is inflated once and reused for later prompts.
			if(locationDialog == null){
				initLocationPopupWindow();
			}
			// Reset for each prompt, so closing without agreeing answers false.
			locationAllowed = false;
			View view = locationDialog.getContentView();
			TextView tip = (TextView) view.findViewById(R.id.tip);
			Button refuseBtn = (Button) view.findViewById(R.id.refuseBtn);
			Button agreeBtn = (Button) view.findViewById(R.id.agreeBtn);
			// The listener is set again on each prompt so it uses the current locationCallback.
			locationDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				    LogUtils.debug(TAG, "询问地理位置popupWindow onDismiss，locationAllowed：" + locationAllowed);
					if(locationCallback != null){
						locationCallback.locationPermission(locationAllowed);
					}
				}
			});
			tip.setText(origin + "需要获取您的地理位置");
			refuseBtn.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
				    LogUtils.debug(TAG, "拒绝地理位置");
					// Refusing sets false before dismissing, so the dismiss listener reports a
					// denial.
					locationAllowed = false;
					locationDialog.dismiss();
				}
			});
			agreeBtn.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
				    LogUtils.debug(TAG, "允许地理位置");
					// Agreeing also needs the runtime location permission; the listener sets the
					// result and closes the popup when the system answers.
					boolean auth = PermissionManager.locationPermission(CommonWebViewActivity.this,null,null,new CheckRequestPermissionsListener() {

						@Override
						public void onAllPermissionOk(String[] allPermissions, String[] refusePermissions) {
							locationAllowed = true;
							if(locationDialog.isShowing()){
								locationDialog.dismiss();
							}
						}
						@Override
						public void onPermissionDenied(String[] refusePermissions) {
							locationAllowed = false;
							if(locationDialog.isShowing()){
								locationDialog.dismiss();
							}
						}
					});
					// When permission is already available, or below API 23, agreement takes
					// effect at once.
					if(auth || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){
						locationAllowed = true;
						locationDialog.dismiss();
					}
				}
			});
			// The popup is anchored to the bottom of the root layout.
			locationDialog.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		}
		@Override
		public boolean onJsTimeout() {
		    LogUtils.debug(TAG, "onJsTimeout()");
			return super.onJsTimeout();
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
		@Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
		
		/**
		 * Shows every reported title in the bar; non-public pages also record it per URL for use
		 * after back navigation.
		 */
		@Override
		public void onReceivedTitle(WebView webView, String title) {
		    CommonWebViewActivity.this.title.setText(title);
			 if(!isPublic){
	                    String webViewUrl = webView.getUrl();
	                    titles.put(webViewUrl, title);
			 }
		}	
		
		public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
			LogUtils.debug(TAG, "openFileChooser--> acceptType：" + acceptType);
			clearFileUploadMsg();
			mUploadMessage = callback;
			acceptType = Validators.isEmpty(acceptType) ? "image/*" : acceptType;
			dealFileUpload(acceptType, false);
		}

		/**
		 * Capture hint variant; the capture value is ignored and handling goes to the two-argument
		 * version.
		 */
		public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
		    openFileChooser(callback, acceptType);
		}
		
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
		    clearFileUploadMsg();
		    mUploadMessage = filePathCallback;
		    String[] acceptTypes = fileChooserParams.getAcceptTypes();
		    String acceptType = acceptTypes == null ? "image/*" : acceptTypes[0];
            dealFileUpload(acceptType, true);
            return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		    LogUtils.debug(TAG, "onProgressChanged:" + newProgress);
		    // The bar follows page progress and hides at 100; onPageFinished also hides it.
		    progressBar.updateProgress(newProgress);
            if (newProgress == 100)
                progressBar.setVisibility(View.GONE);
		}
		
		@Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.debug(TAG, "consoleMessage--" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
		
		/**
		 *  视频全屏时异步加载视频
		 */
        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size frame is shown while fullscreen video loads.
            FrameLayout frameLayout = new FrameLayout(CommonWebViewActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }
        
		/**
		 * Fullscreen video requests go to showCustomView and hideCustomView on the activity.
		 */
		@Override  
		public void onShowCustomView(View view, CustomViewCallback callback) {  
			showCustomView(view, callback);
		} 

		@Override  
		public void onHideCustomView() {  
			hideCustomView();  
		} 
	}
	
	/**
	 * Request codes for startActivityForResult; they differ from codes 1 and 2, which the photo
	 * box uses for the album and the camera.
	 */
	public static final int FILECHOOSER_RESULTCODE = 555;
	public static final int FILECHOOSER_NEW_RESULTCODE = 556;
	public static final int SAO_YI_SAO = 557;
	public static final int RECORD_VIDEO = 558;
	/**
	 * Extra keys the video recording screen uses to return its length in milliseconds, the file
	 * path and the thumbnail path.
	 */
	public static final String RECORD_TIME = "recordTime";
    public static final String VIDEO_PATH = "videoPath";
	public static final String VIDEO_THUMBNAIL = "videoThumbnail";
	
	/**
	 * Answers any pending chooser callback with null and drops it, so the page's file input is not
	 * left waiting when a pick is abandoned or replaced.
	 */
	private void clearFileUploadMsg() {
        if(mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }
	
	private void dealFileUpload(String acceptType, boolean isAndroid5) {
	    if("image/*".equals(acceptType)) {
            //选择照片
	        showAlbumDialog(acceptType, isAndroid5);
        }else if("video/*".equals(acceptType) || "video/webank".equals(acceptType)) {
            openVideoChooser(isAndroid5);
        }else {
            openFileChooser(isAndroid5);
        }
	}
	
	/**
	 * Offers camera or gallery for an image upload. Each failed precondition clears the pending
	 * callback, and cancelling the dialog clears it as well.
	 */
	private void showAlbumDialog(final String acceptType, final boolean isAndroid5) {
	    String[] items = new String[]{getResources().getString(R.string.poput_pat), getResources().getString(R.string.poput_pic)};
        List<OnPopupItemClick> onItemClickLisener = new ArrayList<OnPopupItemClick>();
        onItemClickLisener.add(new OnPopupItemClick() {
            @Override
            public void onClick() {
                if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "SD卡不存在");
                    clearFileUploadMsg();
                    return;
                }
                if(!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)){
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "没有文件读写权限，无法正常使用拍照");
                    clearFileUploadMsg();
                    return;
                }
                if(!PermissionManager.checkPermission(CommonWebViewActivity.this, Manifest.permission.CAMERA)){
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "没有相机权限，无法正常使用拍照");
                    clearFileUploadMsg();
                    return;
                }
                // The temp image directory is created if needed before a file name inside it is
                // built.
                File f=new File(FileUtils.getTempImageDir(CommonWebViewActivity.this));
                if (!f.exists()) {
                    f.mkdirs();
                }
                // A random UUID file name keeps each capture from overwriting an earlier one.
                String imagePath = FileUtils.getTempImageDir(CommonWebViewActivity.this)+ UUIDUtils.createId() + ".jpg";
                //获得拍照后的图片
                cameraResult = Uri.fromFile(new File(imagePath));
                //启动拍照
                Intent captIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
                // The camera writes into cameraResult; onActivityResult uses it when the result
                // intent carries no data URI.
                captIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraResult);
                if(isAndroid5) {
                    startActivityForResult(captIntent, FILECHOOSER_NEW_RESULTCODE);
                }else {
                    startActivityForResult(captIntent, FILECHOOSER_RESULTCODE);
                }
            }
        });
        
        onItemClickLisener.add(new OnPopupItemClick() {
            @Override
            public void onClick() {
                if(!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)){
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "没有文件读写权限，无法正常使用相册");
                    clearFileUploadMsg();
                    return;
                }
                // Gallery selection goes through ACTION_GET_CONTENT with the page's accept type
                // and a system chooser.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(acceptType);
                Intent chooser = Intent.createChooser(i, "文件选择");
                startActivityForResult(chooser, isAndroid5 ? FILECHOOSER_NEW_RESULTCODE : FILECHOOSER_RESULTCODE);
            }
        });
        // The last argument to show is the cancel action, which clears the pending callback so the
        // WebView gets an answer.
        PopupWindowUtils.show(CommonWebViewActivity.this, items, onItemClickLisener, true, new OnPopupItemClick() {
            @Override
            public void onClick() {
                clearFileUploadMsg();
            }
        }, false).show();
	}
	
	/**
	 * Opens the system video camera; its result comes back on the file chooser request codes, and
	 * a failure to start clears the pending callback.
	 */
	private void openVideoChooser(boolean isAndroid5) {
        if(!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)){
            ToastUtils.displayTextShort(CommonWebViewActivity.this, "没有文件读写权限，无法选择视频");
            clearFileUploadMsg();
            return;
        }
        try {
            Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // EXTRA_VIDEO_QUALITY 1 asks the camera for high quality.
            i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra("android.intent.extras.CAMERA_FACING", 1);
            startActivityForResult(i, isAndroid5 ? FILECHOOSER_NEW_RESULTCODE : FILECHOOSER_RESULTCODE);
        } catch (Exception e) {
            e.printStackTrace();
            clearFileUploadMsg();
        }
	}
	
	/**
	 * Generic picker for every file type, using the request code that matches the callback type.
	 */
	private void openFileChooser(boolean isAndroid5) {
	    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE); 
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, "文件选择"),
                isAndroid5 ? FILECHOOSER_NEW_RESULTCODE : FILECHOOSER_RESULTCODE);
	}
	
	/**
	 * Answer for the current geolocation prompt, read by the popup's dismiss listener; refresh
	 * resets it to false.
	 */
	private boolean locationAllowed;
    
	/**
	 * Handles clicks from both share popups. The first switch runs copy, browser, refresh and
	 * report. Share actions then read their data from publicShare or otherShare, chosen by
	 * isPublicShare. Every click, cancel included, ends by dismissing both popups.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.closeBtn:
			    closeWebView();
				break;
			// Public mode copies the clean targetUrl; other pages copy the URL currently shown.
			case R.id.copy:
			    if(isPublic){
			        ClipboardUse(targetUrl);
			    }else{
			        ClipboardUse(webView.getUrl());
			    }
				break;
			case R.id.open_browser:
			    if(isPublic){
			        startSystemBrowser(targetUrl);
			    }else{
			        startSystemBrowser(webView.getUrl());
			    }
				break;
			case R.id.refresh:
			    if(isPublic){
			        moreSelectLayout.setVisibility(View.INVISIBLE);
			    }
			    LogUtils.debug(TAG, "webView 刷新的地址:" + webView.getUrl());
				webView.reload();
				// A reload may prompt for location again, so the last answer is reset.
				locationAllowed=false;
				break;
			// Opens the report screen for the current message id; the entry is hidden when
			// subMsgId is empty.
			case R.id.report:	// 举报
	            Intent reportIntent = new Intent(CommonWebViewActivity.this, ReportReasonActivity.class);
	            reportIntent.putExtra("report_source_type", ReportSourceEnum.GZH);
	            reportIntent.putExtra("report_share_id", subMsgId);
	            startActivity(reportIntent);
				break;
		}
        // Share fields start as empty strings, so a share with neither DTO set does nothing in the
        // second switch.
        String path = "";
        String title = "";
        String remark = "";
        String url ="";
		// Each field comes from the active DTO only; if that DTO is null the field stays empty,
		// even when the other DTO is set.
		if(publicShare != null || otherShare != null){
            if(isPublicShare){
               if(publicShare != null){
                   path = publicShare.getImageUrl();
               }
            }else{
                if(otherShare != null){
                    path = otherShare.getImageUrl();
                }
            }
            if(isPublicShare){
                if(publicShare != null){
                    title = publicShare.getTitle();
                }
            }else{
                if(otherShare != null){
                    title = otherShare.getTitle();
                }
            }
            if(isPublicShare){
                if(publicShare != null){
                    remark = publicShare.getRemark();
                }
            }else{
                if(otherShare != null){
                    remark = otherShare.getRemark();
                }
            }
            if(isPublicShare){
                if(publicShare != null){
                    url = publicShare.getTargetUrl();
                }
            }else{
                if(otherShare != null){
                    url = otherShare.getTargetUrl();
                }
            }
            
            // shareFile stays null when the active DTO is missing; only the learning-circle branch
            // uses it.
            String shareFile = null;
            if(isPublicShare){
                if(publicShare != null){
                    shareFile = publicShare.getWeChatPicUrl();
                }
            }else{
                if(otherShare != null){
                    shareFile = otherShare.getWeChatPicUrl();
                }
            }
			
            Intent intent;
            switch (v.getId()) {
			case R.id.forward://转发给好友
				// A temporary message with a fixed id is saved to the database, and the same id is
				// passed to ForwordActivity so it can load this message.
				MsgDetail me = new MsgDetail("99999999999999999999999999999999", getLoginedUser().getUserId(), "", 0,
						getLoginedUser().getUserId(), true, MsgType.SHARE.getValue(), url, new Date(),
						VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(), getNoticeDB().getIntegerValue("needBack"),new Date());
				me.setContentExt(path);
				me.setContentExtOne(title);
				me.setContentExtTwo(publicId);
				// 设置转发公众号名称
				if(Validators.isEmpty(publicName)) {
				    publicName = "";
				}
				me.setContentExtFour(publicName);
				me.setContentExtFive(remark);
				
				DBManager.getMsgDetailDaoAdapter().addTempDetail(me);
				
				intent = new Intent(CommonWebViewActivity.this, ForwordActivity.class);
				// This must match the id given to the MsgDetail above.
				intent.putExtra(ForwordActivity.PARAM_MSGID, "99999999999999999999999999999999");
				startActivity(intent);
				break;
			case R.id.subscription_detail://查看公众号详情
				intent = new Intent(CommonWebViewActivity.this, SubscriptionDetailActivity.class);
				intent.putExtra("publicId", publicId);
				startActivity(intent);
				break;
			case R.id.class_circle: // 分享到班级圈
				intent = new Intent(this, SendShareToClassActivity.class);
				intent.putExtra("shareUrl", path); 
				intent.putExtra("shareTitle", title);
				intent.putExtra("shareRemark", remark);
				intent.putExtra("targetUrl", url);
				intent.putExtra("publicId", publicId);
				startActivity(intent);
				break;
			case R.id.circle_share:	// 分享到我的圈
				intent = new Intent(this, ShareToChoseCircleActivity.class);
				intent.putExtra("publicId", publicId);
				intent.putExtra("shareTitle", title);
				intent.putExtra("shareUrl", path);
				intent.putExtra("shareRemark", remark);
				intent.putExtra("targetUrl", url);
				startActivity(intent);
                // The circle picker slides in from the bottom.
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                break;
			case R.id.learning_circle:	// 分享到学习圈
                // Final copies are made so the dialog listener can use the values after onClick
                // returns.
                final String fRemark = remark;
                final String fUrl = url;
			    final String fTitle = title;
			    final String fPath = path;
			    final String fShareFile = shareFile;
                AlterDialogForShareGzhToLearn.show(this,
                        "分享到学习圈", fTitle, fPath, new AlterDialogForShareGzhToLearn.OkOnclickListener() {

                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                String words = ((EmotionEditText) view.findViewById(R.id.saySomething)).getText().toString().trim();
                                // 隐藏输入键盘
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                                }
                                // When the share file is the bundled icon, SHARE_ICON_PATH is
                                // passed on as the path, and uploadGzhToLearningCircle then gives
                                // the post an empty cover instead of the default image URL.
                                uploadGzhToLearningCircle(words, dialog, fTitle, SHARE_ICON_PATH.equals(fShareFile) ? SHARE_ICON_PATH : fPath, fRemark, fUrl);
                            }
                        },
                        new AlterDialogForShareGzhToLearn.CancelOnclickListener() {

                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
				break;
			case R.id.collect_public:// 收藏分享内容
				// 参数：url，content，resType，fromType，sourceId sourceName
				final String finalUrl = url;
                final String finalTitle = title;
                final String finalPath = path;
				// Sends a collect request of resource type 4 to the collect endpoint; success
				// shows a toast, caches the item and sets the activity result.
				BaseHttpTask task = new BaseHttpTask(this,false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					
					@Override
					public void successCallback(Results results) {
						ToastUtils.displayTextShort(CommonWebViewActivity.this, "收藏成功");
						// Resource type 4 is the same value used in getCollectParamsMap and
						// getExtParam, where only type 4 adds content, title, picture and remark.
						int res = 4;
						CollectShare obj = collectDoSuccess(results, res, finalUrl, finalTitle, finalPath);
				    	Intent intent = new Intent();
				    	// The caller receives collectResult 1 and the cached item, which is null
				    	// when the server response lacked an id or createTime.
				    	intent.putExtra("collectResult", 1);
				    	intent.putExtra("collectObj", obj);
				    	setResult(RESULT_OK, intent);
					}
				});
				
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Results results) {
						ToastUtils.displayTextShort(CommonWebViewActivity.this, "收藏失败");
					}
				});

				task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
					@Override
					public Object dataCallback(JSONObject jsonO) throws JSONException {
		                return JsonEntityUtils.getCollectShareAdd(jsonO);
					}
				});
				
				Params ticketParam = new Params(getLoginedUser().getTicket());
				String url2 = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/collect/add.json";
				Params urlParam = new Params(url2);
				
				// The body is built from the same title, image, remark and URL that were picked
				// above for the active share.
				Map<String, String> body = getCollectParamsMap(4, url, title, path, remark);
				
				Params bodyParam = new Params(body);
				task.execute(ticketParam,urlParam,bodyParam);
				break;
			}
		}
        // Both popups are dismissed after any click, including clicks that only dismiss.
        if(rightPopWindow.isShowing()) {
            rightPopWindow.dismiss();
        }
        if(sharePupWindow.isShowing()) {
            sharePupWindow.dismiss();
        }
	}
	
	// 上传到学习圈
    private void uploadGzhToLearningCircle(String words, DialogInterface dialog, final String fTitle,
            final String fPath, String fRemark, final String fUrl) {

        // Builds a local learning-circle entry for a web share with a new UUID, empty media
        // fields, empty comment and praise arrays, in-progress status and local-data flag.
        // LearningShareService is started 800 ms later to send it.
        final LearningCircle lc = new LearningCircle();
        String id = UUIDUtils.createId();
        lc.setId(id);
        String userId = getLoginedUser().getUserId();
        lc.setUserId(userId);
        String name = getLoginedUser().getNickName();
        lc.setRealName(name);
        String headIconUrl = getLoginedUser().getHeadIcon();
        lc.setHeadIconUrl(headIconUrl);
        lc.setWords(words); // 自我描述
        lc.setPics("");
        lc.setPicsTip("");
        lc.setSounds("");
        lc.setTimeLength(0);
        lc.setDocId("");
        lc.setDocName("");
        lc.setDocType(0);
        lc.setDocSize("");
        lc.setDocPath("");
        lc.setWebTitle(fTitle);
        // The bundled default icon is not used as a cover; such shares get an empty cover.
        if (SHARE_ICON_PATH.equals(fPath)) {
            lc.setWebCoverPic("");
        } else {
            lc.setWebCoverPic(fPath);
        }
        lc.setWebRemark(fRemark);
        lc.setWebUrl(fUrl);
        // The web parameter carries the current publicId.
        lc.setWebParam(publicId); // publicId
        long currTime = (new Date()).getTime();
        lc.setCreationTime(currTime);
        lc.setShareType(ShareTypeEnum.WEB.getValue()); // 网页
        // The entry starts in the in-progress status before the service runs.
        lc.setStatus(ShareStatusEnum.ING.getValue());
        lc.setCommentData("[]");
        lc.setPraiseData("[]");
        lc.setCommentList(null);
        lc.setPraiseList(null);
        lc.setLocalData(true); // 本地数据
        lc.setOwnerUserId(getLoginedUser().getUserId());

        // The dialog is dismissed before the delayed start, so the user returns to the page at
        // once.
        dialog.dismiss();

        // The service gets the logged-in user and the entry as extras after an 800 ms delay.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent lcIntent0 = new Intent(CommonWebViewActivity.this, LearningShareService.class);
                lcIntent0.putExtra("loginedUser", getLoginedUser());
                lcIntent0.putExtra("learningCircle", lc);
                startService(lcIntent0);
            }
        }, 800);
    }
    
    /**
     * Turns a successful collect response into a CollectShare saved in the local database; only
     * when both id and createTime are present and non-null, otherwise it returns null and saves
     * nothing.
     */
    private CollectShare collectDoSuccess(Results results, int res, String url, String title, String path){
    	String collectId = "";
    	long collectCtime = 0;
    	String avatarUrl = "";
    	Map<String, Object> resultMap = (Map<String, Object>)results.getObject();
    	// Both keys must exist with non-null values; for example a response with id but no
    	// createTime returns null.
    	if (resultMap.containsKey("id") && resultMap.containsKey("createTime") && (resultMap.get("id") != null) && (resultMap.get("createTime") != null)) {
    		collectId = null != resultMap.get("id") ? (String)resultMap.get("id"): "";
    		collectCtime = null != resultMap.get("createTime") ? (Long)resultMap.get("createTime"): 0;
    		avatarUrl = (String)resultMap.get("avatarUrl");
    		CollectShare collectShare = new CollectShare();
    		collectShare.setId(collectId);
    		collectShare.setCreationTime(collectCtime);
    		collectShare.setAvatarUrl(avatarUrl);
    		collectShare.setFromType(1);
    		collectShare.setResType(res);
    		collectShare.setSourceId(publicId);
    		collectShare.setSourceName(publicName);
    		collectShare.setUserId(getLoginedUser().getUserId());
    		// Only type 4 records the URL as content, along with the title and picture.
    		if(res == 4){
    			collectShare.setContent(url);
    			collectShare.setTitle(title);
    			collectShare.setPicUrls(path);
    		}
    		// Saved locally so the collection list holds the item without a new fetch.
    		collectShareDao.addOneCollectShare(collectShare);
    		return collectShare;
		} else {
			return null;
		}
    }
    
    // 获取收藏请求参数
    private Map<String, String> getCollectParamsMap(int res, String url, String title, String path, String remark) {
    	// Builds the collect request body: user, icon, source and type fields, the content URL for
    	// type 4, and an ext JSON string from getExtParam.
    	Map<String, String> body = new HashMap<String, String>();
		body.put("userId", getLoginedUser().getUserId());
		body.put("avatarUrl", iconUrl);
		body.put("fromType", "3");
		body.put("sourceId", publicId);
		// When no public name is known, the text currently in the title bar becomes the source
		// name.
		if(TextUtils.isEmpty(publicName)) {
		    body.put("sourceName", this.title.getText().toString());
		}else {
		    body.put("sourceName", publicName);
		}
		body.put("resType", ""+res);
		if(res == 4){
			body.put("content", url);	//公众号url
		}
		// ext is a JSON string nested inside this flat form map.
		String ext = getExtParam(res, title, path, remark);
		body.put("ext", ext);
		return body;
    }

    /**
     * For type 4, returns a JSON object with title, publicId, picUrls and remark; for any other
     * type it returns "{}".
     */
    private String getExtParam(int res, String title, String picUrls, String remark) {
    	Map<String, String> body = new HashMap<String, String>();
		if(res == 4){
			body.put("title",title);
			body.put("publicId",publicId);
			body.put("picUrls",picUrls);
			body.put("remark",remark);
		}
		// Null values are left out of fastjson's default output, so a missing remark does not
		// appear in the JSON.
		String str = JSON.toJSONString(body);
		LogUtils.info("collect add json", str);
		return str;
	}
	
    /**
     * Returns the msgId query parameter, or "" when it is absent.
     */
    private String getMsgId(String url){
        String msgId = Uri.parse(url).getQueryParameter("msgId");
        return msgId == null ? "" : msgId;
    }
    
    /**
     * 发送JS
     * @param js
     */
    private void doJS(String js){
        // From KitKat on, evaluateJavascript runs the script with no result callback; older
        // versions load it as a "javascript:" URL. Either way the call must come from the UI
        // thread, which is why off-thread callers post through handler.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js,null);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:").append(js);
            webView.loadUrl(sb.toString());
        }
    }
    
    /**
     * Builds the more menu. It wires every entry to onClick and hides the four external-share
     * entries; resetRightPopupWindow later decides which of the rest to show.
     */
    private void initRightPopupWindow() {
		LinearLayout sharePopWindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.share, null);
		
		// The layout is read by child position: children 0 to 2 of share_content are TextViews
		// with icons 0 to 2, and child 3 is a row whose first item gets icon 3.
		LinearLayout share_content = (LinearLayout) sharePopWindow.findViewById(R.id.share_content);
        LinearLayout other_option = (LinearLayout) sharePopWindow.findViewById(R.id.other_option);
        Button cancel = (Button) sharePopWindow.findViewById(R.id.cancel);
        
        // 转发、圈子分享
        TextView textView = (TextView) share_content.getChildAt(0);
        textView.setOnClickListener(this);
        setSkinDrawableTop(textView, 0);
        textView = (TextView) share_content.getChildAt(1);
        textView.setOnClickListener(this);
        setSkinDrawableTop(textView, 1);
        textView = (TextView) share_content.getChildAt(2);
        textView.setOnClickListener(this);
        setSkinDrawableTop(textView, 2);
        
        LinearLayout mInnerShare = (LinearLayout) share_content.getChildAt(3);
        for(int i=0; i< mInnerShare.getChildCount(); i++) {
            textView = (TextView) mInnerShare.getChildAt(i);
            if(i==0) {
                setSkinDrawableTop(textView, 3);
            }
            textView.setOnClickListener(this);
        }
        
        // 微信、朋友圈、QQ
        TextView quanTextView = (TextView) sharePopWindow.findViewById(R.id.moment);
        TextView weiTextView = (TextView) sharePopWindow.findViewById(R.id.weixin_friend);
        TextView qqTextView = (TextView) sharePopWindow.findViewById(R.id.qq_friend);
        TextView qqzTextView = (TextView) sharePopWindow.findViewById(R.id.qq_zone);
        
        // These four entries are hidden in this popup, and resetRightPopupWindow hides them again
        // in public mode.
        quanTextView.setVisibility(View.GONE);
        weiTextView.setVisibility(View.GONE);
        qqTextView.setVisibility(View.GONE);
        qqzTextView.setVisibility(View.GONE);
        
        // 复制、外部浏览器
        for(int i=0; i< other_option.getChildCount(); i++) {
        	// Copy, open-in-browser and the other option entries all go through onClick.
        	other_option.getChildAt(i).setOnClickListener(this);
        }
        // 取消
        cancel.setOnClickListener(this);

		
		// Full width, content height, focusable so it takes key events.
		rightPopWindow = new PopupWindow(sharePopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		rightPopWindow.setOutsideTouchable(true);
		rightPopWindow.setTouchable(true);
		// The dim overlay is hidden on dismiss; post defers the change to the view's message
		// queue.
		rightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				foreGround.post(new Runnable() {
					@Override
					public void run() {
						foreGround.setVisibility(View.GONE);
					}
				});
			}
		});
		// A non-null background lets outside touches dismiss a PopupWindow on older Android
		// versions.
		rightPopWindow.setBackgroundDrawable(new BitmapDrawable());
		rightPopWindow.setAnimationStyle(R.style.anim_popupwindow);
	}
    
    /**
     * Hides the keyboard, shows the more menu or the page-share popup depending on isPublicShare,
     * and shows the dim overlay.
     */
    public void showPopupWindow() {
        if(rightPopWindow == null && sharePupWindow == null) {
            return;
        }
        // 隐藏输入键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when something has focus, since hideSoftInputFromWindow
        // needs that view's window token.
        if(imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // isPublicShare is true after a tap on the more button and false after a page sendShare.
        if(isPublicShare) {
            if(rightPopWindow != null) {
                rightPopWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        }else {
            if(sharePupWindow != null) {
                sharePupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        }
        // The overlay is shown after the popup call; each popup's dismiss listener hides it again.
        foreGround.post(new Runnable() {
            @Override
            public void run() {
                foreGround.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Builds the page-share popup: inner entries get skin icons by index and the outer share row
     * starts hidden.
     */
    private void initSharePopupWindow() {
        LinearLayout sharePopWindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.webview_share, null);
            
        LinearLayout inner_share = (LinearLayout) sharePopWindow.findViewById(R.id.inner_share);
        // Entries after index 3 get no top icon, because setSkinDrawableTop has none for those
        // positions.
        for(int i=0; i< inner_share.getChildCount(); i++) {
            TextView textView = (TextView) inner_share.getChildAt(i);
            setSkinDrawableTop(textView, i);
            textView.setOnClickListener(this);
        }
        
        // 复制、外部浏览器
        LinearLayout outShare = (LinearLayout) sharePopWindow.findViewById(R.id.out_share);
        // The outer share row is hidden here, and resetSharePopupWindow hides it again on every
        // share.
        outShare.setVisibility(View.GONE);
        for(int i=0; i< outShare.getChildCount(); i++) {
            outShare.getChildAt(i).setOnClickListener(this);
        }
        
        // 取消
        sharePopWindow.findViewById(R.id.cancel).setOnClickListener(this);
        
        sharePupWindow = new PopupWindow(sharePopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePupWindow.setOutsideTouchable(true);
        sharePupWindow.setTouchable(true);
        sharePupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                foreGround.post(new Runnable() {
                    @Override
                    public void run() {
                        foreGround.setVisibility(View.GONE);
                    }
                });
            }
        });
        sharePupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePupWindow.setAnimationStyle(R.style.anim_popupwindow);
    }


	/**
	 * Sets which more-menu entries are visible before the menu is shown. Copy and browser follow
	 * needCopyBtn. Non-public pages hide every public-account entry. Public pages show or hide
	 * class, circle, learning, collect, report and detail entries by user role, area configuration
	 * and intent flags.
	 */
	private void resetRightPopupWindow() {
		if(rightPopWindow == null || rightPopWindow.getContentView() == null) {
		    return;
		}
		View sharePopWindow = rightPopWindow.getContentView();
		View mShareLine1 = sharePopWindow.findViewById(R.id.share_line1);
		TextView mShareTip = (TextView) sharePopWindow.findViewById(R.id.share_tip);
		HorizontalScrollView mShareArea = (HorizontalScrollView) sharePopWindow.findViewById(R.id.share_area);
		HorizontalScrollView mBelowArea = (HorizontalScrollView) sharePopWindow.findViewById(R.id.below_area);
		TextView weiTextView = (TextView) sharePopWindow.findViewById(R.id.weixin_friend);
        TextView quanTextView = (TextView) sharePopWindow.findViewById(R.id.moment);
        TextView qqTextView = (TextView) sharePopWindow.findViewById(R.id.qq_friend);
        TextView qqzTextView = (TextView) sharePopWindow.findViewById(R.id.qq_zone);
        TextView sub_mask = (TextView) sharePopWindow.findViewById(R.id.subscription_detail);
		TextView collect_mask = (TextView) sharePopWindow.findViewById(R.id.collect_public);
		TextView report = (TextView) sharePopWindow.findViewById(R.id.report);
		TextView refresh = (TextView) sharePopWindow.findViewById(R.id.refresh);
		TextView copy = (TextView) sharePopWindow.findViewById(R.id.copy);
		TextView open_browser = (TextView) sharePopWindow.findViewById(R.id.open_browser);
		
		TextView class_circle = (TextView) sharePopWindow.findViewById(R.id.class_circle);
		TextView circle_share = (TextView) sharePopWindow.findViewById(R.id.circle_share);
		TextView learning_circle = (TextView) sharePopWindow.findViewById(R.id.learning_circle);
		// needCopyBtn comes from showMoreButton=1 in the page URL.
		if(needCopyBtn) {
		    copy.setVisibility(View.VISIBLE);
		    open_browser.setVisibility(View.VISIBLE);
		}else {
		    copy.setVisibility(View.GONE);
		    open_browser.setVisibility(View.GONE);
		}
		// Non-public pages keep only the general options, with refresh given 15 dp and 25 dp side
		// margins.
		if(!isPublic){
			mShareLine1.setVisibility(View.GONE);
			mShareTip.setVisibility(View.GONE);
			mShareArea.setVisibility(View.GONE);
			sub_mask.setVisibility(View.GONE);
			collect_mask.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) refresh.getLayoutParams();
			p.setMargins((int)DisplayUtils.getPxByDp(this, 15), 0, (int)DisplayUtils.getPxByDp(this, 25), 0);
			
		}else{
			// Both rows are scrolled back to the start so the first entries show each time.
			mShareArea.fullScroll(HorizontalScrollView.FOCUS_LEFT);
			mBelowArea.fullScroll(HorizontalScrollView.FOCUS_LEFT);
			
			weiTextView.setVisibility(View.GONE);
	        quanTextView.setVisibility(View.GONE);
	        qqTextView.setVisibility(View.GONE);
	        qqzTextView.setVisibility(View.GONE);
	        
	        // Class circle sharing needs a teacher with jxhd enabled and the area setting that
	        // shows the class; in every other case it is hidden.
	        if(UserType.TEACHER == getLoginedUser().getUserType() && getLoginedUser().isJxhdEnable()) {
	            if(!AreaPackageConfig.isShowMyClass(CommonWebViewActivity.this, getLoginedUser())) {
	                class_circle.setVisibility(View.GONE);
	            }
	        }else {
	            class_circle.setVisibility(View.GONE);
	        }
	        
	        if(!AreaPackageConfig.isShowCircle(getLoginedUser())) {
	            circle_share.setVisibility(View.GONE);
	        }
	        if(!AreaPackageConfig.isShowLearningCircle(getLoginedUser())) {
	            learning_circle.setVisibility(View.GONE);
	        }
	        
	        // Preview and menu-opened articles hide collect, report and the whole share area.
	        if(preview || menu) {
				collect_mask.setVisibility(View.GONE);
				mShareLine1.setVisibility(View.GONE);
				mShareTip.setVisibility(View.GONE);
				mShareArea.setVisibility(View.GONE);
				
				
				report.setVisibility(View.GONE);
				
			} else {
			    // 判断是否可以举报
			    if(Validators.isEmpty(subMsgId)) {
			        // Without a message id there is nothing to report against.
			        report.setVisibility(View.GONE);
			    }
                // 判断是否显示收藏
                if(!AreaPackageConfig.isShowCollection()) {
                    // Collecting also depends on the area-wide collection switch.
                    collect_mask.setVisibility(View.GONE);
                }
			}
			// 判断是否显示收藏
            if(!isShowCollect) {
                // The intent flag isShowCollect can hide collect even when every other check
                // allows it.
                collect_mask.setVisibility(View.GONE);
            }
			// 判断按钮显示
			if(Validators.isEmpty(publicId)) {
			    // Without a publicId the account-detail entry is hidden and refresh gets the same
			    // margins as on non-public pages.
			    sub_mask.setVisibility(View.GONE);
			    LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) refresh.getLayoutParams();
			    p.setMargins((int)DisplayUtils.getPxByDp(this, 15), 0, (int)DisplayUtils.getPxByDp(this, 25), 0);
			}
		}
	}

	/**
	 * Sets up the page-share popup for one share. interAndOut picks inner and outer rows (0 both,
	 * 1 inner, 2 outer), but the outer row is then hidden anyway. sharePlat lists the 1-based
	 * positions of inner entries to show, which role and area checks can hide again.
	 */
	private void resetSharePopupWindow(int interAndOut, List<String> sharePlat) {
	    if(sharePupWindow == null || sharePupWindow.getContentView() == null) {
            return;
        }
		View sharePopWindow = sharePupWindow.getContentView();
		// The share area is made visible again in case an earlier call hid it.
		HorizontalScrollView mInnerArea = (HorizontalScrollView) sharePopWindow.findViewById(R.id.share_area);
		mInnerArea.setVisibility(View.VISIBLE);
		// 默认不显示
		TextView weiTextView = (TextView) sharePopWindow.findViewById(R.id.weixin_friend);
        TextView quanTextView = (TextView) sharePopWindow.findViewById(R.id.moment);
        TextView qqTextView = (TextView) sharePopWindow.findViewById(R.id.qq_friend);
        TextView qqzTextView = (TextView) sharePopWindow.findViewById(R.id.qq_zone);
        
        // The four external-share entries are hidden for every page share.
        weiTextView.setVisibility(View.GONE);
        quanTextView.setVisibility(View.GONE);
        qqTextView.setVisibility(View.GONE);
        qqzTextView.setVisibility(View.GONE);
        
        LinearLayout mInnerShare = (LinearLayout) sharePopWindow.findViewById(R.id.inner_share);
        LinearLayout mOutShare = (LinearLayout) sharePopWindow.findViewById(R.id.out_share);
        switch (interAndOut) {
		case 0:
			mInnerShare.setVisibility(View.VISIBLE);
			mOutShare.setVisibility(View.VISIBLE);
			break;
		case 1:
			mInnerShare.setVisibility(View.VISIBLE);
			mOutShare.setVisibility(View.GONE);
			break;
		case 2:
			mInnerShare.setVisibility(View.GONE);
			mOutShare.setVisibility(View.VISIBLE);
			break;
		}
        mOutShare.setVisibility(View.GONE);
        // A null or empty platform list hides the whole inner row.
        if(Validators.isEmpty(sharePlat)) {
            mInnerShare.setVisibility(View.GONE);
            return;
        }
        // 按序号(从1开始)判断每个分享按钮是否显示
        for(int i = 0; i < mInnerShare.getChildCount(); i++) {
            // Position i is shown when sharePlat contains the text i+1; for example ["1","3"]
            // shows children 0 and 2 and hides child 1.
            TextView textView = (TextView) mInnerShare.getChildAt(i);
            if(sharePlat.contains("" + (i + 1))) {
                textView.setVisibility(View.VISIBLE);
                // 判断身份和开关
                if(textView.getId() == R.id.class_circle) {
                    // 班级圈
                    if(getLoginedUser().getUserType() == UserType.TEACHER && AreaPackageConfig.isShowMyClass(CommonWebViewActivity.this, getLoginedUser())) {
                        // The class circle entry here needs a teacher with the area's class
                        // setting, without the jxhd check the more menu uses.
                        textView.setVisibility(View.VISIBLE);
                    }else {
                        textView.setVisibility(View.GONE);
                    }
                }else if(textView.getId() == R.id.circle_share) {
                    // 圈子
                    if(!AreaPackageConfig.isShowCircle(getLoginedUser())) {
                        textView.setVisibility(View.GONE);
                    }
                }else if(textView.getId() == R.id.learning_circle) {
                    // 学习圈
                    if(!AreaPackageConfig.isShowLearningCircle(getLoginedUser())) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }else {
                textView.setVisibility(View.GONE);
            }
        }
    }
	
	/**
	 * Location permission popup, inflated once and reused; its tip and buttons are filled in for
	 * each prompt.
	 */
	private void initLocationPopupWindow() {

		LinearLayout locationView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.webview_location, null);
    
    	locationDialog = new PopupWindow(locationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    	locationDialog.setOutsideTouchable(true);
    	locationDialog.setTouchable(true);
    	locationDialog.setBackgroundDrawable(new BitmapDrawable());
    	locationDialog.setAnimationStyle(R.style.anim_popupwindow);
	}
	
	/**
	 * Opens a page with HTML5 support, a wide viewport and the more button all on.
	 */
	public static void showWebViewPageByUrl(Context context, String url) {
        showWebViewPageByUrl(context, url, true);
    }
	
	/**
	 * Same defaults, with the caller choosing only the HTML5 setting.
	 */
	public static void showWebViewPageByUrl(Context context, String url, boolean needHtml5) {
		showWebViewPageByUrl(context, url, null, needHtml5, true, true);
	}
	
	/**
	 * Starts this activity in non-public mode with the URL and display flags as extras.
	 */
	public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean needHtml5, boolean needWideViewPort, boolean isShowMore) {
		Intent intent = new Intent();
        intent.setClass(context, CommonWebViewActivity.class);
        // Bundle extras are added first, so the explicit keys below overwrite any of the same name
        // from the bundle.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_SUPPORT_HTML5, needHtml5);
        intent.putExtra(PARAM_USE_WIDE_VIEW_PORT, needWideViewPort);
        intent.putExtra(IS_SHOW_MORE, isShowMore);
        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NO_USER_ACTION.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }
	
	public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean needHtml5) {
		showWebViewPageByUrl(context, url, bundle, needHtml5, true, true);
	}
        
    /**
     * Sets a skin-aware top icon by menu position 0 to 3; any other position gets no icon, which
     * clears an earlier one.
     */
    public void setSkinDrawableTop(TextView textView, int position) {
        Drawable textViewLeft = null;
        switch (position) {
            case 0:
                textViewLeft = SkinResourcesUtils.getDrawable(R.drawable.share_forward);
                break;
            case 1:
                textViewLeft = SkinResourcesUtils.getDrawable(R.drawable.share_class_selector);
                break;
            case 2:
                textViewLeft = SkinResourcesUtils.getDrawable(R.drawable.share_class_circle);
                break;
            case 3:
                textViewLeft = SkinResourcesUtils.getDrawable(R.drawable.share_learning_circle);
            default:
                break;
        }
        if (textViewLeft != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first.
            textViewLeft.setBounds(0, 0, textViewLeft.getIntrinsicWidth(), textViewLeft.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(null, textViewLeft, null, null);
        
    }
    
    /**
     * Compresses the photo-box images on a background thread behind a progress dialog, then sends
     * them to the page's doAfterPhoto on the main thread. The dialog is dismissed however the work
     * ends.
     */
    private void compressImage(final String printInfo, final boolean isAlbum) {
        final NewProgressDialog dialog = new NewProgressDialog(this);
            dialog.show();
            Thread spdb = new Thread(new Runnable() {
                @Override
                public void run() {
                    
                    try {
                        // The album path compresses every selected item; the camera path
                        // compresses the single imagePath.
                        if(isAlbum) {
                            Iterator<ImageItem> iterator = photoList.iterator();
                            while (iterator.hasNext()) {
                                ImageItem imageItem = iterator.next();
                                compressPhoto(imageItem.imagePath, iterator, true);
                            }
                        }else {
                            compressPhoto(imagePath, null, false);
                        }
                        
                        handler.post(new Runnable() {
                            public void run() {
                                if(webView != null) {
                                    // photoStream's toString gives a JavaScript array literal,
                                    // because each element is already single-quoted; for example
                                    // "['AAA', 'error']".
                                    String js = "doAfterPhoto('" + StringEscapeUtils.escapeJavaScript(photoUniqueId) + "'," + photoStream + ");";
                                    LogUtils.debug(TAG, printInfo + js);
                                    LogUtils.debug(TAG, "photoStream:" + photoStream);
                                    LogUtils.debug(TAG, "js:" + js);
                                    doJS(js);
                                    
                                    // After sending, the album list or the stored camera path is
                                    // cleared, and so is the stream list, ready for the next
                                    // request.
                                    if(isAlbum) {
                                        photoList.clear();
                                    }else {
                                        noticeDb.setPhotoUrl("");
                                    }
                                    photoStream.clear();
                                }
                            }
                        });
                    } catch (Throwable e) {
                        // On any failure the partial stream is dropped and the user is asked to
                        // retry; the page receives nothing.
                        photoStream.clear();
                        LogUtils.error("error.out", e.getMessage(), e);
                        ToastUtils.displayTextShort2Ui(CommonWebViewActivity.this, "图片处理失败，请重新尝试");
                    } finally {
                        // Dismissal is posted to the main thread because this runs on the worker
                        // thread.
                        handler.post(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
            spdb.setName(CommonWebViewActivity.class.getSimpleName());
            spdb.start();
    }
    
    /**
     * Quoted Base64 entries from compressPhoto, one per image, in the order they were processed.
     */
    private List<String> photoStream = new ArrayList<String>();
    /**
     * Camera image path set in onActivityResult for request code 2 before compression.
     */
    private String imagePath = "";
    
    /**
     * Compresses one image into a new UUID-named file and adds it to photoStream as a quoted
     * Base64 string. If compression fails, 'error' is added so the page still gets one entry for
     * every image, and album items are also removed from photoList.
     */
    private void compressPhoto(String apkPath, Iterator<ImageItem> iterator, boolean isAlbum){
        String path = FileUtils.getImageFileName(CommonWebViewActivity.this, UUIDUtils.createId());
        // A null return from ImageUtils.compressImage is treated as failure.
        if(ImageUtils.compressImage(this, apkPath, path) != null) {
            //把路径转化为流
            String filesStream = FileUtils.fileToBase64(path);
            photoStream.add("'" + filesStream.replace("\n", "") + "'");
        }else {
            // Removing through the iterator is the only way to drop the failed item while
            // photoList is being iterated.
            if(isAlbum) {
                iterator.remove();
            }
            photoStream.add("'error'");
        }
    }
    
    /**
     * Becomes true after the first tap on the photo-box camera entry; from then on a missing
     * camera permission only shows a toast.
     */
    private boolean cameraClick = false;
    
    private void initAudioConverter() {
        
    }
    
    /**
     * Builds the bottom voice popup. Its recorder asks for microphone permission when needed, and
     * a finished recording closes the popup and goes to uploadVoiceStream.
     */
    private void initVoicePopWindow() {
        RelativeLayout voiceRelative = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_voice_popup, null);
        voicePopupWindow = new PopupWindow(voiceRelative, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The recorder is bound to the voiceBtn inside this popup and to rootLayout.
        voiceRecorderModel = new VoiceRecorderModel(this, rootLayout, (Button) voiceRelative.findViewById(R.id.voiceBtn));
        voiceRecorderModel.initVoiceButton(null, new VoiceRecorderModel.OnPermissionListener() {

            @Override
            public void checkPermission() {
                // The permission listener only reports a denial; a grant needs no action because
                // the user records by pressing the button again.
                PermissionManager.recordPermission(CommonWebViewActivity.this, new CheckRequestPermissionsListener() {

                    @Override
                    public void onAllPermissionOk(String[] allRequestPermissions, String[] needCheckPermissions) {
                    }

                    @Override
                    public void onPermissionDenied(String[] refusePermissions) {
                        ToastUtils.displayTextShort(CommonWebViewActivity.this, "没有麦克风权限，无法正常使用录音");
                    }
                });
            }
        }, new VoiceRecorderModel.OnRecordFinishedListener() {

            @Override
            public void onSuccess(String voiceId, long timeLength, String voicePath) {
                // The popup is closed before the upload so the page can react to the result at
                // once.
                voicePopupWindow.dismiss();
                uploadVoiceStream(voicePath, timeLength);
            }
        });
        // Same popup setup as the menus: outside touches and the background dismiss it.
        voicePopupWindow.setOutsideTouchable(true);
        voicePopupWindow.setTouchable(true);
        voicePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        voicePopupWindow.setAnimationStyle(R.style.anim_popupwindow);
        // A tap anywhere on the popup's root view closes it.
        voiceRelative.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                voicePopupWindow.dismiss();
            }
        });
    }
    
    /**
     * Album selections taken from TempAlbumResource in onActivityResult and read by the
     * compression thread.
     */
    List<ImageItem> photoList = new ArrayList<ImageItem>();

    /**
     * Exposed to pages as window._VideoEnabledWebView so page script can end fullscreen video.
     */
    private class JavaScriptInterface
    {
        WebChromeClient mWebChromeClient;

        JavaScriptInterface(WebChromeClient webChromeClient)
        {
            // Holds the Chrome client whose onHideCustomView leaves fullscreen.
            mWebChromeClient = webChromeClient;
        }

        /**
         *  This is not called on the UI thread. Post a runnable to invoke
         *  onHideCustomView on the UI thread.
         */
        @JavascriptInterface
        public void notifyVideoEnd() 
        {
            // A Handler on the main looper moves the call onto the UI thread, where view changes
            // must happen.
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mWebChromeClient != null)
                    {
                        mWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }
}
