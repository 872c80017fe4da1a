/*
 * Shows a subscription article in a WebView and offers a bottom menu for sharing, collecting,
 * reporting and refreshing it. onCreate reads the intent extras, keeps the original link in
 * targetUrl for sharing, appends the user id to contentUrl for loading, and prepares a share
 * thumbnail. It then calls init, which builds the popup menu, configures the WebView and its
 * clients and loads the page. After each page load, injected JavaScript calls the Handler bridge
 * to fill shareRemark and publicName, which the onClick share branches read later.
 * MyWebChromeClient moves fullscreen video into videoview; back key, double tap, video end and
 * onPause all leave fullscreen through its onHideCustomView.
 */
package com.selmelia.weike.android.activity.subscription;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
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
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.clazzcircle.SendShareToClassActivity;
import com.selmelia.weike.android.activity.learning.ReportReasonActivity;
import com.selmelia.weike.android.activity.mycircle.ShareToChoseCircleActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.JsInterface;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.ReportSourceEnum;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.service.LearningShareService;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.WhiteListUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogForShareGzhToLearn;
import com.selmelia.weike.android.view.progress.WebViewProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.weixinserver.enums.MsgType;

/**
 * The lint suppression covers init, which enables JavaScript, and the WebViewClient callbacks that
 * enable it again on every page start and finish.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SubscriptionMsgDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String FLAG = "SubscriptionMsgDetailActivity";

    /**
     * Fallback share image on external storage, written once from a raw resource by copyImagToSD.
     * uploadGzhToLearningCircle also compares imageUrl against this path to tell the local icon
     * from a network image.
     */
    public static final String SHARE_ICON_PATH = Environment.getExternalStorageDirectory() + "/weike/share_icon.png";

    @InjectView(R.id.sub_msg_detail)
    private WebView webView;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;
    @InjectView(R.id.foreground)
    private View foreGround;
    @InjectView(R.id.video_view)
    private FrameLayout videoview;
    @InjectView(R.id.progressBar)
    private WebViewProgressBar progressBar;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;

    /**
     * Registered in onCreate and used only by the two WeChat share branches of onClick.
     */
    private IWXAPI wxApi;
    /**
     * Static and recreated on every onCreate; onActivityResult forwards results to whichever
     * instance is current.
     */
    public static Tencent mTencent;
    /**
     * Set in onPause; onResume reloads it only after a configuration change, then clears it.
     */
    private String currentUrl;
    /**
     * Becomes true only on API 11+, where webView.onPause was actually called, so onResume calls
     * webView.onResume only in that case.
     */
    private boolean isOnPause = false;
    /**
     * preview and menu both come from the intent; either one hides collect, the share area and
     * report in the popup.
     */
    private boolean preview = false;
    private boolean menu = false;
    /**
     * The URL that is actually loaded, which carries the userId parameter, while targetUrl keeps
     * the link as passed in.
     */
    private String contentUrl;

    private PopupWindow bottomPopupWindow = null;

    /**
     * Guards onHideCustomView, so calls made when no video is fullscreen do nothing.
     */
    boolean mIsVideoFullscreen = false;
    /**
     * Computed once from contentUrl. When true, shouldInterceptRequest blocks every sub-resource
     * whose URL is not in the white list.
     */
    private boolean needCheckResource = false;
    /**
     * Both initializers run when the instance is constructed, before onCreate.
     */
    private LoginedUser loginedUser = getLoginedUser();
    private CollectShareDao collectShareDao = DBManager.getCollectShareDao();
    private final String IS_SHOW_COLLECT = "isShowCollect";
    /**
     * Stays true unless the intent explicitly carries the IS_SHOW_COLLECT extra.
     */
    private boolean isShowCollect = true;// 是否显示收藏按钮

    /**
     * Non-null only while a fullscreen custom view is shown; the back key, onPause and the
     * double-tap listener test it to decide whether to leave fullscreen.
     */
    private View customView;
    private MyWebChromeClient myWebChromeClient;
    private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * The unmodified content URL. Every share, copy, browser, forward and collect action sends
     * this link.
     */
    private String targetUrl;
    private String shareTitle;
    /**
     * Taken from the intent; if empty, Handler.getRemark fills it from the page text after load.
     */
    private String shareRemark;
    private String shareSource;
    /**
     * When empty, the popup hides the subscription-detail entry.
     */
    private String publicId;
    /**
     * Set from a non-blank shareSource; otherwise Handler.getPublicName fills it from the page.
     */
    private String publicName;
    /**
     * Report id; from the publicMsgId extra, else parsed out of targetUrl by getMsgId.
     */
    private String subMsgId;
    /**
     * Either a network URL containing "http" or SHARE_ICON_PATH. webImageUrl is set only in the
     * network case.
     */
    String imageUrl;
    String webImageUrl;
    /**
     * Local file that the WeChat branches decode for the thumbnail: the download target for a
     * network image, else the icon path.
     */
    private String picPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_msg_detail);
        // Free orientation by default; onShowCustomView forces landscape and onHideCustomView
        // restores this value.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Creates the WeChat API handle and registers the app id on it, so the later sendReq calls
        // can go through.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        publicId = getIntent().getStringExtra("publicId");

        contentUrl = getIntent().getStringExtra("content.url");
        preview = getIntent().getBooleanExtra("preview", false);
        menu = getIntent().getBooleanExtra("menu", false);
        LogUtils.debug(FLAG, "preview--" + String.valueOf(preview));
        // Captured before the userId is appended, so shared links never carry the viewer's id.
        targetUrl = contentUrl;// 为微信分享，参数标识

        // Examples with user U: "h/a" becomes "h/a?userId=U"; "h/a?msgId=5" becomes
        // "h/a?msgId=5&userId=U"; "h/a?x=1" stays unchanged because its query does not start with
        // msgId; an empty URL is only logged.
        if (TextUtils.isEmpty(contentUrl) || contentUrl.indexOf("?") == -1) {
            if (!TextUtils.isEmpty(contentUrl)) {
                contentUrl += "?userId=" + getLoginedUser().getUserId();
            } else {
                LogUtils.error(FLAG, "contentUrl is empty");
            }
        } else if (contentUrl.indexOf("?msgId") != -1) {
            contentUrl += "&userId=" + getLoginedUser().getUserId();
        }

        // Checked against the URL after the userId is appended.
        needCheckResource = WhiteListUtils.checkInList(contentUrl);
        LogUtils.debug("zhangsan:" + FLAG, contentUrl);

        shareTitle = getIntent().getStringExtra("shareTitle");
        shareRemark = getIntent().getStringExtra("shareSummary");
        shareSource = getIntent().getStringExtra("shareSource");

        // The extra is read only when present, so the default of true survives when it is absent.
        if (getIntent().hasExtra(IS_SHOW_COLLECT)) {
            isShowCollect = getIntent().getBooleanExtra(IS_SHOW_COLLECT, true);
        }
        // Normalised to "" so that the trim calls here and in Handler.getPublicName never see
        // null.
        if (shareSource == null) {
            shareSource = "";
        }
        // A non-blank source name wins; Handler.getPublicName replaces publicName only when
        // shareSource is blank.
        if (!Validators.isEmpty(shareSource.trim())) {
            publicName = shareSource;
        }
        imageUrl = getIntent().getStringExtra("shareImagUrl");
        subMsgId = getIntent().getStringExtra("publicMsgId");
        // Example: a targetUrl of "h/p?msgId=42" yields "42" when the extra is missing.
        if (Validators.isEmpty(subMsgId)) {
            subMsgId = getMsgId(targetUrl);
        }

        // 没有网络图片时使用本地的分享图标
        if (Validators.isEmpty(imageUrl) || imageUrl.indexOf("http") == -1) {
            imageUrl = SHARE_ICON_PATH;
            copyImagToSD(SHARE_ICON_PATH);
        } else {
            webImageUrl = imageUrl;
        }
        // A network image is downloaded on a separate thread. picPath is set to the target path at
        // once, without waiting for the thread.
        if (!Validators.isEmpty(webImageUrl)) {
            // The file name is the current time in milliseconds, appended to the temp image
            // directory.
            final String savePath = Constants.IMAGE_PATH_TEMP + new Date().getTime();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    ImageUtils.saveImage(webImageUrl, savePath);
                }
            });
            thread.setName("SubMsgDetial");
            thread.start();
            picPath = savePath;
        } else {
            picPath = imageUrl;
        }
        // Runs last because the popup built in init reads preview, menu, subMsgId, isShowCollect
        // and publicId.
        init();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands activity results to the QQ SDK so that its share callbacks are delivered; super is
        // not called.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void init() {
        // The popup is built before any button can open it.
        initPopuWindowSeting();
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        rightBtn.setBackgroundResource(R.drawable.more_selector);
        // The whole right area is the touch target; onPageFinished makes it visible and refresh
        // hides it again.
        rightBtnArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindwShowSeting();
            }

        });

        // The dim foreground layer is shown with the popup and hidden again when the popup is
        // dismissed.
        if (Build.VERSION.SDK_INT >= 11) {
            foreGround.setAlpha(0.3f);
        }

        WebSettings webSettings = webView.getSettings();
        // Pinch zoom stays available, while the on-screen zoom buttons are turned off on API 11+.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        }

        /**
         * 图片适应页面大小
         */
        webSettings.setUseWideViewPort(true);// 将图片调整到适应webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // 用于标说是从微客内部访问页面，区别与一般浏览器
        String ua = webSettings.getUserAgentString();
        // A fixed suffix is appended to the default user agent, so the pages can tell in-app
        // requests from ordinary browsers.
        webSettings.setUserAgentString(ua + "_weike");

        // 设置缓存
        webSettings.setAppCacheEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes of application cache, stored in the app's cache
        // directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // DOM Storage
        webSettings.setDomStorageEnabled(true);

        // set file permission
        webSettings.setAllowFileAccess(true);

        // Two bridges are exposed: "androidInterface", which is given this activity, the WebView
        // and the user, and "handler", which the scripts injected in onPageFinished call.
        JsInterface jsInterface = new JsInterface(this, this);
        jsInterface.setWebView(webView);

        jsInterface.setLoginedUser(getLoginedUser());
        webView.addJavascriptInterface(jsInterface, "androidInterface");
        webView.addJavascriptInterface(new Handler(), "handler");// 查看微客提供的js接口

        webView.setWebViewClient(new WebViewClient() {

            /**
             * 主要用来判断资源下载
             */
            @Override
            @TargetApi(11)
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // An empty response with null MIME type, encoding and stream makes the blocked
                // request load nothing; without white-list checking, the default loading applies.
                if (needCheckResource && !WhiteListUtils.checkInList(url)) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            /**
             * 此属性用来判断网页的跳转，如果没有此设置则会调用系统的浏览器功能，导致无法与webview交互 也是调用js的 window.location.href 命令页面跳转的关键
             * 
             * @param view
             * @param url
             * @return
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("SubscriptionMsgDetailActivity", url);
                /**
                 * js bridge queue message callback
                 */
                if ("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)) {
                    view.loadUrl("javascript:WeikeJSBridge.fetchQueue();");
                } else {
                    /**
                     * 不是bridge消息，正常跳转处理
                     */
                    if (url.startsWith("http") && WhiteListUtils.checkInList(url)) {
                        view.loadUrl(url, getWebViewHeader());
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);

                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // Always true, so the WebView never navigates on its own, and every in-app load
                // passes through the branch above.
                return true;
            }

            /**
             * 当网页开始加载时，这个函数被调用 我们在这个方法中，做开启progressbar的动作就可以了
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // JavaScript is switched on again at each page start and finish, before the bridge
                // script is injected.
                view.getSettings().setJavaScriptEnabled(true);
                progressBar.setVisibility(View.VISIBLE);
            }

            /**
             * 网页加载完毕。在这个方法里，关闭progressbar就可以了。
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The menu button first appears when a page finishes loading.
                rightBtnArea.setVisibility(View.VISIBLE);
                try {
                    // The bridge script is read from assets on every page finish and run as a
                    // javascript: URL. On an IOException injection is skipped, but the two handler
                    // calls below still run.
                    InputStream jsStream = getAssets().open("WeikeJSBridge.js");
                    String jsInjectStr;
                    try {
                        jsInjectStr = IOUtils.toString(jsStream, "utf-8");
                    } finally {
                        jsStream.close();
                    }

                    view.loadUrl("javascript:" + jsInjectStr);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 注入接口方法
                view.loadUrl("javascript:window.handler.getRemark(document.getElementById('text').innerText);");
                view.loadUrl("javascript:window.handler.getPublicName(document.getElementById('publicName').innerText);");
            }

        });

        /**
         * 视频播放支持
         */
        myWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(myWebChromeClient);
        // Make sure we get a finished event when web browser has finished
        // playing the video:
        webView.addJavascriptInterface(new JavaScriptInterface(myWebChromeClient),
                "_VideoEnabledWebView");

        webView.loadUrl(contentUrl, getWebViewHeader());

        // An empty listener still makes the container clickable, so taps on the video area are
        // consumed here and not passed to views beneath it.
        videoview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });


    }

    /**
     * Shared tap state of MyOnTouchListener; clear resets all three fields.
     */
    private int count = 0;
    private long firstClick = 0;
    private long lastClick = 0;

    /**
     * Detects a double tap on the fullscreen view. Taps at 1000 ms and 1300 ms are 300 ms apart,
     * under 500, so fullscreen ends. Taps at 1000 ms and 1700 ms are too far apart: the second tap
     * resets count and becomes a new first tap at 1700.
     */
    private class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (firstClick != 0 && System.currentTimeMillis() - firstClick > 500) {
                    count = 0;
                }
                count++;
                if (count == 1) {
                    firstClick = System.currentTimeMillis();
                } else if (count == 2) {
                    lastClick = System.currentTimeMillis();
                    if (lastClick - firstClick < 500) {// 双击
                        LogUtils.debug(FLAG, "双击退出全屏");
                        if (customView != null)
                            myWebChromeClient.onHideCustomView();
                    }
                    // After any second tap the state resets, whether or not it was fast enough.
                    clear();
                }
            }
            // Returns false so that the video view still receives the touch itself.
            return false;
        }
    }

    private void clear() {
        count = 0;
        firstClick = 0;
        lastClick = 0;
    }

    public void popupWindwShowSeting() {
        // Shown against the bottom of the root layout together with the dim layer; the dismiss
        // listener hides the layer again.
        bottomPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        foreGround.setVisibility(View.VISIBLE);
    };


    /**
     * 功能:选择转发方式展示的popWindow菜单
     */
    private void initPopuWindowSeting() {
        // Inflates a fresh share menu on every call. The forward, class and circle entries and the
        // extra row are taken by child position 0 to 3, so the layout order must match.
        LinearLayout popWindow =
                (LinearLayout) LayoutInflater.from(this).inflate(R.layout.share, null);

        TextView wxFriend = (TextView) popWindow.findViewById(R.id.weixin_friend);
        TextView wxMoment = (TextView) popWindow.findViewById(R.id.moment);
        // The WeChat friend and moment entries appear only when the WeChat package is installed.
        if (!isPkgInstalled("com.tencent.mm")) {
            wxFriend.setVisibility(View.GONE);
            wxMoment.setVisibility(View.GONE);
        } else {
            wxFriend.setVisibility(View.VISIBLE);
            wxMoment.setVisibility(View.VISIBLE);
        }

        LinearLayout viewLayout = (LinearLayout) popWindow.findViewById(R.id.share_content);
        TextView forwardView = (TextView) viewLayout.getChildAt(0);
        forwardView.setOnClickListener(this);
        TextView classView = (TextView) viewLayout.getChildAt(1);
        classView.setOnClickListener(this);
        TextView circleView = (TextView) viewLayout.getChildAt(2);
        circleView.setOnClickListener(this);
        LinearLayout otherView = (LinearLayout) viewLayout.getChildAt(3);
        for (int i = 0; i < otherView.getChildCount(); i++) {
            TextView view = (TextView) otherView.getChildAt(i);
            view.setOnClickListener(this);
        }

        // The class-circle entry is kept only for a teacher whose jxhd flag is enabled.
        if (UserType.TEACHER != getLoginedUser().getUserType() || !getLoginedUser().isJxhdEnable()) {
            classView.setVisibility(View.GONE);
        }

        // 更多
        LinearLayout otherLayout = (LinearLayout) popWindow.findViewById(R.id.other_option);
        for (int i = 0; i < otherLayout.getChildCount(); i++) {
            TextView view = (TextView) otherLayout.getChildAt(i);
            view.setOnClickListener(this);
        }

        if (preview || menu) {
            popWindow.findViewById(R.id.collect_public).setVisibility(View.GONE);// 收藏
            popWindow.findViewById(R.id.share_line1).setVisibility(View.GONE);
            popWindow.findViewById(R.id.share_tip).setVisibility(View.GONE);
            popWindow.findViewById(R.id.share_area).setVisibility(View.GONE);
            popWindow.findViewById(R.id.report).setVisibility(View.GONE);
        } else if (Validators.isEmpty(subMsgId)) {// 消息id不存在不进行举报
            popWindow.findViewById(R.id.report).setVisibility(View.GONE);// 举报
        }

        if (!isShowCollect) {// 如果不显示收藏
            popWindow.findViewById(R.id.collect_public).setVisibility(View.GONE);
        }

        // Without a public id, the detail entry is hidden and refresh gets margins of 15 dp left
        // and 25 dp right.
        if (Validators.isEmpty(publicId)) {
            popWindow.findViewById(R.id.subscription_detail).setVisibility(View.GONE);// 公众号详情
            TextView refresh = (TextView) popWindow.findViewById(R.id.refresh);// 刷新
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) refresh.getLayoutParams();
            params.setMargins((int) DisplayUtils.getPxByDp(this, 15), 0,
                    (int) DisplayUtils.getPxByDp(this, 25), 0);
        }

        Button cancel = (Button) popWindow.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        // The popup takes focus, fills the width and wraps its content in height.
        bottomPopupWindow = new PopupWindow(popWindow, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        bottomPopupWindow.setOutsideTouchable(true);
        bottomPopupWindow.setTouchable(true);
        bottomPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                foreGround.setVisibility(View.GONE);
                // Rebuilds the menu on every dismiss, so bottomPopupWindow is a new instance with
                // freshly evaluated visibility the next time it opens.
                initPopuWindowSeting();
            }
        });
        bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击外部关闭
        bottomPopupWindow.setAnimationStyle(R.style.anim_popupwindow);// 添加入场退场动画
    }

    /**
     * Called when the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) {
            // The page URL is saved here for the rotation reload in onResume.
            currentUrl = webView.getUrl();
            if (Build.VERSION.SDK_INT >= 11) {
                webView.onPause(); // works ONLY from API Level 11+, but it is required to stop
                                   // background audio on HTML5 sites
                isOnPause = true;
            }
            // Fullscreen video is left whenever the activity pauses.
            if (customView != null) {
                myWebChromeClient.onHideCustomView();
            }
        }
    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && isOnPause) {
            if (Build.VERSION.SDK_INT >= 11)
                webView.onResume();
        }
        // The saved page is reloaded with headers only if a configuration change arrived since the
        // last resume; the flag is cleared either way.
        if (!Validators.isEmpty(currentUrl) && rotate) {
            webView.loadUrl(currentUrl, getWebViewHeader());
            currentUrl = null;
        }
        rotate = false;
    };

    private boolean rotate;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only marks the change; the reload itself happens in onResume.
        rotate = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached and stopped before destroy, and the video container is emptied
        // first.
        rootLayout.removeView(webView);
        videoview.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen video and consumes the key; otherwise it finishes the
        // activity. Every key returns false here without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                myWebChromeClient.onHideCustomView();
                return true;
            } else {
                finish();
                LogUtils.debug(FLAG, "activity finish");
            }
        }
        return false;
    };

    /**
     * Notifies the class that the H.T.M.L. video has ended.
     */
    @SuppressWarnings("unused")
    class JavaScriptInterface {

        WebChromeClient mWebChromeClient;

        public JavaScriptInterface(WebChromeClient webChromeClient) {
            mWebChromeClient = webChromeClient;
        }

        /**
         * This is not called on the UI thread. Post a runnable to invoke loadUrl on the UI thread.
         */
        @JavascriptInterface
        public void notifyVideoEnd() {
            // JavaScript interface calls arrive off the UI thread, so hiding the view is posted to
            // the main looper.
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mWebChromeClient != null) {
                        mWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    public class MyWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String t) {
            // The toolbar title follows the page title.
            title.setText(t);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Load progress feeds the progress bar, which the WebViewClient shows at page start
            // and hides at page finish.
            progressBar.updateProgress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.debug(FLAG, "consoleMessage--" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        @SuppressLint("NewApi")
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Check if this is a fullscreen video
            if (view instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) view;
                View focusedChild = frameLayout.getFocusedChild();

                // Save video related variables
                mIsVideoFullscreen = true;
                // Saves the view and callback for onHideCustomView and attaches the double-tap
                // listener.
                customView = view;
                customView.setOnTouchListener(listener);
                customViewCallback = callback;
                // Hide the non-video view, add the video view, and show it
                webView.setVisibility(View.GONE);
                frameHead.setVisibility(View.GONE);
                // The video view fills the video container while the WebView and the header are
                // hidden.
                videoview.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                videoview.setVisibility(View.VISIBLE);
                LogUtils.debug(FLAG, "onShowCustomView");

                // A native VideoView reports completion through onCompletion, which leaves
                // fullscreen; onError returns false.
                if (focusedChild instanceof VideoView) {
                    VideoView videoView = (VideoView) focusedChild;
                    // Handle all the required events
                    videoView.setOnPreparedListener(this);
                    videoView.setOnCompletionListener(this);
                    videoView.setOnErrorListener(this);
                } else {
                    // Handle HTML5 video ended event only if the class is a SurfaceView
                    if (webView != null && webView.getSettings().getJavaScriptEnabled()
                            && focusedChild instanceof SurfaceView) {
                        // Run javascript code that detects the video end and notifies the Javascript interface
                        String js = "javascript:";
                        js += "var _ytrp_html5_video_last;";
                        js +=
                                "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                        js +=
                                "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                        {
                            js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                            js += "function _ytrp_html5_video_ended() {";
                            {
                                js += "_VideoEnabledWebView.notifyVideoEnd();"; // Must match Javascript
                                                                                // interface name and
                                                                                // method of
                                                                                // VideoEnableWebView
                            }
                            js += "}";
                            js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                        }
                        js += "}";
                        // On API 19+ the script runs through evaluateJavascript; on older versions
                        // it is run through loadUrl.
                        if (Build.VERSION.SDK_INT >= 19) {
                          webView.evaluateJavascript(js, null);
                      } else {
                          webView.loadUrl("javascript:" + js);
                      }
                    }
                }

                // Enter fullscreen video
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // Fullscreen and keep-screen-on are added with OR, so the window's other flags
                // stay as they were; landscape is forced after that.
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                layoutParams.flags |= android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(layoutParams);
                if (Build.VERSION.SDK_INT >= 14) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onHideCustomView() {
            // Undoes onShowCustomView: the video view is removed, the page and header come back,
            // and the saved references are cleared.
            if (mIsVideoFullscreen) {
                videoview.setVisibility(View.INVISIBLE);
                videoview.removeView(customView);
                webView.setVisibility(View.VISIBLE);
                frameHead.setVisibility(View.VISIBLE);

                // chromium 实现的回调不通知
                if (customViewCallback != null
                        && !customViewCallback.getClass().getName().contains(".chromium.")) {
                    customViewCallback.onCustomViewHidden();
                }

                mIsVideoFullscreen = false;
                // Remove the use of these objects and let the garbage collector clean-up
                customView = null;
                customViewCallback = null;

                // Exit fullscreen video
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // Both flags are cleared with AND NOT, orientation goes back to unspecified and
                // the system bars return to visible.
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                layoutParams.flags &=
                        ~android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(layoutParams);
                if (Build.VERSION.SDK_INT >= 14) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                LogUtils.debug(FLAG, "onHideCustomView");
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The end of native playback leaves fullscreen the same way as the back key.
            onHideCustomView();
        }
    }

    /**
     * 供页面js回传文章摘要和公众号名称
     */
    public class Handler {
        @JavascriptInterface
        public void getPublicName(String data) {
            // Page text replaces publicName only when no shareSource was passed in.
            if (Validators.isEmpty(shareSource.trim())) {
                publicName = data.trim();
            }
        }

        @JavascriptInterface
        public void getRemark(String data) {
            // The page remark is used only when no shareSummary was passed in. If
            // StringUtil.getRealLength reports more than 100, the text is cut to that length with
            // "..." appended.
            if (Validators.isEmpty(shareRemark)) {
                shareRemark = data.trim();
                if (StringUtil.getRealLength(shareRemark) > 100) {
                    shareRemark = StringUtil.cutOut(shareRemark, 100, "...");
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Handles every menu entry. The bundle is used only by the two QQ branches, and every
        // branch ends in the dismiss call at the bottom.
        Bundle params = new Bundle();
        switch (v.getId()) {
        // The bundle keys follow the QQ SDK share API; the image is the network URL or the local
        // icon path.
        case R.id.qq_friend:
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareRemark);
            params.putString("targetUrl", targetUrl);
            params.putString("imageUrl", imageUrl);
            params.putSerializable("cflag", 2);
            mTencent.shareToQQ(this, params, null);
            break;

        case R.id.forward:
            // add into temp detail
            MsgDetail detail =
                    new MsgDetail("99999999999999999999999999999999", getLoginedUser().getUserId(),
                            "", 0, getLoginedUser().getUserId(), true, MsgType.SHARE.getValue(),
                            targetUrl, new Date(), VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(),
                            getNoticeDB().getIntegerValue("needBack"), new Date());

            detail.setContentExt(imageUrl);
            detail.setContentExtOne(shareTitle);
            detail.setContentExtTwo(publicId);
            // A null name is stored as "" in the message.
            if (Validators.isEmpty(publicName)) {
                publicName = "";
            }
            detail.setContentExtFour(publicName);
            detail.setContentExtFive(shareRemark);
            DBManager.getMsgDetailDaoAdapter().addTempDetail(detail);

            Intent forwardIntent = new Intent(this, ForwordActivity.class);
            forwardIntent.putExtra(ForwordActivity.PARAM_MSGID,
                    "99999999999999999999999999999999");
            startActivity(forwardIntent);
            break;

        case R.id.class_circle:
            // The class-circle and circle screens receive the same share data: image, title,
            // remark, target URL and public id.
            Intent classIntent = new Intent(this, SendShareToClassActivity.class);
            classIntent.putExtra("shareUrl", imageUrl);
            classIntent.putExtra("shareTitle", shareTitle);
            classIntent.putExtra("shareRemark", shareRemark);
            classIntent.putExtra("targetUrl", targetUrl);
            classIntent.putExtra("publicId", publicId);
            startActivity(classIntent);
            break;
        case R.id.circle_share:
            Intent circleIntent = new Intent(this, ShareToChoseCircleActivity.class);
            circleIntent.putExtra("publicId", publicId);
            circleIntent.putExtra("shareTitle", shareTitle);
            circleIntent.putExtra("shareUrl", imageUrl);
            circleIntent.putExtra("shareRemark", shareRemark);
            circleIntent.putExtra("targetUrl", targetUrl);
            startActivity(circleIntent);
            overridePendingTransition(R.anim.slide_in_from_bottom, 0);
            break;
        case R.id.learning_circle:
            // The dialog text is trimmed, the soft keyboard is hidden and the text is handed to
            // uploadGzhToLearningCircle, which also dismisses the dialog.
            AlterDialogForShareGzhToLearn
                    .show(this, "分享到学习圈", shareTitle, imageUrl, new AlterDialogForShareGzhToLearn.OkOnclickListener() {
                        @Override
                        public void onClick(View v, DialogInterface dialogInterface, int which) {
                            EmotionEditText editText = (EmotionEditText) v.findViewById(R.id.saySomething);
                            String message = editText.getText().toString().trim();

                            InputMethodManager imm =
                                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                //隐藏软键盘
                                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                            }

                            uploadGzhToLearningCircle(message, dialogInterface);
                        }
                    }, new AlterDialogForShareGzhToLearn.CancelOnclickListener() {
                        @Override
                        public void onClick(View v, DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
            break;

        case R.id.moment:
            // The thumbnail comes from picPath, shrunk by ImageUtils.imageZoom with 30.0 and
            // encoded to bytes. The transaction is the current time in milliseconds, and the
            // bitmap is recycled after sending.
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = targetUrl;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = shareTitle;
            msg.description = shareRemark;
            Bitmap bm = BitmapFactory.decodeFile((picPath));
            msg.thumbData =
                    ImageUtils.bmpToByteArray(ImageUtils.imageZoom(bm, 30.0), true);
            SendMessageToWX.Req thumReq = new SendMessageToWX.Req();
            thumReq.transaction = String.valueOf(System.currentTimeMillis());
            thumReq.message = msg;
            // Timeline scene posts to Moments; the weixin_friend branch below differs only in
            // using the session scene.
            thumReq.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(thumReq);

            ImageUtils.bitmapRecycle(bm);
            break;
        case R.id.weixin_friend:
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = targetUrl;
            WXMediaMessage wxMsg = new WXMediaMessage(webObj);
            wxMsg.title = shareTitle;
            wxMsg.description = shareRemark;
            Bitmap bmp = BitmapFactory.decodeFile((picPath));
            wxMsg.thumbData =
                    ImageUtils.bmpToByteArray(ImageUtils.imageZoom(bmp, 30.0), true);
            SendMessageToWX.Req thumbReq = new SendMessageToWX.Req();
            thumbReq.transaction = String.valueOf(System.currentTimeMillis());
            thumbReq.message = wxMsg;
            thumbReq.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(thumbReq);

            ImageUtils.bitmapRecycle(bmp);
            break;

        case R.id.qq_zone:
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareRemark);
            params.putString("targetUrl", targetUrl);
            // Qzone takes the image as a one-element list instead of a single string.
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(imageUrl);
            params.putStringArrayList("imageUrl", imageUrls);
            mTencent.shareToQzone(this, params, null);
            break;
        case R.id.subscription_detail:
            Intent intent = new Intent(this, SubscriptionDetailActivity.class);
            intent.putExtra("publicId", publicId);
            startActivity(intent);
            break;
        case R.id.collect_public:
            // The task gets three Params in order: the ticket, the collect/add.json URL on the
            // user's configured host, and the form map built for resource type 4.
            BaseHttpTask task = new BaseHttpTask(this, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Results result) {
                    ToastUtils.displayTextShort(SubscriptionMsgDetailActivity.this, "收藏成功");
                    // The saved share is sent back with RESULT_OK and collectResult 1; the object
                    // is null when the response lacks an id or createTime.
                    CollectShare share = collectDoSuccess(result, 4);
                    Intent intent = new Intent();// 传递至主界面
                    intent.putExtra("collectResult", 1);
                    intent.putExtra("collectObj", share);
                    setResult(RESULT_OK, intent);
                }
            });

            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Results result) {
                    ToastUtils.displayTextShort(SubscriptionMsgDetailActivity.this, "收藏失败");
                }
            });
            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                @Override
                public Object dataCallback(JSONObject data) throws JSONException {
                    // The JSON response is turned into the result object that successCallback then
                    // reads.
                    return JsonEntityUtils.getCollectShareAdd(data);
                }
            });
            Params p = new Params(loginedUser.getTicket());
            Params u =
                    new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/collect/add.json");
            Map<String, String> map = getCollectParamsMap(4);
            Params prms = new Params(map);
            task.execute(p, u, prms);

            break;
        case R.id.refresh:
            // The menu button stays hidden until onPageFinished shows it again after the reload.
            rightBtnArea.setVisibility(View.INVISIBLE);
            webView.reload();
            break;

        case R.id.copy:// 复制链接
            ClipboardUse(targetUrl);
            break;

        case R.id.open_browser:// 外部浏览器打开
            startSystemBrowser(targetUrl);
            break;

        case R.id.report:
            Intent intentReport = new Intent(this, ReportReasonActivity.class);
            // The report screen gets the source type and subMsgId, which must be non-empty for
            // this entry to be visible.
            intentReport.putExtra("report_source_type", ReportSourceEnum.GZH);
            intentReport.putExtra("report_share_id", subMsgId);
            startActivity(intentReport);
            break;
        }

        // Runs after every entry, cancel included, and the dismiss listener rebuilds the menu.
        bottomPopupWindow.dismiss();
    }

    /**
     * Builds and stores a local CollectShare only when the response map has non-null id and
     * createTime; otherwise nothing is stored and null is returned. Type 4 adds the link, title
     * and image.
     */
    private CollectShare collectDoSuccess(Results result, int resType) {
        Map<String, Object> jsonObj = (Map<String, Object>) result.getObject();
        String id;
        long createTime;
        String avatarUrl;
        CollectShare collectObj = null;
        if (jsonObj.containsKey("id") && jsonObj.containsKey("createTime")
                && jsonObj.get("id") != null && jsonObj.get("createTime") != null) {
            id = (String) jsonObj.get("id");
            createTime = (Long) jsonObj.get("createTime");
            avatarUrl = (String) jsonObj.get("avatarUrl");

            collectObj = new CollectShare();
            collectObj.setId(id);
            collectObj.setCreationTime(createTime);
            collectObj.setAvatarUrl(avatarUrl);
            collectObj.setFromType(1);
            collectObj.setResType(resType);
            collectObj.setSourceId(publicId);
            collectObj.setSourceName(publicName);
            collectObj.setUserId(loginedUser.getUserId());

            if (resType == 4) {
                collectObj.setContent(targetUrl);
                collectObj.setTitle(shareTitle);
                collectObj.setPicUrls(imageUrl);
            }

            collectShareDao.addOneCollectShare(collectObj);
        }
        return collectObj;
    }

    /**
     * Form fields of the collect request. sourceName falls back to the WebView title text when
     * publicName is empty, and ext carries the JSON from getExtParam.
     */
    private Map<String, String> getCollectParamsMap(int resType) {
        Map<String, String> re = new HashMap<String, String>();
        re.put("userId", loginedUser.getUserId());
        re.put("avatarUrl", "");
        re.put("fromType", "3");
        re.put("sourceId", publicId);
        re.put("sourceName", TextUtils.isEmpty(publicName) ? title.getText().toString() : publicName);
        re.put("resType", resType + "");
        if (resType == 4) {
            re.put("content", targetUrl);
        }
        String ext = getExtParam(resType);
        re.put("ext", ext);

        return re;
    }

    private String getExtParam(int resType) {
        Map<String, String> map = new HashMap<String, String>();

        // Only type 4 has extra fields; for any other type the map stays empty and fastjson
        // serialises it as "{}".
        if (resType == 4) {
            map.put("title", shareTitle);
            map.put("publicId", publicId);
            map.put("picUrls", imageUrl);
            map.put("remark", shareRemark);
        }

        String ext = JSON.toJSONString(map);
        LogUtils.info("collect add json", ext);
        return ext;
    }

    /**
     * Created with the instance, before onShowCustomView attaches it to a custom view.
     */
    private MyOnTouchListener listener = new MyOnTouchListener();

    /**
     * 将分享图标复制到SD卡
     * 
     * @param strOutFileName
     */
    public void copyImagToSD(String strOutFileName) {
        // Copies only when the file does not exist yet, so the icon is written once and reused.
        File f = new File(strOutFileName);
        if (!f.exists()) {
            InputStream myInput;
            OutputStream myOutput = null;
            myInput = this.getResources().openRawResource(R.raw.share_icon);
            try {
                myOutput = new FileOutputStream(strOutFileName);
                byte[] buffer = new byte[1024];
                // Copies 1 KB at a time; read returns -1 at end of stream, which stops the loop.
                int length = myInput.read(buffer);
                while (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myOutput.flush();
                myInput.close();
                myOutput.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes both streams again, so they are also released on
                // failure; errors are only printed.
                try {
                    myInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (myOutput != null) {
                    try {
                        myOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 分享公众号文章到学习圈
     * 
     * @param words
     * @param dialog
     */
    private void uploadGzhToLearningCircle(String words, DialogInterface dialog) {
        // Builds a local learning-circle post with a new UUID. Media and document fields are
        // empty, while the web title, remark, URL, public id, ING status and current time are set.
        final LearningCircle learningCircle = new LearningCircle();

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
        // The local icon path is not sent as a cover; only a network image is used.
        if (SHARE_ICON_PATH.equals(imageUrl)) {
            learningCircle.setWebCoverPic("");
        } else {
            learningCircle.setWebCoverPic(imageUrl);
        }
        learningCircle.setWebRemark(shareRemark);
        learningCircle.setWebUrl(targetUrl);
        learningCircle.setWebParam(publicId);
        learningCircle.setCreationTime(new Date().getTime());
        learningCircle.setShareType(ShareTypeEnum.WEB.getValue());
        learningCircle.setStatus(ShareStatusEnum.ING.getValue());
        learningCircle.setCommentData("[]");
        learningCircle.setPraiseData("[]");
        learningCircle.setCommentList(null);
        learningCircle.setPraiseList(null);
        learningCircle.setLocalData(true);
        learningCircle.setOwnerUserId(getLoginedUser().getUserId());

        // The dialog is dismissed at once; 800 ms later the service is started with the user and
        // the post.
        dialog.dismiss();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(SubscriptionMsgDetailActivity.this, LearningShareService.class);
                in.putExtra("loginedUser", getLoginedUser());
                in.putExtra("learningCircle", learningCircle);
                startService(in);
            }
        }, 800);
    }

    /**
     * 获取链接中 ?msgId= 之后的内容作为msgId，没有则返回空字符串
     * 
     * @param linkUrl
     * @return
     */
    private String getMsgId(String linkUrl) {
        // Returns everything after "?msgId=", so "h/p?msgId=42&x=1" gives "42&x=1"; a null link or
        // one without the marker gives "".
        String msgId = "";
        if (linkUrl != null && linkUrl.indexOf("?msgId=") != -1) {
            msgId = linkUrl.substring(linkUrl.indexOf("?msgId=") + "?msgId=".length());
        }
        return msgId;
    }

}
