/*
 * Drives the team video recorder end to end under Robolectric, with the camera, recorder, media
 * decoder and storage all supplied by shadows that cameraDevice sets up. In the first test the
 * page's JS bridge asks for a video, and the recorder opens from the intent the page started for a
 * result. A press and release on the start button then records, and the saved result returns to
 * the page as a JavaScript call. The second test ends a recording by tearing down the preview
 * surface, and the third checks the cancel bar of the plainer VideoRecorderActivity. Each recorder
 * test calls showPreview after setup, so the surface callbacks the activity registered fire before
 * the start button is touched.
 */
package com.selmelia.weike.android.activity.team;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.common.VideoRecorderActivity;
import com.selmelia.weike.android.common.JsInterface;
import com.selmelia.weike.android.util.DisplayUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import stubs.server.AppServer;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page asks for a video; the recorder (the device's camera as Robolectric's shadows) returns it with a thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class TeamVideoRecordActivityTest {

    /**
     * Each test assigns this before doing anything else, so tearDown can call stop without a null
     * check.
     */
    private AppServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRecordedClipGoesBackToThePageWithItsThumbnail() throws Exception {
        server = Session.server();
        // Web routes are registered only in this test, the one that loads a page.
        new WebRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        // The shadow devices are put in place before any recorder activity is built below.
        cameraDevice();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // showWebViewPageByUrl only starts an intent on the caller; the page activity is then
        // built from that captured intent.
        CommonWebViewActivity.showWebViewPageByUrl(caller, server.url() + "/help.htm");
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup().get();
        // The JSON array is what the page's script would pass to the bridge registered as
        // androidInterface; its uniqueId v1 comes back in the final JavaScript call.
        WebView webView = page.findViewById(R.id.webView);
        ((JsInterface) shadowOf(webView).getJavascriptInterface("androidInterface"))
            .onReceiveValue("[{\"actionType\":\"startVideoRecord\",\"uniqueId\":\"v1\"}]");
        // The request is polled for rather than read at once, then taken off the shadow's queue on
        // the next line.
        Idle.until(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();

        // Built from the page's own intent so its extras reach the recorder; visible() attaches
        // the window so the surface view takes part in layout.
        TeamVideoRecordActivity recorder = Robolectric.buildActivity(TeamVideoRecordActivity.class, open.intent)
            .setup().visible().get();
        showPreview(recorder);

        long down = SystemClock.uptimeMillis();
        // ACTION_DOWN on the start button begins recording, which stays running until the matching
        // ACTION_UP below.
        recorder.findViewById(R.id.startBtn).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // mediaRecorder is private, so it is read by reflection; its shadow then reports the state
        // and output path.
        MediaRecorder mediaRecorder = (MediaRecorder) field(recorder, "mediaRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        // Robolectric's recorder writes nothing: the clip lands where the recorder was told, as on a device.
        String clip = shadowRecorder.getOutputPath();
        // Gives the output file some bytes, so the file exists and is non-empty when the recorder
        // goes on to handle it after the release.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // The up event is stamped 1100 ms after the down and the test really sleeps that long, so
        // the event times and the wall clock agree on the length of the hold.
        Thread.sleep(1100);
        recorder.findViewById(R.id.startBtn).dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        // convertVideoPath holds the finished video's path, which is the path the page receives
        // below.
        String video = (String) field(recorder, "convertVideoPath");
        // What the device's decoder would read from the clip: a 3 s 48x64 video and its middle frame.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        // Frame times are in microseconds: 1,500,000 µs is 1.5 s, half of the 3000 ms duration set
        // above.
        ShadowMediaMetadataRetriever.addFrame(video, 1500000L, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        // The test waits for the save button to be shown before pressing it.
        Idle.until(() -> recorder.findViewById(R.id.saveBtn).getVisibility() == android.view.View.VISIBLE);

        recorder.findViewById(R.id.saveBtn).performClick();
        // Saving finishes the recorder with RESULT_OK and an intent carrying the video path and
        // the path of a thumbnail file that must be non-empty.
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(video, result.getStringExtra(CommonWebViewActivity.VIDEO_PATH));
        String thumbnail = result.getStringExtra(CommonWebViewActivity.VIDEO_THUMBNAIL);
        assertTrue(new File(thumbnail).length() > 0);
        // By now the raw clip at the recorder's output path has been deleted, while the converted
        // video is kept.
        assertTrue(!new File(clip).exists());

        // Hands the result back to the page as Android would on return, which makes the page
        // evaluate JavaScript in its WebView.
        shadowOf(page).receiveResult(open.intent, Activity.RESULT_OK, result);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Expected call: doAfterVideo with uniqueId v1 and the whole video file Base64-encoded,
        // followed by further arguments this test does not check.
        assertTrue(js, js.startsWith("doAfterVideo('v1','"
            + Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(new File(video).toPath())) + "',"));
    }

    @Test
    public void aRecordingCutShortByLeavingTheAppIsStoppedAndReleased() throws Exception {
        server = Session.server();
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        cameraDevice();
        // Built with no intent extras, unlike the recorder in the first test.
        TeamVideoRecordActivity recorder = Robolectric.buildActivity(TeamVideoRecordActivity.class).setup().visible().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = showPreview(recorder);
        long down = SystemClock.uptimeMillis();
        recorder.findViewById(R.id.startBtn).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowMediaRecorder shadowRecorder = shadowOf((MediaRecorder) field(recorder, "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());

        // The app goes to the background with the button still held: the preview surface goes away.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // Losing the surface alone must stop and release the recorder and clear the field.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertNull(field(recorder, "mediaRecorder"));
    }

    /** The device: one back camera with a 480p profile, a mounted card; camera, microphone and storage allowed. */
    private static void cameraDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as the only camera, facing back.
        ShadowCamera.addCameraInfo(0, back);
        // Both profiles carry identical settings, so whichever of the two qualities the recorder
        // asks for on camera 0, it gets the same profile.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
            ShadowCamcorderProfile.createProfile(3000, 1, 2, 2, 30, 2000000, 640, 480, 2, 96000, 44100, 1));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
            ShadowCamcorderProfile.createProfile(3000, 1, 2, 2, 30, 2000000, 640, 480, 2, 96000, 44100, 1));
        // Granted on the application, so runtime permission checks pass without a prompt.
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The recorder's preview surface comes up, as the system reports it once shown. */
    private static ShadowSurfaceView.FakeSurfaceHolder showPreview(TeamVideoRecordActivity recorder) {
        SurfaceView surface = recorder.findViewById(R.id.record_surfaceView);
        // Robolectric's SurfaceView keeps a fake holder, and the callbacks on it are the ones the
        // activity added.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Returned so a test can later fire surfaceDestroyed on the same callbacks.
        return holder;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the name
        // must be declared on the activity class itself; a missing name throws
        // NoSuchFieldException and fails the test.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theVideoRecorderOpensWithItsCancelBarOnTopThatClosesIt() throws Exception {
        server = Session.server();
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        // A default CameraInfo is enough here; no camcorder profile or storage state is set
        // because this test never records.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO);

        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class).setup().get();
        // The expected height is 96 passed through DisplayUtils.getRealPx with the same activity,
        // so both sides use the same display metrics.
        assertEquals(DisplayUtils.getRealPx(recorder, 96), recorder.findViewById(R.id.cancelLayout).getLayoutParams().height);
        TextView cancel = recorder.findViewById(R.id.cancelBtn);
        assertEquals("取消", cancel.getText().toString());
        // A click on cancel has to finish the activity.
        cancel.performClick();
        assertTrue(recorder.isFinishing());
    }
}
