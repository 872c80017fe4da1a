/*
 * Ring whose blue arc grows clockwise from 12 o'clock, from empty to a full circle, over a set
 * duration. A ValueAnimator moves progress from 0 to 1 and redraws on each frame. startAnim always
 * restarts from zero, and stopAnim cancels the animation and empties the ring.
 */
package com.selmelia.weike.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 环形进度：在设定时长内从0画满一圈（录像时长提示）
 */
public class CircularProgressView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Milliseconds for a full circle; a change only takes effect on the next startAnim.
     */
    private long duration = 10000;
    /**
     * Fraction of the circle filled, from 0 to 1.
     */
    private float progress;
    private ValueAnimator animator;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A 4dp stroke, converted to pixels and shared by both arcs.
        float stroke = getResources().getDisplayMetrics().density * 4;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(stroke);
        bgPaint.setColor(0x33ffffff);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#27a4ff"));
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void startAnim() {
        // Cancels any running animator first so two animators never update progress at once.
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With the linear interpolator, progress equals elapsed time over duration;
                // halfway through, it is 0.5, a 180 degree arc.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting after cancel leaves an empty ring instead of the arc where it stopped.
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets by half the stroke so the stroke's outer edge meets the view bounds instead of
        // being clipped.
        float half = bgPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, bgPaint);
        // Example: progress 0.25 sweeps 90 degrees, from 12 o'clock to 3 o'clock.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
    }
}
