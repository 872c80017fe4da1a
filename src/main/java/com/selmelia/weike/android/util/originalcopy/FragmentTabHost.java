/*
 * Extends the support-library FragmentTabHost with clearTabInfo, which reaches the parent's
 * private tab list and current-tab field through reflection and resets both so tabs can be set up
 * and added again.
 */
package com.selmelia.weike.android.util.originalcopy;

import java.lang.reflect.Field;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;

import com.selmelia.weike.android.util.LogUtils;

/**
 * 支持库 FragmentTabHost，增加 clearTabInfo()：清除已登记的标签页信息，以便重新 setup/addTab
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    private static final String TAG = FragmentTabHost.class.getSimpleName();

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 清除父类登记的标签页(mTabs)和当前标签(mLastTab)
     */
    public void clearTabInfo() {
        try {
            // The field is looked up on the support class itself, because getDeclaredField only
            // sees fields declared by that exact class.
            Field tabsField = android.support.v4.app.FragmentTabHost.class.getDeclaredField("mTabs");
            tabsField.setAccessible(true);
            Object tabs = tabsField.get(this);
            if (tabs instanceof List) {
                ((List<?>) tabs).clear();
            }
            Field lastTabField = android.support.v4.app.FragmentTabHost.class.getDeclaredField("mLastTab");
            lastTabField.setAccessible(true);
            // Clearing mLastTab along with the list means no old tab is still marked as current.
            lastTabField.set(this, null);
        } catch (Exception e) {
            // Any failure, such as a missing field or denied access, is only logged, and the host
            // keeps its tabs.
            LogUtils.error(TAG, "清除标签页信息失败", e);
        }
    }
}
