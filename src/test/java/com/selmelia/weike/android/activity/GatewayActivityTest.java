/*
 * Drives the welcome pager in Robolectric against a stub app server. It checks the page count, the
 * indicator dots, which dot is highlighted after a page change, and the buttons under the pager.
 * Each test gets a fresh server in setUp and stops it in tearDown.
 */
package com.selmelia.weike.android.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The welcome pager Main opens on a first start: five pages, a dot each, and (registration being off) one button. */
@RunWith(RobolectricTestRunner.class)
public class GatewayActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so the URL property is cleared here to keep it
        // out of the next test class.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    @Test
    public void fivePagesWithADotEachAndTheLoginButton() {
        GatewayActivity gateway = Robolectric.buildActivity(GatewayActivity.class).setup().get();
        ViewPager pager = gateway.findViewById(R.id.gateway_viewpage);
        assertEquals(5, pager.getAdapter().getCount());
        LinearLayout dots = gateway.findViewById(R.id.gateway_indicator);
        assertEquals(5, dots.getChildCount());
        // Moving to page 3 should give dot 3 the current-page drawable while dot 0 keeps the
        // default one; the shadow reports which resource each background was created from.
        pager.setCurrentItem(3);
        assertEquals(R.drawable.gateway_indicators_now,
            shadowOf(dots.getChildAt(3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.gateway_indicators_default,
            shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        assertEquals(View.GONE, gateway.findViewById(R.id.gateway_RegisterBtn).getVisibility());
        assertEquals("立即使用", ((Button) gateway.findViewById(R.id.gateway_LoginBtn)).getText().toString());
    }
}
