package com.selmelia.weike.android.activity.officedoc;

import android.content.Intent;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.OfficeRoutes;

import static org.junit.Assert.assertEquals;

/** Registering a document: what the OA server refuses is shown with its result_str. */
@RunWith(RobolectricTestRunner.class)
public class OfficeRegisterActivityTest {

    private AppServer server;
    private OfficeRoutes office;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        office = new OfficeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师")
            .fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anOaFailureReplyShowsItsResultStr() throws Exception {
        Session.login("13900000001", "abc123");
        // the document the detail page would register is no longer on the OA server
        Intent intent = new Intent(AppApplication.getApplication(), OfficeRegisterActivity.class)
            .putExtra("archId", "gone").putExtra("subApps", new String[] {"W0502"});
        Robolectric.buildActivity(OfficeRegisterActivity.class, intent).setup();

        Idle.until(() -> "公文不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("gone", office.received.get(office.received.size() - 1).getString("archId"));
    }
}
