/*
 * Follows one scenario end to end: feed, notice dialog, video recorder, send screen and
 * NewShareService, ending in a posted share. Robolectric stands in for the device. A stub server
 * supplies the upload option through HomeRoutes.verInfo and captures uploads and shares in
 * ClassCircleRoutes. The test writes the clip and its decoder metadata itself. The final
 * assertions tie the posted share to the exact bytes written and to a cover uploaded alongside.
 */
package com.selmelia.weike.android.activity.common;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.MediaRecorderActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.YunCloudHelper;
import com.selmelia.weike.android.service.clazzcircle.NewShareService;
import com.selmelia.weike.android.video.VideoRecorderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.util.Arrays;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher records a short video from the class feed and publishes it to the class. */
@RunWith(RobolectricTestRunner.class)
public class SendVideoActivityTest {

    /**
     * Created at the start of the test and stopped in tearDown.
     */
    private AppServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aVideoRecordedFromTheFeedIsUploadedWithItsCoverAndPostedToTheClass() throws Exception {
        server = Session.server();
        ClassCircleRoutes routes = new ClassCircleRoutes(server);
        // The version info served by HomeRoutes carries the upload option taken from the
        // class-circle routes, so uploads land in routes.upload.
        new HomeRoutes(server).verInfo = new JSONObject().fluentPut("upYunOption", routes.upYunOption());
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        routes.addGroup("g1", "一年级1班", "t1");
        LoginedUser teacher = Session.login("13900000001", "abc123");
        // The device: a back camera and a mounted card; camera, microphone and storage allowed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Opens the feed for g1; the posted share is later expected to name this group id.
        Intent open = new Intent(AppApplication.getApplication(), ClassCircleActivity.class)
            .putExtra(ClassCircleActivity.PRARM_GROUPID, "g1").putExtra(ClassCircleActivity.PRARM_GROUPNAME, "一年级1班");
        ClassCircleActivity feed = Robolectric.buildActivity(ClassCircleActivity.class, open).setup().get();
        feed.findViewById(R.id.noticeBtn).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小视频");
        Intent record = shadowOf(feed).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), record.getComponent().getClassName());

        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, record).setup().get();
        // Calls surfaceCreated on each callback registered with the fake holder, as a device would
        // when the preview surface appears.
        ShadowSurfaceView.FakeSurfaceHolder holder =
            ((ShadowSurfaceView) Shadow.extract(recorder.findViewById(R.id.surfaceView))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        View button = recorder.findViewById(R.id.beginRecord);
        // The press lasts 3100 ms on both the event timestamps and the wall clock (Thread.sleep
        // below), while the expected timeLength of 3000 equals the duration metadata.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Reads the output path that the view set on its private mediaRecorder, through the
        // recorder's shadow, after the press.
        java.lang.reflect.Field field = VideoRecorderView.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        String clip = shadowOf((MediaRecorder) field.get(recorder.findViewById(R.id.videoRecorderView))).getOutputPath();
        // Robolectric's recorder writes nothing: the clip and what the decoder reads from it, as on a device.
        byte[] bytes = new byte[4096];
        // 4096 bytes of 7 serve as the clip; the upload assertion compares against this exact
        // array.
        Arrays.fill(bytes, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(bytes);
        }
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        // A 48 by 64 frame at 1.5 s (1500000 microseconds), half of the 3000 ms duration; a cover
        // is expected to be uploaded under pics.
        ShadowMediaMetadataRetriever.addFrame(clip, 1500000L, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        Thread.sleep(3100);
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 3100, MotionEvent.ACTION_UP, 0, 0, 0));
        // Releasing should launch SendVideoActivity with the clip path under VIDEO_URI.
        Intent send = shadowOf(recorder).getNextStartedActivity();
        assertEquals(SendVideoActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(clip, send.getStringExtra(MediaRecorderActivity.VIDEO_URI));

        SendVideoActivity publish = Robolectric.buildActivity(SendVideoActivity.class, send).setup().get();
        // Fetches the upload configuration, then waits until the upYun store reports upYunSuccess;
        // send is pressed only after that.
        YunCloudHelper.getUpYunConfig(publish, teacher, false, null);
        Idle.until(() -> new NoticeDB(publish, "upYun").getBooleanValue("upYunSuccess"));
        publish.findViewById(R.id.rightBtn).performClick();
        // Robolectric records service starts without running them, so the started NewShareService
        // intent is taken and run by hand.
        Idle.until(() -> shadowOf(AppApplication.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(AppApplication.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(NewShareService.class, service).create().startCommand(0, 1);
        Idle.until(() -> !routes.shares.isEmpty());

        JSONObject share = routes.shares.values().iterator().next();
        assertEquals("g1", share.getString("groupId"));
        assertEquals(8, share.getIntValue("shareType"));
        assertEquals(3000, share.getIntValue("timeLength"));
        // sounds and pics hold paths whose first character substring(1) drops to form the key in
        // routes.upload.files; the stored clip must equal the written array.
        assertArrayEquals(bytes, routes.upload.files.get(share.getString("sounds").substring(1)));
        assertTrue(routes.upload.files.containsKey(share.getString("pics").substring(1)));
    }

    /**
     * Clicks every TextView in the tree whose whole text equals text exactly. Unlike findButton,
     * matching is case-sensitive and not by containment. With no match nothing happens, so a
     * missing label shows up later as a missing started activity.
     */
    private static void clickText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
