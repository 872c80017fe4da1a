/*
 * Exercises the login screen against a stub server holding teacher t1: password login, SMS-code
 * login, auto-login of a saved user, refusals, and the identity choice for a phone with two users.
 * open grants permissions, presses the gateway's login button and builds LoginActivity from the
 * intent the gateway started. The static helpers are package-visible so other tests can reuse
 * them. A login counts as successful when a MainActivity intent is started and
 * ApplicationConfigHelper reports the expected last logged-in user.
 */
package com.selmelia.weike.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.view.LoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountRoutes;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login from the gateway's "登录" button: password and SMS-code login, refusals, and the choice of identity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppServer server;
    private AccountRoutes account;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        account = new AccountRoutes(server);
        // t1 is the account the tests log in with; the identity test adds p1 with the same phone
        // and password.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so the URL property is cleared before the next
        // test.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    /** The user allows what the login button asks for (storage, phone state). */
    static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens the login screen the way the gateway's login button does. */
    static LoginActivity open() {
        allowPermissions();
        GatewayActivity gateway = Robolectric.buildActivity(GatewayActivity.class).setup().get();
        gateway.findViewById(R.id.gateway_LoginBtn).performClick();
        Intent intent = shadowOf(gateway).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static void fill(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.textUsername)).setText(name);
        ((EditText) login.findViewById(R.id.textPassword)).setText(password);
    }

    static Intent loginAndWait(LoginActivity login) throws Exception {
        login.findViewById(R.id.btnLogin).performClick();
        // Login finishes in the background; peeking leaves the intent queued, so
        // getNextStartedActivity can still take it.
        Idle.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void aPasswordLoginReachesTheTabsAndKeepsTheLoginUser() throws Exception {
        LoginActivity login = open();
        fill(login, "13900000001", "abc123");
        Intent next = loginAndWait(login);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", ApplicationConfigHelper.getLastLoginedUserInfo().getUserId());
        // The saved login user is looked up by region "000000" and the phone; it must keep the
        // password and have auto-login set.
        LoginUser saved = DBManager.getLoginUserDaoAdapter().getLoginUser("000000", "13900000001");
        assertEquals("abc123", saved.getPassword());
        assertTrue(saved.isAutoLogin());
        // A finished login should also lead to the remark list and school-notice requests reaching
        // the server.
        Idle.until(() -> server.paths().contains("/remark/remarkList.json")
            && server.paths().contains("/schoolNotice/schoolNoticeAuth.htm"));
    }

    @Test
    public void withTheRegionShownASavedAutoLoginUserIsLoggedInWithoutTyping() throws Exception {
        // The region spinner shows after the multi-finger taps on the logo (kept as isDebugOpen); choosing its
        // region fills in that region's saved user, who logs in by himself.
        PreferenceModel preferences = PreferenceModel.instance(RuntimeEnvironment.getApplication());
        // The preferences and the saved LoginUser must be in place before the activity is built,
        // since nothing is typed in this test.
        preferences.putBoolean("isReginFirst", false);
        preferences.putBoolean("isDebugOpen", true);
        LoginUser saved = new LoginUser();
        saved.setRegionId("000000");
        saved.setUsername("13900000001");
        saved.setPassword("abc123");
        saved.setAutoLogin(true);
        DBManager.getLoginUserDaoAdapter().addLoginUser(saved);
        allowPermissions();
        // The intent Main builds when the stored user has to log in again.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isLogin", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        // No field is filled, so a started MainActivity with t1 as last user shows the saved user
        // was logged in from storage.
        Idle.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
            shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("t1", ApplicationConfigHelper.getLastLoginedUserInfo().getUserId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = open();
        fill(login, "13900000001", "wrong1");
        login.findViewById(R.id.btnLogin).performClick();
        // The server's refusal arrives as an alert dialog whose message is the text the server
        // sent.
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("密码错误", shadowOf(alert).getMessage().toString());
        // No activity is started and the screen stays open.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyUserNameIsRefusedBeforeAnyRequest() {
        LoginActivity login = open();
        fill(login, "", "abc123");
        login.findViewById(R.id.btnLogin).performClick();

        assertEquals("请输入用户名或手机号码", ShadowToast.getTextOfLatestToast());
        // An empty name is refused on the client: the toast shows and no request reaches
        // /user/login.htm.
        assertFalse(server.paths().contains("/user/login.htm"));
    }

    @Test
    public void aPhoneWithSeveralIdentitiesIsAskedWhichOne() throws Exception {
        // p1 has t1's phone and password, so the login finds two users and shows the LoginDialog.
        server.addUser("p1", "13900000001", "abc123", 3, "王妈妈").put("sequence", "800000099");
        LoginActivity login = open();
        fill(login, "13900000001", "abc123");
        login.findViewById(R.id.btnLogin).performClick();
        Idle.until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        // The test doesn't rely on the adapter's order, so p1's row is found by its user id.
        int parent = "p1".equals(((SelectUserDto) list.getAdapter().getItem(0)).getUserId()) ? 0 : 1;
        list.getAdapter().getView(parent, null, list).performClick();
        Idle.until(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(),
            shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("p1", ApplicationConfigHelper.getLastLoginedUserInfo().getUserId());
        // Choosing p1 should lead to a request for that user's children list.
        Idle.until(() -> server.paths().contains("/user/getChildListByUserId.htm"));
    }

    @Test
    public void anSmsCodeLoginUsesTheCodeTheServerSent() throws Exception {
        LoginActivity login = open();
        // fastLogin switches to SMS-code login; the password field later takes the code, so it is
        // left empty here.
        login.findViewById(R.id.fastLogin).performClick();
        fill(login, "13900000001", "");
        login.findViewById(R.id.msgCodeBtn).performClick();
        AlertDialog imageCode = ShadowAlertDialog.getLatestAlertDialog();
        // 输入服务器画在图片上的图形验证码
        EditText codeEdit = find(imageCode.getWindow().getDecorView(), EditText.class);
        // The dialog has no ids, so the picture is taken as the second child of the code field's
        // parent.
        ImageView picture = (ImageView) ((ViewGroup) codeEdit.getParent()).getChildAt(1);
        Idle.until(() -> picture.getDrawable() != null);
        // account.imageCodes holds the code the stub drew for this phone, so the test types what a
        // user would read off the picture.
        codeEdit.setText(account.imageCodes.get("13900000001"));
        imageCode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.until(() -> server.smsCodes.containsKey("13900000001"));
        // The image-code dialog should close once the SMS code has been sent.
        Idle.until(() -> !imageCode.isShowing());

        ((EditText) login.findViewById(R.id.textPassword)).setText(server.smsCodes.get("13900000001"));
        Intent next = loginAndWait(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(ApplicationConfigHelper.getLastLoginedUserInfo());
    }

    /** The first view of a type in a view tree (the dialogs build their views in code, without ids). */
    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, which are searched depth-first in child
        // order; null comes back when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
