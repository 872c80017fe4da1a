/*
 * Measures a view with no size limit and returns the width it asks for, which also works before
 * layout.
 */
package com.selmelia.weike.android.util;

import android.view.View;

/**
 * 控件尺寸
 */
public class WidgetController {

    /**
     * 测量控件宽度(未布局时也可得到)
     */
    public static int getWidth(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }
}
