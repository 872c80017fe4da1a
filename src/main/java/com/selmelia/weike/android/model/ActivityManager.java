/*
 * Keeps a static list of live activities in creation order, fed by Application lifecycle
 * callbacks, and offers operations that finish some or all of them. The static initializer
 * registers the callbacks with AppApplication's application if one already exists; register can be
 * called earlier, or again with another Application. Every query works on a snapshot copied under
 * the list's lock. Finishing activities later triggers onActivityDestroyed, which removes entries,
 * but that never changes the copy being iterated.
 */
package com.selmelia.weike.android.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.selmelia.weike.android.AppApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开界面的栈(按打开顺序)。通过Application的生命周期回调登记，首次使用时自动注册；
 * 也可在Application.onCreate中调用register(app)尽早登记。
 */
public final class ActivityManager {

    /**
     * Guarded by its own monitor. The last element is the most recently created activity.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();
    private static Application registered;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    synchronized (ACTIVITIES) {
                        // Removing before adding keeps each instance in the list at most once.
                        ACTIVITIES.remove(activity);
                        ACTIVITIES.add(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    synchronized (ACTIVITIES) {
                        ACTIVITIES.remove(activity);
                    }
                }
            };

    static {
        Application app = AppApplication.getApplication();
        if (app != null) {
            register(app);
        }
    }

    private ActivityManager() {
    }

    /**
     * Ignores null and the application already registered. Switching applications unregisters the
     * callbacks from the previous one so events are not recorded twice.
     */
    public static synchronized void register(Application application) {
        if (application == null || registered == application) {
            return;
        }
        if (registered != null) {
            registered.unregisterActivityLifecycleCallbacks(CALLBACKS);
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    private static List<Activity> snapshot() {
        synchronized (ACTIVITIES) {
            return new ArrayList<Activity>(ACTIVITIES);
        }
    }

    private static Activity top() {
        List<Activity> list = snapshot();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static void finishAllActivity() {
        // Activities that are already finishing are skipped so finish() is not called on them
        // again.
        for (Activity activity : snapshot()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭栈中simpleName之上的界面，回到该界面(不存在时不关闭)
     */
    public static void backToActivity(String simpleName) {
        List<Activity> list = snapshot();
        int index = -1;
        // Searches from the top, so the most recent instance with that simple name wins. For
        // example, with [Main, List, Detail, Edit], backToActivity("List") finds index 1 and
        // finishes Edit, then Detail.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getClass().getSimpleName().equals(simpleName)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        for (int i = list.size() - 1; i > index; i--) {
            list.get(i).finish();
        }
    }

    public static boolean isActivityTop(String simpleName) {
        // Matches by simple class name only, so same-named classes in different packages count as
        // equal.
        Activity top = top();
        return top != null && top.getClass().getSimpleName().equals(simpleName);
    }

    public static void getTopActivityAndFinish() {
        Activity top = top();
        if (top != null) {
            top.finish();
        }
    }

    /**
     * 关闭除栈顶外的界面(栈顶不是current时current也保留)
     */
    public static void finishNotTopActivity(Activity current) {
        // top is read once before the loop. When current is the top activity, only it survives;
        // otherwise both the top and current stay open.
        Activity top = top();
        for (Activity activity : snapshot()) {
            if (activity != top && activity != current && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
