/*
 * A click listener that drops any click arriving within 1000 ms of the last accepted one;
 * subclasses implement onNoDoubleClick.
 */
package com.selmelia.weike.android.interfaces;

import android.view.View;

/**
 * 防止重复点击的点击监听：两次点击间隔小于MIN_CLICK_DELAY_TIME时忽略后一次
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The check is strictly greater, so a click exactly 1000 ms later is dropped. Only
        // accepted clicks reset the timer: with taps at 0, 500 and 1001 ms, the first and third
        // run.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
