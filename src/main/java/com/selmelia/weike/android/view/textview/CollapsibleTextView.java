/*
 * Shows a long text capped at six lines, with a toggle below it that switches between the full
 * text and the capped view. The state field drives applyState, which sets the line limit and the
 * toggle label and then requests layout. onLayout then inspects the laid-out text to decide
 * whether the toggle should appear at all. The callback runs only after a user taps the toggle,
 * not after setmState is called from code.
 */
package com.selmelia.weike.android.view.textview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可折叠的长文字：超过限定行数时显示"全文/收起"。状态1为展开，状态2为折叠
 */
public class CollapsibleTextView extends LinearLayout {

    /** 展开 */
    public static final int STATE_EXPANDED = 1;
    /** 折叠 */
    public static final int STATE_COLLAPSED = 2;
    /**
     * This value is both the line cap in the collapsed state and the threshold onLayout uses to
     * detect overflow.
     */
    private static final int MAX_LINES = 6;

    /**
     * 展开/折叠状态变化回调
     */
    public interface changeState {
        /**
         * Receives the CollapsibleTextView whose state has just been toggled; read getmState on it
         * to learn the new state.
         */
        void changeFlag(View view);
    }

    private final TextView mText;
    private final TextView mToggle;
    /**
     * Starts collapsed, and applyState is called at the end of construction, so the six-line cap
     * holds from the first layout.
     */
    private int mState = STATE_COLLAPSED;
    private changeState changeStateCallBack;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mText = new TextView(context);
        mText.setTextColor(Color.parseColor("#333333"));
        // The text goes in first and the toggle second, so in this vertical layout the toggle sits
        // under the text.
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mToggle = new TextView(context);
        mToggle.setTextColor(Color.parseColor("#576b95"));
        mToggle.setVisibility(GONE);
        addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip is applied before the callback runs, so the callback already sees the
                // new state.
                setmState(mState == STATE_COLLAPSED ? STATE_EXPANDED : STATE_COLLAPSED);
                if (changeStateCallBack != null) {
                    changeStateCallBack.changeFlag(CollapsibleTextView.this);
                }
            }
        });
        applyState();
    }

    public TextView getmText() {
        return mText;
    }

    public int getmState() {
        return mState;
    }

    /**
     * applyState treats any value other than STATE_COLLAPSED as expanded, so only the two
     * constants are meaningful.
     */
    public void setmState(int state) {
        this.mState = state;
        applyState();
    }

    public void setChangeStateCallBack(changeState callBack) {
        this.changeStateCallBack = callBack;
    }

    private void applyState() {
        if (mState == STATE_COLLAPSED) {
            mText.setMaxLines(MAX_LINES);
            mToggle.setText("全文");
        } else {
            // Integer.MAX_VALUE lifts the line cap, so the whole text shows.
            mText.setMaxLines(Integer.MAX_VALUE);
            mToggle.setText("收起");
        }
        // A new layout pass is needed, because onLayout is where the toggle's visibility is
        // recomputed.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The layout is null until the text has been measured; skipping this pass avoids a null
        // dereference, and a later pass does the check.
        if (mText.getLayout() == null) {
            return;
        }
        // Overflow is true in three cases: the layout holds more than six lines; the state is
        // collapsed and the last line is ellipsized; or the state is collapsed, six or more lines
        // are shown and the last line ends before the final character. In any of these, the text
        // is longer than the collapsed view can show.
        boolean overflow = mText.getLayout().getLineCount() > MAX_LINES
                || (mState == STATE_COLLAPSED && mText.getLayout().getEllipsisCount(mText.getLayout().getLineCount() - 1) > 0)
                || (mState == STATE_COLLAPSED && mText.getLineCount() >= MAX_LINES
                        && mText.getLayout().getLineEnd(mText.getLineCount() - 1) < mText.getText().length());
        final int visibility = overflow ? VISIBLE : GONE;
        // A post is made only when the visibility actually changes, so a stable layout does not
        // keep queueing runnables.
        if (mToggle.getVisibility() != visibility) {
            // Changing visibility here would request another layout during the current one.
            // Posting defers the change until this pass has finished.
            post(new Runnable() {
                @Override
                public void run() {
                    mToggle.setVisibility(visibility);
                }
            });
        }
    }
}
