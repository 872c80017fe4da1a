package com.selmelia.weike.android.util.getuipush;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.PushModuleEnum;
import com.selmelia.weike.android.oppo.OppoPushCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;

/** Push registration: the id a push channel hands out is bound to the user on the app server. */
@RunWith(RobolectricTestRunner.class)
public class GetuiPushUtilTest {

    private AppServer server;
    private HomeRoutes home;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        home = new HomeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRegisteredPushIdIsBoundToTheUser() throws Exception {
        LoginedUser user = Session.login("13900000001", "abc123");
        new OppoPushCallBack(AppApplication.getApplication(), user).onRegister(0, "reg-oppo-1");

        Idle.until(() -> home.pushBindings.containsKey("t1"));
        Map<String, String> binding = home.pushBindings.get("t1");
        assertEquals("reg-oppo-1", binding.get("puserId"));
        assertEquals(String.valueOf(PushModuleEnum.OPPO.getValue()), binding.get("pushType"));
    }
}
