/*
 * Loading indicator that draws a thin ring with a quarter-circle wedge inside it and spins as a
 * view animation while visible. Rotation starts when the view is attached or set VISIBLE and is
 * cleared on any other visibility. Callers only need to toggle visibility.
 */
package com.selmelia.weike.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 视频加载中的扇形进度：圆环内一个扇形，可见时不停旋转
 */
public class SectorProgressView extends View {

    /**
     * Duration of one full turn, in milliseconds.
     */
    private static final long ROUND_MILLIS = 1200;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SectorProgressView(Context context) {
        super(context);
        init();
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint.setStyle(Paint.Style.STROKE);
        // A 2dp ring stroke, converted to pixels.
        circlePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        // The ring and the wedge share the same translucent white.
        circlePaint.setColor(0xccffffff);
        sectorPaint.setColor(0xccffffff);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRotation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateRotation();
    }

    private void updateRotation() {
        if (getVisibility() == VISIBLE) {
            // Starts only when no animation is attached, so repeated setVisibility(VISIBLE) calls
            // do not restart the spin from 0 degrees.
            if (getAnimation() == null) {
                // Pivots at the view's own center so the wedge spins in place.
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(ROUND_MILLIS);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                startAnimation(rotate);
            }
        } else {
            // Clearing also detaches the animation, so the next VISIBLE creates a fresh one.
            clearAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = circlePaint.getStrokeWidth();
        // Example: a 100x60 view with a 2px stroke gives size 60, left 22, top 2, and an oval from
        // (22,2) to (78,58), a 56px square centered horizontally.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawOval(oval, circlePaint);
        // Insetting by twice the stroke leaves a gap between ring and wedge; the wedge starts at
        // 12 o'clock, sweeps 90 degrees clockwise and is filled to the center.
        oval.inset(stroke * 2, stroke * 2);
        canvas.drawArc(oval, -90, 90, true, sectorPaint);
    }
}
