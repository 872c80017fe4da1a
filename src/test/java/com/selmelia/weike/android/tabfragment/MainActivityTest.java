/*
 * Checks MainActivity as the tab host for users of the stub server. It covers which tab buttons
 * show for each kind of account, the counts and lists fetched at start, the upgrade dialog and its
 * download, the exit dialog stopping the message service, a link Main saved before login, and the
 * chat log upload on the home key. Each test logs in through Session first and then opens a fresh
 * activity with open(), which drains the main looper so work posted during setup has run.
 * HomeRoutes is kept in a field so a test can set the version info it serves.
 */
package com.selmelia.weike.android.tabfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Main;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.DeviceUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.WhiteListUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;
import stubs.server.LearningRoutes;
import stubs.server.ProfileRoutes;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab host: its tabs per user type, the upgrade check, exit, and the link saved by Main. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppServer server;
    private HomeRoutes home;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        home = new HomeRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        // Both accounts share a password; t1 plays the teacher and p1 the parent in the tab test
        // below.
        server.addUser("p1", "13900000002", "abc123", 3, "李家长");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity open() throws Exception {
        // Robolectric's setup runs create, start and resume before the looper is idled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean shown(MainActivity activity, int id) {
        // The id is looked up inside the tabs container only, so a view with the same id elsewhere
        // in the layout is not picked up.
        View tabs = activity.findViewById(R.id.tabs);
        return tabs.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The alert on screen with the given title. */
    static AlertDialog dialog(String title) throws Exception {
        // A one-element array lets the polling lambda pass its find out, since a captured local
        // must be effectively final.
        AlertDialog[] found = new AlertDialog[1];
        Idle.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only showing alerts whose title text matches are taken; if several match, the
                // last one in the shown list wins.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theSecondTabFollowsTheUserType() throws Exception {
        Session.login("13900000001", "abc123");
        MainActivity teacher = open();
        assertTrue(shown(teacher, R.id.messageBtn));
        assertTrue(shown(teacher, R.id.settingBtn));
        assertTrue(shown(teacher, R.id.xueXiBaoBtn));
        assertFalse(shown(teacher, R.id.studyBtn));
        assertFalse(shown(teacher, R.id.workBtn));

        Session.login("13900000002", "abc123");
        MainActivity parent = open();
        assertTrue(shown(parent, R.id.studyBtn));
        assertFalse(shown(parent, R.id.xueXiBaoBtn));
        assertFalse(shown(parent, R.id.workBtn));

        // The office fields are added to the stored user after the earlier logins, so t1 must log
        // in again for the session to carry them. With them, the work tab replaces the xueXiBao
        // tab.
        server.users.get("t1").fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
        Session.login("13900000001", "abc123");
        MainActivity officeTeacher = open();
        assertTrue(shown(officeTeacher, R.id.workBtn));
        assertFalse(shown(officeTeacher, R.id.xueXiBaoBtn));
    }

    @Test
    public void aCommentOnTheUsersShareCountsOnTheStudyTab() throws Exception {
        // The share is owned by p1 and has one comment by t1 and no praise, so the parent's study
        // badge should read 1.
        new LearningRoutes(server, new WebRoutes(server)).shares.add(new JSONObject().fluentPut("userId", "p1")
            .fluentPut("praiseList", new JSONArray()).fluentPut("commentList", new JSONArray()
                .fluentAdd(new JSONObject().fluentPut("userId", "t1").fluentPut("creationTime", 1))));
        Session.login("13900000002", "abc123");
        TextView badge = open().findViewById(R.id.learningNumPoint);
        // getText returns a CharSequence, hence contentEquals instead of equals.
        Idle.until(() -> "1".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theWhiteListFetchedAtStartKeepsItsPagesToItsDomains() throws Exception {
        new WebRoutes(server).whiteList.add("127.0.0.1");
        Session.login("13900000001", "abc123");
        open();
        // The white list route is given one entry, and checkInList is polled until the list
        // fetched at start admits the server's own page.
        Idle.until(() -> WhiteListUtils.checkInList(server.url() + "/help.htm"));

        // A bare Activity serves as the caller, so the intent that showWebViewPageByUrl starts can
        // be captured and replayed to build the page.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebViewActivity.showWebViewPageByUrl(caller, server.url() + "/help.htm");
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A non-null response replaces the request for an off-list domain, while null lets the
        // WebView load the on-list URL itself.
        assertNotNull(client.shouldInterceptRequest(webView, "https://ads.example.com/a.js"));
        assertNull(client.shouldInterceptRequest(webView, server.url() + "/a.js"));
    }

    @Test
    public void aHigherVersionIsOfferedAndAStaleApkIsFetchedAgain() throws Exception {
        // The download directory is on external storage, so storage is reported as mounted before
        // the file is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(FileUtils.getDownloadApkDir(AppApplication.getApplication())
            + FileUtils.getUpdateApkName(AppApplication.getApplication()));
        apk.getParentFile().mkdirs();
        // A stale apk is placed where the update is saved, with content whose MD5 differs from the
        // one verInfo will carry.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("an older download".getBytes("UTF-8"));
        }
        // The route's JSON body becomes the new file content. With ok() supplying success 1 and
        // the apk field added, the saved text is {"success":1,"apk":"weike"}.
        server.route("/download/weike.apk", form -> AppServer.ok().fluentPut("apk", "weike"));
        home.verInfo = new JSONObject(true)
            .fluentPut("innerVerNo", DeviceUtils.getAppVersionCode(AppApplication.getApplication()) + 1)
            .fluentPut("versionNo", "9.14.0").fluentPut("content", "修复问题")
            .fluentPut("downloadUrl", server.url() + "/download/weike.apk")
            .fluentPut("md5", "0123456789abcdef0123456789abcdef");
        Session.login("13900000001", "abc123");
        MainActivity activity = open();

        AlertDialog upgrade = dialog("发现新版本 9.14.0");
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the stale file's MD5 is not the server's: it is not installed but fetched again, and the fresh one installed
        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(server.paths().contains("/download/weike.apk"));
        // The file now holds exactly the route's body, proving the old content was overwritten
        // rather than installed.
        assertEquals("{\"success\":1,\"apk\":\"weike\"}", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views the file with the Android package archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void exitStopsTheMessageService() throws Exception {
        Session.login("13900000001", "abc123");
        MainActivity activity = open();
        // Menu item id 2 is the one that opens the exit dialog awaited next.
        activity.onOptionsItemSelected(new RoboMenuItem(2));
        AlertDialog exit = dialog("退出");
        ArrayList<View> keepReceiving = new ArrayList<View>();
        // The option is found by its text within the dialog's view tree and clicked before
        // confirming.
        exit.getWindow().getDecorView().findViewsWithText(keepReceiving, "退出后仍接收新消息", View.FIND_VIEWS_WITH_TEXT);
        keepReceiving.get(0).performClick();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the stop request made by the confirm button be recorded before the next
        // stopped service is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(MsgClientService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void withNoChatServerTheMessageServiceStartsAndStopsQuietly() throws Exception {
        // The service gets the session user as its LoginUser extra, and no chat server address is
        // set in this test.
        Intent start = new Intent(AppApplication.getApplication(), MsgClientService.class)
            .putExtra("LoginUser", Session.login("13900000001", "abc123"));
        ServiceController<MsgClientService> service = Robolectric.buildService(MsgClientService.class, start)
            .create().startCommand(0, 1);
        // The condition never holds, so this only lets queued work run until the 2000 timeout; the
        // test passes if nothing throws here or in destroy.
        Idle.until(() -> false, 2000);
        service.destroy();
    }

    @Test
    public void aLinkSavedByMainOpensInTheWebView() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
            Uri.parse("weike://open?forward=1&url=" + Uri.encode(server.url() + "/page.html")));
        // Only create is run on Main, before any user is logged in, so the link must be kept until
        // MainActivity opens.
        Robolectric.buildActivity(Main.class, link).create();
        Session.login("13900000001", "abc123");
        MainActivity activity = open();

        // The first activity MainActivity starts after login is the web view for the saved link,
        // with the URL decoded back to its plain form.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url() + "/page.html", next.getStringExtra(CommonWebViewActivity.PARAM_URL));
    }

    @Test
    public void theHomeKeyUploadsTheChatLog() throws Exception {
        ProfileRoutes profile = new ProfileRoutes(server);
        Session.login("13900000001", "abc123");
        MainActivity main = open();
        File log = new File(FileUtils.getLogDir(main) + "chatRec.log");
        // The log file is written after the activity opens, into the directory FileUtils reports
        // for it.
        Files.write(log.toPath(), "2026-12-16 10:00:00-------登录成功\n".getBytes("UTF-8"));
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is the broadcast Android sends when the
        // home key is pressed.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // The file is deleted after upload, so its disappearance marks the upload as done.
        Idle.until(() -> !log.exists());
        // The last entry in profile.logs is taken as this upload; its content must equal the file
        // text exactly.
        JSONObject sent = profile.logs.get(profile.logs.size() - 1);
        assertEquals("/log/uploadChatLog.htm", sent.getString("path"));
        assertEquals("t1", sent.getString("userId"));
        assertEquals("2026-12-16 10:00:00-------登录成功\n", sent.getString("content"));
    }
}
