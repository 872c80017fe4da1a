/*
 * Collects a public-account page in CommonWebViewActivity, then checks that MyCollectionActivity
 * lists the page and removes it. After the collect click, the test waits until both the server's
 * collects and the local DBManager store hold the item. Deleting the local row forces the
 * favorites screen to load from /collect/list.json. A long click and the dialog's delete entry
 * must then empty the server list and the screen. texts, find and collect walk view trees to read
 * what a screen shows.
 */
package com.selmelia.weike.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppServer;
import stubs.server.LearningRoutes;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page collected from a public account's message is listed in the favorites and removed from there. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    private AppServer server;
    private WebRoutes web;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        web = new WebRoutes(server);
        new LearningRoutes(server, web);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCollectedPageIsListedAndRemoved() throws Exception {
        String url = server.url() + "/article.htm?msgId=m1";
        web.page("/article.htm", "春季运动会");
        Intent intent = new Intent(AppApplication.getApplication(), CommonWebViewActivity.class)
            .putExtra("isPublic", true).putExtra("publicId", "p1").putExtra("shareTitle", "春季运动会")
            .putExtra("shareSummary", "通知").putExtra("shareImagUrl", "").putExtra("publicMsgId", "m1")
            .putExtra("content.url", url);
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        // The web view's "handler" JavaScript interface is called directly with the account name,
        // as page script would, so the collected item carries the name asserted later.
        WebView webView = page.findViewById(R.id.webView);
        ((CommonWebViewActivity.Handler) shadowOf(webView).getJavascriptInterface("handler")).getPublicName("实验小学");
        page.findViewById(R.id.moreSelectLayout).performClick();
        // The more button opens a popup window, and its collect_public entry is reached through
        // the latest popup Robolectric recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.collect_public).performClick();
        Idle.until(() -> !web.collects.isEmpty() && !DBManager.getCollectShareDao().getAllCollectShareList("t1").isEmpty());

        // On a phone that has not stored it, the favorites come from the server's list.
        DBManager.getCollectShareDao().removeOneCollectShare("t1", web.collects.get(0).getString("id"));
        // The local copy was removed just above using the server's id, so this screen can only
        // show the page by fetching the server list.
        MyCollectionActivity favorites = Robolectric.buildActivity(MyCollectionActivity.class,
            new Intent(AppApplication.getApplication(), MyCollectionActivity.class)).setup().get();
        Idle.until(() -> texts(favorites).contains("春季运动会"));
        assertTrue(texts(favorites).contains("实验小学"));
        assertTrue(server.paths().contains("/collect/list.json"));

        // findViewById returns the first linkLayout in the tree, which here is the single
        // collected row.
        View link = favorites.findViewById(R.id.linkLayout);
        link.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        find(menu.getWindow().getDecorView(), "删除").performClick();
        Idle.until(() -> web.collects.isEmpty() && !texts(favorites).contains("春季运动会"));
        assertEquals(0, DBManager.getCollectShareDao().getAllCollectShareList("t1").size());
    }

    /**
     * Measuring and laying out the window at a fixed 720 by 1280 makes list views create their row
     * views, so collect can reach row texts. The result is the text of every shown TextView, one
     * per line.
     */
    private static String texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text. Returns
     * null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown also rejects views under a hidden ancestor, so text on hidden parts of the
        // screen is not counted.
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
