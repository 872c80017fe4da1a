/*
 * Checks that media shares sent by a teacher reach the stub server and a parent's feed. A recorded
 * video and a document are each posted through the background posting service. In a third test, a
 * parent saves a document from the feed to the cloud-disk list. Each teacher screen first fetches
 * the upload configuration and waits for a stored success flag. The started service is then run by
 * hand, and the test waits for the server's share map to fill before it checks the share's fields
 * and opens the parent's feed.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.MyDocumentActivity;
import com.selmelia.weike.android.activity.common.SendVideoActivity;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyDocument;
import com.selmelia.weike.android.helper.YunCloudHelper;
import com.selmelia.weike.android.service.clazzcircle.NewShareService;
import com.selmelia.weike.android.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.HomeRoutes;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video and document shares: posted in the background by NewShareService and shown in a parent's feed. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleMediaShareTest {

    private AppServer server;
    private ClassCircleRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new ClassCircleRoutes(server);
        // The version-info route hands out the class routes' upload options, so the upload
        // configuration the app fetches points at the class routes' upload store.
        new HomeRoutes(server).verInfo = new JSONObject().fluentPut("upYunOption", routes.upYunOption());
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        server.addUser("p1", "13900000002", "abc123", 3, "李家长");
        routes.addGroup("g1", "一年级1班", "t1", "p1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The teacher's screen, once the upload configuration is fetched (as the home page does). */
    private static <T extends Activity> T teacherScreen(Class<T> screen, Intent intent) throws Exception {
        LoginedUser teacher = Session.login("13900000001", "abc123");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        YunCloudHelper.getUpYunConfig(activity, teacher, false, null);
        // The config call is asynchronous. Its completion shows up as the success flag it stores
        // under the upload key.
        Idle.until(() -> new NoticeDB(activity, "upYun").getBooleanValue("upYunSuccess"));
        return activity;
    }

    /** Runs the service the screen started, as the system would. */
    static void runStartedService() throws Exception {
        Application app = AppApplication.getApplication();
        // Polls until a service start has been recorded, because the screen may start the service
        // only after asynchronous work.
        Idle.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        // Checks the component before running, so no other started service is run by mistake.
        assertEquals(NewShareService.class.getName(), intent.getComponent().getClassName());
        // Creates the service and delivers one start command, as the system would after
        // startService.
        Robolectric.buildIntentService(NewShareService.class, intent).create().startCommand(0, 1);
    }

    /** The parent's feed once it shows the given words. */
    private static ClassCircleActivity parentFeed(String words) throws Exception {
        // The feed is opened as the parent, who is a member of the class but not the sender.
        Session.login("13900000002", "abc123");
        Intent feed = new Intent(AppApplication.getApplication(), ClassCircleActivity.class)
            .putExtra(ClassCircleActivity.PRARM_GROUPID, "g1").putExtra(ClassCircleActivity.PRARM_GROUPNAME, "一年级1班");
        ClassCircleActivity circle = Robolectric.buildActivity(ClassCircleActivity.class, feed).setup().get();
        // Waits for the feed's asynchronous load to show the expected text before the caller
        // inspects the feed.
        Idle.until(() -> Views.texts(circle).contains(words));
        return circle;
    }

    @Test
    public void aRecordedVideoIsUploadedPostedAndShownInTheFeed() throws Exception {
        // The video file holds 2048 zero bytes, since the test only needs the file to exist.
        File video = new File(AppApplication.getApplication().getFilesDir(), "v1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        // Writes a cover image at the path the app derives from the video path, so the send screen
        // finds a thumbnail to upload with the video.
        try (FileOutputStream out = new FileOutputStream(FileUtils.getVideoCoverByVideo(video.getPath()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers a 3000 ms duration for the video's path, because Robolectric's metadata
        // retriever returns only values registered this way.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getAbsolutePath()),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        Intent intent = new Intent(AppApplication.getApplication(), SendVideoActivity.class)
            .putExtra("groupId", "g1").putExtra("groupName", "一年级1班").putExtra("fromWhere", 0)
            .putExtra("video_uri", video.getPath());
        SendVideoActivity activity = teacherScreen(SendVideoActivity.class, intent);
        // Sending hands the upload and the post to the background service.
        activity.findViewById(R.id.rightBtn).performClick();
        runStartedService();
        Idle.until(() -> !routes.shares.isEmpty());

        JSONObject share = routes.shares.values().iterator().next();
        assertEquals(8, share.getIntValue("shareType"));
        // The server stores paths with a leading slash. Dropping the first character gives the
        // upload store's key, so both the video (in sounds) and its cover (in pics) must have been
        // uploaded.
        assertTrue(routes.upload.files.containsKey(share.getString("sounds").substring(1)));
        assertTrue(routes.upload.files.containsKey(share.getString("pics").substring(1)));

        ClassCircleActivity feed = parentFeed("王老师");
        // Waiting on the teacher's name means the share row has been drawn. Its video player view
        // must then be visible.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.videoPlayerView).getVisibility());
    }

    @Test
    public void aDocumentSharedToTheClassShowsInTheFeed() throws Exception {
        // The document travels whole as an intent extra. As asserted below, the posted share
        // carries only its id, in docs.
        MyDocument doc = new MyDocument();
        doc.setId("doc1");
        doc.setFileName("期中复习.docx");
        doc.setFileSize("12K");
        doc.setFileType(1);
        Intent intent = new Intent(AppApplication.getApplication(), ClassSendNoticeActivity.class)
            .putExtra(ClassSendNoticeActivity.GROUP_ID, "g1").putExtra(ClassSendNoticeActivity.GROUP_NAME, "一年级1班")
            .putExtra("share.document", doc);
        ClassSendNoticeActivity activity = teacherScreen(ClassSendNoticeActivity.class, intent);
        activity.findViewById(R.id.rightBtn).performClick();
        runStartedService();
        Idle.until(() -> !routes.shares.isEmpty());

        JSONObject share = routes.shares.values().iterator().next();
        assertEquals(6, share.getIntValue("shareType"));
        assertEquals("doc1", share.getString("docs"));
        // The parent's feed must show the document's file name.
        parentFeed("期中复习.docx");
    }

    @Test
    public void aParentAddsAClassDocumentToTheCloudDisk() throws Exception {
        ProfileRoutes profile = new ProfileRoutes(server);
        // Registers the teacher's document in the profile routes, with a download address on the
        // stub server.
        profile.addDoc("t1", "doc1", "期中复习.docx", "12K", 1, server.url() + "/doc1.docx");
        // Creates the share directly on the server as a document share that refers to that
        // document by id and name.
        routes.addShare("g1", "t1", "", null).fluentPut("shareType", 6).fluentPut("docs", "doc1")
            .fluentPut("docName", "期中复习.docx");
        ClassCircleActivity feed = parentFeed("期中复习.docx");
        // A long press on the document row opens a dialog, in which the add-to-documents item is
        // chosen.
        feed.findViewById(R.id.documentLayout).performLongClick();
        Views.withText(ShadowDialog.getLatestDialog(), "添加到文档").performClick();
        // Success is confirmed by the toast text the app shows.
        Idle.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        MyDocumentActivity disk = Robolectric.buildActivity(MyDocumentActivity.class).setup().get();
        // The cloud-disk screen lists each document as its name, two spaces, then the size in
        // parentheses.
        Idle.until(() -> Views.texts(disk).contains("期中复习.docx  (12K)"));
    }
}
