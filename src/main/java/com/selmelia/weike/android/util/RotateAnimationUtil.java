/*
 * Builds a short linear rotation about a view's own center.
 */
package com.selmelia.weike.android.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 绕中心旋转的动画（如展开/收起箭头）
 */
public class RotateAnimationUtil {

    public RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees) {
        // Pivot values of 0.5 relative to the view itself put the axis at its center.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        // fillAfter keeps the final angle after the 200 ms run: 0 to 180 leaves an arrow flipped
        // instead of snapping back.
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
