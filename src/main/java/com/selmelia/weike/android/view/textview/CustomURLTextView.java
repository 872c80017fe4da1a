/*
 * A TextView that opens links on tap without using LinkMovementMethod. On finger-up, it maps the
 * touch point to a character offset and runs the first ClickableSpan found there. For any other
 * touch, it drops an installed LinkMovementMethod and falls back to default handling, so the
 * view's own click and long-click listeners still fire.
 */
package com.selmelia.weike.android.view.textview;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含链接的文字：点在链接上时打开链接，点在其他位置时交给自身的点击/长按监听
 */
public class CustomURLTextView extends TextView {

    public CustomURLTextView(Context context) {
        super(context);
    }

    public CustomURLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        // Only the finger-up event can trigger a link, so a press that drifts off or becomes a
        // long press still goes through normal handling first.
        if (text instanceof Spannable && getLayout() != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the view coordinate into text-layout space by subtracting padding and
            // adding scroll. For example, x 50 with left padding 10 and no scroll gives 40.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = getLayout().getLineForVertical(y);
            int offset = getLayout().getOffsetForHorizontal(line, x);
            // Passing the same start and end returns the spans that cover that single character
            // offset.
            ClickableSpan[] links = ((Spannable) text).getSpans(offset, offset, ClickableSpan.class);
            if (links.length > 0) {
                // The event is consumed after a link fires, so the view's own click listener does
                // not also run.
                links[0].onClick(this);
                return true;
            }
        }
        if (getMovementMethod() instanceof LinkMovementMethod) {
            // 去掉移动方法会同时取消可点击和可长按，保留自身监听需要的这两项
            boolean clickable = isClickable();
            boolean longClickable = isLongClickable();
            // Dropping the movement method stops it from catching taps that are not on a link.
            setMovementMethod(null);
            setClickable(clickable);
            setLongClickable(longClickable);
        }
        return super.onTouchEvent(event);
    }
}
