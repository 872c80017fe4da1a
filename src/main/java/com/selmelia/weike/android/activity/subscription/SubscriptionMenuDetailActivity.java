/*
 * Shows a subscription account's menu page in a WebView, loaded from the "menuLink" extra, with a
 * bottom popup of page actions. The WebViewClient turns one fixed bridge URL into a call to
 * WeikeJSBridge.fetchQueue and loads http links in place when WhiteListUtils accepts them. It
 * hands any other URL to an external activity, and after each page finishes it injects
 * WeikeJSBridge.js from the app's assets. Pages call back through the "androidInterface" object,
 * whose onReceiveValue runs a JSON array of actions. The current URL is saved in onPause and
 * reloaded in onResume.
 */
package com.selmelia.weike.android.activity.subscription;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.view.ViewHelper;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.activity.WebViewBaseActivity;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.WhiteListUtils;
import com.selmelia.weike.android.view.progress.WebViewProgressBar;

import java.io.IOException;
import java.io.InputStream;

/**
 * 公众号菜单详情
 */
public class SubscriptionMenuDetailActivity extends WebViewBaseActivity implements View.OnClickListener {
	/**
	 * Set in onPause and used and cleared in onResume, so a saved page reloads only once.
	 */
	private String currentUrl;
	@InjectView(R.id.webMenuUrl)
	private WebView webMenuUrl;
	/**
	 * Read from the intent extras and passed on to SubscriptionDetailActivity.
	 */
	private String publicId;
	private String menuLink;
	@InjectView(R.id.root_sub_menu_detail)
	private RelativeLayout subscriptMenuDetail;
	@InjectView(R.id.foreground)
	private View	foreGround;
	/**
	 * Built once by initPopuWindowSeting during init, before the title-bar button that shows it
	 * can be tapped.
	 */
	private PopupWindow bottomPopupWindow = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_menu_details);
		
		progressBar = (WebViewProgressBar) findViewById(R.id.progressBar);
		
		Intent intent = getIntent();
		publicId = intent.getStringExtra("publicId");
		menuLink = intent.getStringExtra("menuLink");
		
		// init loads menuLink, so the extras must be read before this call.
		init();
	}

    @Override
    protected BaseTitle2Activity.TitleBarWraper initTitle() {
        return new BaseTitle2Activity.TitleBarWraper(null, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        }, R.drawable.nav_more_or_set, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindwShowSeting();
            }
        });
    }
	
	@SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // The dimming overlay is drawn at 30% opacity and is visible only while the popup is open.
        ViewHelper.setAlpha(foreGround, 0.3f);
        initPopuWindowSeting();
        
    	webMenuUrl.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This fixed URL is treated as a signal, not a page: nothing is loaded, and the
				// page's bridge queue is fetched instead.
				if("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)){
					// 调用js方法
					view.loadUrl("javascript:WeikeJSBridge.fetchQueue();");
				}else if(url.startsWith("http") && WhiteListUtils.checkInList(url)){
					// Only URLs that start with "http" and pass the whitelist stay in this
					// WebView. For example, a "tel:" link, or an http link outside the list, goes
					// to the external branch.
					view.loadUrl(url);
				} else{
					// The URL is handed to whatever activity handles ACTION_VIEW. Failures, such
					// as having no handler, are printed and ignored.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Returns true in every case, because each branch either loads the URL itself or
				// sends it elsewhere.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				
				try {
					// The script is injected after every page finishes, so each newly loaded page
					// gets the bridge. The finally block closes the asset stream even if reading
					// it fails.
					InputStream in = getAssets().open("WeikeJSBridge.js");
					try {
						String js = IOUtils.toString(in, "utf-8");
						view.loadUrl("javascript:" + js);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        });
    	
    	// Downloads are never handled in the WebView; their URL is passed to an external viewer,
    	// and a missing handler is only printed.
    	webMenuUrl.setDownloadListener(new DownloadListener() {  
            @Override  
            public void onDownloadStart(String url, String userAgent,  
                    String contentDisposition, String mimetype,  
                    long contentLength) {  
                Uri uri = Uri.parse(url);   
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
                try {
                    startActivity(intent);  
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }  
        }); 
    	
    	webMenuUrl.setWebChromeClient(webChromeClient);
    	
    	// 是否开启Html5
        boolean isSupportHtml5 = true;
    	// Built-in zoom stays on for pinch gestures, while on API 11 and above (where
    	// setDisplayZoomControls exists) the on-screen zoom buttons are hidden.
    	WebSettings webSettings = webMenuUrl.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);// 隐藏自带的缩放控件
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        // "androidInterface" is the global name under which page scripts reach JsInterface.
        webMenuUrl.addJavascriptInterface(new JsInterface(), "androidInterface");

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        if (isSupportHtml5) {
            // 设置缓存模式
            webSettings.setAppCacheEnabled(true);
            // The app cache is limited to 8 * 1024 * 1024 = 8,388,608 bytes and lives in the app's
            // cache directory.
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            webSettings.setAppCachePath(appCachePath);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 开启DOM storage API 功能
            webSettings.setDomStorageEnabled(true);
            // 开启file协议
            webSettings.setAllowFileAccess(true);
        }
        
    	// The menu page loads only after the client, the bridge and the settings are in place.
    	webMenuUrl.loadUrl(menuLink);
    }
	
	public void popupWindwShowSeting()
	{
	    // Anchored to the bottom of the root layout; the overlay is shown along with it and hidden
	    // by the dismiss listener.
	    bottomPopupWindow.showAtLocation(subscriptMenuDetail, Gravity.BOTTOM, 0, 0);
	    foreGround.setVisibility(View.VISIBLE);
	}
	
	private void initPopuWindowSeting() {
        LinearLayout popWindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.share, null);
        
        // 隐藏不需要的部分
        popWindow.findViewById(R.id.share_line1).setVisibility(View.GONE);
        popWindow.findViewById(R.id.share_tip).setVisibility(View.GONE);
        popWindow.findViewById(R.id.share_area).setVisibility(View.GONE);
        popWindow.findViewById(R.id.report).setVisibility(View.GONE);
        
        LinearLayout otherLayout = (LinearLayout) popWindow.findViewById(R.id.other_option);
        // The loop stops one child short of the end. For example, with 5 children only indices 0
        // to 3 get this activity as their click listener. Each child is cast to TextView.
        for (int i = 0; i < otherLayout.getChildCount() - 1; i++) {
            TextView view = (TextView) otherLayout.getChildAt(i);
            view.setOnClickListener(this);
        }
        
        Button cancel = (Button) popWindow.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        // Passing true makes the popup focusable, so it takes key and touch input while it is
        // shown.
        bottomPopupWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bottomPopupWindow.setOutsideTouchable(true);
        bottomPopupWindow.setTouchable(true);
        
        // The overlay is hidden however the popup closes, whether by button, outside touch or back
        // key.
        bottomPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                foreGround.setVisibility(View.GONE);
            }
        });
        
        // A background drawable is set because, on older platform versions, outside touches do not
        // dismiss a PopupWindow without one.
        bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        bottomPopupWindow.setAnimationStyle(R.style.anim_popupwindow);
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the WebView's history and leaves the screen only
		// when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webMenuUrl.canGoBack()) {
			webMenuUrl.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!Validators.isEmpty(currentUrl)){
			webMenuUrl.loadUrl(currentUrl);
			currentUrl = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		currentUrl = webMenuUrl.getUrl();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        webMenuUrl.destroy();
    }

    @Override
    public void onClick(View v) {
        // The cancel button and any unmatched id fall to default; the popup is dismissed after
        // every click.
        switch (v.getId()) {
        case R.id.subscription_detail:
            Intent intent = new Intent(this, SubscriptionDetailActivity.class);
            intent.putExtra("publicId", publicId);
            startActivity(intent);
            break;
        case R.id.refresh:
        	webMenuUrl.reload();
            break;
        case R.id.copy:
            ClipboardUse(webMenuUrl.getUrl());
            break;
        case R.id.open_browser:
            startSystemBrowser(webMenuUrl.getUrl());
            break;
        default:
            break;
        }
        
        bottomPopupWindow.dismiss();
    }
    
    public class JsInterface{
        
        @JavascriptInterface
        public void onReceiveValue(String value){
            try {
                // The value must be a JSON array of action objects. A parse error or bad entry is
                // caught and printed, and any remaining entries are skipped.
                JSONArray array = JSONArray.parseArray(value);
                
                for(int i=0;i<array.size();i++){
                    JSONObject object = array.getJSONObject(i);
                    String actionType = object.getString("actionType");
                    String name = object.getString("name");
                    String publicId = object.getString("publicId");
                    JSONArray urls = object.getJSONArray("urls");
                    String[] imageUrls = null;
                    
                    // imageUrls stays null when "urls" is missing or empty.
                    if(urls != null && urls.size() > 0){
                        imageUrls = new String[urls.size()];
                        urls.toArray(imageUrls);
                    }
                    
                    // With fastjson, getIntValue gives 0 when "index" is absent.
                    int index = object.getIntValue("index");
                    
                    if("viewImage".equals(actionType)){
                        // 查看图片
                        ActivityHelper.gotoViewImageActivity(SubscriptionMenuDetailActivity.this, 2, index, imageUrls);
                    }else if("viewPublicInfo".equals(actionType)){
                        // 查看公众号信息
                        Intent intent = new Intent(SubscriptionMenuDetailActivity.this, SubscriptionDetailActivity.class);
                        intent.putExtra("publicId", publicId);
                        startActivity(intent);
                    }else if("isSoftInstalled".equals(actionType)){
                        // 检查是否安装及版本号
                        final PackageInfo info = ContextUtils.getPackageInfo(SubscriptionMenuDetailActivity.this, name);

                        final JSONObject json = new JSONObject();
                        
                        // If the package is not found, the page receives an empty object "{}"
                        // rather than version fields.
                        if (info != null)
                        {
                            json.put("vCode", info.versionCode);
                            json.put("vName", info.versionName);
                        }
                        
                        // The reply goes through handler rather than calling loadUrl directly from
                        // the bridge thread. The JSON is embedded in single quotes as the argument
                        // of doAfterCheckInstalled.
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                webMenuUrl.loadUrl("javascript:doAfterCheckInstalled('"+json.toString()+"');");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
