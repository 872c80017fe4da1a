/*
 * A LinearLayout that passes every touch event to a stored listener before the normal dispatch to
 * its children, so the listener sees events even when a child consumes them. The listener's return
 * value is ignored.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 先把触摸事件交给自身的OnTouchListener（如点空白处收起键盘），再分发给子View的LinearLayout
 */
public class TouchLLayout extends LinearLayout {

    private OnTouchListener touchListener;

    public TouchLLayout(Context context) {
        super(context);
    }

    public TouchLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the listener instead of handing it to View, so it is called only from
     * dispatchTouchEvent and not from View's own touch handling.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.touchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
