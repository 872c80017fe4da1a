/*
 * Hosts one web page inside a WebView and bridges it to native sharing, a title bar, file picking
 * and fullscreen video. onCreate reads the URL and display options from the launching Intent,
 * configures the WebView, registers the JavaScript interface and the share popup, and then loads
 * the page. Pages call back through JsInterface to set a quick button or open the share sheet;
 * taps in that sheet land in onClick, which reads the share fields that sendShare stored.
 * MyWebViewChromeClient moves HTML5 video into a fullscreen container and back, and the
 * file-chooser hooks hand their pending callback to onActivityResult through the inherited
 * mUploadMessage and result fields.
 */
package com.selmelia.weike.android.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity.TitleBarWraper;
import com.selmelia.weike.android.activity.WebViewBaseActivity;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.clazzcircle.SendShareToClassActivity;
import com.selmelia.weike.android.activity.mycircle.ShareToChoseCircleActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.JsInterface;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.WebSettingConfig;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.service.LearningShareService;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.WhiteListUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogForShareGzhToLearn;
import com.selmelia.weike.android.view.progress.WebViewProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import net.quatenex.weixinserver.enums.MsgType;

/**
 * JavaScript is switched on deliberately in onCreate and again on every page finish, so the lint
 * warning about it is suppressed for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends WebViewBaseActivity implements OnClickListener {

    /**
     * Parent layout that the bottom share popup is anchored to in popupWindwShowSeting.
     */
    @InjectView(R.id.root_layout)
    private RelativeLayout rootLayout;

    /**
     * Dimming overlay: shown whenever the bottom popup opens and hidden again from the popup's
     * dismiss listener.
     */
    @InjectView(R.id.foreground)
    private View foreGround;
    /**
     * Created once in initCommonPopupWindow, which initJsInterface calls during onCreate;
     * popupWindwShowSeting and onClick assume it is already non-null.
     */
    private PopupWindow bottomPopupWindow = null;
    @InjectView(R.id.webView)
    private WebView webView;

    /**
     * When true, back presses are handed to the page's wkGoBack() function instead of walking the
     * WebView history.
     */
    private boolean customBack = false;
    /**
     * Intent extra holding a serialized WebSettingConfig; it supplies customBack and the initial
     * title-bar colour.
     */
    public static final String PARAM_NAVIGATION_SETTINGS = "param.navigation.settings";// 参数：bundle 导航设置
    /**
     * Title-bar colour string; a "wktc" query parameter on the URL replaces any value from the
     * navigation settings.
     */
    private String headColor;
    /**
     * Container that receives the page's fullscreen video view in onShowCustomView and gives it up
     * in onHideCustomView.
     */
    @InjectView(R.id.video_view)
    private FrameLayout videoview;
    /**
     * The fullscreen view and its callback are non-null only while a video is fullscreen;
     * onHideCustomView resets both to null.
     */
    private View customView;
    private CustomViewCallback customViewCallback;

    /**
     * Kept in a field so onBackPress and the double-tap listener can call onHideCustomView on the
     * same instance the WebView uses.
     */
    private WebChromeClient webChromeClient;

    private String url;
    /**
     * Set only when onPause actually paused the WebView, so onResume never resumes a WebView it
     * did not pause.
     */
    private boolean isOnPause = false;

    /**
     * True when the starting URL is on the white list; from then on every sub-resource outside the
     * list is blocked in shouldInterceptRequest.
     */
    private boolean needCheckResource = false;

    /**
     * True between onShowCustomView and onHideCustomView; onBackPress checks it first so back
     * leaves fullscreen before anything else.
     */
    boolean mIsVideoFullscreen = false;

    /**
     * Double-tap state for MyOnTouchListener: tap count and the times of the first and second
     * taps, reset by clear().
     */
    private int count = 0;
    private long firstClick = 0;
    private long lastClick = 0;

    /**
     * One shared touch listener, attached to each fullscreen video view so a double tap leaves
     * fullscreen.
     */
    private MyOnTouchListener listener = new MyOnTouchListener();

    /** 分享内容图片 */
    private String shareIcon;

    /** 分享内容标题 */
    private String shareTitle;

    /** 分享内容简介 */
    private String shareRemark;

    /** 分享的url */
    private String shareUrl;

    /** QQ API */
    public static Tencent mTencent;

    /** 微信 API */
    private IWXAPI wxApi;

    /**
     * Title bar with a back action that simply finishes, ignoring WebView history, and a "more"
     * action that opens the popup in its menu mode.
     */
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper(null, new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        }, R.drawable.more_unclick, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same popup serves as share sheet and as menu; this switches it to the copy,
                // refresh and open-in-browser options, the opposite of what resetPopupWindow
                // shows.
                if (bottomPopupWindow != null && bottomPopupWindow.getContentView() != null) {
                    bottomPopupWindow.getContentView().findViewById(R.id.share_area).setVisibility(View.GONE);
                    bottomPopupWindow.getContentView().findViewById(R.id.other_option).setVisibility(View.VISIBLE);
                }

                popupWindwShowSeting();
            }
        });
    }

    /**
     * Order matters here: settings are read and applied, the JS interface and popup are
     * registered, clients are attached, and only then is the first URL loaded, so the bridge
     * exists from the first page.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.common_webpage);

        webChromeClient = new MyWebViewChromeClient();

        Intent bundleIntent = getIntent();

        // The navigation settings are optional; without them customBack stays false and headColor
        // stays null until the URL may supply one.
        if (bundleIntent.hasExtra(PARAM_NAVIGATION_SETTINGS)) {
            WebSettingConfig navigationSettings = (WebSettingConfig) bundleIntent.getSerializableExtra(PARAM_NAVIGATION_SETTINGS);
            if (navigationSettings != null) {
                // 是否使用intent接口
                customBack = navigationSettings.isCustomBack();

                // 标题栏颜色
                headColor = navigationSettings.getBarColor();

            }

        }

        // moreImage, frameHead, title, rightBtn, quickBtnArea, quickBtn, handler and titles are
        // not declared here and come from the parent activity.
        moreImage.setBackgroundResource(R.drawable.more_selector);

        progressBar = (WebViewProgressBar) findViewById(R.id.progressBar);

        url = bundleIntent.getStringExtra(PARAM_URL);
        LogUtils.debug(TAG, url);
        if(!Validators.isEmpty(url) && !url.startsWith("http") ) {
            url = "http://" + url;
        }

        // An empty or missing URL ends the activity at once; returning keeps the WebView from
        // being set up.
        if (Validators.isEmpty(url)) {
            ToastUtils.displayTextShort(this, "请求地址为空");
            finish();
            return;
        }

        // Colour parsing runs in its own try so a malformed colour only logs an error and the page
        // still loads.
        try {
            Uri uri = Uri.parse(url);
            // For example, a URL ending in "?wktc=ff6600" gives "ff6600", which the next steps
            // turn into "#ff6600" for the bar.
            String cllViewHeadColor = uri.getQueryParameter("wktc");
            if(!Validators.isEmpty(cllViewHeadColor)) {
                this.headColor = cllViewHeadColor;
            }
            if (!Validators.isEmpty(headColor)) {
                if(!headColor.startsWith("#")) {
                    headColor = "#"  + headColor;
                }
                // Color.parseColor throws IllegalArgumentException on text it cannot read, which
                // the catch below absorbs.
                frameHead.setBackgroundColor(Color.parseColor(headColor));
                // Only pure white keeps the default text colours; the comparison is lowercased, so
                // "#FFFFFF" counts as white too.
                if (!headColor.toLowerCase().equals("#ffffff")) {
                    title.setTextColor(Color.WHITE);
                    rightBtn.setTextColor(Color.WHITE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "webview set title color error");
        }
        
        //验证是否白名单
        needCheckResource = WhiteListUtils.checkInList(url);

        // The Intent default for HTML5 support is false, but the two-argument launcher below
        // always passes true.
        boolean supportHtml5 = bundleIntent.getBooleanExtra(PARAM_SUPPORT_HTML5, false);
        boolean useWideViewPort = bundleIntent.getBooleanExtra(PARAM_USE_WIDE_VIEW_PORT, true);
        
        
        WebSettings webSettings = webView.getSettings();
        
        webSettings.setSupportZoom(true);             // 支持缩放 
        webSettings.setBuiltInZoomControls(true);     // 显示默认的放大缩小按钮
        //隐藏zoom按钮
        if (Build.VERSION.SDK_INT >= 11) {
            // Zoom stays available through gestures while the on-screen zoom buttons stay hidden
            // on API 11 and later.
            webSettings.setDisplayZoomControls(false);    
        }
        if(useWideViewPort) {
            //自适应网页到手机屏幕大小
            webSettings.setUseWideViewPort(true);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        
        
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);

        // PluginState is a deprecated setting; it only has an effect on older WebView versions.
        webSettings.setPluginState(PluginState.ON);
        // The suffix lets served pages recognise this app's WebView from the user-agent header.
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua + "_weike");
        
        // 不保存密码
        webSettings.setSavePassword(false);
        
        // 启用正常的H5
        if(supportHtml5) {
            // The app cache, DOM storage and file access are enabled only when the caller asked
            // for HTML5 support.
            webSettings.setAppCacheEnabled(true);
            // 8 * 1024 * 1024 = 8,388,608 bytes, so 8 MiB is the app-cache limit.
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            webSettings.setAppCachePath(appCachePath);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
        }
        
        // Must run before the first loadUrl: it registers the JS interface, creates the share SDK
        // objects and builds the popup the title bar needs.
        initJsInterface();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                LogUtils.debug(TAG, "onScaleChanged:" + oldScale + ":" + newScale);
                super.onScaleChanged(view, oldScale, newScale);
            }
            
            // This String-based overload is what older WebView versions call; newer ones call the
            // WebResourceRequest variant, which this client does not override.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtils.debug(TAG, "resource:" + url);
                //首先剔除所有外部域域请求
                if (needCheckResource && !WhiteListUtils.checkInList(url)) {
                    // A response with null MIME type, encoding and data gives the page an empty
                    // body for the blocked resource instead of a network fetch.
                    return new WebResourceResponse(null, null, null);
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            // Always returns true, so the WebView never follows a link by itself; each case below
            // decides what happens instead.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug(TAG, "override url:" + url);
                // The bridge script signals queued messages by navigating to this scheme; the app
                // answers by running fetchQueue() in the page.
                if ("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)) {
                    String fetchQueueJs = "javascript:WeikeJSBridge.fetchQueue();";
                    view.loadUrl(fetchQueueJs);
                }else if(url.startsWith("http")){
                    // Ordinary links reload inside this WebView with the same extra headers as the
                    // first load, and the page's quick button is cleared so the next page must set
                    // its own.
                    view.loadUrl(url, getWebViewHeader());
                    //实时取消右上角的按钮
                    rightBtn.setVisibility(View.GONE);
                    quickBtnArea.setVisibility(View.GONE);
                }else {
                    // Any other scheme goes to whichever app handles it; if none does, the
                    // exception is printed and the page stays put.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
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

            // Runs after every page load, including ones reached by links, so the bridge script is
            // injected anew into each document.
            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);

                progressBar.setVisibility(View.GONE);

                // 切换界面时，title缓存以实现每个页面的title不同
                String cachedTitle = titles.get(webView.getUrl());
                if (!Validators.isEmpty(cachedTitle)) {
                    title.setText(cachedTitle);
                }
                
                try {
                    // The bridge script is read from the app's assets and the stream is closed
                    // even if reading fails; an IOException only skips the injection.
                    InputStream jsIn = getAssets().open("WeikeJSBridge.js");
                    String weikeJSBridgeCode;
                    try {
                        weikeJSBridgeCode = IOUtils.toString(jsIn, "utf-8");
                    } finally {
                        jsIn.close();
                    }
                    // Prefixing "javascript:" makes loadUrl run the whole file as script in the
                    // current page.
                    String initJsCode = "javascript:" + weikeJSBridgeCode;
                    view.loadUrl(initJsCode);
                } catch (IOException e) {
                    e.printStackTrace();
                }              
                
                super.onPageFinished(view, url);
            }

        });

        webView.setWebChromeClient(webChromeClient);

        // Downloads are not handled in the app; the file URL is passed to an external viewer
        // through ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // First load, carrying the same extra headers that shouldOverrideUrlLoading adds to later
        // http links.
        webView.loadUrl(url,getWebViewHeader());

    }

    /**
     * Resets the double-tap detector after a second tap has been judged.
     */
    private void clear() {
        count = 0;
        firstClick = 0;
        lastClick = 0;
    }

    /**
     * Priority order: leave fullscreen video, let the page handle back, step back in history, and
     * finish only when none applies.
     */
    @Override
    protected void onBackPress() {
        if (mIsVideoFullscreen) {
            webChromeClient.onHideCustomView();
        } else if (customBack) {
            String javascript = "javascript:wkGoBack();";
            webView.loadUrl(javascript);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // The page is told about the pause before the WebView itself is paused.
            webView.loadUrl("javascript:" + "wkOnPause()");
            // WebView.onPause exists only from API 11, so on older devices the flag stays false
            // and onResume does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
                isOnPause = true;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && isOnPause) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            }
        }
    }

    /**
     * The video container is emptied and loading stopped before destroy(), so the WebView is
     * released after its children are detached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoview.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * The value passed to the page follows the requested orientation, which onShowCustomView sets
     * to landscape and onHideCustomView to portrait, not the orientation in newConfig: 1 for
     * landscape, 0 for anything else.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            String rotate = "javascript:" + "onRotate(1)";
            webView.loadUrl(rotate);
        } else {
            String rotate = "javascript:" + "onRotate(0)";
            webView.loadUrl(rotate);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("devuser", "11");
        // Results are passed to the QQ SDK first and for every request code, so its share
        // callbacks are delivered whatever else happens here.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        
        // 555 is the request code openFileChooser uses, so this branch completes a page's
        // file-input request.
        if(requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {   
                LogUtils.debug("devuser", "22");
                if (null != mUploadMessage) {
                    LogUtils.debug("devuser", "33" + ":" + mUploadMessage.toString() + ";data:" + data + ";code:" + resultCode);
                    // Picking from the gallery returns a content URI in data; a camera capture may
                    // return no data at all, and then the prepared output file is used.
                    Uri rlt = data == null ? null : data.getData();//这里uri返回null  
                    LogUtils.debug("devuser", "44" + ":" + rlt + ";" + result);
                    if (rlt == null) {
                        // result is the camera output URI that openFileChooser stored; it is
                        // cleared after use so a later pick cannot reuse an old photo.
                        if(result != null) {
                            String path = result.getPath();
                            File file = new File(path);
                            
                            LogUtils.debug("devuser", "441" + ":" + file);
                            LogUtils.debug("devuser", "4411");
                            // Delivering the value completes the page's file input; the callback
                            // is then cleared so it is answered only once.
                            mUploadMessage.onReceiveValue(Uri.fromFile(file));
                            mUploadMessage = null;
                        }
                        result = null;
                    } else {
                        mUploadMessage.onReceiveValue(rlt);  
                        mUploadMessage = null;
                    }
                    LogUtils.debug("devuser", "55");
                }
                               
            } else {  
                // On cancel or failure the page still gets null, otherwise its file input would
                // stop responding.
                LogUtils.debug("devuser", "一一一");
                //这里一定要调用这个，返回null值也可以，否则点击上传文件没反应  
                if (null != mUploadMessage) {
                    LogUtils.debug("devuser", "二二二");
                    mUploadMessage.onReceiveValue(null);  
                }
            }
        }
        
    }

    /**
     * Creates the SDK handles that onClick's share cases and onActivityResult use, wires the
     * page's callbacks and builds the popup they open.
     */
    private void initJsInterface() {

        // mTencent is static, so each new instance of this activity replaces the handle shared
        // with any other instance.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        // JsInterface gets the WebView and logged-in user so page calls can act on both; its
        // callbacks below route page requests back into this activity.
        JsInterface jsInter = new JsInterface(this, this);   
        jsInter.setWebView(webView);
        jsInter.setLoginedUser(getLoginedUser());
        jsInter.setJsCallBack(new JsInterface.JSCallBack() {

            // Called from the page to put a custom action in the title bar; the page names the JS
            // function to run when it is tapped.
            @Override
            public void setQuickBtn(String iconUrl, String name, final String backFn) {
                initQuickArea(iconUrl, name, backFn);
            }

            // Stores the share data that onClick reads later, then opens the share sheet in the
            // mode shareType selects; innerType is not used.
            @Override
            public void sendShare(String imgUrl, String title, String remark, String targetUrl, int shareType, java.util.List<String> innerType) {

                // An empty image falls back to the default icon URL; onClick and
                // uploadGzhToLearningCircle compare against that exact string to skip a download
                // or leave the cover empty.
                if (Validators.isEmpty(imgUrl)) {
                    shareIcon = "http://files.example//common/share_icon.png";
                } else {
                    shareIcon = imgUrl;
                }
                shareTitle = title;
                shareRemark = remark;
                shareUrl = targetUrl;

                resetPopupWindow(shareType);

                popupWindwShowSeting();
            }

            @Override
            public void sendSysSubInfo(String squareImgUrl, String title, String remark, String iconUrl, String publicId) {
            }

            @Override
            public void requestLocalInfo() {
            }

            @Override
            public void login(String u1, String p1) {
            }
        });

        // The page reaches the interface as window.androidInterface.
        webView.addJavascriptInterface(jsInter, "androidInterface");

        // Built here so the popup exists before the first page load and before the user can tap
        // the title-bar button.
        initCommonPopupWindow();
    }

    /**
     * A non-empty name wins over an icon; when both are empty nothing changes, and any earlier
     * button stays as it was.
     */
    private void initQuickArea(final String iconUrl, String name, final String backFn) {
        if (!Validators.isEmpty(name)) {
            // Tapping runs the page function named by backFn; for backFn "onShare" the loaded URL
            // is "javascript:onShare();".
            rightBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String javascript = "javascript:" + backFn + "();";
                    webView.loadUrl(javascript);
                }
            });
            quickBtnArea.setOnClickListener(null);
            final String nameValue = name;
            // Visibility and text changes are posted to the handler so they run on that handler's
            // thread rather than the caller's.
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    rightBtn.setPadding(0, 0, 0, 0);
                    // Long labels are shortened by StringUtil.cutOut with a limit of 6 before they
                    // are shown.
                    rightBtn.setText(StringUtil.cutOut(nameValue, 6, ""));
                    rightBtn.setVisibility(View.VISIBLE);
                    quickBtnArea.setVisibility(View.GONE);
                    
                }
            });
            
        } else if (!Validators.isEmpty(iconUrl)) {
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    quickBtnArea.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.GONE);
                }
            });
           
            // Only one of the two controls stays clickable: the text button's listener is removed
            // when the icon area takes over, and the other way round above.
            rightBtn.setOnClickListener(null);
            quickBtnArea.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String javascript = "javascript:" + backFn + "();";
                    webView.loadUrl(javascript);
                }
            });

            // The icon is downloaded on a background thread; only the finished drawable is handed
            // back through quickBtn.post.
            ThreadUtils.schedule(new Runnable() {

                @Override
                public void run() {
                    Drawable drawable = null;
                    try {
                        // If the download fails the IOException is printed and the button keeps
                        // its previous background.
                        InputStream iconIn = new URL(iconUrl).openStream();
                        try {
                            drawable = Drawable.createFromStream(iconIn, "");
                        } finally {
                            iconIn.close();
                        }
                        final Drawable drawable_f = drawable;
                        quickBtn.post(new Runnable() {

                            @Override
                            public void run() {
                                quickBtn.setBackgroundDrawable(drawable_f);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Switches the popup to share mode: 0 shows in-app and external targets, 1 only in-app, 2 only
     * external, and any other value leaves the previous visibility.
     */
    private void resetPopupWindow(int showType) {

        if (bottomPopupWindow != null && bottomPopupWindow.getContentView() != null) {
            View contentView = bottomPopupWindow.getContentView();

            // The menu options are hidden whenever the share area is shown, so the sheet never
            // shows both groups.
            View ll = contentView.findViewById(R.id.other_option);
            ll.setVisibility(View.GONE);

            View shareArea = contentView.findViewById(R.id.share_area);
            shareArea.setVisibility(View.VISIBLE);

            // 内部分享
            View innerShare = contentView.findViewById(R.id.inner_share);
            // 外部分享
            View outShare = contentView.findViewById(R.id.out_share);

            switch (showType) {
                case 0:
                    innerShare.setVisibility(View.VISIBLE);
                    outShare.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    innerShare.setVisibility(View.VISIBLE);
                    outShare.setVisibility(View.GONE);
                    break;
                case 2:
                    innerShare.setVisibility(View.GONE);
                    outShare.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inflates the one popup used both as share sheet and as page menu, and routes every option to
     * this activity's onClick.
     */
    private void initCommonPopupWindow() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.webview_share, null);

        TextView wxFriend = (TextView) contentView.findViewById(R.id.weixin_friend);
        TextView wxMoment = (TextView) contentView.findViewById(R.id.moment);

        // The WeChat share entries only appear when the WeChat package is installed.
        boolean isInstallWX = isPkgInstalled("com.tencent.mm");
        if (!isInstallWX) {
            wxFriend.setVisibility(View.GONE);
            wxMoment.setVisibility(View.GONE);
        } else {
            wxFriend.setVisibility(View.VISIBLE);
            wxMoment.setVisibility(View.VISIBLE);
        }

        LinearLayout innerShare = (LinearLayout) contentView.findViewById(R.id.inner_share);

        // Each child of the two share groups and the menu group is cast to TextView, so these
        // containers must hold only TextViews.
        for (int i = 0; i < innerShare.getChildCount(); i++) {
            TextView tv = (TextView) innerShare.getChildAt(i);
            tv.setOnClickListener(this);
        }

        LinearLayout outShare = (LinearLayout) contentView.findViewById(R.id.out_share);

        for (int i = 0; i < outShare.getChildCount(); i++) {
            TextView tv = (TextView) outShare.getChildAt(i);
            tv.setOnClickListener(this);
        }

        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.other_option);

        for (int i = 0; i < ll.getChildCount(); i++) {
            TextView tv = (TextView) ll.getChildAt(i);
            tv.setOnClickListener(this);
        }

        Button cancel = (Button) contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        // 注意这里的宽和高，由于是animation style不用适应屏幕宽度，只要高和内容一样高即可。如果是占满全屏一般则用MATCH_PARENT和MATCH_PARENT；
        // 注意animation的弹出方向
        bottomPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is focusable, so it takes key events while open, and outside touches dismiss
        // it.
        bottomPopupWindow.setOutsideTouchable(true);
        bottomPopupWindow.setTouchable(true);

        // Every way of closing the popup, whether an option, cancel, back or an outside tap, goes
        // through here and hides the dim overlay.
        bottomPopupWindow.setOnDismissListener(new OnDismissListener() {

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

        // A background drawable is set because older PopupWindow versions only dismiss on outside
        // touch or back when one is present.
        bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        bottomPopupWindow.setAnimationStyle(R.style.anim_popupwindow);
    }

    /**
     * Shows whichever mode the popup was last switched to, anchored to the bottom of the root
     * layout, and dims the page behind it.
     */
    public void popupWindwShowSeting() {
        bottomPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

        foreGround.post(new Runnable() {

            @Override
            public void run() {
                foreGround.setVisibility(View.VISIBLE); // 设置背景阴影颜色
            }
        });
    }

    /**
     * Handles page titles, progress, file inputs and fullscreen video; it also listens to the
     * native player so a finished or failed video leaves fullscreen.
     */
    private class MyWebViewChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        /**
         * A blank view is shown while video loads, instead of the WebView's default placeholder.
         */
        @Override
        public View getVideoLoadingProgressView() {
            return new View(WebViewActivity.this);
        }

        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only FrameLayout views are taken into fullscreen; any other view is ignored and the
            // callback is not stored.
            if (view instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) view;
                View focusedChild = frameLayout.getFocusedChild();

                // Save video related variables
                mIsVideoFullscreen = true;
                customView = view;
                customView.setOnTouchListener(listener);
                customViewCallback = callback;

                // The WebView and title bar are hidden and the video view fills the container that
                // replaces them.
                webView.setVisibility(View.GONE);
                frameHead.setVisibility(View.GONE);
                videoview.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                videoview.setVisibility(View.VISIBLE);
                LogUtils.debug(TAG, "onShowCustomView");

                // Listen for the VideoView's onPrepared event
                if (focusedChild instanceof VideoView) {
                    // With a native VideoView the player's own events are used, so onCompletion
                    // and onError can exit fullscreen.
                    VideoView videoView = (VideoView) focusedChild;
                    videoView.setOnPreparedListener(this);
                    videoView.setOnCompletionListener(this);
                    videoView.setOnErrorListener(this);
                } else {    
                    if(webView != null && webView.getSettings().getJavaScriptEnabled()){
                        // For a SurfaceView-based player the script hooks the page's first video
                        // element, and the _last variable keeps the handler from being added twice
                        // to the same element.
                        if (focusedChild instanceof SurfaceView) {
                            String js = "javascript:";
                            js += "var _ytrp_html5_video_last;";
                            js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                            js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                            {
                                js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                                js += "function _ytrp_html5_video_ended() {";
                                {
                                    js += "_VideoEnabledWebView.notifyVideoEnd();";
                                }
                                js += "}";
                                js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                            }
                            js += "}";
                            // evaluateJavascript exists only from KitKat; older versions run the
                            // script through a javascript: URL.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript(js, null);
                            } else {
                                webView.loadUrl("javascript:" + js);
                            }
                        }
                    }
                }

                // Fullscreen and keep-screen-on flags are ORed into the window, so
                // onHideCustomView can clear exactly these two bits with AND NOT.
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= 14) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }

                // Forcing landscape triggers onConfigurationChanged, which tells the page
                // onRotate(1).
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        /**
         * Guarded by mIsVideoFullscreen, so repeated calls from back, double tap, completion or
         * error after the first one do nothing.
         */
        @SuppressLint("NewApi")
        @Override
        public void onHideCustomView() {
            if (mIsVideoFullscreen) {

                videoview.setVisibility(View.INVISIBLE);
                videoview.removeView(customView);
                webView.setVisibility(View.VISIBLE);
                frameHead.setVisibility(View.VISIBLE);
                // onCustomViewHidden is skipped when the callback's class name contains
                // ".chromium.".
                if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
                    customViewCallback.onCustomViewHidden();
                }
                mIsVideoFullscreen = false;

                customView = null;
                customViewCallback = null;

                // Removes only the two flags set on entry, leaving any other window flags as they
                // were.
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= 14) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }

                // Returning to portrait triggers onConfigurationChanged, which sends onRotate(0)
                // to the page.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                LogUtils.debug(TAG, "onHideCustomView");

            }

        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * Shows the page title and caches it under the current URL, so onPageFinished can restore
         * it after navigating back.
         */
        @Override
        public void onReceivedTitle(WebView view, String pageTitle) {
            title.setText(pageTitle);
            String url = view.getUrl();
            titles.put(url, pageTitle);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
            // Update message  
            mUploadMessage = uploadMsg;  
                      
            // Choose file messages  
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            // The gallery side accepts only openable content of the requested type.
            i.addCategory(Intent.CATEGORY_OPENABLE);  
            i.setType(acceptType);
            
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
            
            // Each request gets a fresh name: the temp image directory, a new UUID and ".jpg".
            String fileRandomName = Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + ".jpg" ;
            
            File dir = new File(Constants.IMAGE_PATH_TEMP);
            if(!dir.exists()) {
                dir.mkdirs();
            }
            
            // The target URI is kept in result so onActivityResult can use it when the camera
            // returns no data.
            result = Uri.fromFile(new File(fileRandomName));  
            
            intent.putExtra(MediaStore.EXTRA_OUTPUT,  
                    result);  
           
            String title = "文件选择"; 
            Intent chooser = Intent.createChooser(i, title);
            // The camera intent is offered as an extra choice next to the content pickers in the
            // same chooser.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });
            
            // onActivityResult's request code 555 must match this one.
            startActivityForResult(chooser, 555);  

        }
        
        /**
         * Without an accept type, any MIME type is allowed.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "*/*");
        }
 
        /**
         * The capture hint is ignored and the call falls through to the two-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.debug(TAG, "onProgressChanged:" + newProgress);
            progressBar.updateProgress(newProgress);
        }

        /**
         * Returning false makes MediaPlayer call OnCompletionListener next, so an error also ends
         * fullscreen through onCompletion.
         */
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            LogUtils.error(TAG, "Error:" + what + ":" + extra);
            return false;
        }

        /**
         * Leaves fullscreen as soon as a native VideoView finishes playing.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            LogUtils.debug(TAG, "onCompletion");
            onHideCustomView();
        }

        /**
         * Only adds a size listener that logs; playback is not changed here.
         */
        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    LogUtils.debug(TAG, "onVideoSizeChanged" + width + ":" + height);
                }
            });
            LogUtils.debug(TAG, "onPrepared");
        }

    }

    /**
     * Intent extra keys read in onCreate; callers should launch through the helpers below so that
     * the keys match.
     */
    public static final String PARAM_URL = "param.url";
    public static final String PARAM_SUPPORT_HTML5 = "param.support.html5";
    public static final String PARAM_USE_WIDE_VIEW_PORT = "param.use.wide.view.port";
    public static final String TAG = "WebViewActivity";

    /**
     * 显示一个页面
     * 
     * @param context
     * @param url
     */
    public static void showWebViewPageByUrl(Context context, String url) {
        // Launches with HTML5 support and wide viewport both on.
        showWebViewPageByUrl(context, url, true);
    }
    
    /**
     * 显示一个包含网页的activity页面
     * 
     * @param context
     * @param url
     * @param supportHtml5 是否支持H5
     */
    public static void showWebViewPageByUrl(Context context, String url, boolean supportHtml5) {
        showWebViewPageByUrl(context, url, supportHtml5, true);
    }

    /**
     * setFlags replaces all flags on the Intent with FLAG_ACTIVITY_NO_USER_ACTION alone.
     */
    public static void showWebViewPageByUrl(Context context, String url, boolean supportHtml5, boolean useWideViewPort) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_SUPPORT_HTML5, supportHtml5);
        intent.putExtra(WebViewActivity.PARAM_USE_WIDE_VIEW_PORT, useWideViewPort);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    /**
     * 
     * 显示一个页面 允许用户传递Intent参数
     * 
     * @param context
     * @param url
     * @param bundle
     */
    public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean supportHtml5) {
        // Keeps the wide viewport on, like the other short launchers.
        showWebViewPageByUrl(context, url, bundle, supportHtml5, true);
    }
    
    /**
     * The caller's bundle can carry extras such as PARAM_NAVIGATION_SETTINGS; the keys set below
     * overwrite any same-named keys in it.
     */
    public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean supportHtml5, boolean useWideViewPort) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        // The bundle is copied in first, so the explicit URL and flags win over values it may
        // hold.
        intent.putExtras(bundle);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_SUPPORT_HTML5, supportHtml5);
        intent.putExtra(WebViewActivity.PARAM_USE_WIDE_VIEW_PORT, useWideViewPort);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    /**
     * 
     * 点击分享出来的各个事件
     */
    @Override
    public void onClick(View view) {

        // Only the QQ cases fill params; the other targets start activities or background jobs.
        Bundle params = null;

        // Handles every popup option, share targets and menu items alike; the popup is dismissed
        // after any id, including cancel and unknown ones.
        switch (view.getId()) {
            case R.id.circle_share:
                Intent share = new Intent(this, ShareToChoseCircleActivity.class);
                share.putExtra("shareTitle", shareTitle);
                // Here the icon is sent under the "shareUrl" key and the page link under
                // "targetUrl"; the class-circle case below uses the same keys.
                share.putExtra("shareUrl", shareIcon);
                share.putExtra("shareRemark", shareRemark);
                share.putExtra("targetUrl", shareUrl);
                startActivity(share);
                overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                break;

            case R.id.forward:
                // The share is stored as a temporary chat message under a fixed id, and the same
                // id is passed to ForwordActivity so it can load that message.
                MsgDetail tempDetail = new MsgDetail("99999999999999999999999999999999", getLoginedUser().getUserId(),
                                                     "", 0, getLoginedUser().getUserId(), true, MsgType.SHARE.getValue(),
                                                     shareUrl, new Date(), VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(),
                                                     getNoticeDB().getIntegerValue("needBack"), new Date());

                // The extension fields hold the icon, title and remark next to the shared URL in
                // the message content.
                tempDetail.setContentExt(shareIcon);
                tempDetail.setContentExtOne(shareTitle);
                tempDetail.setContentExtTwo("");
                tempDetail.setContentExtFour("");
                tempDetail.setContentExtFive(shareRemark);
                DBManager.getMsgDetailDaoAdapter().addTempDetail(tempDetail);

                Intent msgShareIntent = new Intent(this, ForwordActivity.class);
                msgShareIntent.putExtra(ForwordActivity.PARAM_MSGID, "99999999999999999999999999999999");

                startActivity(msgShareIntent);
                break;

            case R.id.class_circle:
                Intent intent = new Intent(this, SendShareToClassActivity.class);
                intent.putExtra("shareUrl", shareIcon);
                intent.putExtra("shareTitle", shareTitle);
                intent.putExtra("shareRemark", shareRemark);
                intent.putExtra("targetUrl", shareUrl);
                startActivity(intent);
                break;

            case R.id.weixin_friend:
                // Runs in the background because it may download the thumbnail before handing the
                // request to the WeChat SDK.
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化一个WXWebpageObject，填写url
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareUrl;
                        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = shareTitle;
                        msg.description = shareRemark;
                        Bitmap thumb = null;
                        // The default icon is never downloaded, so thumb stays null in that case
                        // and also when the download fails.
                        if (!"http://files.example//common/share_icon.png".equals(shareIcon)) {
                            try {
                                InputStream iconIn = new URL(shareIcon).openStream();
                                try {
                                    thumb = BitmapFactory.decodeStream(iconIn);
                                } finally {
                                    iconIn.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The thumbnail is scaled with ImageUtils.imageZoom using the value 30
                        // before being turned into bytes.
                        msg.thumbData = ImageUtils.bmpToByteArray(ImageUtils.imageZoom(thumb, 30), true);

                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds becomes the transaction id of this
                        // request.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // WXSceneSession sends to a single chat; the moment case below differs
                        // only in using WXSceneTimeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;

                        // 调用api接口发送数据到微信
                        wxApi.sendReq(req);
                        ImageUtils.bitmapRecycle(thumb);
                    }
                });
                break;

            // Same steps as the friend share, sent to the timeline scene instead.
            case R.id.moment:
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化一个WXWebpageObject，填写url
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareUrl;
                        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = shareTitle;
                        msg.description = shareRemark;
                        Bitmap thumb = null;
                        if (!"http://files.example//common/share_icon.png".equals(shareIcon)) {
                            try {
                                InputStream iconIn = new URL(shareIcon).openStream();
                                try {
                                    thumb = BitmapFactory.decodeStream(iconIn);
                                } finally {
                                    iconIn.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        msg.thumbData = ImageUtils.bmpToByteArray(ImageUtils.imageZoom(thumb, 30), true);

                        // 构造一个Req
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;

                        // 调用api接口发送数据到微信
                        wxApi.sendReq(req);
                        ImageUtils.bitmapRecycle(thumb);
                    }
                });
                break;

            // Shares a link card through the QQ SDK with the stored title, remark, link and icon
            // URL.
            case R.id.qq_friend:
                params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", shareTitle);
                params.putString("summary", shareRemark);
                params.putString("targetUrl", shareUrl);
                params.putString("imageUrl", shareIcon);
                params.putSerializable("cflag", 2);
                mTencent.shareToQQ(this, params, null);
                break;

            // QZone takes its image URLs as a list, so the single icon is wrapped in one.
            case R.id.qq_zone:
                params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", shareTitle);
                params.putString("summary", shareRemark);
                params.putString("targetUrl", shareUrl);
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(shareIcon);
                params.putStringArrayList("imageUrl", imageUrls);
                mTencent.shareToQzone(this, params, null);
                break;

            // The dialog is posted to the handler and shows the title and icon; confirming reads
            // the typed words and uploads.
            case R.id.learning_circle:
                handler.post(new Runnable() {
                    public void run() {
                        AlterDialogForShareGzhToLearn.show(WebViewActivity.this, "分享到学习圈", shareTitle, shareIcon, new AlterDialogForShareGzhToLearn.OkOnclickListener() {

                            @Override
                            public void onClick(View contentView, DialogInterface dialogInterface, int which) {
                                EmotionEditText sayET = (EmotionEditText) contentView.findViewById(R.id.saySomething);
                                String words = sayET.getText().toString().trim();

                                // 隐藏键盘
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden before uploading so it does not stay open
                                // after the dialog closes.
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(contentView.getApplicationWindowToken(), 0);
                                }

                                uploadGzhToLearningCircle(words, dialogInterface);

                            }
                        }, new AlterDialogForShareGzhToLearn.CancelOnclickListener() {

                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

                break;

            // Copy, refresh and open-in-browser act on the URL currently shown, not on the stored
            // share link.
            case R.id.copy:
                ClipboardUse(webView.getUrl());
                break;

            case R.id.refresh:
                webView.reload();
                break;

            case R.id.open_browser:
                startSystemBrowser(webView.getUrl());
                break;

            default:
                break;
        }

        // Dismissing here triggers the listener that hides the dim overlay.
        bottomPopupWindow.dismiss();
    }

    /**
     * Builds a web-link post from the stored share fields and the logged-in user, closes the
     * dialog, and hands the post to LearningShareService after a short delay.
     */
    private void uploadGzhToLearningCircle(String words, DialogInterface dialogInterface) {
        final LearningCircle learningCircle = new LearningCircle();

        // A new UUID is used as the id of each post.
        final String topId = UUIDUtils.createId();
        learningCircle.setId(topId);
        learningCircle.setUserId(getLoginedUser().getUserId());
        learningCircle.setRealName(getLoginedUser().getNickName());
        learningCircle.setHeadIconUrl(getLoginedUser().getHeadIcon());
        learningCircle.setWords(words);
        learningCircle.setPics("");
        learningCircle.setPictures("");
        learningCircle.setPicsTip("");
        learningCircle.setSounds("");
        learningCircle.setSoundVoices("");
        learningCircle.setTimeLength(0);

        learningCircle.setDocId("");
        learningCircle.setDocName("");
        learningCircle.setDocType(0);
        learningCircle.setDocSize("");
        learningCircle.setDocPath("");
        learningCircle.setWebTitle(shareTitle);
        // The default icon counts as no cover, so the post gets an empty cover URL rather than the
        // default image.
        if ("http://files.example//common/share_icon.png".equals(shareIcon)) {
            learningCircle.setWebCoverPic("");
        } else {
            learningCircle.setWebCoverPic(shareIcon);
        }
        learningCircle.setWebRemark(shareRemark);
        learningCircle.setWebUrl(shareUrl);
        learningCircle.setWebParam("");

        // Creation time is stored as milliseconds since the epoch.
        learningCircle.setCreationTime(new Date().getTime());
        learningCircle.setShareType(ShareTypeEnum.WEB.getValue());
        learningCircle.setStatus(ShareStatusEnum.ING.getValue());
        // Comments and praises start as empty JSON arrays, with no list objects attached.
        learningCircle.setCommentData("[]");
        learningCircle.setPraiseData("[]");
        learningCircle.setCommentList(null);
        learningCircle.setPraiseList(null);
        // Marked as local data and given the ING share status while the service sends it.
        learningCircle.setLocalData(true);
        learningCircle.setOwnerUserId(getLoginedUser().getUserId());

        dialogInterface.dismiss();

        // The service starts 800 ms after the dialog is dismissed, carrying the user and the post
        // as extras.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent shareIntent = new Intent(WebViewActivity.this, LearningShareService.class);
                shareIntent.putExtra("loginedUser", getLoginedUser());
                shareIntent.putExtra("learningCircle", learningCircle);
                startService(shareIntent);
            }
        }, 800L);
    }

    /**
     * Detects a double tap on the fullscreen video: two presses with the second less than 500 ms
     * after the first leave fullscreen.
     */
    private class MyOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only finger-down events count; moves and releases are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A stale first tap restarts the count: a first tap at 1000 ms and a next one at
                // 1700 ms gives 700 > 500, so count resets and 1700 becomes the new first tap.
                if (firstClick != 0 && System.currentTimeMillis() - firstClick > 500) {
                    count = 0;
                }
                count++;
                if (count == 1) {
                    firstClick = System.currentTimeMillis();
                } else if (count == 2) {
                    lastClick = System.currentTimeMillis();
                    // Example: taps at 1000 ms and 1300 ms give 300 < 500 and exit fullscreen; at
                    // exactly 500 ms apart the tap neither resets above nor counts here, and the
                    // state is simply cleared.
                    if (lastClick - firstClick < 500) {
                        LogUtils.debug(TAG, "双击退出全屏");
                        if (customView != null) {
                            webChromeClient.onHideCustomView();
                        }
                    }
                    clear();
                }
            }
            // Returning false lets the video view still receive each touch.
            return false;
        }
    };

}
