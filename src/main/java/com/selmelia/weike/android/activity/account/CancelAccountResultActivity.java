/*
 * Shows the outcome of an account cancellation, chosen by the boolean CANCEL_SUCCESS extra. On
 * success it shows the success image and two buttons that both log out and finish every activity.
 * On failure it shows a customer service phone line and a back button that returns to
 * CommonActivity.
 */
package com.selmelia.weike.android.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.CommonActivity;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.util.AreaPackageConfig;

/**
 * 注销结果页面
 *
 */
public class CancelAccountResultActivity extends BaseActivity{
	
	/**
	 * Intent extra key read in onCreate; callers put true or false under it.
	 */
	public static final String CANCEL_SUCCESS = "cancel_success";
	@InjectView(R.id.title)  //标题
	private TextView title;
	@InjectView(R.id.cancel_result_img)//注销 结果图片
	private ImageView resultImg;
	@InjectView(R.id.tip)//成功 or 失败
	private TextView tip;
	@InjectView(R.id.fail_area)//如果注销失败显示一行 联系客服
	private LinearLayout failArea;
	@InjectView(R.id.call)//客服电话
	private TextView call;
	@InjectView(R.id.back)  //失败显示返回 ，成功 显示返回登录页
	private Button back;
	@InjectView(R.id.exit)//注销成功显示 退出登录按钮
	private Button exit;
	
	private boolean cancelSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_result);
		// A missing extra reads as false, so the failure layout is shown.
		cancelSuccess = getIntent().getBooleanExtra(CANCEL_SUCCESS, false);
		initWidgits();
	}
	
	private void initWidgits(){
		title.setText("注销账号");
		
		if(cancelSuccess){
			resultImg.setImageResource(R.drawable.cancel_account_success);
			tip.setText("账号注销成功");
			failArea.setVisibility(View.GONE);
			back.setText("返回登录页");
			exit.setVisibility(View.VISIBLE);
			back.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// Finishes all activities first, then logs out.
					ActivityManager.finishAllActivity();
					doLogout();
				}
			});
			exit.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					doLogout();
					// Here the order is reversed: logout runs first, and finishing all activities
					// is posted 50 ms later on the activity's handler.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ActivityManager.finishAllActivity();
						}
					}, 50);
				}
			});
			
		}else{
			resultImg.setImageResource(R.drawable.cancel_account_fail);
			tip.setText("抱歉，账号注销失败");
			failArea.setVisibility(View.VISIBLE);
			// The cancel_account_call string takes the configured service number as its format
			// argument.
			String customerPhone = String.format(getString(R.string.cancel_account_call), AreaPackageConfig.getCallPhone());
			call.setText(customerPhone);
			back.setText("返回");
			back.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					ActivityManager.backToActivity(CommonActivity.class.getSimpleName());
				}
			});
			exit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Overridden with an empty body, so whatever BaseActivity does on back press is skipped on
	 * this page.
	 */
	@Override
	protected void onBackPress() {
	}
	
}
