/*
 * Draws a vertical column of letters, each given an equal slice of the view height, and maps a
 * touch's Y position to one slice. While a finger is down or moving, entering a new slice
 * highlights that letter and passes it to the letter-change callback. Lifting or cancelling clears
 * the highlight and calls the dismiss callback. The highlighted index is shared by touch handling
 * and drawing, with -1 meaning no highlight.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：按住滑动时回调当前字母，松手时回调收起字母提示
 */
public class LetterSearchBar extends View {

    public interface OnLetterChange {
        void letterChange(String letter);
    }

    public interface DismissLetterShow {
        void dismiss();
    }

    /**
     * Never null, because the constructor swaps a null array for an empty one, and an empty array
     * turns off both drawing and touch.
     */
    private final String[] letters;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChange onLetterChange;
    private DismissLetterShow dismissLetterShow;
    /**
     * Index of the highlighted letter, or -1 when no finger is down; the touched slice is compared
     * with it so the callback fires only when the letter changes.
     */
    private int chosen = -1;

    public LetterSearchBar(Context context, String[] letters) {
        super(context);
        this.letters = letters == null ? new String[0] : letters;
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
    }

    public void setOnLetterChange(OnLetterChange onLetterChange) {
        this.onLetterChange = onLetterChange;
    }

    public void setDismissLetterShow(DismissLetterShow dismissLetterShow) {
        this.dismissLetterShow = dismissLetterShow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Float division keeps the slices even; for example, 260 px over 26 letters gives 10 px
        // slices.
        float itemHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#27a4ff") : Color.parseColor("#666666"));
            // Centres the text in its slice: ascent is negative, so subtracting half of (descent +
            // ascent) moves the baseline down by half the text height.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        // For example, y 125 on a 260 px bar with 26 letters gives 12.5, so index 12. The next
        // line clamps positions beyond either end, so a drag past the ends stays on the first or
        // last letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != chosen) {
                    chosen = index;
                    if (onLetterChange != null) {
                        onLetterChange.letterChange(letters[index]);
                    }
                    invalidate();
                }
                // Returning true on DOWN is what keeps the later MOVE and UP events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                invalidate();
                if (dismissLetterShow != null) {
                    dismissLetterShow.dismiss();
                }
                return true;
            default:
                return true;
        }
    }
}
