/*
 * Checks how Main routes at start, depending on the privacy-version check against a local server.
 * Each test starts an AppServer whose config gives privacyVersion "2" and points the app at it
 * through the weike.etohUrl system property. The test then launches Main as the launcher would and
 * reads the next activity it starts. The three cases are: a first start that must wait for
 * consent, a server that cannot be reached, and a stored auto-login user who has already accepted
 * version 2.
 */
package com.selmelia.weike.android;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.activity.GatewayActivity;
import com.selmelia.weike.android.common.PreferenceConstants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: Main's privacy check, its dialog, and where it routes. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        // Stored preferences hold no accepted version yet, so a first start must show the dialog
        // for version 2.
        server.configValues.put("weike_privacyVersion", "2");
        System.setProperty("weike.etohUrl", server.url());
    }

    @After
    public void stopServer() {
        // Cleared so that later tests in the same JVM do not point at this stopped server.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    private Main launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start and resume, so Main's start logic has
        // run before any waiting.
        return Robolectric.buildActivity(Main.class, launcher).setup().get();
    }

    private static Intent next(Main main) throws Exception {
        // Waits until Main has started something, then pops that intent so the test can read its
        // target class.
        Idle.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aFirstStartAsksForConsentThenGoesToTheGateway() throws Exception {
        Main main = launch();
        Idle.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the dialog is up, Main has started nothing; routing waits for consent.
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The agree button is found by its view tag, not by its text or id.
        View agree = dialog.getWindow().getDecorView().findViewWithTag("同意");
        agree.performClick();

        assertEquals(GatewayActivity.class.getName(), next(main).getComponent().getClassName());
        PreferenceModel preferences = PreferenceModel.instance(main);
        // Agreeing turns off the dialog flag and stores the server's version 2 as the accepted
        // version.
        assertFalse(preferences.getBoolean(PreferenceConstants.SHOW_PROTOCOL_DIALOG, true));
        assertEquals(2, preferences.getInt(PreferenceConstants.PROTOCOL_VERSION, 0));
    }

    @Test
    public void withTheServerDownMainGoesOnWithoutTheDialog() throws Exception {
        // With the server stopped, the version check cannot get an answer. Main must still route
        // to the gateway, and no dialog may ever appear.
        server.stop();
        Main main = launch();
        assertEquals(GatewayActivity.class.getName(), next(main).getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStoredAutoLoginUserGoesStraightToTheTabs() throws Exception {
        LoginedUser user = new LoginedUser();
        user.setUserId("u1");
        user.setUsername("13900000001");
        user.setTicket("t1");
        user.setLogin(true);
        // A stored last-login user alone is not enough; the test also adds a database login row
        // with auto-login set.
        ApplicationConfigHelper.setLastLoginUserInfo(user);
        LoginUser loginUser = new LoginUser();
        loginUser.setRegionId("000000");
        loginUser.setUsername("13900000001");
        loginUser.setAutoLogin(true);
        DBManager.getLoginUserDaoAdapter().addLoginUser(loginUser);
        PreferenceModel preferences = PreferenceModel.instance(AppApplication.getApplication());
        // Records the current version code under app.code, as an earlier run of this same build
        // would have stored it.
        preferences.saveSystemProperties("app.code", DeviceUtils.getAppVersionCode(AppApplication.getApplication()),
            Types.INTEGER);
        preferences.putBoolean(PreferenceConstants.SHOW_PROTOCOL_DIALOG, false);
        // The accepted version equals the server's 2, so no dialog blocks routing and Main goes
        // straight to MainActivity.
        preferences.putInt(PreferenceConstants.PROTOCOL_VERSION, 2);

        Main main = launch();
        Intent intent = next(main);
        assertNotNull(intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
