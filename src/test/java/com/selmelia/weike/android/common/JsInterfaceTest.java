/*
 * Drives the JsInterface that CommonWebViewActivity registers on its WebView as androidInterface.
 * It calls onReceiveValue with a JSON array holding one action object, the way page script would
 * call it. Each setUp starts a session stub server with web routes, logs in user t1, opens the
 * help page through showWebViewPageByUrl and builds the activity from the intent that call
 * started. Answers to the page are read from the shadow WebView: javascript: URLs through the last
 * loaded URL, and evaluated script through the last evaluated JavaScript. Side effects are
 * observed on the activity: started activities, results, the clipboard, toasts and title-bar
 * views.
 */
package com.selmelia.weike.android.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.subscription.FullScreenForWebviewVideo;
import com.selmelia.weike.android.activity.subscription.SubscriptionDetailActivity;
import com.selmelia.weike.android.activity.team.TeamVideoRecordActivity;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.util.SecurityUtils;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.AppServer;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's calls to androidInterface.onReceiveValue, made as the page's script makes them. */
@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {

    private AppServer server;
    private String pageUrl;
    private CommonWebViewActivity activity;
    private WebView webView;
    private JsInterface bridge;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new WebRoutes(server);
        // startAppCode reads the server's time from this address, which is why stopping the server
        // later makes that check fail.
        System.setProperty("weike.clockUrl", server.url());
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        pageUrl = server.url() + "/help.htm";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller only records the started intent. The screen under test is built from that
        // intent, so it gets the same extras the app would pass.
        CommonWebViewActivity.showWebViewPageByUrl(caller, pageUrl);
        activity = Robolectric.buildActivity(CommonWebViewActivity.class, shadowOf(caller).getNextStartedActivity())
            .setup().get();
        webView = activity.findViewById(R.id.webView);
        // The bridge is taken from the WebView's registered interfaces, so the tests call the very
        // object the page would reach.
        bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("androidInterface");
    }

    @After
    public void tearDown() {
        System.clearProperty("weike.clockUrl");
        server.stop();
    }

    private String call(String action) throws Exception {
        // onReceiveValue takes a JSON array, so each action is wrapped in brackets. A malformed
        // action therefore produces a malformed array.
        bridge.onReceiveValue("[" + action + "]");
        // The condition holds at once, so this call only gives queued work a pass before the
        // answer is read.
        Idle.until(() -> true);
        // This returns the last URL loaded into the WebView. It is still the page's own URL when
        // the action loaded nothing.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void getUserInfoAnswersTheUsersToken() throws Exception {
        String js = call("{\"actionType\":\"getUserInfo\"}");
        assertTrue(js, js.startsWith("javascript:doAfterGetInfo("));
        // The JSON argument lies between the first '(' and the last ')' of the call. For example,
        // javascript:doAfterGetInfo({...}) yields {...}.
        JSONObject info = JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        // The token is the user id encrypted with the app's key, so decrypting it must give back
        // t1.
        assertEquals("t1", SecurityUtils.decrypt(info.getString("token"), "YOUR_SECRET_KEY_"));
        // The szxyUserId field is present but empty for this user.
        assertEquals("", info.getString("szxyUserId"));
    }

    @Test
    public void loadUrlNavigatesInsideWithTheAppsHeaders() throws Exception {
        String next = server.url() + "/protocol.html";
        // With openType 0 the URL loads in the same WebView. The page's headerParams go along as
        // extra headers, and for an address on the app's own server the userId header is added as
        // well.
        assertEquals(next, call("{\"actionType\":\"loadUrl\",\"openType\":0,\"url\":\"" + next
            + "\",\"headerParams\":[{\"name\":\"from\",\"value\":\"page\"}]}"));
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals("t1", headers.get("userId"));
        assertEquals("page", headers.get("from"));

        // For a foreign host the page's own headers are still sent, but the userId header is not
        // added.
        String foreign = "http://example.org/x";
        assertEquals(foreign, call("{\"actionType\":\"loadUrl\",\"openType\":0,\"url\":\"" + foreign
            + "\",\"headerParams\":[{\"name\":\"from\",\"value\":\"page\"}]}"));
        headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertFalse(headers.containsKey("userId"));
        assertEquals("page", headers.get("from"));
    }

    @Test
    public void windowCloseFinishesTheScreen() throws Exception {
        call("{\"actionType\":\"windowClose\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyUrlFillsTheClipboard() throws Exception {
        call("{\"actionType\":\"copyUrl\",\"url\":\"" + pageUrl + "\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pageUrl, clipboard.getText().toString());
    }

    @Test
    public void startQrcodeScanOpensTheScannerAndItsResultGoesBackToThePage() throws Exception {
        call("{\"actionType\":\"startQrcodeScan\"}");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The request code is checked so that the result replayed below is matched back to the
        // scan.
        assertEquals(557, scan.requestCode);
        assertTrue(scan.intent.getBooleanExtra("is_from_webview", false));

        // The scanner's result arrives in the qr_url extra. The activity hands it to the page as a
        // double-quoted argument of doAfterScan.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qr_url", "W123"));
        Idle.until(() -> "javascript:doAfterScan(\"W123\");".equals(shadowOf(webView).getLastLoadedUrl()));
    }

    @Test
    public void thePagesOpenActionsOpenTheirScreens() throws Exception {
        call("{\"actionType\":\"viewPublicInfo\",\"publicId\":\"p1\"}");
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionDetailActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("p1", info.getStringExtra("publicId"));

        // fullScreen passes the video address through unchanged as the src extra.
        call("{\"actionType\":\"fullScreen\",\"src\":\"" + server.url() + "/v.mp4\"}");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenForWebviewVideo.class.getName(), video.getComponent().getClassName());
        assertEquals(server.url() + "/v.mp4", video.getStringExtra("src"));

        // startOuterApp builds an intent with the given action and the BROWSABLE category. Each
        // urlParams entry becomes a string extra, except an entry with an empty value, which is
        // left out.
        call("{\"actionType\":\"startOuterApp\",\"action\":\"android.intent.action.VIEW\","
            + "\"urlParams\":[{\"key\":\"from\",\"value\":\"weike\"},{\"key\":\"empty\",\"value\":\"\"}]}");
        Intent outer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outer.getAction());
        assertTrue(outer.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("weike", outer.getStringExtra("from"));
        assertFalse(outer.hasExtra("empty"));
    }

    @Test
    public void thePagesQueriesAreAnswered() throws Exception {
        String js = call("{\"actionType\":\"isSoftInstalled\",\"name\":\"" + activity.getPackageName() + "\"}");
        // For an installed package the answer is a single-quoted JSON object with version fields
        // such as vName. For an unknown package it is an empty object.
        assertTrue(js, js.startsWith("javascript:doAfterCheckInstalled('{") && js.contains("vName"));
        assertEquals("javascript:doAfterCheckInstalled('{}');",
            call("{\"actionType\":\"isSoftInstalled\",\"name\":\"com.example.none\"}"));

        js = call("{\"actionType\":\"requestMobileInfo\"}");
        // requestMobileInfo wraps its JSON in single quotes, so the object is cut out between the
        // first and the last quote.
        JSONObject info = JSON.parseObject(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
    }

    @Test
    public void requestMobileLocationAnswersWithTheFixTheLocationSdkReports() throws Exception {
        // Both location permissions are granted before the request. The location itself is
        // delivered by calling the activity's onLocationChanged directly.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION);
        call("{\"actionType\":\"requestMobileLocation\"}");
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        activity.onLocationChanged(fix);
        // This answer goes through evaluateJavascript rather than loadUrl, so it is read from the
        // last evaluated script.
        Idle.until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("returnMobileLocation"));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        JSONObject location = JSON.parseObject(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')));
        assertEquals(30.25, location.getDoubleValue("latitude"), 0.0001);
        assertEquals(120.16, location.getDoubleValue("longitude"), 0.0001);

        // A location built without coordinates is treated as a failed result and shows the retry
        // toast.
        activity.onLocationChanged(new AMapLocation("gps"));
        assertEquals("定位失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickBtnPutsThePagesButtonInTheTitleBar() throws Exception {
        // quickBtn shows the title-bar button with quickName as its text. A click loads
        // javascript: plus fn plus (), which here is javascript:publish();.
        call("{\"actionType\":\"quickBtn\",\"quickName\":\"发布\",\"fn\":\"publish\"}");
        TextView button = activity.findViewById(R.id.rightBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("发布", button.getText().toString());
        button.performClick();
        assertEquals("javascript:publish();", shadowOf(webView).getLastLoadedUrl());

        // Without a quickName the same button is hidden again.
        call("{\"actionType\":\"quickBtn\"}");
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void clearLoginTokenForgetsThePagesTokens() throws Exception {
        // Page tokens live in this per-user NoticeDB. Keys with the singsong access or login token
        // prefixes are cleared, while other keys such as needBack keep their values.
        NoticeDB noticeDB = new NoticeDB(activity, "t1");
        noticeDB.setStringValue("singsong_accessToken_a1", "x");
        noticeDB.setStringValue("singsong_loginToken_b1", "y");
        noticeDB.setStringValue("needBack", "1");
        call("{\"actionType\":\"clearLoginToken\"}");
        // A cleared value may read back as either null or empty, so both count as cleared.
        assertNull(emptyToNull(noticeDB.getStringValue("singsong_accessToken_a1")));
        assertNull(emptyToNull(noticeDB.getStringValue("singsong_loginToken_b1")));
        assertEquals("1", noticeDB.getStringValue("needBack"));
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    @Test
    public void aMalformedArgumentIsIgnored() throws Exception {
        // The missing closing bracket makes the array unparsable. The WebView keeps the page URL,
        // the screen stays open and no activity starts.
        assertEquals(pageUrl, call("{\"actionType\":\"windowClose\""));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theCommentBoxOpensAndItsTextGoesBackToThePage() throws Exception {
        // showCommentBox with a uniqueId shows the input box. Sending then passes that id and the
        // typed text to doAfterComment and hides the box again.
        View box = activity.findViewById(R.id.inputBoxLayout);
        call("{\"actionType\":\"showCommentBox\",\"uniqueId\":\"c1\"}");
        assertEquals(View.VISIBLE, box.getVisibility());
        ((TextView) activity.findViewById(R.id.content)).setText("写得好");
        activity.findViewById(R.id.sendBtn).performClick();
        assertEquals("javascript:doAfterComment('c1',\"写得好\");", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(View.GONE, box.getVisibility());

        // Without a uniqueId the box is not shown.
        call("{\"actionType\":\"showCommentBox\"}");
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void startVideoRecordOpensTheRecorder() throws Exception {
        call("{\"actionType\":\"startVideoRecord\",\"uniqueId\":\"v1\"}");
        ShadowActivity.IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TeamVideoRecordActivity.class.getName(), record.intent.getComponent().getClassName());
        // The recorder is started for a result under RECORD_VIDEO, so its result returns to this
        // screen.
        assertEquals(CommonWebViewActivity.RECORD_VIDEO, record.requestCode);
    }

    /** startAppCode: signed parameters, checked against the clock server's Date within an hour. */
    @Test
    public void startAppCodeStartsASignedAppOnlyWithinAnHourOfTheServersClock() throws Exception {
        // With the current time as salt and a correctly derived key, the page gets 1 with an empty
        // message, and an ACTION_START_APP broadcast carries the app code.
        String js = startAppCode(System.currentTimeMillis(), null);
        assertEquals("javascript:doAfterCheckStartAppCode(1,'');", js);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent start = sent.get(sent.size() - 1);
        assertEquals(Constants.ACTION_START_APP, start.getAction());
        assertEquals("kcb", start.getStringExtra("appCode"));

        // Two hours is 2 * 3600 * 1000 = 7200000 ms before now, which is outside the one-hour
        // window. The request is reported expired even though its key matches those parameters.
        assertEquals("javascript:doAfterCheckStartAppCode(0,'请求已过期，请重新尝试');",
            startAppCode(System.currentTimeMillis() - 2 * 3600 * 1000L, null));
        // A key that does not match the signed parameters gives a start failure, which has a
        // different message from expiry.
        assertEquals("javascript:doAfterCheckStartAppCode(0,'启动失败，请重新尝试');",
            startAppCode(System.currentTimeMillis(), "forged"));
        // With the server stopped the time request fails, so even a valid, current request ends in
        // the server-error message.
        server.stop();
        assertEquals("javascript:doAfterCheckStartAppCode(0,'服务器开小差了...');",
            startAppCode(System.currentTimeMillis(), null));
    }

    /**
     * Builds the same five parameters that the action sends. Unless a key is supplied, it signs
     * them with getHttpParamsSecuryDesKey. The salt is both part of the signed data and the time
     * that is checked against the server's clock.
     */
    private String startAppCode(long salt, String key) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appType", "1");
        params.put("appCode", "kcb");
        params.put("userId", "t1");
        params.put("ownerType", "2");
        params.put("salt", String.valueOf(salt));
        if (key == null) {
            // Line breaks are removed from the derived key because it is embedded inside a JSON
            // string literal below.
            key = SecurityUtils.getHttpParamsSecuryDesKey(params, "YOUR_SECRET_KEY_").replaceAll("\n", "");
        }
        bridge.onReceiveValue("[{\"actionType\":\"startAppCode\",\"appType\":1,\"appCode\":\"kcb\",\"userId\":\"t1\","
            + "\"ownerType\":2,\"salt\":" + salt + ",\"key\":\"" + key + "\"}]");
        // The wait matches only a doAfterCheck answer, so the page URL or any earlier load is not
        // mistaken for it.
        Idle.until(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:doAfterCheck"));
        String js = shadowOf(webView).getLastLoadedUrl();
        // Reloading the page resets the last loaded URL, so the next call's wait cannot match this
        // answer.
        webView.loadUrl(pageUrl);
        return js;
    }
}
