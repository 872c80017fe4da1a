/*
 * Process-wide count of page draws in flight, shared through getInstance; the listener hears only
 * the step from idle to busy and from busy back to idle.
 */
package com.evtania.app.pdf.core;

/**
 * 记录页面绘制是否还在进行: 每次绘制开始加一, 结束减一, 计数回到 0 即为完成.
 * 开始和完成时通知监听者 (导航界面用它显示进度条).
 */
public final class DrawingState {

    public interface EventListener {
        void onDrawingStart();

        void onDrawingFinished();
    }

    private static final DrawingState INSTANCE = new DrawingState();

    private int pending;
    private EventListener eventListener;

    private DrawingState() {
    }

    public static DrawingState getInstance() {
        return INSTANCE;
    }

    public synchronized boolean finished() {
        return pending == 0;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /**
     * 在主线程调用.
     */
    void drawingStarted() {
        EventListener listener;
        synchronized (this) {
            pending++;
            // With three draws queued, the listener hears start on the first and finish only when
            // the third ends; it is called outside the lock.
            listener = pending == 1 ? eventListener : null;
        }
        if (listener != null) {
            listener.onDrawingStart();
        }
    }

    /**
     * 在主线程调用.
     */
    void drawingFinished() {
        EventListener listener;
        synchronized (this) {
            // A surplus finish cannot push the count below zero.
            if (pending > 0) {
                pending--;
            }
            listener = pending == 0 ? eventListener : null;
        }
        if (listener != null) {
            listener.onDrawingFinished();
        }
    }
}
