/*
 * Plays one video full screen from the videoPath extra, and closes when the video ends or the
 * screen is tapped. onCreate checks the path and starts playback. onPause pauses a video that is
 * playing, and onDestroy stops playback.
 */
package com.selmelia.weike.android.activity.common;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 全屏播放视频：videoPath（本地路径或网址），点击画面关闭
 */
public class FullScreenActivity extends BaseActivity {

    private static final String TAG = "FullScreenActivity";

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen);

        videoView = (VideoView) findViewById(R.id.me_video_view);
        findViewById(R.id.me_full_screen_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String videoPath = getIntent().getStringExtra("videoPath");
        // An empty or missing path closes the page at once, and the return skips the rest of the
        // setup.
        if (StringUtils.isEmpty(videoPath)) {
            ToastUtils.displayTextShort(this, "视频地址为空");
            finish();
            return;
        }
        LogUtils.debug(TAG, "播放视频：" + videoPath);
        videoView.setMediaController(new MediaController(this));
        // Strings starting with http (which covers https), file: or content: are parsed as URIs.
        // Anything else, such as /sdcard/a.mp4, is treated as a plain file path.
        if (videoPath.startsWith("http") || videoPath.startsWith("file:") || videoPath.startsWith("content:")) {
            videoView.setVideoURI(Uri.parse(videoPath));
        } else {
            videoView.setVideoPath(videoPath);
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // called and the page stays open after the toast.
                ToastUtils.displayTextShort(FullScreenActivity.this, "视频播放失败");
                return true;
            }
        });
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // stopPlayback stops the video and releases its player when the page is destroyed.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
