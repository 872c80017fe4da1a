/*
 * Menu row that pairs a Clazz with the Activity class to open and the Bundle to pass. All three
 * fields are set once in the constructor and have no setters.
 */
package com.selmelia.weike.android.entity;

import android.os.Bundle;

/**
 * 点击后打开某个Activity的班级菜单项
 */
public class ActivityClazzMenuDto extends BaseMenuDto {

    private Clazz clazz;

    /**
     * Class<?> accepts any class, and nothing here checks that it is an Activity.
     */
    private Class<?> activityClass;

    private Bundle bundle;

    public ActivityClazzMenuDto(Clazz clazz, Class<?> activityClass, Bundle bundle) {
        this.clazz = clazz;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
