/*
 * ListView measured tall enough to show every row, which ignores move events. It can sit inside a
 * scrolling parent that does all the scrolling.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 不滚动、高度随内容全部展开的ListView
 */
public class ForbidScrollListView extends ListView {

    public ForbidScrollListView(Context context) {
        super(context);
    }

    public ForbidScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForbidScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec; with AT_MOST the
        // ListView measures all rows and reports their total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallowing ACTION_MOVE stops the list from scrolling, while down and up events still
        // pass, so row taps keep working.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
