/*
 * A TextView that reports double taps to a listener while still delivering single taps as ordinary
 * clicks. Once a double-click listener is set, every touch event goes to a GestureDetector instead
 * of the TextView's own handling. A single tap is reported only after the double-tap timeout has
 * passed, and it is then passed on through performClick. With no listener set, touches take the
 * normal TextView path.
 */
package com.selmelia.weike.android.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 可监听双击的文字（如双击标题栏回到列表顶部）
 */
public class CanDoubleClickTextView extends TextView {

    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }

    private OnDoubleClickListener onDoubleClickListener;
    private final GestureDetector gestureDetector;

    public CanDoubleClickTextView(Context context) {
        this(context, null);
    }

    public CanDoubleClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes onTouchEvent claim the gesture. Without
                // that, the view would receive no later events, and neither taps nor double taps
                // would be recognised.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClickListener != null) {
                    onDoubleClickListener.onDoubleClick(CanDoubleClickTextView.this);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // performClick runs the regular OnClickListener. That listener would otherwise
                // never fire while the detector replaces super.onTouchEvent.
                return performClick();
            }
        });
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener is read on every event. Clearing it with null returns the view to plain
        // TextView touch handling at once.
        if (onDoubleClickListener == null) {
            return super.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }
}
