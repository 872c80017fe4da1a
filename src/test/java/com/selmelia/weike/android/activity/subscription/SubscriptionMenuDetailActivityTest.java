package com.selmelia.weike.android.activity.subscription;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionMenuDetailActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new WebRoutes(server).page("/menu.htm", "校园风采");
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMenuLinkLoadsAndItsAddressCanBeCopied() {
        String link = server.url() + "/menu.htm";
        Intent intent = new Intent().putExtra("publicId", "p1").putExtra("menuLink", link);
        SubscriptionMenuDetailActivity activity = Robolectric.buildActivity(SubscriptionMenuDetailActivity.class, intent)
            .setup().get();
        WebView webView = activity.findViewById(R.id.webMenuUrl);
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.rightBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());
    }
}
