/*
 * Records a short video and hands it to a page named by its class name. goSmallVideoRecorder
 * starts this activity with the target name, the recorder config and the caller's extras in one
 * intent. When VideoRecorderView reports a finished file, goOverActivity writes a cover image next
 * to it and forwards the incoming extras, minus the two routing keys and plus VIDEO_URI, to the
 * target, then finishes. Losing window focus interrupts recording and sets the camera up again.
 * Pausing while finishing releases the camera and recorder.
 */
package com.selmelia.weike.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.VideoRecordUtil;
import com.selmelia.weike.android.video.VideoRecorderView;

import java.io.IOException;

/**
 * 小视频录制页：按住录制（VideoRecorderView），录好后打开调用方指定的页面（如 SendVideoActivity），
 * 带上调用方的 Bundle 和视频地址 video_uri（封面在同目录同名 .jpg）。
 */
public class MediaRecorderActivity extends BaseActivity {

    private static final String TAG = MediaRecorderActivity.class.getSimpleName();

    public static final String OVER_ACTIVITY_NAME = "over_activity_name";
    public static final String MEDIA_RECORDER_CONFIG_KEY = "media_recorder_config_key";
    public static final String VIDEO_URI = "video_uri";
    public static final String OUTPUT_DIRECTORY = "output_directory";

    private VideoRecorderView videoRecorderView;
    private String overActivityName;
    /** True when the last camera setup failed, so it is tried again when focus returns. */
    private boolean cameraInitFailed;

    /**
     * 打开录制页
     *
     * @param activity 调用方
     * @param overGOActivityName 录完后打开的页面类名
     * @param mediaRecorderConfig 录制设置
     * @param bundle 原样带给录完后打开的页面
     */
    public static void goSmallVideoRecorder(Activity activity, String overGOActivityName, MediaRecorderConfig mediaRecorderConfig,
            Bundle bundle) {
        Intent intent = new Intent(activity, MediaRecorderActivity.class);
        intent.putExtra(OVER_ACTIVITY_NAME, overGOActivityName);
        intent.putExtra(MEDIA_RECORDER_CONFIG_KEY, mediaRecorderConfig);
        // The caller's bundle is added after the routing keys in the same extras, so a bundle key
        // equal to OVER_ACTIVITY_NAME or MEDIA_RECORDER_CONFIG_KEY would replace them.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaRecorderConfig config = (MediaRecorderConfig) getIntent().getSerializableExtra(MEDIA_RECORDER_CONFIG_KEY);
        // Fullscreen is applied before setContentView; a missing config leaves the window
        // unchanged.
        if (config != null && config.getFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.video_record);
        overActivityName = getIntent().getStringExtra(OVER_ACTIVITY_NAME);

        videoRecorderView = (VideoRecorderView) findViewById(R.id.videoRecorderView);
        videoRecorderView.setOnRecordSendListener(new VideoRecorderView.OnRecordSendListener() {
            @Override
            public void onRecordSend(String videoFilePath) {
                goOverActivity(videoFilePath);
            }
        });
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void goOverActivity(String videoFilePath) {
        // 封面：取录好视频的一帧，存为同目录同名 .jpg
        Bitmap cover = VideoRecordUtil.getVideoThumbnail(videoFilePath);
        // A null frame means no cover file is written, but the video is still handed on.
        if (cover != null) {
            VideoRecordUtil.createVideoThumbnail(FileUtils.getVideoCoverByVideo(videoFilePath), cover);
        }
        // Without a target name the page just closes, and the recorded file stays on disk.
        if (overActivityName == null) {
            finish();
            return;
        }
        try {
            Intent intent = new Intent(this, Class.forName(overActivityName));
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            // The routing keys are removed so the target sees only the caller's own extras plus
            // VIDEO_URI.
            intent.removeExtra(OVER_ACTIVITY_NAME);
            intent.removeExtra(MEDIA_RECORDER_CONFIG_KEY);
            intent.putExtra(VIDEO_URI, videoFilePath);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG, "录制完成后要打开的页面不存在：" + overActivityName, e);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back deletes the recorded file before closing; super is not called, and finish handles
        // the exit.
        videoRecorderView.deleteVideoFile();
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus stops any recording in progress and sets up the camera again unless the
        // page is closing. A failed setup is flagged, so the next focus gain retries it.
        if (!hasFocus) {
            videoRecorderView.interruptRecord();
            if (!isFinishing()) {
                try {
                    videoRecorderView.initCamera();
                    cameraInitFailed = false;
                } catch (IOException e) {
                    cameraInitFailed = true;
                    LogUtils.error(TAG, e.getMessage(), e);
                }
            }
        } else if (cameraInitFailed && !isFinishing()) {
            try {
                videoRecorderView.initCamera();
                cameraInitFailed = false;
            } catch (IOException e) {
                LogUtils.error(TAG, e.getMessage(), e);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Camera and recorder are released only when the page is finishing; a plain pause keeps
        // them, and the focus handling resets the camera.
        if (isFinishing()) {
            videoRecorderView.freeCameraResource();
            videoRecorderView.releaseRecord();
        }
    }
}
