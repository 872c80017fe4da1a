/*
 * Plays one video URL full screen in landscape on a black frame, using a VideoView with media
 * controls. It finishes on completion, on a playback error or when the address is empty. onPause
 * pauses playback and onDestroy stops it.
 */
package com.selmelia.weike.android.activity.subscription;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 网页中的视频全屏播放（JS fullScreen 打开，extra "src" 为视频地址），横屏播放，播完或返回即关闭。
 */
public class FullScreenForWebviewVideo extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        String src = getIntent().getStringExtra("src");
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(layout);

        // The layout is already set, so an empty address shows a toast over a black screen and
        // finishes without touching the player.
        if (StringUtils.isEmpty(src)) {
            ToastUtils.displayTextShort(this, "视频地址为空");
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.error("FullScreenForWebviewVideo", "播放失败:" + what + "," + extra);
                ToastUtils.displayTextShort(FullScreenForWebviewVideo.this, "视频播放失败");
                finish();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well; the page finishes here instead.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(src));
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
            // Releases the player when the page goes, including after an early finish on an empty
            // address, where playback never started.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
