/*
 * Records finger strokes into one path and draws it. After the finger lifts, unless manual mode is
 * set, a task one second later turns the strokes into a square word image. A new touch cancels
 * that pending task, so strokes made within a second of each other join one word. submit crops the
 * path's bounds, padded by the stroke width, centres them in a square, scales it to scaleWidth,
 * clears the path and sends the image to the handler. The delayed task runs on the main looper and
 * is removed on detach.
 */
package com.selmelia.weike.android.view.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写区：手指书写笔画，停笔片刻（或手动确认）后把笔画裁剪缩放成一个字的图片，
 * 以Message(what=1, data中"bitmap")发给设置的Handler，然后清空书写区
 */
public class HandTouchView extends View {

    /** 发送字图片的消息 */
    public static final int MSG_WORD_BITMAP = 1;
    /**
     * Milliseconds from the last lift to the automatic submit.
     */
    private static final long AUTO_SUBMIT_DELAY = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    /**
     * Main-looper handler that holds the pending submitTask; it is separate from the caller's
     * handler that receives the images.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    private Handler mbitmaphHandler;
    /** 生成的字图片宽度（像素） */
    private int scaleWidth = 100;
    /** true时不自动提交，需调用startTask() */
    private boolean startTask;
    private float lastX;
    private float lastY;
    /**
     * Set on the first DOWN and cleared in submit, so submitting with nothing drawn does nothing.
     */
    private boolean hasStroke;

    private final Runnable submitTask = new Runnable() {
        @Override
        public void run() {
            submit();
        }
    };

    public HandTouchView(Context context) {
        super(context);
        init();
    }

    public HandTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // An 8 dp stroke; submit also uses this width to pad the crop.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 8);
    }

    /** 笔画颜色 */
    public void changeStyle(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setScaleWidth(int scaleWidth) {
        // Zero and negative widths are ignored, since they cannot be a bitmap size.
        if (scaleWidth > 0) {
            this.scaleWidth = scaleWidth;
        }
    }

    public void setMbitmaphHandler(Handler handler) {
        this.mbitmaphHandler = handler;
    }

    public void setStartTask(boolean startTask) {
        this.startTask = startTask;
    }

    /** 立即把当前笔画生成字图片 */
    public void startTask() {
        // Cancels the pending automatic submit so it cannot fire after this one.
        delayHandler.removeCallbacks(submitTask);
        submit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke cancels the countdown, so strokes written in quick succession stay
                // in one word.
                delayHandler.removeCallbacks(submitTask);
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                hasStroke = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point to the midpoint, smoothing the line between
                // touch samples.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // In manual mode nothing is scheduled, and the caller must call startTask().
                if (!startTask) {
                    delayHandler.postDelayed(submitTask, AUTO_SUBMIT_DELAY);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    private void submit() {
        if (!hasStroke) {
            return;
        }
        // Exact bounds of the path; the inset next grows them by the stroke width on each side so
        // thick edges are not cut off.
        path.computeBounds(bounds, true);
        float stroke = paint.getStrokeWidth();
        bounds.inset(-stroke, -stroke);
        int width = Math.max(1, (int) bounds.width());
        int height = Math.max(1, (int) bounds.height());
        // 以正方形（取宽高中较大者）承载一个字，保持字的比例
        int side = Math.max(width, height);
        Bitmap word = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(word);
        // Moves the path's top-left corner to the origin and then centres the shorter side; for
        // example, bounds of 40×100 give a side of 100 and a left offset of 30 px.
        canvas.translate(-bounds.left + (side - width) / 2f, -bounds.top + (side - height) / 2f);
        canvas.drawPath(path, paint);
        // The result is always square, scaleWidth by scaleWidth, which is 100 by default.
        Bitmap scaled = Bitmap.createScaledBitmap(word, scaleWidth, scaleWidth, true);
        // createScaledBitmap can return the same bitmap when the size already matches; recycling
        // only a different bitmap keeps the image being sent intact.
        if (scaled != word) {
            word.recycle();
        }
        path.reset();
        hasStroke = false;
        invalidate();
        if (mbitmaphHandler != null) {
            // The message's what is MSG_WORD_BITMAP, and the image goes under the "bitmap" key in
            // the data bundle.
            Message msg = mbitmaphHandler.obtainMessage(MSG_WORD_BITMAP);
            Bundle data = new Bundle();
            data.putParcelable("bitmap", scaled);
            msg.setData(data);
            mbitmaphHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps a pending submit from running after the view has left the window.
        delayHandler.removeCallbacks(submitTask);
        super.onDetachedFromWindow();
    }
}
