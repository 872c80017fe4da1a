/*
 * Menu row that pairs an EtohUser with the Activity class to open and the Bundle to pass. All
 * three fields are set once in the constructor and have no setters.
 */
package com.selmelia.weike.android.entity;

import android.os.Bundle;

/**
 * 点击后打开某个Activity的用户菜单项
 */
public class ActivityMenuDto extends BaseMenuDto {

    private EtohUser user;

    /**
     * Class<?> accepts any class, and nothing here checks that it is an Activity.
     */
    private Class<?> activityClass;

    private Bundle bundle;

    public ActivityMenuDto(EtohUser user, Class<?> activityClass, Bundle bundle) {
        this.user = user;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    public EtohUser getUser() {
        return user;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
