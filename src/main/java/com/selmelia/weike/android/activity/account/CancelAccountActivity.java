/*
 * Opens the account cancellation flow. The back arrow finishes this screen, and the next button
 * picks the following screen based on whether the logged-in user has a bound phone.
 */
package com.selmelia.weike.android.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;

/**
 * 注销账号
 *
 */
public class CancelAccountActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.next)
	private Button next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_account);
		initWidgits();
		initEvent();
	}

	private void initWidgits() {
		
		title.setText("注销账号");
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelAccountActivity.this.finish();
			}
		});
	}
	
	private void initEvent(){
		next.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Spaces are stripped first, so a phone made only of spaces counts as unbound. No
				// CANCEL_SUCCESS extra is put on this intent, so the result page reads it as false
				// and shows its failure layout.
				if(getLoginedUser().getPhone().replace(" ","").equals("")){
					//未绑定手机号，直接显示注销结果页面
					Intent intent = new Intent(CancelAccountActivity.this,CancelAccountResultActivity.class);
					startActivity(intent);
				}else{
					//打开验证码页面进行验证
					Intent intent = new Intent(CancelAccountActivity.this,CancelAccountVcodeActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
}
