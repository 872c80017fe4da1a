/*
 * Base for web-page screens. It keeps references to the page header, quick-button views and
 * progress bar, looked up again each time setContentView runs. It also supplies a WebChromeClient
 * that drives the progress bar and records and shows page titles. The client has an effect only
 * once a WebView uses it, and every looked-up field stays null when the layout lacks that view.
 */
package com.selmelia.weike.android.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.view.progress.WebViewProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页页面基类：标题栏之外的网页头部、快捷按钮、加载进度条、文件选择回调
 */
public class WebViewBaseActivity extends BaseTitle2Activity {

    /** 网页选择文件的回调 */
    protected ValueCallback<Uri> mUploadMessage;
    /** 拍照选择文件的结果 */
    protected Uri result;
    /**
     * Assigned only when the progressBar view is a WebViewProgressBar, so it may remain null.
     */
    protected WebViewProgressBar progressBar;
    protected View frameHead;
    protected View quickBtnArea;
    protected View quickBtn;
    protected View moreImage;
    /** 各网址对应的网页标题 */
    protected Map<String, String> titles = new HashMap<String, String>();

    /** 默认：更新进度条和标题 */
    protected WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // The bar is hidden at 100 and shown below it, so each new load makes it visible
                // again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                progressBar.updateProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String pageTitle) {
            super.onReceivedTitle(view, pageTitle);
            // Titles are keyed by the WebView's current URL; a newer title for the same URL
            // replaces the older one.
            if (view.getUrl() != null && pageTitle != null) {
                titles.put(view.getUrl(), pageTitle);
            }
            // title is the inherited title-bar view and is null-checked in case the layout has
            // none.
            if (title != null && pageTitle != null) {
                title.setText(pageTitle);
            }
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looking the views up after every content change keeps the fields pointing at the current
        // layout's views.
        findWebViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findWebViews();
    }

    private void findWebViews() {
        frameHead = findViewById(R.id.frameHead);
        quickBtnArea = findViewById(R.id.quickBtnArea);
        quickBtn = findViewById(R.id.quickBtn);
        moreImage = findViewById(R.id.moreImage);
        View bar = findViewById(R.id.progressBar);
        if (bar instanceof WebViewProgressBar) {
            progressBar = (WebViewProgressBar) bar;
        }
    }
}
