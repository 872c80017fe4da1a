/*
 * Logs in as user t1 through Session.login with a password against the stub server, then checks
 * that the stored LoginedUser keeps the server's id and ticket along with the password that was
 * entered.
 */
package com.selmelia.weike.android.model;

import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.entity.LoginedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginModelTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        // The user is registered on the stub before the login, so that phone number and password
        // are known to it.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPasswordLoginKeepsTheServersUser() {
        LoginedUser user = Session.login("13900000001", "abc123");
        assertTrue(user.isLogin());
        assertEquals("t1", user.getUserId());
        // The ticket comes from the stub and has the form ticket- followed by the user id.
        assertEquals("ticket-t1", user.getTicket());
        assertEquals("abc123", user.getPassword());
    }
}
