/*
 * Each time the Timer fires, posts an empty message with what 1 to the given Handler, so the
 * refresh runs on the Handler's thread rather than the timer thread.
 */
package com.selmelia.weike.android.asynctask;

import android.os.Handler;

import java.util.TimerTask;

/**
 * 录音时定时通知界面刷新音量(what=1)
 */
public class MyTimerTask extends TimerTask {

    private final Handler handler;

    public MyTimerTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(1);
    }
}
