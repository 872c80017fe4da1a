package com.selmelia.weike.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * 屏幕尺寸工具类
 */
public class DisplayUtils {

    /** 设计稿宽度（像素），getRealPx 按屏幕宽度等比换算 */
    private static final float DESIGN_WIDTH = 720f;

    private static Resources getResources(Context context) {
        if (context != null) {
            return context.getResources();
        }
        Application app = ContextUtils.currentApplication();
        return app != null ? app.getResources() : Resources.getSystem();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources(null).getDisplayMetrics();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return getResources(context).getDisplayMetrics();
    }

    public static float getPxByDp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    public static float getPxByDp(float dp) {
        return getPxByDp(null, dp);
    }

    public static float getPxBySp(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics(context));
    }

    /**
     * 按设计稿宽度换算成当前屏幕的实际像素
     */
    public static int getRealPx(Context context, float px) {
        DisplayMetrics dm = getDisplayMetrics(context);
        int screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        if (screenWidth <= 0) {
            screenWidth = dm.widthPixels;
        }
        return Math.round(px * screenWidth / DESIGN_WIDTH);
    }

    public static int getRealPx(float px) {
        return getRealPx(null, px);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = getResources(context);
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        return (int) getPxByDp(context, 25);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = getResources(context);
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = getResources(context);
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * 当前是否显示了虚拟导航栏
     */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        return real.heightPixels - shown.heightPixels > 0 || real.widthPixels - shown.widthPixels > 0;
    }
}
