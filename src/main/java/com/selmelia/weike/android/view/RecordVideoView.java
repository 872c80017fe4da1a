/*
 * A VideoView that takes whatever size its parent's measure specs give and ignores the video's
 * aspect ratio, so playback fills the space it is given.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 录像后回放用的VideoView：按父布局给定的大小铺满显示
 */
public class RecordVideoView extends VideoView {

    public RecordVideoView(Context context) {
        super(context);
    }

    public RecordVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, an EXACTLY or AT_MOST spec gives its own size and an UNSPECIFIED
        // spec gives 0.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
