/*
 * Dialog preference whose seek bar edits the integer "new_msg_speed", shown as minutes, in
 * PreferenceModel. Binding the dialog view reads the stored value (default 1) and sets the bar one
 * below it. Each progress change sets nowSpeed to progress + 1 and redraws the label. The value is
 * saved whenever dragging stops. The toast and PreferenceModel use the context field, which only
 * setContext assigns.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.ToastUtils;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView textView;
	private int nowSpeed;
	private Context context;
	private PreferenceModel preferenceModel;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		textView = (TextView) view.findViewById(R.id.textView);
		seekBar.setOnSeekBarChangeListener(this);

		preferenceModel = PreferenceModel.instance(context);
		nowSpeed = (Integer) preferenceModel.getSystemProperties("new_msg_speed", 1, Types.INTEGER);
		// Offset by one: a stored 1 puts the bar at 0, and a stored 5 puts it at 4.
		seekBar.setProgress(nowSpeed - 1);
		drawTextView();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 means 1 minute, so the shown value is always one above the bar position.
		nowSpeed = progress + 1;
		drawTextView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (nowSpeed == 0) {
			ToastUtils.displayTextShort(context, "检测时间需大于0分钟,设置为默认时间1分钟。");
			nowSpeed = 1;
		}
		
		// Written every time dragging stops; onDialogClosed writes nothing.
		preferenceModel.saveSystemProperties("new_msg_speed", nowSpeed, Types.INTEGER);
	}

	private void drawTextView() {
		textView.setText("当前检测时间：" + nowSpeed + "分钟");
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
