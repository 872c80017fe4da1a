/*
 * First step of sign-up for a teacher or, for any other user type, a parent. It reads the site
 * config and user type from the launching intent and shows a phone field, an agreement checkbox
 * with linked terms, and a link back to login. Pressing next checks the checkbox, then the phone
 * number, and then opens an image-code dialog. When that dialog is confirmed, the phone number,
 * user type and site config are passed on to `SignUpCaptchaActivity`.
 */
package com.selmelia.weike.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.enums.LoginTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.ImageCodeDialogUtils;

public class SignUpActivity extends BaseActivity {
	private String websiteConfig;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.btnNext)
	private Button btnNext;
	@InjectView(R.id.checkBox1)
	private CheckBox checkBox;
	@InjectView(R.id.checkArea)
	private RelativeLayout checkArea;
	@InjectView(R.id.signup_teacher)
	private EditText textPhone;
	@InjectView(R.id.agreeTv)
	private TextView agreeTv;
	@InjectView(R.id.signup_teacher_land)
	private TextView signupTeacherLand;
	private String mPhone;
	/**
	 * Last state read from the agreement checkbox; `validateCheckBox` reads it again on every
	 * press.
	 */
	private Boolean checkValue;
	private int userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_tab_teacher);
		initData();
		initTitle();
		initEvents();
	}

	private void initData() {
		Intent intent = getIntent();
		websiteConfig = intent.getStringExtra("website");
		// With no "userType" extra this is 0, which gives the parent title unless 0 is the teacher
		// value.
		userType = intent.getIntExtra("userType", 0);
	}

	private void initTitle() {

		if (userType == UserType.TEACHER.getValue()) {
			title.setText("老师注册");
		} else {
			title.setText("家长注册");
		}
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initEvents() {
		checkBox.setChecked(false);
		checkArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping anywhere in the check area flips the checkbox.
				checkValue = SignUpActivity.this.checkBox.isChecked();
				SignUpActivity.this.checkBox.setChecked(!checkValue);
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement check comes before phone validation, so an unchecked box shows
				// only the agreement toast.
				if (validateCheckBox()) {
					next();
				}
			}
		});

		String agree = "我已阅读并同意《用户服务协议》和《隐私政策》";
		CharSequence charSequence = TextViewHtmlUtil.getUrlContent(
				SignUpActivity.this, agree, AreaPackageConfig.getTextUrlMap(),
				R.color.skin_text1);
		// `getUrlContent` turns the titles in the text into links from the area's URL map. The
		// text is set only if the result is non-empty, and the link movement method makes those
		// links clickable.
		if (!Validators.isEmpty(charSequence.toString())) {
			agreeTv.setText(charSequence);
			agreeTv.setMovementMethod(LinkMovementMethod.getInstance());
			agreeTv.setHighlightColor(getResources().getColor(
					R.color.color_transparent));
		}

		signupTeacherLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SignUpActivity.this, LoginActivity.class);
				startActivity(intent);
				// Closes sign-up after opening login, so the back button does not return here.
				finish();
			}
		});
	}

	private boolean validateCheckBox() {
		// Shows the agreement toast when unchecked and returns the checked state.
		checkValue = checkBox.isChecked();
		if (!checkValue) {
			String text = "注册前请阅读并同意《用户服务协议》和《隐私政策》";
			ToastUtils
					.displayTextShort(SignUpActivity.this, text);
		}
		return checkValue;
	}

	private boolean validatePhone() {
		// Cleared first, so a failed check never leaves an earlier valid number in `mPhone`.
		mPhone = "";
		// The empty check trims the text, but the format check below receives the untrimmed text.
		if (isNull(textPhone)) {
			ToastUtils.displayTextShort(SignUpActivity.this, "请输入手机号码");
			textPhone.requestFocus();
		} else {
			String phone = textPhone.getText().toString();
			if (!matchPhone(phone)) {
				ToastUtils.displayTextShort(SignUpActivity.this, "手机号格式不正确");
				textPhone.requestFocus();
			} else {
				mPhone = phone;
				return true;
			}
		}

		return false;
	}

	private boolean isNull(EditText ed) {
		return Validators.isEmpty(ed.getText().toString().trim());
	}

	private void next() {
		// The image-code dialog opens only for a number that passed validation, and `mPhone` holds
		// that number when its callback reads it.
		if (validatePhone()) {
			boolean needShow = true;
			ImageCodeDialogUtils.show(SignUpActivity.this, needShow, websiteConfig,
					getLoginedUser(), 3, "", mPhone, LoginTypeEnum.MOBILE.getValue(),
					"", userType, new ImageCodeDialogUtils.CallbackListener() {

						@Override
						public void okClick(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.putExtra("phoneNum", mPhone);
							intent.putExtra("userType", userType);
							intent.putExtra("website", websiteConfig);
							intent.setClass(SignUpActivity.this,
									SignUpCaptchaActivity.class);
							startActivity(intent);

						}
					}, true);
		}
	}

}
