/*
 * Checks the learning circle's camera screen. On start, it asks the system camera for a photo at a
 * given file URI. Once the test writes a 2000×1500 JPEG there and returns OK, the screen scales
 * it, adds its path to the write screen's shared image list, returns that path as its result,
 * opens the write screen and finishes. Native graphics mode makes bitmap encoding and decoding
 * real, so the scaled size can be measured.
 */
package com.selmelia.weike.android.activity.learning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.ProfileActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning circle's camera: the system camera's photo is scaled and added to the share being written. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCameraActivityTest {

    private AppServer server;

    @After
    public void tearDown() {
        // allSelectImageList is static and would carry this test's path into later tests if it
        // were not cleared.
        LearningWriteShareActivity.allSelectImageList.clear();
        server.stop();
    }

    @Test
    public void aPhotoTakenIsScaledAddedToTheShareAndReturned() throws Exception {
        server = Session.server();
        server.addUser("s1", "13900000001", "abc123", 1, "小明");
        Session.login("13900000001", "abc123");
        // Registers ProfileActivityTest.MediaScanner under the MediaStore authority, so the
        // screen's media store calls reach a provider inside the test.
        Robolectric.setupContentProvider(ProfileActivityTest.MediaScanner.class, MediaStore.AUTHORITY);
        MyCameraActivity camera = Robolectric.buildActivity(MyCameraActivity.class,
            new Intent(AppApplication.getApplication(), MyCameraActivity.class)).setup().get();
        // Once built and set up, the screen has already requested an image capture. Peeking reads
        // that request without removing it from the queue.
        ShadowActivity.IntentForResult capture = shadowOf(camera).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // The camera app writes its photo where it was asked to and answers OK.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String picPath = shadowOf(camera).getResultIntent().getStringExtra("imagePath");
        assertEquals(java.util.Arrays.asList(picPath), LearningWriteShareActivity.allSelectImageList);
        Bitmap scaled = BitmapFactory.decodeFile(picPath);
        // The 2000×1500 photo comes back as 1000×750: both sides are halved, keeping the 4:3
        // shape.
        assertEquals(1000, scaled.getWidth());
        assertEquals(750, scaled.getHeight());
        assertEquals(LearningWriteShareActivity.class.getName(),
            shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }
}
