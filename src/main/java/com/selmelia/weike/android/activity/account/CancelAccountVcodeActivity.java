/*
 * Collects a verification code for the logged-in user's phone and submits the account
 * cancellation. The resend text opens an image-code dialog, whose OK callback starts a 61-second
 * countdown that keeps the resend text disabled. The cancel button checks that a code was typed;
 * validateCode then posts userId, verifyCode and phone to the write-off endpoint and routes the
 * outcome to CancelAccountResultActivity or to a toast. onDestroy cancels the countdown so it
 * stops updating views.
 */
package com.selmelia.weike.android.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.ImageCodeDialogUtils;
import com.selmelia.weike.android.util.alterdialog.ImageCodeDialogUtils.CallbackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 注销账号验证码页面
 *
 */
public class CancelAccountVcodeActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.top_tip)
	private TextView topTip;
	@InjectView(R.id.authCodeEdit)
	private EditText authCodeEdit;
	@InjectView(R.id.resendText)  //重新发送      与  获取验证码
	private TextView resendText;
	@InjectView(R.id.cancel_account)  //注销按钮
	private Button cancelAccount;
	/**
	 * Created in initWidgits, started from the image-code dialog's OK callback, then cancelled and
	 * set to null in onDestroy. okClick checks for null so it skips a timer that onDestroy has
	 * cleared.
	 */
	private TimeCount timeCount;
	
	/**
	 * Read once in onCreate and reused for the tip text, the image-code dialog and the request
	 * body.
	 */
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_account_vcode);
		phone = getLoginedUser().getPhone();
		initWidgits();
		initEvent();
	}
	
	private void initWidgits(){
		title.setText("注销账号");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelAccountVcodeActivity.this.finish();
			}
		});
		
		// 61000 ms with a 1000 ms interval gives roughly one tick per second for 61 seconds.
		timeCount = new TimeCount(61000, 1000);
		
		String t = String.format(getString(R.string.cancel_account_vcode), phone);
		
		topTip.setText(t);
	}
	
	private void initEvent(){
		resendText.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// This click does not disable resendText itself; only the dialog's OK callback
				// starts the countdown that does.
				ImageCodeDialogUtils.show(CancelAccountVcodeActivity.this, true, getLoginedUser().getWebsiteConfig().getEtohUrl(), getLoginedUser(), 5, "", phone, new CallbackListener() {
					
					@Override
					public void okClick(DialogInterface dialog) {
						if(timeCount != null){
							timeCount.start();
						}
					}
				},true);
			}
		});
		
		cancelAccount.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// An empty code shows a toast and sends nothing.
				String code = authCodeEdit.getText().toString();
				if(Validators.isEmpty(code)){
					ToastUtils.displayTextShort(CancelAccountVcodeActivity.this, "请输入验证码");
					return;
				}
				validateCode(code);
			}
		});
	}
	//提交验证码并请求注销账号
	private void validateCode(String verifyCode){
		BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
		
		baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				// Success opens the result page with CANCEL_SUCCESS set to true; this page is not
				// finished and stays below it.
				Intent intent = new Intent(CancelAccountVcodeActivity.this,CancelAccountResultActivity.class);
				intent.putExtra(CancelAccountResultActivity.CANCEL_SUCCESS, true);
				startActivity(intent);
			}
		});
		
		baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				// When isFailure() is false, the response object is read as a JSON string. A code
				// of 1 shows the server message as a toast and stays on this page, while any other
				// code opens the result page with CANCEL_SUCCESS false. When isFailure() is true,
				// only the message is toasted.
				if(!result.isFailure()){
					String strResult = (String)result.getObject();
					if(JSON.parseObject(strResult).getIntValue("code") == 1){
						ToastUtils.displayTextShort(CancelAccountVcodeActivity.this, result.getMessage());
					}else{
						Intent intent = new Intent(CancelAccountVcodeActivity.this,CancelAccountResultActivity.class);
						intent.putExtra(CancelAccountResultActivity.CANCEL_SUCCESS, false);
						startActivity(intent);
					}
				}else{
					ToastUtils.displayTextShort(CancelAccountVcodeActivity.this, result.getMessage());
				}
			}
		});
		
		baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject data) throws JSONException {
				// Passes the response JSON through unchanged as the result data.
				return data;
			}
		});

		//去注销	
		Params homeworkParams = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/writtenOff.htm";
		
		Params urlParams = new Params(url);
		
		// Body fields for the write-off request; phone is the value captured in onCreate, not read
		// again.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", getLoginedUser().getUserId());
		params.put("verifyCode",verifyCode);
		params.put("phone", phone);
		Params requestParams = new Params(params);
		
		baseHttpTask.execute(homeworkParams,urlParams,requestParams);
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls, which would otherwise write to
		// resendText after the activity is destroyed.
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Countdown that drives resendText: each tick disables it and shows the remaining seconds, and
	 * the finish re-enables it with the resend label.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { 
			// Once the countdown ends the text is clickable again, so another image-code dialog
			// can be opened.
			resendText.setEnabled(true);
			resendText.setVisibility(View.VISIBLE);
			resendText.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {

			resendText.setEnabled(false);
			resendText.setVisibility(View.VISIBLE);
			// Integer division truncates, so 60500 ms left shows as 60.
			String str = String.format(getString(R.string.merge_account_phone_validate_resend), String.valueOf((millisUntilFinished / 1000)));
			resendText.setText(str);
		}
	}
}
