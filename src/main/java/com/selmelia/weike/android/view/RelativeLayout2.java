/*
 * Tells a listener when the keyboard opens or closes by watching this layout's height. A drop of
 * more than a quarter of the screen height counts as the keyboard opening, and a rise of that size
 * counts as it closing. Smaller changes, the first layout and a missing listener lead to no call.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹出/收起（布局高度明显变化）的RelativeLayout
 */
public class RelativeLayout2 extends RelativeLayout {

    public interface OnKeyBoardStateChangListener {
        void onKeyBoardStateChanged(boolean isShow);
    }

    private OnKeyBoardStateChangListener onKeyBoardStateChangListener;

    public RelativeLayout2(Context context) {
        super(context);
    }

    public RelativeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyBoardStateChangListener(OnKeyBoardStateChangListener listener) {
        this.onKeyBoardStateChangListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, when there is no earlier height to compare with.
        if (oldh == 0 || onKeyBoardStateChangListener == null) {
            return;
        }
        // For example, a 1920 px screen gives 480 px, so a drop from 1700 px to 1000 px reports
        // the keyboard as shown.
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            onKeyBoardStateChangListener.onKeyBoardStateChanged(true);
        } else if (h - oldh > threshold) {
            onKeyBoardStateChangListener.onKeyBoardStateChanged(false);
        }
    }
}
