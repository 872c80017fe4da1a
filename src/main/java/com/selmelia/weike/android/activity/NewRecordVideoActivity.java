/*
 * Screen for recording short video. On creation it requests storage, camera and audio permissions
 * and runs init when those are granted or when the device is below Android 6.0. It then wires a
 * cancel button that finishes the activity. UI changes go through the handler: message 1 resets
 * the tip text, and any other message stops the progress animation and hides the bar; createTimer
 * posts message 1 from a timer thread after 3000 ms. Audio focus is tracked in mAudioFocus, and
 * the camera is released only when a pause ends in finishing.
 */
package com.selmelia.weike.android.activity;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class NewRecordVideoActivity extends BaseActivity {

    private static final String TAG = "NewRecordVideoActivity";

    private static int UP_SLIDE_SPACE = 20;
    // 视频的宽：320
    private static final int OUTPUT_WIDTH = 320;
    // 视频的高：240
    private static final int OUTPUT_HEIGHT = 240;

    public final static long RECORD_MAX_TIME_LENGTH = 8000;

    @InjectView(R.id.progress)
    private View progress;

    @InjectView(R.id.cancelLayout)
    private RelativeLayout cancelLayout;
    @InjectView(R.id.cancelBtn)
    private TextView cancelBtn;

    /**
     * Holds at most one pending tip-reset timer; createTimer and interruptRecord cancel it before
     * replacing or dropping it, so an older timer cannot reset the tip later.
     */
    private Timer showTimer; // 收起tip
    /**
     * True while the activity holds audio focus, so requestAudioFocus skips duplicate requests and
     * abandonAudioFocus skips releasing focus it does not hold.
     */
    private boolean mAudioFocus;

    private AudioManager mAudioManager;

    private String groupId;
    private String groupName;
    /**
     * Starts as CLASS_TYPE (0); LEARNING_TYPE (1) is the other declared value.
     */
    private int type = CLASS_TYPE;

    public final static int CLASS_TYPE = 0;
    public final static int LEARNING_TYPE = 1;

    public static final String FROM_WHERE = "fromWhere";// 来着哪里

    private Drawable leftDrawable;

    private MotionEvent event;

    private long startTime;

    private Animation mProgressScale;

    private boolean isOpenedCamera = true;

    private Camera mCamera;

    private boolean audioInitFailed = false;

    private View.OnTouchListener VIDEO_BUTTON_TOUCH = new View.OnTouchListener() {
        private boolean isForceStop = false;
        private boolean isCancelRecord = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only stores the latest touch event in the activity's event field. Returning true
            // consumes the event, so the touched view gets no default handling such as clicks.
            NewRecordVideoActivity.this.event = event;
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_recorder);

        // If this call returns true, or the device is below Android 6.0 where permissions are
        // granted at install, init runs directly below. Otherwise init runs only from
        // onAllPermissionOk.
        if (PermissionManager.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(String[] allPermissions, String[] notGrantedPermissions) {
                        // A non-empty notGrantedPermissions means the user refused at least one
                        // permission, so init is skipped and both lists are only logged.
                        if (Validators.isEmpty(notGrantedPermissions)) {
                            NewRecordVideoActivity.this.init();
                        } else {
                            //申请了权限，但用户选择了拒绝
                            List<String> failList = java.util.Arrays.asList(allPermissions);
                            List<String> notGrantedList = java.util.Arrays.asList(notGrantedPermissions);
                            LogUtils.info(TAG, "允许权限：" + JSONObject.toJSONString(failList) + "，原先已拒绝的权限：" + JSONObject.toJSONString(notGrantedList));
                        }
                    }

                    @Override
                    public void onPermissionDenied(String[] refusedPermissions) {
                        if (refusedPermissions != null) {
                            //被拒绝的权限
                            List<String> failList = java.util.Arrays.asList(refusedPermissions);
                            LogUtils.info(TAG, "拒绝权限：" + JSONObject.toJSONString(failList));
                        }
                    }
                }) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 6.0以下调用init(),6.0以上需要动态请求权限
            init();
        }

        ClosePlayer();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Cleanup runs before finish so the current video file and the audio focus are not left
        // behind; super.onBackPressed is not called, finish is used directly.
        deleteVideoFile();// 删除当前录制的视频文件
        abandonAudioFocus();// 释放音频


        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Focus is given up on every pause, not only when finishing, so other apps can play audio
        // while this screen is hidden.
        abandonAudioFocus();

        // The camera is kept across an ordinary pause and released only when the activity is
        // finishing; releaseCamera does nothing when mCamera is already null.
        if (isFinishing()) {
            releaseCamera();
        }
    }

    private void init() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus, for example to a dialog, stops the tip timer and hides the progress
        // bar; regaining focus does nothing here.
        if (!hasFocus) {
            interruptRecord();
        }
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Cancels any pending tip reset, clears the tip with fully transparent colours, and asks the
     * handler to hide the progress bar. It works even when no timer exists.
     */
    public void interruptRecord() {
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
        LogUtils.debug(TAG, "录像被中断");
        setTipText("", "#00000000", "#00000000", null);
        closeProgress();
    }

    private void recordEnd(MotionEvent event, boolean isForceStop, long diffTime) {
    }

    private boolean startRecord() {
        return false;
    }

    /**
     * 释放摄像头资源
     */
    private void releaseCamera() {
        if (mCamera != null) {
            // The preview callback is removed before stopping the preview so no frame callbacks
            // arrive during release. Nulling mCamera makes a second call do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private boolean prepareVideoRecorder() {
        return true;
    }

    /**
     * 初始化进度条
     */
    private void initProgress() {
        // The colour comes from the active skin resources rather than a fixed value, so the bar
        // follows the current theme.
        int color = SkinResourcesUtils.getColor(R.color.skin_color);
        progress.setBackgroundColor(color);
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation(mProgressScale);
    }

    /**
     * 关闭进度条
     */
    private void closeProgress() {
        LogUtils.debug(TAG, "重置进度条");
        // Message 0 goes through the handler, so the view change runs on the handler's thread even
        // when the caller is another thread.
        handler.sendEmptyMessage(0);
    }

    public void setProgressColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading hash.
        progress.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Built with no explicit Looper, so it binds to the thread that constructs the activity, the
     * main thread, and runs handleMessage there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:// 还原Tip
                    setTipText("", "#00000000", "#00000000", null);
                    break;

                // Every what value other than 1 lands here, including the 0 sent by closeProgress.
                default:
                    progress.clearAnimation();
                    progress.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public void setTipText(String hint, String textColor, String backgroundColor, Drawable leftDrawable) {
    }

    public void setTipText(String hint, int textColor, int backgroundColor, Drawable leftDrawable) {
    }

    /**
     * 录制时显示的提示信息过N秒后还原过来
     */
    public void createTimer() {
        // An earlier timer is cancelled first, so calling this repeatedly restarts the 3000 ms
        // countdown instead of stacking several resets.
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only posts message 1 and leaves
                // clearing the tip to the handler on the main thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 3000);
    }

    /**
     * 请求音频焦点
     */
    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus) {
            // Requests transient focus on the music stream. mAudioFocus changes only if the
            // request is granted; a refused request is logged with its result code.
            int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    /**
     * 释放音频焦点
     */
    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        if (mAudioFocus) {
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // All three loss kinds clear the flag and all three gain kinds set it, so mAudioFocus
            // follows the latest change. Any other code is only logged.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;
                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };



    public void deleteVideoFile() {
    }

    public long getVideoTimeLength() {
        return 0;
    }


}
