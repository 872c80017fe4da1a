/*
 * Runs BaseHttpTask against a stub server that is started once for the whole class. The server's
 * address is published through the weike.etohUrl system property, and its config table is seeded
 * so that weike_privacyVersion is 3. Every test goes through post, which sends a form with a
 * single code field and then waits on a reference that either callback fills. The three tests
 * cover the three outcomes: success carrying the server's object, a refusal from the server, and a
 * connection failure.
 */
package com.selmelia.weike.android.asynctask;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.WebsiteConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request everything rests on: a form POST to the region's server, "success"==1 or the server's message. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpTaskTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
        // This is set before any test reads the stored website config, which is why the config for
        // region 000000 resolves to this server, as the first test asserts.
        System.setProperty("weike.etohUrl", server.url());
        server.configValues.put("weike_privacyVersion", "3");
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared before the server stops, so later test classes do not pick up
        // the address of a stopped server.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    private Results post(String url, String code) throws Exception {
        // Both callbacks write into this same reference, so the wait ends on whichever callback
        // fires, and the caller can tell success from failure only through the Results flags.
        final AtomicReference<Results> done = new AtomicReference<Results>();
        BaseHttpTask task = new BaseHttpTask(AppApplication.getApplication(), false);
        task.setAsyncTaskSuccessCallback(done::set);
        task.setAsyncTaskFailCallback(done::set);
        Map<String, Object> form = new HashMap<String, Object>();
        form.put("code", code);
        task.execute(new Params(""), new Params(url), new Params(form));
        Idle.until(() -> done.get() != null);
        return done.get();
    }

    @Test
    public void postsTheFormToTheSeededServerAndHandsOnTheReply() throws Exception {
        WebsiteConfig config = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("000000");
        assertEquals(server.url(), config.getEtohUrl());

        Results results = post(config.getEtohUrl() + "/config/getConfigValue.json", "weike_privacyVersion");
        assertTrue(results.isSuccess());
        assertEquals("3", ((JSONObject) results.getObject()).getString("configValue"));
    }

    @Test
    public void aRefusalCarriesTheServersMessage() throws Exception {
        Results results = post(server.url() + "/config/getConfigValue.json", "none");
        assertFalse(results.isSuccess());
        // isFailure stays false here because the server did answer, just without success, so the
        // message comes from the server itself.
        assertFalse(results.isFailure());
        assertEquals("配置不存在", results.getMessage());
    }

    @Test
    public void anUnreachableServerIsAFailure() throws Exception {
        // Nothing is expected to listen on port 9 of the loopback address. The refused connection
        // is reported as a failure carrying the task's own message rather than a server message.
        Results results = post("http://127.0.0.1:9/config/getConfigValue.json", "weike_privacyVersion");
        assertFalse(results.isSuccess());
        assertTrue(results.isFailure());
        assertEquals("连接服务器失败", results.getMessage());
    }
}
