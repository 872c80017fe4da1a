/*
 * Draws a filled bar from the left edge whose width is the stored progress percentage of the view
 * width; updateProgress clamps the value to 0-100 and redraws.
 */
package com.selmelia.weike.android.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条：顶部一条按进度（0-100）伸长的细线
 */
public class WebViewProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public WebViewProgressBar(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#27a4ff"));
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#27a4ff"));
    }

    public void updateProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, progress 40 on a 500 px view fills 0 to 200 px, and 0 draws nothing.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
