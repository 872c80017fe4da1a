/*
 * Hosts a VideoRecorderView for recording a short clip (录制小视频). When the view reports a finished
 * file, the activity starts VideoPlayerActivity with the file path and the group id and name from
 * its launch intent, then closes itself. Audio focus is requested at creation and whenever window
 * focus returns, and released on pause, cancel and back. mAudioFocus tracks whether focus is held,
 * so requests and releases are not repeated, and the focus listener keeps that flag current.
 * Camera setup follows window focus: losing it interrupts recording and sets the camera up again,
 * and regaining it retries only a failed setup.
 */
package com.selmelia.weike.android.activity.common;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.video.VideoRecorderView;

import java.io.IOException;

/**
 * 录制小视频
 * 
 */
public class VideoRecorderActivity extends BaseActivity {
    @InjectView(R.id.videoRecorderView)
    private VideoRecorderView videoRecorderView;
    @InjectView(R.id.cancelBtn)
    private TextView cancelBtn;
    @InjectView(R.id.cancelLayout)
    private RelativeLayout cancelLayout;
    private String TAG = VideoRecorderActivity.class.getSimpleName();
    
    private AudioManager mAudioManager;
    private boolean mAudioFocus;
    /** True when the last camera setup failed, so it is tried again when focus returns. */
    private boolean mCameraInitFailed;
    private String groupId;
    private String groupName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_record);
        
        Intent intent = this.getIntent();
        if (intent != null) {
            // getStringExtra returns null when an extra is absent; either value is passed on to
            // the player unchanged.
            groupId = intent.getStringExtra("groupId");
            groupName = intent.getStringExtra("groupName");
        }
        
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // This must come after mAudioManager is assigned on the line above, because
        // requestAudioFocus calls it directly.
        requestAudioFocus();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cancelLayout.getLayoutParams();
        // The params object is changed in place during onCreate, before the first layout pass, so
        // the 96-unit height converted by DisplayUtils.getRealPx takes effect without a
        // setLayoutParams call.
        params.height = DisplayUtils.getRealPx(this, 96);
        // The listener gets the recorded file name, forwards it with the group extras, and
        // finishes this activity, so going back from the player skips the recorder.
        videoRecorderView.setOnRecordSendListener(new VideoRecorderView.OnRecordSendListener() {
            @Override
            public void onRecordSend(String videoFileName) {
                Intent intent = new Intent();
                intent.setClass(VideoRecorderActivity.this, VideoPlayerActivity.class);
                intent.putExtra("videoPath", videoFileName);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupName", groupName);
                startActivity(intent);
                VideoRecorderActivity.this.finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is freed and the recorder released before focus is dropped and the
                // activity finishes.
                videoRecorderView.freeCameraResource();
                videoRecorderView.releaseRecord();
                abandonAudioFocus();
                VideoRecorderActivity.this.finish();
            }
        });
        ClosePlayer();
    }

    @Override
    public void onBackPressed() {
        // Back discards the recorded file. The camera and recorder are freed in onPause, because
        // finish() makes isFinishing() true there.
        videoRecorderView.deleteVideoFile();
        abandonAudioFocus();
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        abandonAudioFocus();
        // A pause that is not closing the activity keeps the camera and recorder. Window focus
        // changes deal with suspending and resuming them.
        if (isFinishing()) {
            videoRecorderView.freeCameraResource();
            videoRecorderView.releaseRecord();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            // Window focus has been lost.
            videoRecorderView.interruptRecord();
            // When focus is lost without closing, recording stops and the camera is set up again
            // for the return; a failure is printed and the setup is tried again when focus returns.
            if (!this.isFinishing()) {
                try {
                    videoRecorderView.initCamera();
                    mCameraInitFailed = false;
                } catch (IOException e) {
                    mCameraInitFailed = true;
                    e.printStackTrace();
                }

            }
        } else {
            // Received focus.
            requestAudioFocus();
            // A retry happens only when the setup at focus loss failed. Success clears the flag;
            // another failure leaves it set, so the next focus gain tries again.
            if (mCameraInitFailed && !this.isFinishing()) {
                try {
                    videoRecorderView.initCamera();
                    mCameraInitFailed = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }
    
    @SuppressWarnings("deprecation")
    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        // A call while focus is already held does nothing. A denied request leaves the flag false,
        // so the next call asks again.
        if (!mAudioFocus) {
            // Transient focus on the music stream is requested with afChangeListener. The same
            // listener object must be passed to abandonAudioFocus for the release to match this
            // request.
            int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }
    
    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        // Releasing only when held keeps repeated calls from cancel, back and onPause down to a
        // single abandon per request.
        if (mAudioFocus) {
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }
    
    /**
     * Every gain kind sets the flag true and every loss kind, including the can-duck loss, sets it
     * false. Any other code is only logged and leaves the flag as it is.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                mAudioFocus = true;
                break;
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
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                mAudioFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                mAudioFocus = true;
                break;
            default:
                LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
            }
        }
    };
}
