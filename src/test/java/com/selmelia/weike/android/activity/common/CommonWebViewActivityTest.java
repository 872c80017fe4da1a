/*
 * Drives CommonWebViewActivity under Robolectric against a stub server. The tests cover page
 * loading, collecting, full-screen video, file picking, voice recording, the more menu and sharing
 * to a class. Each test builds the activity in one of two ways: from the intent that
 * showWebViewPageByUrl starts on a throwaway caller activity, or from a hand-made intent carrying
 * public-account extras. It then reaches the page's JavaScript bridges, the chrome client and the
 * popup menus through Robolectric shadows. setUp registers account t1 and logs in before every
 * test, and tearDown stops the server.
 */
package com.selmelia.weike.android.activity.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.clazzcircle.SendShareToClassActivity;
import com.selmelia.weike.android.activity.learning.ReportReasonActivity;
import com.selmelia.weike.android.activity.mycircle.ShareToChoseCircleActivity;
import com.selmelia.weike.android.common.JsInterface;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.voice.VoiceRecorderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    /**
     * Created in setUp and stopped in tearDown, once per test.
     */
    private AppServer server;
    /**
     * Routes registered on server; the collect test adds an article page through it and reads the
     * collect requests it captured from collects.
     */
    private WebRoutes web;

    /**
     * The userId header, favorites table and posted-share assertions all expect t1, so the added
     * account and the login below must stay in step with them.
     */
    @Before
    public void setUp() throws Exception {
        server = Session.server();
        web = new WebRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Started activity used as the launcher: showWebViewPageByUrl starts its intent from it, and
     * shadowOf(caller).getNextStartedActivity() then yields that intent for building
     * CommonWebViewActivity.
     */
    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Looks up a view in the most recent popup the application shadow recorded; with no popup
     * shown yet getLatestPopupWindow gives null and this throws, so callers open the menu or wait
     * for the popup first.
     */
    private static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * The expected userId header comes from the login in setUp, so changing that login changes the
     * value checked here.
     */
    @Test
    public void aPageLoadsFromTheServerWithTheAppsUserAgent() {
        String url = server.url() + "/help.htm";
        Activity caller = caller();
        CommonWebViewActivity.showWebViewPageByUrl(caller, url);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("t1", shadowOf(webView).getLastAdditionalHttpHeaders().get("userId"));
        assertTrue(webView.getSettings().getUserAgentString().endsWith("_weike"));
    }

    @Test
    public void collectingAPublicPageStoresItInTheFavorites() throws Exception {
        String url = server.url() + "/article.htm?msgId=m1";
        // Registers /article.htm on the stub with the same title that is passed as shareTitle and
        // later read back from the favorites table.
        web.page("/article.htm", "春季运动会");
        // 公众号消息列表打开文章的方式
        Intent intent = new Intent(caller(), CommonWebViewActivity.class).putExtra("isPublic", true)
            .putExtra("publicId", "p1").putExtra("shareTitle", "春季运动会").putExtra("shareSummary", "通知")
            .putExtra("shareImagUrl", "").putExtra("publicMsgId", "m1").putExtra("content.url", url);
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();

        // 页面加载完后 handler 回报公众号名称
        WebView webView = activity.findViewById(R.id.webView);
        ((CommonWebViewActivity.Handler) shadowOf(webView).getJavascriptInterface("handler")).getPublicName(" 实验小学 ");
        // The name was reported with surrounding spaces and the sourceName assertion expects it
        // trimmed; opening the more menu creates the popup that popupView searches.
        activity.findViewById(R.id.moreSelectLayout).performClick();
        popupView(R.id.collect_public).performClick();

        // Waits for a favorites row for t1; its id is then compared with the id in the captured
        // request, tying the local row to the server's record.
        Idle.until(() -> !DBManager.getCollectShareDao().getAllCollectShareList("t1").isEmpty());
        assertEquals(1, web.collects.size());
        assertEquals(url, web.collects.get(0).getString("content"));
        assertEquals("p1", web.collects.get(0).getString("sourceId"));
        assertEquals("4", web.collects.get(0).getString("resType"));
        assertEquals("实验小学", web.collects.get(0).getString("sourceName"));
        List<CollectShare> favorites = DBManager.getCollectShareDao().getAllCollectShareList("t1");
        assertEquals(web.collects.get(0).getString("id"), favorites.get(0).getId());
        assertEquals("春季运动会", favorites.get(0).getTitle());
    }

    /**
     * Showing a custom view should attach it and force landscape; pressing back must first hide
     * the video, firing the callback, rather than finishing the activity.
     */
    @Test
    public void aFullScreenVideoCoversThePageUntilBack() {
        Activity caller = caller();
        CommonWebViewActivity.showWebViewPageByUrl(caller, server.url() + "/help.htm");
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        View video = new View(activity);
        // One-element array so the lambda can record that the hide callback ran.
        boolean[] hidden = new boolean[1];
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.isAttachedToWindow());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        activity.findViewById(R.id.returnBtn).performClick();
        assertTrue(hidden[0]);
        assertFalse(video.isAttachedToWindow());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePagesFileChooserGetsThePickedPhoto() throws Exception {
        // Grants storage permissions before the page asks for a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity caller = caller();
        CommonWebViewActivity.showWebViewPageByUrl(caller, server.url() + "/help.htm");
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // Holder for the Uri[] handed to the page's callback, kept for the final check.
        Uri[][] picked = new Uri[1][];
        // A single-file image request; createIntent returns null, and the assertions expect the
        // activity to start its own ACTION_CHOOSER intent instead.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value,
            new WebChromeClient.FileChooserParams() {
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return new String[] {"image/*"}; }
                public boolean isCaptureEnabled() { return false; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return null; }
            });

        // Clicks the dialog option labelled with R.string.poput_pic, located by findButton.
        findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
            activity.getString(R.string.poput_pic)).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        // Replays the chooser result with the photo as data; the page's callback must get it as
        // the first element.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);
    }

    /**
     * A showVoiceBox request on the androidInterface bridge opens a popup with a record button.
     * Holding it three seconds and releasing should close the popup and call doAfterVoice with the
     * uniqueId, the recorded file's contents encoded, and the length 3.
     */
    @Test
    public void thePagesVoiceBoxRecordsAndHandsTheVoiceToThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity caller = caller();
        CommonWebViewActivity.showWebViewPageByUrl(caller, server.url() + "/help.htm");
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ((JsInterface) shadowOf(webView).getJavascriptInterface("androidInterface"))
            .onReceiveValue("[{\"actionType\":\"showVoiceBox\",\"uniqueId\":\"v1\",\"format\":\"amr\"}]");
        Idle.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View voiceBtn = popup.getContentView().findViewById(R.id.voiceBtn);
        // The press starts recording; the file at the recorder's voicePath has to exist before
        // release, hence the reflection below.
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Robolectric's recorder writes no sound: put some where the recorder records, as a device would.
        Field recorder = CommonWebViewActivity.class.getDeclaredField("voiceRecorderModel");
        recorder.setAccessible(true);
        Field path = VoiceRecorderModel.class.getDeclaredField("voicePath");
        path.setAccessible(true);
        Files.write(Paths.get((String) path.get(recorder.get(activity))), "amr".getBytes());
        // Three seconds pass on the main looper and the up event is stamped 3000 ms after the
        // down; the expected length 3 in doAfterVoice depends on this gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));

        assertFalse(popup.isShowing());
        assertEquals("doAfterVoice('v1','YW1y',3);", shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * Walks the more menu of a public page. Forward stores a message locally and hands its id to
     * ForwordActivity, and circle share passes the URL. The learning-circle dialog starts a
     * service carrying a LearningCircle, and report passes publicMsgId.
     */
    @Test
    public void thePublicPagesMoreMenuForwardsSharesToCirclesAndReports() throws Exception {
        String url = server.url() + "/article.htm?msgId=m1";
        Intent intent = new Intent(caller(), CommonWebViewActivity.class).putExtra("isPublic", true)
            .putExtra("publicId", "p1").putExtra("shareTitle", "春季运动会").putExtra("publicMsgId", "m1")
            .putExtra("content.url", url);
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        // The menu is opened here and again before report; popupView always reads whichever popup
        // was shown last.
        activity.findViewById(R.id.moreSelectLayout).performClick();

        popupView(R.id.forward).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForwordActivity.class.getName(), forward.getComponent().getClassName());
        // The forward entry saves a message for t1 whose content is the page URL and whose first
        // extra field is the share title; the intent carries its id.
        MsgDetail message = DBManager.getMsgDetailDaoAdapter()
            .getMsgDetail(forward.getStringExtra(ForwordActivity.PARAM_MSGID), "t1");
        assertEquals(url, message.getContent());
        assertEquals("春季运动会", message.getContentExtOne());

        popupView(R.id.circle_share).performClick();
        Intent circle = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareToChoseCircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(url, circle.getStringExtra("targetUrl"));

        popupView(R.id.learning_circle).performClick();
        // The learning-circle dialog's saySomething text becomes the LearningCircle words, the
        // page URL its webUrl and the public id its webParam.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.saySomething)).setText("推荐阅读");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The service start is not assumed to happen within the click, so the test waits before
        // taking it.
        Idle.until(() -> shadowOf(activity).peekNextStartedService() != null);
        LearningCircle learning = (LearningCircle) shadowOf(activity).getNextStartedService()
            .getSerializableExtra("learningCircle");
        assertEquals("推荐阅读", learning.getWords());
        assertEquals(url, learning.getWebUrl());
        assertEquals("p1", learning.getWebParam());

        activity.findViewById(R.id.moreSelectLayout).performClick();
        popupView(R.id.report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportReasonActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("m1", report.getStringExtra("report_share_id"));
    }

    /**
     * Seeds class g1 on the stub server with t1 as member and in the local class table. The page
     * then asks for an in-app share with popupType 1 and innerType 2, and the test follows
     * SendShareToClassActivity through to the posted share.
     */
    @Test
    public void sharingAPageToAClassPostsAClassShare() throws Exception {
        ClassCircleRoutes classCircle = new ClassCircleRoutes(server);
        classCircle.groups.put("g1", new JSONObject().fluentPut("id", "g1").fluentPut("name", "一年级1班")
            .fluentPut("members", new JSONArray().fluentAdd("t1")));
        Clazz clazz = new Clazz();
        clazz.setId("g1");
        clazz.setName("一年级1班");
        // The same class stored locally for t1; the send screen's list is expected to hold it at
        // position 0.
        DBManager.getClazzDaoAdapter().addOrModifyClazz("t1", clazz);
        String url = server.url() + "/help.htm";
        Activity caller = caller();
        CommonWebViewActivity.showWebViewPageByUrl(caller, url);
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        JsInterface bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("androidInterface");

        // 页面请求分享：站内分享第2项为班级圈
        bridge.onReceiveValue("[{\"actionType\":\"share\",\"title\":\"帮助\",\"remark\":\"常见问题\",\"shareUrl\":\""
            + url + "\",\"popupType\":1,\"innerType\":[\"2\"]}]");
        Idle.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        popupView(R.id.class_circle).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendShareToClassActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(url, share.getStringExtra("targetUrl"));
        SendShareToClassActivity sendActivity = Robolectric.buildActivity(SendShareToClassActivity.class, share)
            .setup().get();
        // Checks the first row and presses the button labelled 发送; the post is then matched on the
        // server by group, share type WEB and user.
        ListView classes = findList(sendActivity.getWindow().getDecorView());
        classes.setItemChecked(0, true);
        findButton(sendActivity.getWindow().getDecorView(), "发送").performClick();

        Idle.until(() -> !classCircle.shares.isEmpty());
        JSONObject posted = classCircle.shares.values().iterator().next();
        assertEquals("g1", posted.getString("groupId"));
        assertEquals(ShareTypeEnum.WEB.getValue(), posted.getIntValue("shareType"));
        assertEquals("t1", posted.getString("userId"));
    }

    /**
     * Depth-first search in child order for the first ListView under view; returns null when there
     * is none, which makes the caller fail with a NullPointerException.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first view findViewsWithText collects, and throws IndexOutOfBoundsException when
     * none match. FIND_VIEWS_WITH_TEXT matches case-insensitively on contained text, so a longer
     * label containing text can match too.
     */
    private static View findButton(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
