/*
 * Turns press-and-hold on the voice button into a recording made by MediaRecorderModel2.
 * ACTION_DOWN starts recording and shows the speak overlay, and ACTION_UP or ACTION_CANCEL stops
 * it through voiceEnd. An ACTION_MOVE after the time limit also stops it through voiceEnd. Once
 * the recorder reports it has started, a MyTimerTask built with the handler is scheduled, and the
 * handler's case 1 redraws the level image from the recorder's current voice value. The stop
 * callbacks update the overlay and pass a successful file name and length to the listener given to
 * init. Touch handling and the recorder callbacks share the isRecording and isVoiceForceEnd flags.
 */
package com.selmelia.weike.android.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.weike.android.asynctask.MyTimerTask;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.relativelayout.SpeakRelativeLayout;

import java.util.Timer;

public class RecordVoiceModel {
	private final Context context;
	private final RelativeLayout parentLayout;
	private SpeakRelativeLayout speakLayout;
	private final Button voiceBtn;
	/**
	 * Set when a move past the time limit has already stopped the recording, so the following
	 * UP/CANCEL does not call voiceEnd again; cleared on UP/CANCEL.
	 */
	private boolean isVoiceForceEnd;
	/**
	 * Cleared by voiceEnd and checked in onRecordStarted, so a start that completes after the
	 * finger is lifted schedules no overlay updates.
	 */
	private boolean isRecording;

	public RecordVoiceModel(Context context, RelativeLayout parentLayout, Button voiceBtn) {
		super();
		this.context = context;
		this.parentLayout = parentLayout;
		this.voiceBtn = voiceBtn;
		initSpeakLayout();
	}

	private void initSpeakLayout() {
		// Both the constructor and init call this; the guard keeps the overlay from being added to
		// the parent twice.
		if (speakLayout != null) {
			return;
		}
		speakLayout = new SpeakRelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		speakLayout.setLayoutParams(lp);
		parentLayout.addView(speakLayout);
	}

	/**
	 * Limit in seconds, compared with the whole seconds elapsed since ACTION_DOWN.
	 */
	private static int RECORD_MAX_TIME_LENGTH = 60;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (speakLayout.getSpeakImg().getVisibility() == View.VISIBLE) {
					LogUtils.debug(
							"handler",
							"handler: " + String.valueOf(mediaRecorderModel));
					int vlomnn = mediaRecorderModel.getVoice();
					// Example: a voice value of 16384 gives rate 0.5, and 40000 gives about 1.22,
					// which is clamped to 1 below.
					float rate = (float) vlomnn / 32768;
					if (rate > 1) {
						rate = 1;
					}
					speakLayout.getSpeakVoice().setImageBitmap(
							ImageUtils.getVoiceBitmap(context, rate));
				}
				break;
			}
		}
	};

	private final Runnable delayed = new Runnable() {
		@Override
		public void run() {
			speakLayout.showSpeaking();
		}
	};

	private final Timer timer = new Timer();
	private MyTimerTask task;

	private final MediaRecorderModel2 mediaRecorderModel = new MediaRecorderModel2();

	public void init(final MediaPlayer mediaPlayer, RecordSuccessedListener recordSuccessedListener) {
		this.recordSuccessedListener = recordSuccessedListener;

		initSpeakLayout();

		voiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean rt = false;
				// Returning true here consumes every touch, so no recording starts without an SD
				// card.
				if (!ContextUtils.hasSdCard()) {
					ToastUtils.displayTextShort(context, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
					rt = true;
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						downTime = System.currentTimeMillis();
						isRecording = true;
						voiceBtn.setText("松开结束");
						// 显示录音图片和进度条
						speakLayout.showProgress();
						// 停止正在播放的声音
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.reset();
						}

						mediaRecorderModel.startRecord(new MediaRecorderModel2.OnRecordStartedListener() {
							@Override
							public void onRecordStarted() {
								if (!isRecording) {
									return;
								}
								// The overlay switches to speaking 500 ms after the start; level
								// updates begin at 600 ms and repeat every 100 ms.
								handler.postDelayed(delayed, 500);
								task = new MyTimerTask(handler);
								timer.schedule(task, 600, 100);
							}
						});

					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Integer division, so 60.9 s counts as 60 and ends the recording. The
						// check runs only on MOVE events, so the limit is applied only when the
						// finger moves.
						if ((System.currentTimeMillis() - downTime) / 1000 >= RECORD_MAX_TIME_LENGTH
								&& !isVoiceForceEnd) {
							isVoiceForceEnd = true;
							voiceEnd(delayed);
							ToastUtils.displayTextShort(context, "亲，录音时长最多一分钟哦");
							return rt;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (!isVoiceForceEnd) {
							LogUtils.debug("onTouch", "ACTION_UP");
							voiceEnd(delayed);
						}
						isVoiceForceEnd = false;
					}
				}
				return rt;
			}
		});

	}

	private long downTime = 0;

	private void voiceEnd(final Runnable delayed) {
		voiceBtn.setText("按住录音");
		isRecording = false;

		// task stays null until a recording has started at least once.
		if (task != null) {
			task.cancel();
		}
		mediaRecorderModel.stopRecord(new MediaRecorderModel2.OnRecordStopedListener() {
			@Override
			public void onTooShort() {
				// Removes the pending switch to speaking, so the error text is not replaced by the
				// speaking state.
				handler.removeCallbacks(delayed);
				speakLayout.showErrorText();
			}

			@Override
			public void onSuccessTip() {
				speakLayout.showSuccessText();
			}

			@Override
			public void onRecordStoped(boolean successRecord, String tempAudioFileName, int voiceLength) {
				speakLayout.hideVoiceSpeak();
				// The listener is called only for a successful recording; it may be null if init
				// was given none.
				if (successRecord && recordSuccessedListener != null) {
					recordSuccessedListener.recordSuccessed(tempAudioFileName, voiceLength);
				}
			}
		});
	}

	private RecordSuccessedListener recordSuccessedListener;

	public interface RecordSuccessedListener {
		public void recordSuccessed(String tempAudioFileName, int voiceLength);
	}

}
