/*
 * Shows the points-rule page for the logged-in user's type in a WebView, with a back button that
 * closes the activity.
 */
package com.selmelia.weike.android.activity.integral;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;

public class IntegralRuleDetailActivity  extends BaseActivity {
	
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
    @InjectView(R.id.integralRuleDetail)
	private WebView integralRuleDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.integral_rule_detail);
		
		initWidget();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWidget() {
		title.setText("规则说明");
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WebSettings webSettings = integralRuleDetail.getSettings();
		// 让网页自适应屏幕宽度
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		integralRuleDetail.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("http://") == -1) {
					return false;
				} else {
					view.loadUrl(url);
					return true;
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			
		});
		// The page name is the user type's value under the static domain. The current time,
		// appended as a query string, gives every load a distinct URL so that a cached copy is not
		// reused.
		String url = AreaPackageConfig.getStaticDomain() + "/appstore/static/scorerule/" + getLoginedUser().getUserType().getValue() + ".html?" + System.currentTimeMillis();
		integralRuleDetail.loadUrl(url);
	}
}
