/*
 * Switch built as a horizontal scroll view around one wide image: checked scrolls to x = 0 and
 * unchecked scrolls right by offOffset. The view's own touch handling is bypassed, and touches go
 * through onTouch into a GestureDetector. A left fling turns the switch off, a right fling turns
 * it on, and a tap toggles it; each of these notifies the listener. Sizes are measured on the
 * first window focus, when the view also narrows itself so only part of the image shows.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.LogUtils;

public class SwitchButton extends HorizontalScrollView implements GestureDetector.OnGestureListener,
        View.OnTouchListener
{

    /**
     * Starts checked, which matches the initial scroll position of 0.
     */
    private boolean checked = true;

    private OnCheckedChangeListener checkedChangeListener = null;

    private ImageView imageView;

    private int totalWidth = 0;

    /**
     * Scroll distance that reveals the off part of the image; it stays zero until measured.
     */
    private int offOffset = 0;

    private GestureDetector mGestureDetector;

    private String tag = "SwitchButton";
    
    /**
     * Window focus can change many times, so this flag makes the measurement run only once.
     */
    private boolean hasInitialized=false;

    public SwitchButton(Context context)
    {
        super(context);
        initParams();
    }

    public SwitchButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initParams();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initParams();
    }

    private void initParams()
    {
        mGestureDetector = new GestureDetector(this);
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        imageView.setImageResource(R.drawable.ui_switch);
        addView(imageView);
        // Touches reach the gesture detector through onTouch, and the detector calls back into the
        // listener methods below.
        this.setOnTouchListener(this);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	super.onWindowFocusChanged(hasWindowFocus);
    	if(!hasInitialized){	
    		hasInitialized=true;
    		// By the first window focus the image has been laid out, so its width is no longer
    		// zero.
    		totalWidth = imageView.getWidth();
    		// The two ratios sum to 1: the view shows about 64% of the image and can scroll across
    		// the rest. For example, a 294-pixel image gives offOffset 106 and a view width of
    		// 188.
    		offOffset = (int) (0.36054421768707484 * totalWidth);
    		LogUtils.debug(tag, "totalWidth=" + totalWidth + ", offOffset=" + offOffset);
    		getLayoutParams().width = (int) (0.6394557823129252 * totalWidth);
    	}
    }

    private void scrollTheButton()
    {
        LogUtils.debug(tag, "scrollTheButton");
        if (checked)
        {
            // Scrolls are posted so they run on the UI thread after pending layout work.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    LogUtils.debug(tag, "smoothScrollTo(0, 0)");
                    smoothScrollTo(0, 0);
                }
            });
        }
        else
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Measures here if the switch is turned off before the first window focus has
                    // set offOffset.
                    if (offOffset == 0)
                    {
                        totalWidth = imageView.getWidth();
                        offOffset = (int) (0.36054421768707484 * totalWidth);
                    }
                    LogUtils.debug(tag, "smoothScrollTo(" + offOffset + ", 0)");
                    smoothScrollTo(offOffset, 0);
                }
            });
        }
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        LogUtils.debug(tag, "setChecked:" + checked);
        this.checked = checked;
        scrollTheButton();
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        LogUtils.debug(tag, "onFling e1.x=" + e1.getX() + ", e2.x=" + e2.getX());
        // The sign of the horizontal movement picks the state, and a fling with no horizontal
        // movement changes nothing.
        if (e1.getX() - e2.getX() > 0)
        {
            // 向左滑動
            this.setChecked(false);
            if (this.checkedChangeListener != null)
            {
                // The listener is notified even when the state did not actually change.
                this.checkedChangeListener.onCheckedChanged(this, checked);
            }
        }
        else if (e2.getX() - e1.getX() > 0)
        {
            // 向右滑動
            this.setChecked(true);
            if (this.checkedChangeListener != null)
            {
                this.checkedChangeListener.onCheckedChanged(this, checked);
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        LogUtils.debug(tag, "onSingleTapUp");
        // A tap always flips the state and notifies the listener.
        this.setChecked(!checked);
        if (this.checkedChangeListener != null)
        {
            this.checkedChangeListener.onCheckedChanged(this, checked);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        LogUtils.debug(tag, "onTouch");
        // Because the detector's result is returned, onTouchEvent runs only for events the
        // detector reports as unhandled.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        LogUtils.debug(tag, "onTouchEvent");
        // Every touch is consumed without calling super, so a drag never scrolls the image; it
        // moves only through smoothScrollTo.
        return true;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener)
    {
        this.checkedChangeListener = checkedChangeListener;
    }


    /**
     * Called after a fling or tap with the new state; setChecked alone does not call it.
     */
    public interface OnCheckedChangeListener
    {
        public void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }
}
