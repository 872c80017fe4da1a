/*
 * Shows an authorization page in a WebView by posting a URL-encoded form to the authorize path
 * under the user's configured etoh URL. The static loadAuthUrl builds the form from the app id,
 * user id, ticket and state, and can be used with any WebView. onCreate enables JavaScript, keeps
 * navigation inside the view with a plain WebViewClient, and calls loadAuthUrl with the intent
 * extras.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 第三方应用授权页：打开 {etohUrl}/oauth/authorize.htm，由用户确认是否授权应用(appId)使用其账号。
 * 主页在登录参数 isAuth 为真时打开；网页也可通过 JS 的 startAuth 在当前网页中加载授权页。
 */
public class OAuthTwoActivity extends BaseActivity {
    private static final String TAG = OAuthTwoActivity.class.getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.webView)
    private WebView webView;

    /**
     * 在指定网页中以表单方式加载授权页
     */
    public static void loadAuthUrl(WebView webView, LoginedUser loginedUser, String appId, String state) {
        // Returns silently, loading nothing, when the view, the user or the site config is
        // missing.
        if (webView == null || loginedUser == null || loginedUser.getWebsiteConfig() == null) {
            return;
        }
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/oauth/authorize.htm";
        StringBuilder data = new StringBuilder();
        // Every value goes through encode, so a null becomes an empty field; a null state, for
        // example, ends the body with "&state=".
        data.append("appId=").append(encode(appId));
        data.append("&userId=").append(encode(loginedUser.getUserId()));
        data.append("&ticket=").append(encode(loginedUser.getTicket()));
        data.append("&state=").append(encode(state));
        LogUtils.debug(TAG, "授权页：" + url);
        try {
            // The form is sent as the UTF-8 bytes of the body. UTF-8 is a charset Java requires,
            // so the catch only logs.
            webView.postUrl(url, data.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtils.error(TAG, e);
        }
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the raw value is used unencoded.
            return value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth_two);
        title.setText("授权登录");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        loadAuthUrl(webView, getLoginedUser(), getIntent().getStringExtra("appId"), getIntent().getStringExtra("state"));
    }
}
