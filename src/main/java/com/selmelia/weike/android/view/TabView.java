/*
 * A centred text tab with two looks, switched by setSelect. When selected it uses the accent
 * colour and bold text, and onDraw adds an underline; when unselected it uses grey, normal text.
 * setSelect stores the state, sets the colour and bold flag, and then asks for a redraw.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 页签文字：选中时加粗、主题色并在底部画下划线
 */
public class TabView extends TextView {

    private static final int SELECTED_COLOR = Color.parseColor("#27a4ff");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private boolean select;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabView(Context context) {
        super(context);
        init();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        linePaint.setColor(SELECTED_COLOR);
        // Every new tab starts unselected.
        setSelect(false);
    }

    public void setSelect(boolean select) {
        this.select = select;
        setTextColor(select ? SELECTED_COLOR : NORMAL_COLOR);
        getPaint().setFakeBoldText(select);
        invalidate();
    }

    public boolean isSelect() {
        return select;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (select) {
            // A 2 dp line along the bottom edge; for example, 4 px at density 2.
            float lineHeight = getResources().getDisplayMetrics().density * 2;
            // The underline is as wide as the text but never wider than the view; for example, 60
            // px of text in a 100 px view spans 20 to 80.
            float lineWidth = Math.min(getWidth(), getPaint().measureText(getText().toString()));
            float left = (getWidth() - lineWidth) / 2;
            canvas.drawRect(left, getHeight() - lineHeight, left + lineWidth, getHeight(), linePaint);
        }
    }
}
