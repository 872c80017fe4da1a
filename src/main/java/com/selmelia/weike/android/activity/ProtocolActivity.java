/*
 * Shows the sign-up agreement page in a WebView, loaded from the site base URL passed as the
 * "website" extra with /protocol.html appended. The header bar uses the logged-in user's skin type
 * when opened from AboutWeikeActivity and skin 0 otherwise. The header background is a screen-wide
 * bitmap built from that skin's asset and cached per type. Without a network connection nothing is
 * loaded and a toast is shown instead.
 */
package com.selmelia.weike.android.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;

public class ProtocolActivity extends BaseActivity {
    @InjectView(R.id.protocol_webview)
    private WebView mWebView;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.protocolHead)
    private RelativeLayout protocolHead;
    private String websiteConfig;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseweb_protocol);
        websiteConfig = getIntent().getStringExtra("website");
        String from = getIntent().getStringExtra("From");
        // Callers that set From to AboutWeikeActivity get the user's skin header; any other or
        // missing From value gets skin 0.
        if ("AboutWeikeActivity".equals(from)) {
            changeHeadColor(getLoginedUser().getSetType());
        } else {
            changeHeadColor(0);
        }
        title.setText(getResources().getString(R.string.signup_selmelia_aggrement));

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.this.finish();
            }
        });

        if (ContextUtils.hasNetwork(this)) {
            // The WebView is configured and its clients are installed before loadUrl, so the first
            // page already uses them.
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webEvent();
            mWebView.loadUrl(websiteConfig + "/protocol.html");
        } else {
        	ToastUtils.displayTextShort(getApplicationContext(), "当前网络不可用,请检查!");
        }
    }

    private void webEvent() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void changeHeadColor(int type) {
        SkinChooseUtil util = new SkinChooseUtil(this);
        // The cached bitmap is keyed by type, so each skin type reuses only its own bitmap; the help
        // screen caches the same header under the same key.
        String cacheKey = "top_head_bg" + type;
        Bitmap bitmap = CacheUtils.getBitmapFromCache(cacheKey);
        // On a cache miss the header is built from the skin asset at screen width; if that fails,
        // the skin's solid colour is used and nothing is cached, so the next call tries the asset
        // again.
        if (bitmap == null) {
            int width = DisplayUtils.getDisplayMetrics(this).widthPixels;
            bitmap = util.createRepeaterReturnBitmap(width, "skin/type" + type + "/dingbu.png");
            if (bitmap == null) {
                protocolHead.setBackgroundColor(SkinChooseUtil.getTopPopupBgColor(type));
                return;
            }
            CacheUtils.setBitmapToCache(cacheKey, bitmap);
        }
        // Wrapping with the activity's resources gives the drawable the screen's density.
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        protocolHead.setBackgroundDrawable(drawable);
    }

}
