/*
 * Colors the status bar area of a window by adding a plain view to the top of the activity's decor
 * view, sized to the status bar height. The view starts hidden; setStatusBarTintEnabled shows it
 * and setStatusBarTintResource sets its background.
 */
package com.selmelia.weike.android.tabfragment;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * 透明状态栏下的状态栏着色：在窗口顶部放一块状态栏高度的色块
 */
public class SystemBarTintManager {

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // 只盖住窗口实际的状态栏区域（没有状态栏的窗口顶部 inset 为 0）
                WindowInsets insets = Build.VERSION.SDK_INT >= 23 ? getRootWindowInsets() : null;
                if (insets != null) {
                    // On API 23 and above, when insets are available, the measured height becomes
                    // the real top inset and replaces the fixed height from the layout params.
                    setMeasuredDimension(getMeasuredWidth(), insets.getSystemWindowInsetTop());
                }
            }
        };
        // The initial height comes from getStatusBarHeight; the decor view is a FrameLayout, so
        // FrameLayout params with TOP gravity pin the view to the top edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    private static int getStatusBarHeight(Activity activity) {
        // Reads the platform's status_bar_height dimension; when it is not found the id is 0 and
        // 25dp is used instead, e.g. 75 px at density 3.0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId)
                : (int) (activity.getResources().getDisplayMetrics().density * 25);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int colorRes) {
        statusBarTintView.setBackgroundResource(colorRes);
    }
}
