/*
 * Checks the licence check that runs when the document service is attached or when
 * ACTION_LICENCE_CHECK is broadcast. With a licence server running, the test reads what the
 * request carried and the refusal stored under the PRODUCT_SERIAL preferences. It then checks that
 * a refused code leads to another check on the next broadcast. With an empty serial, the check
 * throws while the main looper runs.
 */
package com.evtania.app.support;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evtania.app.office.support.wps.service.WPSProOptionCommandService;
import com.evtania.app.support.appcompat.Product;
import com.selmelia.weike.android.Idle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.server.LicenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** 文档组件的授权检查 (RHALCLComponent): 授权服务器总是拒绝, 拒绝码被保存; 空序列号时检查失败. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    /**
     * Must come back unchanged as the serialNumber field of the licence request.
     */
    private static final String SERIAL = "SERIAL-PLACEHOLDER";

    private LicenceServer licence;

    @After
    public void stop() {
        DocumentsCompatAgent.getInstance(RuntimeEnvironment.getApplication()).stop();
        // The empty-serial test starts no licence server, so the field can still be null here.
        if (licence != null) {
            licence.stop();
        }
    }

    /** The bound document service, held as the system holds a bound service (its handler holds it weakly). */
    private WPSProOptionCommandService service;

    /** 文档服务 (WPSProOptionCommandService) 在本进程内可绑定. */
    private void bindDocumentService(Application app) {
        ComponentName name = new ComponentName(app, WPSProOptionCommandService.class);
        service = Robolectric.setupService(WPSProOptionCommandService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(DocumentsBridge.ACTION_WPS_FILE).setComponent(name), name, service.onBind(null));
    }

    @Test
    public void attachingTheDocumentServiceChecksTheLicenceAndKeepsTheRefusal() throws Exception {
        licence = LicenceServer.start();
        Application app = RuntimeEnvironment.getApplication();
        bindDocumentService(app);
        // Taken before initialize, so a stored time at or after it proves the stored code comes
        // from this run and not from an older one.
        long before = System.currentTimeMillis();
        DocumentsCompatAgent.getInstance(app).initialize(Product.OFFICE_ENT, "", SERIAL);
        Idle.until(() -> !licence.requests.isEmpty());

        Map<String, String> request = licence.requests.get(0);
        assertEquals(SERIAL, request.get("serialNumber"));
        assertEquals("-1", request.get("code")); // 首次运行: 安装组件时还没有保存的状态码
        assertTrue(request.get("deviceUUID").length() > 0);

        SharedPreferences sp = app.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);
        // The "long" time is written together with the code, so waiting for it makes sure the
        // refusal has been saved before its code is read.
        Idle.until(() -> sp.getLong("long", 0) >= before);
        assertEquals(LicenceServer.INVALID_SERIAL, sp.getInt("code", -1));

        // 拒绝码不属于 9/10, 下次连接文档服务时不跳过, 再次检查且仍被拒绝
        ReceiverManager.init(app).sendBroadcast(new Intent(DocumentsBridge.ACTION_LICENCE_CHECK));
        // At least two requests, because the broadcast must trigger a check rather than be
        // skipped.
        Idle.until(() -> licence.requests.size() >= 2);
        assertEquals(LicenceServer.INVALID_SERIAL, sp.getInt("code", -1));
    }

    @Test
    public void anEmptySerialFailsTheCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DocumentsCompatAgent.getInstance(app).initialize(Product.OFFICE_WPS, "", "");
        try {
            ReceiverManager.init(app).sendBroadcast(new Intent(DocumentsBridge.ACTION_LICENCE_CHECK));
            // The condition never holds, so this only runs the looper for 200 ms. Any
            // RuntimeException thrown by the check surfaces here. fail throws an AssertionError,
            // which this catch does not take, so the test fails if no exception is thrown.
            Idle.until(() -> false, 200);
            fail("空序列号通过了检查");
        } catch (RuntimeException e) {
            // The message shows null even though the serial passed to initialize was an empty
            // string.
            assertEquals("invalid serial number: null", e.getMessage());
        }
    }
}
