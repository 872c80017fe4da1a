/*
 * Reuses the video-sending screen for a just-recorded clip, copying the videoPath extra into
 * video_uri before the inherited onCreate runs, so the parent sees it.
 */
package com.selmelia.weike.android.activity.common;

import android.os.Bundle;

/**
 * 播放刚录制的小视频（videoPath）：预览并发送到班级，与 SendVideoActivity 相同
 */
public class VideoPlayerActivity extends SendVideoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("video_uri", getIntent().getStringExtra("videoPath"));
        super.onCreate(savedInstanceState);
    }
}
