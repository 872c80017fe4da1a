/*
 * Input bar that toggles between a voice mode and a text mode within its inflated layout. sendBtn1
 * switches to text mode, showing the edit text and send button and opening the soft keyboard.
 * sendBtn2 switches back, hiding them and closing the keyboard. Callers reach the voice button and
 * edit text through getters and attach the send action with bind.
 */
package com.selmelia.weike.android.view.pack;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleHelper;

public class InputBar extends FrameLayout{
	private Button sendBtn1, sendBtn2, sendBtn;
	private Button voiceBtn;
	private EditText content;
	public InputBar(Context context) {
		super(context);
		initView(context);
	}

	public InputBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * The context must be an Activity, since both click handlers cast it when toggling the
	 * keyboard.
	 */
	private void initView(final Context context){
		inflate(getContext(), R.layout.view_pack_inputbar, this);
		sendBtn1 = (Button) findViewById(R.id.sendBtn1);
		sendBtn2 = (Button) findViewById(R.id.sendBtn2);
		voiceBtn = (Button) findViewById(R.id.voiceBtn);
		content = (EditText) findViewById(R.id.content);
		sendBtn = (Button) findViewById(R.id.sendBtn);

		sendBtn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears any earlier draft so text mode starts empty.
				content.setText(""); 
				sendBtn1.setVisibility(View.INVISIBLE);
				sendBtn2.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
				voiceBtn.setVisibility(View.INVISIBLE);
				
				content.requestFocus();
		        ClassCircleHelper.setSoftInputStatus((Activity) context, content, true);
			}
		});

		sendBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards unsent text when leaving text mode.
				content.setText("");  
	               sendBtn2.setVisibility(View.INVISIBLE);
	               sendBtn1.setVisibility(View.VISIBLE);
	               voiceBtn.setVisibility(View.VISIBLE);
	               content.setVisibility(View.INVISIBLE);
	               sendBtn.setVisibility(View.INVISIBLE);

	               ClassCircleHelper.setSoftInputStatus((Activity) context, content, false);
			}
		});
	}
	
	public Button getVoiceBtn(){
		return voiceBtn;
	}
	
	public EditText getEditText(){
		return content;
	}
	
	/**
	 * Makes the whole bar visible and forces the edit text to be focusable before requesting
	 * focus, in case it had been disabled.
	 */
	public void showInputBarAndRequestEditText(){
		this.setVisibility(View.VISIBLE);
		content.setFocusable(true);   
		content.setFocusableInTouchMode(true);   
		content.requestFocus();//当页面上显示多个文本输入框的时候，需要手动加这一句，让点击的那个获取光标  
		content.requestFocusFromTouch();  
	}
	
	/**
	 * A null listener is ignored, so any send listener set earlier stays in place.
	 */
	public void bind(OnClickListener sendBtnOnClick){
		if(sendBtnOnClick != null){
			sendBtn.setOnClickListener(sendBtnOnClick);
		}
	}
}
