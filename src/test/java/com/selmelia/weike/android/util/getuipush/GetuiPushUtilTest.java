/*
 * These tests check that a registration id handed out by a vendor push channel reaches the app
 * server as a binding for the logged-in user, read back from home.pushBindings under user id "t1"
 * with "puserId" and "pushType" entries. setUp gives each test a fresh server with one user, and
 * tearDown stops it. The OPPO test calls the callback directly. The Huawei and Xiaomi tests
 * instead set the phone maker through phone(), log in and start MainActivity, so the binding comes
 * from the app's own start-up path. The Huawei test also has to run the message service that the
 * app started.
 */
package com.selmelia.weike.android.util.getuipush;

import android.app.Application;
import android.content.Intent;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.PushModuleEnum;
import com.selmelia.weike.android.huaweipush.HuaweiPushService;
import com.selmelia.weike.android.oppo.OppoPushCallBack;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push registration: the id a push channel hands out is bound to the user on the app server. */
@RunWith(RobolectricTestRunner.class)
public class GetuiPushUtilTest {

    private AppServer server;
    private HomeRoutes home;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        home = new HomeRoutes(server);
        // The mobile number and password are the ones each test passes to Session.login, and "t1"
        // is the key the assertions look up in pushBindings.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRegisteredPushIdIsBoundToTheUser() throws Exception {
        LoginedUser user = Session.login("13900000001", "abc123");
        // The callback gets code 0 and the id "reg-oppo-1", and the test expects that id to be
        // bound with OPPO's push type value.
        new OppoPushCallBack(AppApplication.getApplication(), user).onRegister(0, "reg-oppo-1");

        // Idle.until gets the presence of t1's binding as its condition, so the reads below never
        // meet a map that lacks it.
        Idle.until(() -> home.pushBindings.containsKey("t1"));
        Map<String, String> binding = home.pushBindings.get("t1");
        assertEquals("reg-oppo-1", binding.get("puserId"));
        // pushType is stored as text, so the enum value is compared through String.valueOf; for
        // example, a value of 3 must be stored as "3".
        assertEquals(String.valueOf(PushModuleEnum.OPPO.getValue()), binding.get("pushType"));
    }

    /** A phone of the given maker (the app reads the maker once and keeps it, with the push type it implies). */
    private static void phone(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        // Clearing the cached ROM type and push type makes both be worked out again from the maker
        // just set; otherwise a value cached under an earlier maker could stay in use.
        ReflectionHelpers.setStaticField(AppConstants.class, "romType", null);
        ReflectionHelpers.setStaticField(GetuiPushUtil.class, "curPushType", "");
    }

    @Test
    public void aHuaweiPhoneBindsItsPushTokenAtStart() throws Exception {
        phone("HUAWEI");
        Session.login("13900000001", "abc123");
        Robolectric.buildActivity(MainActivity.class).setup();
        // HMS hands its token to the app's message service: run the service as the system would.
        Application app = AppApplication.getApplication();
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] event = new Intent[1];
        Idle.until(() -> {
            // Each poll drains every started-service intent queued on the application shadow and
            // keeps the last one addressed to HuaweiPushService; the other intents are dropped.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (HuaweiPushService.class.getName().equals(next.getComponent().getClassName())) {
                    event[0] = next;
                }
            }
            return event[0] != null;
        });
        // The service is built with that intent and then gets onCreate and onStartCommand (flags
        // 0, startId 1), the order in which the system delivers a start.
        Robolectric.buildService(HuaweiPushService.class, event[0]).create().startCommand(0, 1);

        Idle.until(() -> home.pushBindings.containsKey("t1"));
        assertEquals(String.valueOf(PushModuleEnum.HUAWEI.getValue()), home.pushBindings.get("t1").get("pushType"));
        // The bound puserId must be the "token" extra that the service was started with.
        assertEquals(event[0].getStringExtra("token"), home.pushBindings.get("t1").get("puserId"));
    }

    @Test
    public void aXiaomiPhoneBindsItsRegistrationAtStart() throws Exception {
        phone("Xiaomi");
        Session.login("13900000001", "abc123");
        Robolectric.buildActivity(MainActivity.class).setup();

        Idle.until(() -> home.pushBindings.containsKey("t1"));
        Map<String, String> binding = home.pushBindings.get("t1");
        assertEquals(String.valueOf(PushModuleEnum.XIAOMI.getValue()), binding.get("pushType"));
        // The expected id is read from MiPushClient for the same application at assert time, so
        // the test does not fix its value.
        assertEquals(MiPushClient.getRegId(AppApplication.getApplication()), binding.get("puserId"));
    }
}
