/*
 * Walks the teacher registration flow from PersonalRegisterActivity to SignUpActivity, which takes
 * the phone and an image code dialog. From there it moves to SignUpCaptchaActivity for the SMS
 * code, SignUpConfirmActivity for name and password, and LoginActivity, which signs the new
 * account in. The helper next builds each following screen from the intent the previous one
 * started, so extras travel as they do in the app. Codes are read from the stub server's maps
 * rather than guessed. One test checks the successful path and the one-time profile prompt; the
 * other checks that a missing agreement, a taken phone or a wrong SMS code stop the flow.
 */
package com.selmelia.weike.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.tabfragment.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.server.AccountRoutes;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Registration from the gateway's register intent: identity, phone and code, name and password, then the login. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private AppServer server;
    private AccountRoutes account;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        account = new AccountRoutes(server);
        LoginActivityTest.allowPermissions();
    }

    @After
    public void tearDown() {
        // Cleared so a value set while a test ran cannot carry over into the next test.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type)
        throws Exception {
        // Waits because the next screen may start only after a server reply.
        // getNextStartedActivity then removes the intent, so each call advances one step, and the
        // class check fails at once if the flow went elsewhere.
        Idle.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the register screen with the intent GatewayActivity's register button builds. */
    private SignUpActivity openSignUp() throws Exception {
        Intent intent = new Intent().putExtra("website", server.url()).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            .setClassName("com.selmelia.weike.android", PersonalRegisterActivity.class.getName());
        PersonalRegisterActivity personal = Robolectric.buildActivity(PersonalRegisterActivity.class, intent).setup()
            .get();
        personal.findViewById(R.id.registerTeacherBtn).performClick();
        return next(personal, SignUpActivity.class);
    }

    /** Types the image code the server drew for the phone, once the dialog has loaded the picture. */
    private void sendImageCode(String phone) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog can be showing before its picture is drawn, so the code is typed only after
        // the server has recorded one for this phone.
        Idle.until(() -> account.imageCodes.containsKey(phone));
        LoginActivityTest.find(dialog.getWindow().getDecorView(), EditText.class).setText(account.imageCodes.get(phone));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewPhoneRegistersAndThenLogsIn() throws Exception {
        SignUpActivity signUp = openSignUp();
        // The agreement must be ticked first; without it, Next only shows the agreement toast, as
        // the second test checks.
        signUp.findViewById(R.id.checkArea).performClick();
        ((EditText) signUp.findViewById(R.id.signup_teacher)).setText("13700000007");
        signUp.findViewById(R.id.btnNext).performClick();
        sendImageCode("13700000007");

        SignUpCaptchaActivity captcha = next(signUp, SignUpCaptchaActivity.class);
        ((EditText) captcha.findViewById(R.id.textCaptcha)).setText(server.smsCodes.get("13700000007"));
        captcha.findViewById(R.id.btnNext).performClick();

        SignUpConfirmActivity confirm = next(captcha, SignUpConfirmActivity.class);
        ((EditText) confirm.findViewById(R.id.textUsername)).setText("李老师");
        ((EditText) confirm.findViewById(R.id.textPassword)).setText("new123");
        ((EditText) confirm.findViewById(R.id.textConfirmPWord)).setText("new123");
        confirm.findViewById(R.id.btnSignup).performClick();

        LoginActivity login = next(confirm, LoginActivity.class);
        // The new account is looked up by its phone, which the flow uses as the user name.
        JSONObject user = server.usersByName("13700000007").get(0);
        assertEquals("李老师", user.getString("realName"));
        assertEquals(UserType.TEACHER.getValue(), user.getIntValue("ownerType"));
        // LoginActivity signs in with the new account by itself and moves on to MainActivity.
        Idle.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
            shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.getString("userId"), ApplicationConfigHelper.getLastLoginedUserInfo().getUserId());

        // 新账号首次进入主页时提示完善信息，只提示一次
        Robolectric.buildActivity(MainActivity.class).setup();
        Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> found = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
            "为了您的学生能顺利加入您创建的班级，建议您填写真实姓名后再创建班级", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
        // getBoolean defaults to true, so this passes only if the key named by the user's sequence
        // was stored as false when the prompt was shown.
        assertFalse(PreferenceModel.instance(login).getBoolean(user.getString("sequence"), true));
    }

    @Test
    public void aTakenPhoneOrAWrongCodeGoesNoFurther() throws Exception {
        // An existing account with this phone makes the number taken before registration starts.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.btnNext).performClick();
        assertEquals("注册前请阅读并同意《用户服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());

        signUp.findViewById(R.id.checkArea).performClick();
        ((EditText) signUp.findViewById(R.id.signup_teacher)).setText("13900000001");
        signUp.findViewById(R.id.btnNext).performClick();
        sendImageCode("13900000001");
        Idle.until(() -> "该手机号码已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started, so the flow stayed on SignUpActivity.
        assertNull(shadowOf(signUp).peekNextStartedActivity());

        ((EditText) signUp.findViewById(R.id.signup_teacher)).setText("13700000007");
        signUp.findViewById(R.id.btnNext).performClick();
        sendImageCode("13700000007");
        SignUpCaptchaActivity captcha = next(signUp, SignUpCaptchaActivity.class);
        // Picks a code sure to differ from the one sent: if the server's code is 000000, it types
        // 111111; otherwise, it types 000000.
        String wrong = "000000".equals(server.smsCodes.get("13700000007")) ? "111111" : "000000";
        ((EditText) captcha.findViewById(R.id.textCaptcha)).setText(wrong);
        captcha.findViewById(R.id.btnNext).performClick();
        Idle.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(captcha).peekNextStartedActivity());
        // A wrong code leaves the captcha screen open for another try.
        assertFalse(captcha.isFinishing());
    }
}
