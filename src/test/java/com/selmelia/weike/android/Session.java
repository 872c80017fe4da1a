package com.selmelia.weike.android;

import android.os.Handler;
import android.os.Looper;

import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.model.LoginModel;

import stubs.server.AppServer;

import static org.junit.Assert.assertTrue;

/** Tests start from a logged-in user the way the app logs in: LoginModel against the stand-in server. */
public final class Session {

    private Session() {
    }

    /** Points the app at the server (call before the app first reads its WebsiteConfig rows). */
    public static AppServer server() throws Exception {
        AppServer server = AppServer.start();
        System.setProperty("weike.etohUrl", server.url());
        return server;
    }

    public static LoginedUser login(String phone, String password) {
        LoginUser loginUser = new LoginUser();
        loginUser.setRegionId("000000");
        loginUser.setUsername(phone);
        loginUser.setPassword(password);
        LoginModel model = new LoginModel(AppApplication.getApplication(),
            DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000"), loginUser, false, true,
            new Handler(Looper.getMainLooper()));
        Results results = model.login();
        assertTrue(results.getMessage(), results.isSuccess());
        return ApplicationConfigHelper.getLastLoginedUserInfo();
    }
}
