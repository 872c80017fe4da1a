/*
 * Draws a horizontal bar with semicircular ends: a grey track over the whole view and an orange
 * fill whose width follows progress divided by max. Both setters clamp their input and call
 * invalidate, so onDraw repaints with the new values. One RectF is reused for the track and then
 * for the fill.
 */
package com.selmelia.weike.android.view.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角进度条
 */
public class RoundCornerProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private float progress;

    public RoundCornerProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bgPaint.setColor(Color.parseColor("#e5e5e5"));
        progressPaint.setColor(Color.parseColor("#ffb22b"));
    }

    public void setMax(int max) {
        // A max below 1 is stored as 1, so the division in onDraw never divides by zero.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // Progress is kept within 0..max; for example, 150 with max 100 is stored as 100, and -3
        // is stored as 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height turns both short ends into semicircles.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        if (progress > 0) {
            // The fill is never narrower than the bar is tall, so a small value still draws a full
            // circle rather than a squashed shape. For example, width 300, height 20 and progress
            // 2 of 100 give 6, which is raised to 20.
            rect.set(0, 0, Math.max(getHeight(), getWidth() * progress / max), getHeight());
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
