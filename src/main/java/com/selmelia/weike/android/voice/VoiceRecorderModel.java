/*
 * Turns a button into a hold-to-talk recorder. The touch listener installed by initVoiceButton
 * calls startRecord on press and finishRecord on release or on a cancelled gesture. Move events
 * flip a canceled flag and the button label when the finger is dragged well above the button. The
 * recorder, start time, generated voice id and file path are fields shared by these steps, and a
 * non-null recorder marks a recording in progress. A main-thread timer ends a recording after 60
 * seconds. finishRecord deletes the file unless the recording stopped cleanly, was not cancelled
 * and lasted at least one second; otherwise it reports the file to the listener.
 */
package com.selmelia.weike.android.voice;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ToastUtils;

import java.io.File;

/**
 * 按住说话录音：按下开始录音（amr），松开结束，上滑到按钮外松开取消；
 * 不足1秒不算，最长60秒自动结束。成功时回调(语音ID, 时长毫秒, 文件路径)
 */
public class VoiceRecorderModel {
    private static final String TAG = VoiceRecorderModel.class.getSimpleName();
    /**
     * Both limits are in milliseconds and are compared with SystemClock.elapsedRealtime
     * differences.
     */
    private static final long MIN_LENGTH = 1000;
    private static final long MAX_LENGTH = 60000;

    public interface OnRecordFinishedListener {
        void onSuccess(String voiceId, long timeLength, String voicePath);
    }

    public interface OnPermissionListener {
        void checkPermission();
    }

    private final Activity activity;
    private final Button voiceButton;
    /**
     * A main-looper handler runs maxLengthTask on the UI thread, which is where the button label
     * is changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private MediaPlayer mediaPlayer;
    private OnPermissionListener permissionListener;
    private OnRecordFinishedListener finishedListener;
    private String voiceId;
    private String voicePath;
    private long startTime;
    private boolean canceled;
    private CharSequence normalText;
    private Runnable onRecordStartListener;

    /**
     * Fires at MAX_LENGTH and keeps the recording, because cancel is false. The later finger-up
     * finds recorder null and does nothing.
     */
    private final Runnable maxLengthTask = new Runnable() {
        @Override
        public void run() {
            finishRecord(false);
        }
    };

    public VoiceRecorderModel(Activity activity, View parent, Button voiceButton) {
        this.activity = activity;
        this.voiceButton = voiceButton;
    }

    public VoiceRecorderModel(Activity activity, LoginedUser loginedUser, View parent, Button voiceButton) {
        this(activity, parent, voiceButton);
    }

    public void initVoiceButton(MediaPlayer mediaPlayer, OnRecordFinishedListener listener, boolean unused) {
        initVoiceButton(mediaPlayer, null, listener);
    }

    /**
     * 开始录音前的回调（如停止正在播放的语音）
     */
    public void setOnRecordStartListener(Runnable listener) {
        this.onRecordStartListener = listener;
    }

    /**
     * 给按钮装上按住录音的处理；mediaPlayer正在播放时开始录音会先停止播放
     */
    public void initVoiceButton(MediaPlayer mediaPlayer, OnPermissionListener permissionListener,
            OnRecordFinishedListener listener) {
        this.mediaPlayer = mediaPlayer;
        this.permissionListener = permissionListener;
        this.finishedListener = listener;
        // The idle label is captured here so finishRecord can restore it after the recording
        // labels.
        this.normalText = voiceButton.getText();
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (recorder != null) {
                            // Y is measured from the button's top, so for a 100px-tall button the
                            // finger must go above -100. Moving sideways or down never cancels.
                            boolean outside = event.getY() < -v.getHeight();
                            // The label is rewritten only when the flag flips, not on every move
                            // event.
                            if (outside != canceled) {
                                canceled = outside;
                                voiceButton.setText(canceled ? "松开手指，取消发送" : "松开结束");
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // On release, the recording is cancelled or kept according to where the
                        // last move left the flag.
                        finishRecord(canceled);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture the system cancels always discards the recording.
                        finishRecord(true);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void startRecord() {
        // Without the microphone permission, nothing is recorded and recorder stays null, so the
        // finger-up that follows returns early in finishRecord.
        if (!PermissionManager.checkPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            if (permissionListener != null) {
                permissionListener.checkPermission();
            } else {
                ToastUtils.displayTextShort(activity, "没有麦克风权限，无法正常使用录音");
            }
            return;
        }
        if (onRecordStartListener != null) {
            onRecordStartListener.run();
        }
        // stop() on a player in an invalid state throws IllegalStateException; it is logged and
        // recording goes ahead anyway.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            LogUtils.debug(TAG, "播放器状态异常");
        }
        voiceId = UUIDUtils.createId();
        voicePath = FileUtils.getVoiceFile(voiceId);
        File file = new File(voicePath);
        // The voice directory is created first so MediaRecorder can open the output file.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Reset for each recording, so a drag-off from the previous press does not carry over.
        canceled = false;
        try {
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then format, encoder and output file,
            // then prepare and start. Calls out of order throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
            // The start time is taken only after start() succeeds, so the measured length covers
            // actual recording.
            startTime = SystemClock.elapsedRealtime();
            voiceButton.setText("松开结束");
            voiceButton.setPressed(true);
            handler.postDelayed(maxLengthTask, MAX_LENGTH);
        } catch (Exception e) {
            LogUtils.error(TAG, "录音失败：" + e.getMessage());
            // A failed setup returns recorder to null, which makes the coming finger-up a no-op.
            releaseRecorder();
            ToastUtils.displayTextShort(activity, "录音失败，请检查麦克风权限");
        }
    }

    private void finishRecord(boolean cancel) {
        // The timer is removed first, so a release near the limit does not lead to a second
        // finish.
        handler.removeCallbacks(maxLengthTask);
        // recorder is null if the permission was missing, setup failed, or the timer already
        // finished the recording.
        if (recorder == null) {
            return;
        }
        // The length is capped because the timer can fire slightly late; a measured 60012 ms is
        // reported as 60000.
        long length = Math.min(MAX_LENGTH, SystemClock.elapsedRealtime() - startTime);
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example on a very quick tap. That case counts as a failure.
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        // The recorder is released and the button reset on every path, including cancel and
        // failure.
        releaseRecorder();
        voiceButton.setText(normalText);
        voiceButton.setPressed(false);
        if (cancel || !stopped) {
            new File(voicePath).delete();
            return;
        }
        // A recording shorter than one second, for example an 800 ms press, is deleted and the
        // user is told it was too short.
        if (length < MIN_LENGTH) {
            new File(voicePath).delete();
            ToastUtils.displayTextShort(activity, "录音时间太短");
            return;
        }
        if (finishedListener != null) {
            finishedListener.onSuccess(voiceId, length, voicePath);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
