/*
 * Skip-style button that shows text over a dark disc, with a blue ring that shrinks from full to
 * empty. start records a start time and posts tick on the main looper every 100 ms. Each tick
 * recomputes progress from the elapsed time, redraws, reports to the listener and reschedules
 * itself until progress reaches 0. stop and detaching from the window both remove pending ticks.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 倒计时跳过按钮：显示"跳过"，外圈进度从100减到0，每次变化回调进度，到0时结束
 */
public class CountDownProgressView extends TextView {

    /**
     * Called on the main thread with values from 100 down to 0; the last call is 0.
     */
    public interface OnProgressListener {
        void onProgress(int progress);
    }

    private static final long DEFAULT_DURATION = 3000;
    private static final int STEP_MILLIS = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Bound to the main looper so ticks run on the UI thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressListener progressListener;
    private long duration = DEFAULT_DURATION;
    /**
     * Percent of the ring still drawn: 100 is a full ring, 0 an empty one.
     */
    private int progress = 100;
    private long startTime;
    /**
     * Checked by tick so no further updates or reposts happen once stopped or finished.
     */
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Deriving progress from the clock rather than counting ticks keeps the timing right
            // when a tick runs late.
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // Example: duration 3000 and elapsed 1250 give 1250*100/3000 = 41 with integer
            // division, so progress is 59; past the duration it clamps at 0.
            int newProgress = (int) Math.max(0, 100 - elapsed * 100 / duration);
            progress = newProgress;
            invalidate();
            if (progressListener != null) {
                progressListener.onProgress(progress);
            }
            // Stops after reporting 0, so the listener sees 0 exactly once.
            if (progress <= 0) {
                running = false;
            } else {
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public CountDownProgressView(Context context) {
        super(context);
        init();
    }

    public CountDownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // Keeps text set from XML attributes and only falls back to the default label when none
        // was given.
        if (getText() == null || getText().length() == 0) {
            setText("跳过");
        }
        setTextColor(Color.WHITE);
        float stroke = getResources().getDisplayMetrics().density * 2;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#27a4ff"));
        bgPaint.setColor(0x88000000);
    }

    public void setDuration(long duration) {
        // A non-positive duration falls back to 3000 ms, which also keeps the division in tick
        // away from zero.
        this.duration = duration > 0 ? duration : DEFAULT_DURATION;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void start() {
        // Stopping first means a second start never leaves two tick chains running.
        stop();
        progress = 100;
        startTime = SystemClock.elapsedRealtime();
        running = true;
        // The first update comes after 100 ms, so the full ring shows until then.
        handler.postDelayed(tick, STEP_MILLIS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks so they do not keep running for a view no longer on screen.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        // The disc fills the largest centered circle; the ring is inset by half its stroke to stay
        // inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, bgPaint);
        oval.set(getWidth() / 2f - radius + half, getHeight() / 2f - radius + half,
                getWidth() / 2f + radius - half, getHeight() / 2f + radius - half);
        // Example: progress 40 draws 360*40/100 = 144 degrees clockwise from 12 o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, ringPaint);
        // The text is drawn last so it appears on top of the disc and ring.
        super.onDraw(canvas);
    }
}
