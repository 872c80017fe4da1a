/*
 * Limits a ScrollView's height to a cap computed once at construction: the ratio (default 0.6)
 * times the screen height, or the attribute height if that is smaller. onMeasure lowers larger
 * exact or at-most sizes to the cap, and turns an unspecified height into an at-most cap so the
 * view can grow with its content only up to that limit.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.DisplayUtils;

public class MaxHeightScrollView extends ScrollView {
    private static final float DEFAULT_MAX_RATIO = 0.6f;
    private static final float DEFAULT_MAX_HEIGHT = 0;

    private float mMaxRatio = DEFAULT_MAX_RATIO;
    private float mMaxHeight = DEFAULT_MAX_HEIGHT;

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init();
    }

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Index 1 is read as the ratio and index 0 as a height dimension; recycle releases the
     * TypedArray after the loop.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MaxHeightView);

        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == 1) {
                mMaxRatio = a.getFloat(attr, DEFAULT_MAX_RATIO);
            } else if (attr == 0) {
                mMaxHeight = a.getDimension(attr, DEFAULT_MAX_HEIGHT);
            }
        }

        a.recycle();
    }

    /**
     * Relies on initAttrs having run. A zero or negative attribute height means no explicit limit,
     * so only the ratio applies: 0.6 of a 1280-pixel screen is 768.
     */
    private void init() {
        float maxHeight = DisplayUtils.getDisplayMetrics().heightPixels;
        if (mMaxHeight <= 0) {
            mMaxHeight = mMaxRatio * maxHeight;
        } else {
            mMaxHeight = Math.min(mMaxHeight, mMaxRatio * maxHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode == MeasureSpec.EXACTLY) { // fill_parent or
            // accurate value
            if (heightSpecSize > mMaxHeight) {
                heightSpecSize = (int) mMaxHeight;
            }
        }

        // Example: with a cap of 768, an unspecified spec becomes at most 768; the at-most check
        // below then finds nothing to lower.
        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            heightSpecSize = (int) mMaxHeight;
            heightSpecMode = MeasureSpec.AT_MOST;
        }

        if (heightSpecMode == MeasureSpec.AT_MOST) { // The same as wrap_content
            if (heightSpecSize > mMaxHeight) {
                heightSpecSize = (int) mMaxHeight;
            }
        }

        // The mode is kept (unspecified becomes at-most), so wrap_content can still shrink below the cap. The cast
        // truncates fractional pixels.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                heightSpecSize, heightSpecMode));
    }
}
