/*
 * Base for screens that need a user but none of BaseActivity's helpers. It keeps its own static
 * user, restored from the last-login cache in the same way, injects views after each
 * setContentView, and routes the back key through onBackPress.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;

/**
 * 启动页、引导页等不依赖登录状态的页面基类
 */
public class BaseActivity2 extends FragmentActivity {

    /**
     * Separate from BaseActivity's field: setting one does not change the other.
     */
    private static LoginedUser loginedUser;

    public static void setLoginedUser(LoginedUser user) {
        loginedUser = user;
    }

    /**
     * 当前登录用户；内存中没有时取上次登录缓存，仍没有时为未登录的空用户
     */
    public LoginedUser getLoginedUser() {
        // Same three-way restore as in BaseActivity, except that there is no notice database to
        // reset; the result is never null.
        if (loginedUser == null || !loginedUser.isLogin()) {
            LoginedUser cached = ApplicationConfigHelper.getLastLoginedUserInfo();
            if (cached != null && cached.isLogin()) {
                loginedUser = cached;
            } else if (loginedUser == null) {
                loginedUser = cached != null ? cached : new LoginedUser();
            }
        }
        return loginedUser;
    }

    public PreferenceModel getPreferenceModel() {
        return PreferenceModel.instance(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewUtils.inject(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewUtils.inject(this);
    }

    @Override
    public void onBackPressed() {
        // Subclasses override onBackPress; its default performs the normal back action.
        onBackPress();
    }

    /**
     * 返回键处理，子类可覆盖
     */
    protected void onBackPress() {
        super.onBackPressed();
    }
}
