/*
 * Tests buying a ware on an app's detail page. ProfileRoutes serves a single app "a1", and holdApp
 * gives its one ware either one price or none. The buy helper opens the page, taps the ware's buy
 * button and then the dialog's, and returns the ware's button rebuilt from the adapter. The tests
 * read toasts, ProfileRoutes.orders and server.paths(). A nonzero price gives an unpaid order
 * after exactly one sign check, no price gives no order at all, and a zero price is marked paid
 * without any check and shows as bought when the page is reopened.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.ProfileRoutes;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

    private AppServer server;
    private ProfileRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new ProfileRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null price leaves priceList empty; any other value adds one 12-month entry at that price.
     */
    private void holdApp(String price) {
        JSONArray prices = new JSONArray();
        if (price != null) {
            prices.add(new JSONObject().fluentPut("months", "12").fluentPut("price", price).fluentPut("monthName", "一年"));
        }
        JSONArray wares = new JSONArray();
        wares.add(new JSONObject().fluentPut("wareId", "w1").fluentPut("wareName", "英语同步练习").fluentPut("priceList", prices));
        // Apps are keyed by id, and "a1" is the id the detail intent passes.
        routes.apps.put("a1", new JSONObject().fluentPut("appName", "英语学习").fluentPut("appPackage", "com.example.english")
            .fluentPut("appImages", "").fluentPut("downloadUrl", server.url() + "/english.apk").fluentPut("wareList", wares));
    }

    /** Opens the app's detail page as the study-app list does and taps buy, then the dialog's buy button. */
    private Button buy() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("appId", "a1");
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        ListView wareList = details.findViewById(R.id.wareList);
        // The adapter exists only after the details have loaded, so rows are read only once it is
        // set.
        Idle.until(() -> wareList.getAdapter() != null);
        Button wareBuy = wareList.getAdapter().getView(0, null, wareList).findViewById(R.id.wareBuy);
        assertEquals("购买", wareBuy.getText().toString());
        wareBuy.performClick();
        // The dialog appears asynchronously, so the wait is for a dialog that actually contains
        // buyButton.
        Idle.until(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().findViewById(R.id.buyButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).performClick();
        // The row is rebuilt so the returned button reflects its state after the purchase.
        return wareList.getAdapter().getView(0, null, wareList).findViewById(R.id.wareBuy);
    }

    @Test
    public void aPaidWareEndsUnpaidThroughTheStandInPayer() throws Exception {
        holdApp("30");
        buy();
        Idle.until(() -> "操作未成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The first order the routes create has the id "order1".
        JSONObject order = routes.orders.get("order1");
        // The price "30" is stored as the number 30.0.
        assertEquals(30.0, order.getDoubleValue("price"), 0);
        assertFalse(order.getBooleanValue("paid"));
        assertTrue(server.paths().contains("/order/checkSign.htm"));
        // the handler hands its message on again after the check: the looper has recycled it, so no second check
        Idle.until(() -> false, 1000);
        // Collections.frequency counts repeated entries in the path list, so exactly one sign
        // check is allowed.
        assertEquals(1, Collections.frequency(server.paths(), "/order/checkSign.htm"));
    }

    @Test
    public void aWareWithoutPricesAsksForItsTypeAndOrdersNothing() throws Exception {
        holdApp(null);
        buy();
        // This is read without waiting, so the refusal happens on the click itself.
        assertEquals("请选择商品类型", ShadowToast.getTextOfLatestToast());
        // The dialog's buy button stays enabled, so the purchase can be tried again.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).isEnabled());
        assertTrue(routes.orders.isEmpty());
    }

    @Test
    public void aFreeWareIsMarkedBought() throws Exception {
        holdApp("0");
        buy();
        Idle.until(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(routes.orders.get("order1").getBooleanValue("paid"));
        // A zero price skips the sign check entirely.
        assertFalse(server.paths().contains("/order/checkSign.htm"));

        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("appId", "a1");
        // A fresh page instance reloads the app details, so its label comes from the stored order
        // rather than from the earlier screen.
        AppDetailsActivity again = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        ListView wareList = again.findViewById(R.id.wareList);
        Idle.until(() -> wareList.getAdapter() != null);
        assertEquals("已购买", ((Button) wareList.getAdapter().getView(0, null, wareList).findViewById(R.id.wareBuy))
            .getText().toString());
    }
}
