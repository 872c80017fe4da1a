/*
 * Shows the online help page in a WebView, with a header whose skin and right button depend on
 * which screen opened it. onCreate reads the "From" extra to choose the site address, the mapType
 * query value and the skin type: the login and gateway paths use fixed values, while the settings
 * path reads them from the logged-in user and adds a button that opens FeedbackActivity. When a
 * network is available, webEvent installs the WebView clients before the help URL is loaded, so
 * page titles go to the header and followed links stay inside the WebView. The return button walks
 * back through WebView history before closing the screen.
 */
package com.selmelia.weike.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.feedback.FeedbackActivity;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;

/**
 * 帮助文档界面
 */
public class HelpDocActivity extends BaseActivity
{

    private static final String TAG = HelpDocActivity.class.getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.helpWebView)
    private WebView mWebView;

    @InjectView(R.id.rightBtn2)
    private Button rightBtn2;

    @InjectView(R.id.helpHead)
    private RelativeLayout helpHead;

    /**
     * Sent as the mapType query parameter of the help URL; onCreate sets it to -100 on the login
     * and gateway paths and to the user's own value on the settings path.
     */
    private int mapType;

    private String website; // 存储平台的访问主地址

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_doc);

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back steps through pages visited inside the WebView first, and closes the screen
                // only once there is no history left.
                if (mWebView.canGoBack())
                {
                    mWebView.goBack();
                }
                else
                {
                    finish();
                }
            }
        });

        // Any From value other than the three checked here skips both branches, so no header skin
        // is applied and the right button gets no text or listener.
        String from = getIntent().getStringExtra("From");
        if ("LoginActivity".equals(from) || "GatewayActivity".equals(from))
        {
            //登录不获取个人mapType
            mapType = -100;
            website = getIntent().getStringExtra("website");
            changeHeadColor(0);
        }
        else if ("SettingActivity".equals(from))
        {
            mapType = getLoginedUser().getMapType();
            website = getLoginedUser().getWebsiteConfig().getEtohUrl();
            changeHeadColor(getLoginedUser().getSetType());
            // Only the settings path turns the right button into a question button that opens
            // FeedbackActivity.
            rightBtn2.setText("提问");
            rightBtn2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(HelpDocActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Without a network the WebView clients are not installed and no page is loaded; only a
        // short toast is shown.
        if (ContextUtils.hasNetwork(this))
        {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // The clients are set before loadUrl so that the first page's title and any redirects
            // already go through them.
            webEvent();
            // With mapType -100, for example, this is website followed by /help.htm?mapType=-100.
            String helpUrl = website + "/help.htm" + "?mapType=" + mapType;
            LogUtils.debug(TAG, "帮助链接地址： " + helpUrl);
            mWebView.loadUrl(helpUrl);
        }
        else
        {
            ToastUtils.displayTextShort(getApplicationContext(), "当前网络不可用,请检查!");
        }
    }

    private void webEvent()
    {
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String data)
            {
                // Each page title the WebView reports replaces the header text, so following a
                // link also updates the title.
                title.setText(data);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the URL here and returning true keeps every link navigation inside this
                // WebView instead of handing it to another app.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // 证书无效时不加载页面
                handler.cancel();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Sets the header background for a skin type. A cached bitmap is used if present; otherwise
     * one is built by SkinChooseUtil at the screen's pixel width and then cached. If building
     * fails, a plain colour is used and nothing is cached, so the next call tries to build it
     * again.
     */
    private void changeHeadColor(int type)
    {
        SkinChooseUtil skinChooseUtil = new SkinChooseUtil(this);

        // The cache key includes type, so each skin type keeps its own cached bitmap.
        Bitmap bitmap = CacheUtils.getBitmapFromCache("top_head_bg" + type);
        if (bitmap == null)
        {
            // For type 2 the asset path is skin/type2/dingbu.png and the cache key is
            // top_head_bg2.
            bitmap = skinChooseUtil.createRepeaterReturnBitmap(DisplayUtils.getDisplayMetrics(this).widthPixels, "skin/type" + (type) + "/dingbu.png");

            if (bitmap == null)
            {
                helpHead.setBackgroundColor(SkinChooseUtil.getTopPopupBgColor(type));
                return;
            }
            else
            {
                CacheUtils.setBitmapToCache("top_head_bg" + type, bitmap);
            }
        }

        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        helpHead.setBackgroundDrawable(drawable);
    }
}
