// Replacement of the maker's library (bigapple ioc), written from the app's calls: ViewUtils.inject(...).
package com.selmelia.andframe.bigapple.ioc;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 按@InjectView注解，通过反射把控件赋值给字段。
 * <ul>
 * <li>inject(Activity)：在setContentView之后调用，控件从activity中查找；</li>
 * <li>inject(Object, View)：Fragment等，控件从给定的根View中查找；</li>
 * <li>inject(Object, Activity)：字段在handler对象上，控件从activity中查找。</li>
 * </ul>
 * 会一直处理到父类（android.*、java.*的类除外）。找不到的控件字段保持原值。
 */
public final class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, new ActivityFinder(activity));
    }

    public static void inject(Object handler, View view) {
        inject(handler, new ViewFinder(view));
    }

    public static void inject(Object handler, Activity activity) {
        inject(handler, new ActivityFinder(activity));
    }

    private static void inject(Object handler, Finder finder) {
        if (handler == null || finder == null) {
            return;
        }
        Class<?> clazz = handler.getClass();
        while (clazz != null && clazz != Object.class) {
            String name = clazz.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : clazz.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) {
                    continue;
                }
                View view = finder.find(injectView.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Exception e) {
                    // 类型不匹配时跳过该字段
                    Log.e(TAG, "inject " + clazz.getSimpleName() + "." + field.getName() + " failed", e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private interface Finder {

        View find(int id);
    }

    private static class ActivityFinder implements Finder {

        private final Activity activity;

        ActivityFinder(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View find(int id) {
            return activity == null ? null : activity.findViewById(id);
        }
    }

    private static class ViewFinder implements Finder {

        private final View view;

        ViewFinder(View view) {
            this.view = view;
        }

        @Override
        public View find(int id) {
            return view == null ? null : view.findViewById(id);
        }
    }
}
