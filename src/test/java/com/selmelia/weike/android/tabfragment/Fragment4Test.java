/*
 * Checks the me tab: each entry opens its own screen, and the switch entry logs in as another
 * identity on the same phone number. A helper builds MainActivity, runs the main looper and clicks
 * the tab button before each test uses it. The identity test first runs a real phone login to get
 * the offered identities. It saves them where the switch dialog reads them, logs in as the first
 * identity, then picks the second in the dialog and waits for the login to change.
 */
package com.selmelia.weike.android.tabfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.MyCollectionActivity;
import com.selmelia.weike.android.activity.MyDocumentActivity;
import com.selmelia.weike.android.activity.ProfileActivity;
import com.selmelia.weike.android.activity.ScheduleActivity;
import com.selmelia.weike.android.activity.SettingActivity;
import com.selmelia.weike.android.activity.clazzcircle.GraduateGuideActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.eyeprotect.EyeProtectActivity;
import com.selmelia.weike.android.activity.integral.SignInActivity;
import com.selmelia.weike.android.activity.learning.LearningCircleActivity;
import com.selmelia.weike.android.activity.mycircle.MyCircleListActivity;
import com.selmelia.weike.android.activity.myclass.MyClassActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.view.LoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab: the screens its entries open, and switching to another identity of the same phone. */
@RunWith(RobolectricTestRunner.class)
public class Fragment4Test {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The looper is run after setup and after the click so the tab's fragment is attached and its
     * views can be found.
     */
    private static MainActivity openMeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tabs).findViewById(R.id.settingBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        Session.login("13900000001", "abc123");
        MainActivity activity = openMeTab();
        // Each pair is a view id on the me tab and the activity that clicking it must start.
        Object[][] entries = {
            {R.id.szUserInfo, ProfileActivity.class},
            {R.id.learningCircleArea, LearningCircleActivity.class},
            {R.id.layout_class, MyClassActivity.class},
            {R.id.layout_circles, MyCircleListActivity.class},
            {R.id.docArea, MyDocumentActivity.class},
            {R.id.collectArea, MyCollectionActivity.class},
            {R.id.timetableArea, ScheduleActivity.class},
            {R.id.integraArea, SignInActivity.class},
            {R.id.graduateArea, GraduateGuideActivity.class},
            {R.id.help_layout, CommonWebViewActivity.class},
            {R.id.eyeRl, EyeProtectActivity.class},
            {R.id.shezhiArea, SettingActivity.class},
        };
        for (Object[] entry : entries) {
            activity.findViewById((Integer) entry[0]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass checks only
            // the intent from its own click.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void switchingIdentityLogsInAsTheOther() throws Exception {
        // Adds a parent user with the same phone number and password as the teacher, so one phone
        // now has two identities.
        server.addUser("p1", "13900000001", "abc123", 3, "李家长");
        // one phone, two identities: the login offers both; LoginActivity keeps them and the account row
        LoginUser byPhone = new LoginUser();
        byPhone.setRegionId("000000");
        byPhone.setUsername("13900000001");
        byPhone.setPassword("abc123");
        // Runs a real login by phone for region 000000, and the result holds the identities
        // offered for that phone.
        Results offered = new LoginModel(AppApplication.getApplication(),
            DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000"), byPhone, false, true,
            new Handler(Looper.getMainLooper())).login();
        PreferenceModel.instance(AppApplication.getApplication()).saveSystemProperties("weike.selectedIdentity",
            JSON.toJSONString(offered.getObject()), Types.STRING);
        DBManager.getLoginUserDaoAdapter().addLoginUser(byPhone);
        // Logs in the teacher by the sequence value the stub server stored for it, not by phone,
        // so a single identity is chosen.
        Session.login(server.users.get("t1").getString("sequence"), "abc123");
        MainActivity activity = openMeTab();

        activity.findViewById(R.id.changeArea).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        ArrayList<View> rows = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(rows, "李家长", View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();

        // Waits for the switch to complete, then checks that the stored user is p1 and that the
        // dialog has closed.
        Idle.until(() -> "p1".equals(ApplicationConfigHelper.getLastLoginedUserInfo().getUserId()));
        Idle.until(() -> !dialog.isShowing());
        // The stored ticket must be p1's, showing the login ran as the new identity and not only
        // as a change of name.
        assertEquals("ticket-p1", ApplicationConfigHelper.getLastLoginedUserInfo().getTicket());
    }
}
