/*
 * EditText that shows a clear icon as its right compound drawable while it has focus and text, and
 * empties itself when an ACTION_UP lands on that icon. Text changes and focus changes both refresh
 * the icon. The class installs its own focus listener and forwards to any listener set by callers,
 * so setOnFocusChangeListener cannot remove the icon logic.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空
 */
public class DelEditText extends EditText {

    /**
     * The platform close icon; bounds are set in init because setCompoundDrawables draws using the
     * drawable's existing bounds.
     */
    private Drawable delDrawable;
    /** 清除图标距右边的额外偏移（右侧还有其他按钮时使用） */
    private int offSet;
    /**
     * The caller's focus listener, called after the icon is refreshed.
     */
    private OnFocusChangeListener outerFocusListener;

    public DelEditText(Context context) {
        super(context);
        init();
    }

    public DelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        delDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // An 18dp icon, converted to pixels.
        int size = (int) (getResources().getDisplayMetrics().density * 18);
        delDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDelIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Registers through super because this class overrides setOnFocusChangeListener to store
        // the caller's listener instead.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateDelIcon();
                if (outerFocusListener != null) {
                    outerFocusListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        this.outerFocusListener = l;
    }

    /**
     * 设置清除图标的右侧偏移（像素）
     */
    public void updateOffSet(int offSet) {
        // Only shifts the touch area checked in onTouchEvent; where the icon is drawn does not
        // change.
        this.offSet = offSet;
        updateDelIcon();
    }

    private void updateDelIcon() {
        // Requires focus and non-empty text; either missing hides the icon.
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and toggles only the right slot.
        setCompoundDrawables(drawables[0], drawables[1], show ? delDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on finger release and only while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // Example: width 300, paddingRight 10, offSet 0 and a 36px icon give right 290 and
            // left 254, so a release from 254 minus the drawable padding up to 300 clears the
            // text.
            int right = getWidth() - getPaddingRight() - offSet;
            int left = right - delDrawable.getBounds().width();
            if (event.getX() >= left - getCompoundDrawablePadding() && event.getX() <= getWidth() - offSet) {
                setText("");
                // Returning true consumes the release, so EditText's own touch handling does not
                // run for it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
