package com.selmelia.weike.android.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 分段标签背景：指定状态(如 state_selected)下用选中背景，否则用普通背景
 */
public class DrawableUtils {

    public static Drawable getLeftTabDrawable(int state, Drawable normal, Drawable checked) {
        return stateDrawable(state, normal, checked);
    }

    public static Drawable getCenterTabDrawable(int state, Drawable normal, Drawable checked) {
        return stateDrawable(state, normal, checked);
    }

    public static Drawable getRightTabDrawable(int state, Drawable normal, Drawable checked) {
        return stateDrawable(state, normal, checked);
    }

    private static Drawable stateDrawable(int state, Drawable normal, Drawable checked) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {state}, checked);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }
}
