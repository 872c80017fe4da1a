/*
 * Drives the account-merge flow end to end against an in-process AppServer with home and profile
 * routes. Two synced parent users sharing one phone are created, a phone login collects the
 * identities the server offers, and the app is logged in as the first parent. The test then walks
 * from MainActivity's settings tab to AccountMergeInfoActivity, checks the listed identities,
 * confirms the merge, and watches both the server's users and the success dialog. tearDown stops
 * the server the test starts, so server is assigned as the test's first step.
 */
package com.selmelia.weike.android.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.tabfragment.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountMergeInfoActivityTest {

    private AppServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers a parent (role 3) on the shared phone 13900000003 with password abc123, marks it
     * synced and gives it a chilList holding one child. Each parent therefore starts with exactly
     * one child, and the server's user object is returned for further edits.
     */
    private JSONObject parent(String userId, String realName, String childId) {
        JSONArray children = new JSONArray();
        children.add(new JSONObject().fluentPut("userId", childId));
        return server.addUser(userId, "13900000003", "abc123", 3, realName).fluentPut("isSync", 1)
            .fluentPut("chilList", children);
    }

    /** Two synced parent identities of one phone: the me tab offers the merge, which joins the other into the logged-in one. */
    @Test
    public void mergesTheOtherParentAccountIntoTheLoggedInOne() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        new ProfileRoutes(server);
        // p1 and p2 sit on the same phone, which is what makes the phone login below offer two
        // identities.
        parent("p1", "李家长", "c1");
        parent("p2", "李爸爸", "c2");
        // the phone's login offers both identities; LoginActivity keeps them
        LoginUser byPhone = new LoginUser();
        byPhone.setRegionId("000000");
        byPhone.setUsername("13900000003");
        byPhone.setPassword("abc123");
        // login() hands back its result directly, and that result's object is the list of
        // identities for this phone; the cast is unchecked because getObject() is untyped.
        @SuppressWarnings("unchecked")
        List<SelectUserDto> offered = (List<SelectUserDto>) new LoginModel(AppApplication.getApplication(),
            DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000"), byPhone, false, true,
            new Handler(Looper.getMainLooper())).login().getObject();
        // Saves the offered list as a JSON string in the app's system properties under
        // weike.selectedIdentity before any screen is opened.
        PreferenceModel.instance(AppApplication.getApplication()).saveSystemProperties("weike.selectedIdentity",
            JSON.toJSONString(offered), Types.STRING);
        // Logs in with p1's sequence value as the user name, which makes p1 the account the other
        // one is merged into.
        Session.login(server.users.get("p1").getString("sequence"), "abc123");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued main-looper work so the tabs are ready before the settings tab is clicked;
        // the same is done after that click, before layout_hebin is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tabs).findViewById(R.id.settingBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_hebin).performClick();
        // The merge screen is built from the intent MainActivity started, so it receives the same
        // extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        AccountMergeInfoActivity merge = Robolectric.buildActivity(AccountMergeInfoActivity.class, next).setup().get();

        LinearLayout rows = merge.findViewById(R.id.dialog_item_area);
        // There is one row per identity: row 0 is the logged-in p1 with its name and tip shown,
        // and row 1 carries the merge marker.
        assertEquals(2, rows.getChildCount());
        assertEquals("李家长", ((TextView) rows.getChildAt(0).findViewById(R.id.dialog_item_name)).getText().toString());
        assertTrue(rows.getChildAt(0).findViewById(R.id.dialog_item_tip).getVisibility() == View.VISIBLE);
        assertTrue(rows.getChildAt(1).findViewById(R.id.dialog_item_hebin).getVisibility() == View.VISIBLE);

        merge.findViewById(R.id.now_hebin).performClick();
        // now_hebin opens a confirmation AlertDialog, and pressing its positive button sends the
        // merge.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The merge removes p2 on the server and moves its child to p1: one own child plus c2
        // gives the chilList size of 2.
        Idle.until(() -> !server.users.containsKey("p2"));
        assertEquals(2, server.users.get("p1").getJSONArray("chilList").size());
        // The success notice is a different dialog from confirm, so the wait needs both a new
        // latest dialog and that dialog showing before its text is searched.
        Idle.until(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> found = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "合并成功", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
    }
}
